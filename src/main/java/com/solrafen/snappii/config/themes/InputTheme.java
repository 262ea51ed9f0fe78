/*
 * Holds an input's two colours, fixed by the constructor, and a padding of 4 on every side, each
 * theme holding its own Padding object. Padding's constructor is package-private, so only this
 * package can make one of another size.
 */
package com.solrafen.snappii.config.themes;

/**
 * How an input is drawn: its background and text colours and its padding (in canvas points).
 */
public class InputTheme {
    private final int backgroundColor;
    private final int foregroundColor;
    private final Padding padding = new Padding(4);

    public InputTheme(int backgroundColor, int foregroundColor) {
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public Padding getPadding() {
        return padding;
    }

    /**
     * One size for all four edges: each getter returns the same number.
     */
    public static class Padding {
        private final int size;

        Padding(int size) {
            this.size = size;
        }

        public int getLeft() {
            return size;
        }

        public int getTop() {
            return size;
        }

        public int getRight() {
            return size;
        }

        public int getBottom() {
            return size;
        }
    }
}
