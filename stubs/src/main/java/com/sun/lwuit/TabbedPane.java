package com.sun.lwuit;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;

/**
 * Stand-in for LWUIT's TabbedPane: a pop-up choice of the tab titles, followed by the content of
 * the chosen tab.
 */
public class TabbedPane extends Container {
    private final ChoiceGroup tabs = new ChoiceGroup(null, Choice.POPUP);

    public TabbedPane(int placement) {
    }

    public void addTab(String title, Component content) {
        tabs.append(title, null);
        addComponent(content);
    }

    void addItems(Vector items) {
        items.addElement(tabs);
        ((Component) components.elementAt(tabs.getSelectedIndex())).addItems(items);
    }

    boolean isSelector(Item changed) {
        return changed == tabs || super.isSelector(changed);
    }
}
