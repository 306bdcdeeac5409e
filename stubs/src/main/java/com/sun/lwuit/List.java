package com.sun.lwuit;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

/**
 * Stand-in for LWUIT's List: an exclusive lcdui ChoiceGroup of its items.
 */
public class List extends Component {
    private final ChoiceGroup choice = new ChoiceGroup(null, Choice.EXCLUSIVE);
    private final Vector items = new Vector();

    public List() {
        item = choice;
    }

    public List(Vector v) {
        this();
        for (int i = 0; i < v.size(); i++)
            addItem(v.elementAt(i));
    }

    public void addItem(Object o) {
        items.addElement(o);
        choice.append(o.toString(), null);
    }

    public void setSelectedIndex(int i) {
        choice.setSelectedIndex(i, true);
    }

    public int getSelectedIndex() {
        return choice.getSelectedIndex();
    }

    public Object getSelectedItem() {
        return items.elementAt(getSelectedIndex());
    }
}
