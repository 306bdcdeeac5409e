package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Stand-in for JSR-179's LocationProvider, the phone's GPS: it reads the track file named by the
 * system property pinkr.track, a line "latitude,longitude,altitude,speed in m/s,course" a fix,
 * and hands one Location a second to the listener set, in order, starting over at the end.
 * Without a readable track file there is no provider.
 */
public class LocationProvider {
    public static final int AVAILABLE = 1;

    private final Vector track;
    private int next;
    private Timer timer;

    private LocationProvider(Vector track) {
        this.track = track;
    }

    public static LocationProvider getInstance(Criteria criteria) {
        String name = System.getProperty("pinkr.track");
        Vector track = new Vector();
        if (name == null)
            return null;
        try {
            BufferedReader in = new BufferedReader(new FileReader(name));
            for (String line = in.readLine(); line != null; line = in.readLine())
                if (line.trim().length() > 0)
                    track.addElement(line.trim().split("\\s*,\\s*"));
            in.close();
        } catch (IOException e) {
            return null;
        }
        return track.isEmpty() ? null : new LocationProvider(track);
    }

    public int getState() {
        return AVAILABLE;
    }

    public synchronized void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge) {
        reset();
        if (listener == null)
            return;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                String[] f = (String[]) track.elementAt(next);
                next = (next + 1) % track.size();
                QualifiedCoordinates qc = new QualifiedCoordinates(Double.parseDouble(f[0]),
                        Double.parseDouble(f[1]), Float.parseFloat(f[2]));
                listener.locationUpdated(LocationProvider.this, new Location(qc, Float.parseFloat(f[3]),
                        Float.parseFloat(f[4]), System.currentTimeMillis()));
            }
        }, 0, 1000);
    }

    public synchronized void reset() {
        if (timer != null)
            timer.cancel();
        timer = null;
    }
}
