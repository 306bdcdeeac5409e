package com.sun.lwuit.events;

import com.sun.lwuit.Command;

/**
 * Stand-in for LWUIT's ActionEvent: the command that was chosen.
 */
public class ActionEvent {
    private final Command command;

    public ActionEvent(Command command) {
        this.command = command;
    }

    public Command getCommand() {
        return command;
    }
}
