package com.sun.lwuit.plaf;

import com.sun.lwuit.Component;
import com.sun.lwuit.Graphics;

/**
 * Stand-in for LWUIT's LookAndFeel: black text in the component's font.
 */
public class LookAndFeel {
    public void setFG(Graphics g, Component c) {
        g.setFont(c.getStyle().getFont());
        g.setColor(0x000000);
    }
}
