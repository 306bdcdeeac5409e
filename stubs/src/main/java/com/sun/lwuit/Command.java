package com.sun.lwuit;

/**
 * Stand-in for LWUIT's Command: carries the lcdui Command that stands for it on the screen.
 */
public class Command {
    final javax.microedition.lcdui.Command command;

    public Command(String name) {
        command = new javax.microedition.lcdui.Command(name, javax.microedition.lcdui.Command.SCREEN, 1);
    }
}
