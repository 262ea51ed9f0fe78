/*
 * Maps a control's "imageScaleType" JSON value to an Android ImageView scale type.
 */
package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.google.gson.JsonObject;

public class ImageScaleType {

    /**
     * "aspectFill" crops, "scaleToFill" stretches; anything else fits the whole image.
     */
    public static ImageView.ScaleType parseFromJson(JsonObject json) {
        // A missing key becomes the empty string, which the switch sends to the FIT_CENTER
        // default.
        String mode = json.has("imageScaleType") ? json.get("imageScaleType").getAsString() : "";
        // The string switch matches exactly, so "AspectFill" also falls to FIT_CENTER.
        switch (mode) {
            case "aspectFill":
                return ImageView.ScaleType.CENTER_CROP;
            case "scaleToFill":
                return ImageView.ScaleType.FIT_XY;
            default:
                return ImageView.ScaleType.FIT_CENTER;
        }
    }
}
