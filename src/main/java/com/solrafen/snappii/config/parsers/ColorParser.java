package com.solrafen.snappii.config.parsers;

import android.graphics.Color;

import com.google.gson.JsonObject;

public class ColorParser {

    /**
     * A colour is {"red":0-255,"green":0-255,"blue":0-255,"alpha":0-1}; a missing part is 0, a
     * missing alpha opaque.
     */
    public static int jsonToColor(JsonObject colorObj) {
        // An alpha of 0.5 gives Math.round(127.5) = 128. A missing alpha gives 255.
        double alpha = colorObj.has("alpha") ? colorObj.get("alpha").getAsDouble() : 1;
        return Color.argb((int) Math.round(alpha * 255), PagesParser.number(colorObj, "red"),
                PagesParser.number(colorObj, "green"), PagesParser.number(colorObj, "blue"));
    }
}
