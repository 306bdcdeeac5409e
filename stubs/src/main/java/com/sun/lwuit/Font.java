package com.sun.lwuit;

/**
 * Stand-in for LWUIT's Font: a lcdui system font.
 */
public class Font {
    public static final int FACE_MONOSPACE = javax.microedition.lcdui.Font.FACE_MONOSPACE;
    public static final int FACE_PROPORTIONAL = javax.microedition.lcdui.Font.FACE_PROPORTIONAL;
    public static final int STYLE_PLAIN = javax.microedition.lcdui.Font.STYLE_PLAIN;
    public static final int SIZE_SMALL = javax.microedition.lcdui.Font.SIZE_SMALL;
    public static final int SIZE_LARGE = javax.microedition.lcdui.Font.SIZE_LARGE;

    final javax.microedition.lcdui.Font font;

    Font(javax.microedition.lcdui.Font font) {
        this.font = font;
    }

    public static Font createSystemFont(int face, int style, int size) {
        return new Font(javax.microedition.lcdui.Font.getFont(face, style, size));
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }
}
