package com.sun.lwuit.geom;

/**
 * Stand-in for LWUIT's Dimension: a width and a height.
 */
public class Dimension {
    private final int width, height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
