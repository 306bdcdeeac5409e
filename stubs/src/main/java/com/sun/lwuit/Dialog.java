package com.sun.lwuit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Stand-in for LWUIT's Dialog: shows the title and message as a lcdui Alert over the current
 * Form, with the okText command and the cancelText one when given. It waits until one of them is
 * chosen or, with a timeout over 0, until that many milliseconds have passed, then shows the Form
 * of before again.
 */
public class Dialog {
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_INFO = 2;

    public static boolean show(String title, String text, int type, Object icon, String okText,
            String cancelText, long timeout) {
        Alert alert = new Alert(title, text, null, type == TYPE_ERROR ? AlertType.ERROR : AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        javax.microedition.lcdui.Command ok = new javax.microedition.lcdui.Command(okText, javax.microedition.lcdui.Command.OK, 1);
        alert.addCommand(ok);
        if (cancelText != null)
            alert.addCommand(new javax.microedition.lcdui.Command(cancelText, javax.microedition.lcdui.Command.CANCEL, 1));
        final Object[] answer = new Object[1];
        alert.setCommandListener(new CommandListener() {
            public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
                synchronized (answer) {
                    answer[0] = c;
                    answer.notify();
                }
            }
        });
        Form before = Display.getInstance().getCurrent();
        Display.getInstance().show(alert);
        long end = System.currentTimeMillis() + timeout;
        synchronized (answer) {
            try {
                for (long left = timeout; answer[0] == null && (timeout <= 0 || left > 0); left = end - System.currentTimeMillis())
                    answer.wait(timeout <= 0 ? 0 : left);
            } catch (InterruptedException e) {
            }
        }
        if (before != null)
            before.show();
        return answer[0] == ok;
    }
}
