package org.brivolia.pink.stubs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * Stand-in for a Bluetooth GPS receiver, a device: its own program on BlueCove's emulated stack,
 * where it is known by the friendly name that the emulator's properties give its address. It
 * offers a serial-port service named "GPS" and, to each connection, writes the sentences of the
 * NMEA file given as its argument, each ended by CR LF. A blank line in the file ends a fix, and
 * one fix is written a second, starting over at the end of the file. Each fix carries the UTC
 * time, and $GPRMC the date, at which it is written, as a receiver's clock does, so the times keep
 * going forward when the file starts over; the checksums are made again.
 */
public class GpsDevice {
    private static final String URL = "btspp://localhost:0000110100001000800000805f9b34fb;name=GPS;authenticate=false;encrypt=false";

    public static void main(String[] args) throws IOException {
        final Vector fixes = new Vector();
        StringBuffer fix = new StringBuffer();
        BufferedReader in = new BufferedReader(new FileReader(args[0]));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().length() > 0)
                fix.append(line.trim()).append("\r\n");
            else if (fix.length() > 0) {
                fixes.addElement(fix.toString());
                fix = new StringBuffer();
            }
        }
        in.close();
        if (fix.length() > 0)
            fixes.addElement(fix.toString());

        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier server = (StreamConnectionNotifier) MicroeditionConnector.open(URL);
        System.out.println("GPS device ready: " + LocalDevice.getLocalDevice().getBluetoothAddress());
        while (true) {
            final StreamConnection con = server.acceptAndOpen();
            new Thread() {
                public void run() {
                    try {
                        OutputStream out = con.openOutputStream();
                        for (int i = 0; true; i = (i + 1) % fixes.size()) {
                            out.write(now((String) fixes.elementAt(i)).getBytes());
                            out.flush();
                            Thread.sleep(1000);
                        }
                    } catch (IOException e) {
                        System.out.println("GPS device: connection closed");
                    } catch (InterruptedException e) {
                    }
                    try {
                        con.close();
                    } catch (IOException e) {
                    }
                }
            }.start();
        }
    }

    /** The fix with the times of $GPGGA, $GPRMC and $GPGLL set to now, the date of $GPRMC to today */
    static String now(String fix) {
        SimpleDateFormat utc = new SimpleDateFormat("HHmmss.SSS,ddMMyy");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String[] now = utc.format(new Date()).split(",");
        StringBuffer sb = new StringBuffer();
        String[] lines = fix.split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            String[] f = lines[i].split("\\*")[0].split(",", -1);
            int time = f[0].equals("$GPGLL") ? 5 : f[0].equals("$GPGGA") || f[0].equals("$GPRMC") ? 1 : f.length;
            if (time < f.length)
                f[time] = now[0];
            if (f[0].equals("$GPRMC") && f.length > 9)
                f[9] = now[1];
            String body = String.join(",", f);
            int sum = 0;
            for (int j = 1; j < body.length(); j++)
                sum ^= body.charAt(j);
            sb.append(body).append(String.format("*%02X\r\n", sum));
        }
        return sb.toString();
    }
}
