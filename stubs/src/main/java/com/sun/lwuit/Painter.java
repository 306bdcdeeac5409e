/*
 * Unlike LWUIT, whose Painter is a public interface, this is a package-private CustomItem.
 */
package com.sun.lwuit;

import javax.microedition.lcdui.CustomItem;

/**
 * Part of the LWUIT stand-in: shows a self-painting Component as a lcdui CustomItem.
 */
class Painter extends CustomItem {
    private final Component component;

    Painter(Component component) {
        super(null);
        this.component = component;
    }

    protected int getMinContentWidth() {
        return component.calcPreferredSize().getWidth();
    }

    protected int getMinContentHeight() {
        return component.calcPreferredSize().getHeight();
    }

    protected int getPrefContentWidth(int height) {
        return getMinContentWidth();
    }

    protected int getPrefContentHeight(int width) {
        return getMinContentHeight();
    }

    protected void paint(javax.microedition.lcdui.Graphics g, int w, int h) {
        component.width = w;
        component.height = h;
        component.paint(new Graphics(g));
    }

    void update() {
        invalidate();
        repaint();
    }
}
