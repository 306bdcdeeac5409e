package com.sun.lwuit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Stand-in for LWUIT's Dialog: shows the title and message as a lcdui Alert over the current
 * Form, for timeout milliseconds or, with 0, until dismissed. It does not wait for the answer.
 */
public class Dialog {
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_INFO = 2;

    public static boolean show(String title, String text, int type, Object icon, String okText,
            String cancelText, long timeout) {
        Alert alert = new Alert(title, text, null, type == TYPE_ERROR ? AlertType.ERROR : AlertType.INFO);
        alert.setTimeout(timeout > 0 ? (int) timeout : Alert.FOREVER);
        Display.getInstance().show(alert);
        return false;
    }
}
