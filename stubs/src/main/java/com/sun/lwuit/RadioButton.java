package com.sun.lwuit;

/**
 * Stand-in for LWUIT's RadioButton: an element of its ButtonGroup's choice.
 */
public class RadioButton extends Component {
    private final String text;

    public RadioButton(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
