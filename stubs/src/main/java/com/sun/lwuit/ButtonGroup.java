package com.sun.lwuit;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

/**
 * Stand-in for LWUIT's ButtonGroup: its radio buttons are the elements of one exclusive lcdui
 * ChoiceGroup, shown where the first of them is added to a Form.
 */
public class ButtonGroup {
    final ChoiceGroup choice = new ChoiceGroup(null, Choice.EXCLUSIVE);
    private final Vector buttons = new Vector();

    public void add(RadioButton rb) {
        rb.item = choice;
        buttons.addElement(rb);
        choice.append(rb.getText(), null);
    }

    public void setSelected(int i) {
        choice.setSelectedIndex(i, true);
    }

    public int getSelectedIndex() {
        return choice.getSelectedIndex();
    }

    public RadioButton getRadioButton(int i) {
        return (RadioButton) buttons.elementAt(i);
    }
}
