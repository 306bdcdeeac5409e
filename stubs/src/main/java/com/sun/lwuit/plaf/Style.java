package com.sun.lwuit.plaf;

import com.sun.lwuit.Font;

/**
 * Stand-in for LWUIT's Style: a large monospace system font and a padding of 2 pixels on each
 * side.
 */
public class Style {
    private final Font font = Font.createSystemFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public Font getFont() {
        return font;
    }

    public int getPadding(int side) {
        return 2;
    }
}
