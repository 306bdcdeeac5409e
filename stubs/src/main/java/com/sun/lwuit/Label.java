package com.sun.lwuit;

import javax.microedition.lcdui.StringItem;

/**
 * Stand-in for LWUIT's Label: a lcdui StringItem.
 */
public class Label extends Component {
    private final StringItem text = new StringItem(null, null);

    public Label() {
        item = text;
    }

    public Label(String s) {
        this();
        setText(s);
    }

    public void setText(String s) {
        text.setText(s);
    }
}
