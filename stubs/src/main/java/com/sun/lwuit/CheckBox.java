package com.sun.lwuit;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

/**
 * Stand-in for LWUIT's CheckBox: a lcdui ChoiceGroup with one element to tick.
 */
public class CheckBox extends Component {
    private final ChoiceGroup choice = new ChoiceGroup(null, Choice.MULTIPLE);

    public CheckBox(String text) {
        choice.append(text, null);
        item = choice;
    }

    public void setSelected(boolean selected) {
        choice.setSelectedIndex(0, selected);
    }

    public boolean isSelected() {
        return choice.isSelected(0);
    }
}
