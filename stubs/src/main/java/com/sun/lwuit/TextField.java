package com.sun.lwuit;

/**
 * Stand-in for LWUIT's TextField: a lcdui TextField, whose constraints are MIDP's.
 */
public class TextField extends Component {
    private final javax.microedition.lcdui.TextField field;

    public TextField(String text, int maxSize) {
        field = new javax.microedition.lcdui.TextField(null, text, maxSize, javax.microedition.lcdui.TextField.ANY);
        item = field;
    }

    /**
     * Unlike LWUIT, which keeps editability apart, this stub replaces all the constraints, so it
     * also clears the UNEDITABLE bit that setEditable(false) set.
     */
    public void setConstraint(int constraint) {
        field.setConstraints(constraint);
    }

    public void setEditable(boolean editable) {
        int c = field.getConstraints() & ~javax.microedition.lcdui.TextField.UNEDITABLE;
        field.setConstraints(editable ? c : c | javax.microedition.lcdui.TextField.UNEDITABLE);
    }

    public String getText() {
        return field.getString();
    }
}
