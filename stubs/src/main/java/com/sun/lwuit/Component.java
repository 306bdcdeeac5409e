package com.sun.lwuit;

import java.util.Vector;

import javax.microedition.lcdui.Item;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;

/**
 * Stand-in for LWUIT's Component, not the real toolkit: a part of a Form shown on MIDP's lcdui.
 * A component that paints itself is shown through a CustomItem of its preferred size.
 */
public class Component {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    private final Style style = new Style();
    /** the lcdui item that shows this component */
    Item item;
    int width, height;

    public void setFocusable(boolean focusable) {
    }

    public int getX() {
        return 0;
    }

    public int getY() {
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Style getStyle() {
        return style;
    }

    public void paint(Graphics g) {
    }

    protected Dimension calcPreferredSize() {
        return new Dimension(0, 0);
    }

    public void repaint() {
        if (item instanceof Painter)
            ((Painter) item).update();
    }

    /** Adds the lcdui items that show this component, in order */
    void addItems(Vector items) {
        if (item == null)
            item = new Painter(this);
        items.addElement(item);
    }

    /** Whether the item is a tab choice inside this component */
    boolean isSelector(Item changed) {
        return false;
    }
}
