package com.sun.lwuit.layouts;

/**
 * Stand-in for LWUIT's BoxLayout.
 */
public class BoxLayout extends Layout {
    public static final int Y_AXIS = 1;

    public BoxLayout(int axis) {
    }
}
