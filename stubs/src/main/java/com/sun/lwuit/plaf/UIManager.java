package com.sun.lwuit.plaf;

import java.util.Hashtable;

/**
 * Stand-in for LWUIT's UIManager: one look and feel; themes are not applied.
 */
public class UIManager {
    private static final UIManager instance = new UIManager();
    private final LookAndFeel lookAndFeel = new LookAndFeel();

    public static UIManager getInstance() {
        return instance;
    }

    public void setThemeProps(Hashtable themeProps) {
    }

    public LookAndFeel getLookAndFeel() {
        return lookAndFeel;
    }
}
