package com.sun.lwuit.layouts;

/**
 * Stand-in for LWUIT's BorderLayout.
 */
public class BorderLayout extends Layout {
    public static final String NORTH = "North";
    public static final String CENTER = "Center";
}
