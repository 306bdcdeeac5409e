package com.sun.lwuit;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

/**
 * Stand-in for LWUIT's Form: a lcdui Form with the same title, the items of its components in
 * order, and its commands; a chosen command goes to every listener added, on the toolkit's own
 * thread.
 */
public class Form extends Container implements CommandListener, ItemStateListener {
    private final String title;
    final javax.microedition.lcdui.Form form;
    private final Vector listeners = new Vector();
    private final Hashtable commands = new Hashtable();

    public Form() {
        this(null);
    }

    public Form(String title) {
        this.title = title;
        form = new javax.microedition.lcdui.Form(title);
        form.setCommandListener(this);
        form.setItemStateListener(this);
    }

    public String getTitle() {
        return title;
    }

    public void addComponent(Component c) {
        super.addComponent(c);
        refresh();
    }

    public void addCommand(Command c) {
        commands.put(c.command, c);
        form.addCommand(c.command);
    }

    public void removeCommand(Command c) {
        form.removeCommand(c.command);
    }

    public void addCommandListener(ActionListener l) {
        listeners.addElement(l);
    }

    public void show() {
        Display.getInstance().show(this);
    }

    public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
        final ActionEvent ae = new ActionEvent((Command) commands.get(c));
        Display.getInstance().callSerially(new Runnable() {
            public void run() {
                for (int i = 0; i < listeners.size(); i++)
                    ((ActionListener) listeners.elementAt(i)).actionPerformed(ae);
            }
        });
    }

    public void itemStateChanged(Item item) {
        if (isSelector(item))
            refresh();
    }

    /** Shows the items of the components again, each once */
    private void refresh() {
        Vector items = new Vector();
        addItems(items);
        form.deleteAll();
        for (int i = 0; i < items.size(); i++)
            if (items.indexOf(items.elementAt(i)) == i)
                form.append((Item) items.elementAt(i));
    }
}
