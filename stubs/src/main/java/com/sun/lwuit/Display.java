package com.sun.lwuit;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for LWUIT's Display: shows Forms and dialogs on the MIDlet's lcdui Display and
 * remembers the Form shown last. Its own thread runs what it is handed, the chosen commands, one
 * after the other in the order given.
 */
public class Display {
    private static Display instance;
    private final javax.microedition.lcdui.Display display;
    private Form current;
    /** What is handed to the toolkit's thread and not yet done, the first one running */
    private final Vector events = new Vector();

    private Display(javax.microedition.lcdui.Display display) {
        this.display = display;
        Thread edt = new Thread("LWUIT") {
            public void run() {
                while (true) {
                    Runnable r;
                    synchronized (events) {
                        while (events.isEmpty())
                            try {
                                events.wait();
                            } catch (InterruptedException e) {
                            }
                        r = (Runnable) events.firstElement();
                    }
                    try {
                        r.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    synchronized (events) {
                        events.removeElementAt(0);
                    }
                }
            }
        };
        edt.setDaemon(true);
        edt.start();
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

    void callSerially(Runnable r) {
        synchronized (events) {
            events.addElement(r);
            events.notify();
        }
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
