package com.sun.lwuit;

import javax.microedition.lcdui.Alert;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for LWUIT's Display: shows Forms and dialogs on the MIDlet's lcdui Display and
 * remembers the Form shown last.
 */
public class Display {
    private static Display instance;
    private final javax.microedition.lcdui.Display display;
    private Form current;

    private Display(javax.microedition.lcdui.Display display) {
        this.display = display;
    }

    public static void init(Object midlet) {
        javax.microedition.lcdui.Display d = javax.microedition.lcdui.Display.getDisplay((MIDlet) midlet);
        if (instance == null || instance.display != d)
            instance = new Display(d);
    }

    public static Display getInstance() {
        return instance;
    }

    public Form getCurrent() {
        return current;
    }

    public void flashBacklight(int duration) {
        display.flashBacklight(duration);
    }

    void show(Form f) {
        current = f;
        display.setCurrent(f.form);
    }

    void show(Alert alert) {
        if (current == null)
            display.setCurrent(alert);
        else
            display.setCurrent(alert, current.form);
    }
}
