/*
 * A picture input that either opens DrawActivity or asks the system for image content, depending
 * on its type number. The path it returns is read back in the matching way.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.ui.activities.DrawActivity;
import com.solrafen.snappii.ui.view.styled.ImageIconInputView;

/**
 * A picture input: a photo (type 1) or a drawing (type 2), drawn in DrawActivity over the drawing
 * it has.
 */
public class SImageInputView extends ImageIconInputView {
    private final int type;
    private final String caption;

    public SImageInputView(Context context, int type, String caption) {
        super(context, android.R.drawable.ic_menu_camera, caption);
        this.type = type;
        this.caption = caption;
    }

    public int getType() {
        return type;
    }

    @Override
    protected Intent createIntent() {
        // Type 2 opens DrawActivity with the caption and the current path as "image_uri", so
        // drawing continues on the existing image; with no value, that extra is null.
        if (type == 2) {
            return new Intent(getContext(), DrawActivity.class).putExtra("drawInputName", caption)
                    .putExtra("image_uri", getValue() != null ? getValue().getPath() : null);
        }
        // Every type other than 2 uses the system picker for any image type.
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    @Override
    protected String resultPath(Intent data) {
        // A drawing's path comes from the "image_uri" extra; other types use the parent's
        // resultPath.
        return type != 2 ? super.resultPath(data) : data == null ? null : data.getStringExtra("image_uri");
    }
}
