package com.sun.lwuit;

import java.util.Vector;

import javax.microedition.lcdui.Item;

import com.sun.lwuit.layouts.Layout;

/**
 * Stand-in for LWUIT's Container: its components are shown one below the other, in the order
 * they were added; the layout is not applied.
 */
public class Container extends Component {
    final Vector components = new Vector();

    public void setLayout(Layout layout) {
    }

    public void setScrollableY(boolean scrollable) {
    }

    public void addComponent(Component c) {
        components.addElement(c);
    }

    public void addComponent(Object constraint, Component c) {
        addComponent(c);
    }

    void addItems(Vector items) {
        for (int i = 0; i < components.size(); i++)
            ((Component) components.elementAt(i)).addItems(items);
    }

    boolean isSelector(Item changed) {
        for (int i = 0; i < components.size(); i++)
            if (((Component) components.elementAt(i)).isSelector(changed))
                return true;
        return false;
    }
}
