package com.sun.lwuit;

/**
 * Stand-in for LWUIT's Graphics: draws on a lcdui Graphics, texts anchored at their top left.
 */
public class Graphics {
    private static final int ANCHOR = javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT;
    private final javax.microedition.lcdui.Graphics g;
    private Font font;

    Graphics(javax.microedition.lcdui.Graphics g) {
        this.g = g;
        font = new Font(g.getFont());
    }

    public void setColor(int rgb) {
        g.setColor(rgb);
    }

    public void setFont(Font f) {
        font = f;
        g.setFont(f.font);
    }

    public Font getFont() {
        return font;
    }

    public void drawString(String s, int x, int y) {
        g.drawString(s, x, y, ANCHOR);
    }

    public void drawChar(char c, int x, int y) {
        g.drawChar(c, x, y, ANCHOR);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        g.drawArc(x, y, w, h, startAngle, arcAngle);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        g.fillRoundRect(x, y, w, h, arcW, arcH);
    }
}
