package com.solrafen.snappii.config;

public enum HelpMessageMode {
    /**
     * NONE is also what any unknown number gives.
     */
    NONE, TEXT, URL;

    /**
     * 1 is a text message, 2 a page at helpMessageUrl; any other number shows no help.
     */
    public static HelpMessageMode fromInt(int mode) {
        return mode == 1 ? TEXT : mode == 2 ? URL : NONE;
    }
}
