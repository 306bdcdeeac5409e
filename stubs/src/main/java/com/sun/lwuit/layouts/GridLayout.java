package com.sun.lwuit.layouts;

/**
 * Stand-in for LWUIT's GridLayout.
 */
public class GridLayout extends Layout {
    public GridLayout(int rows, int columns) {
    }
}
