package org.microemu.cldc.btspp;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * Stand-in glue, not part of MicroEmulator: MicroEmulator's Connector finds the btspp: scheme
 * here by its class name and this hands the URL on to BlueCove.
 */
public class Connection implements ConnectionImplementation {
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return MicroeditionConnector.open(name, mode, timeouts);
    }
}
