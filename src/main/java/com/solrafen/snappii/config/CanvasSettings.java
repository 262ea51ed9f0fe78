package com.solrafen.snappii.config;

/**
 * The canvas the controls' frames are given on; screens scale it to their width.
 */
public class CanvasSettings {
    /**
     * In canvas units; Config uses 320 until the config gives its own.
     */
    private final double width;

    public CanvasSettings(double width) {
        this.width = width;
    }

    public double getWidth() {
        return width;
    }
}
