package com.solrafen.snappii.config.controls;

/**
 * Position and size of a control on its page, in the config's canvas units.
 */
public class SnappiiFrame {
    private double top;
    private double left;
    private double width;
    private double height;

    /**
     * Arguments are top, left, width, height. For example, (12, 10, 110, 24) is 12 down, 10
     * across, 110 wide and 24 high. There are no setters, so a frame never changes after
     * construction.
     */
    public SnappiiFrame(double top, double left, double width, double height) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
    }

    public double getTop() {
        return top;
    }

    public double getLeft() {
        return left;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
