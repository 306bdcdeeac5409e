package com.sun.lwuit.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Stand-in for LWUIT's Resources: open fails with IOException when the resource is absent; a
 * present one is taken as one empty theme, since this stand-in reads no theme.
 */
public class Resources {
    private final String name;

    private Resources(String name) {
        this.name = name;
    }

    public static Resources open(String name) throws IOException {
        InputStream in = Resources.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException(name + " not found");
        in.close();
        return new Resources(name);
    }

    public String[] getThemeResourceNames() {
        return new String[] {name};
    }

    public Hashtable getTheme(String id) {
        return new Hashtable();
    }
}
