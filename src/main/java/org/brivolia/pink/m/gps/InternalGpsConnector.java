/*
 * Feeds the platform location API into the DeviceConnector contract. initialize asks for a
 * provider that can supply altitude, speed and course. activate registers this object as that
 * provider's listener. Each update is turned into a Waypoint on a thread of its own and stored in
 * fxdWp. getWaypoint then hands out each fix only once.
 */
package org.brivolia.pink.m.gps;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public class InternalGpsConnector implements DeviceConnector, LocationListener {

	private LocationProvider provider;
	QualifiedCoordinates qc;
	Waypoint evlWp, fxdWp;
	private int latestOutputTimeMS;

	public int configure() {
		return 1;
	}

	public static boolean isAPIAvailable() {
		return System.getProperty("microedition.location.version") != null;
	}

	public int initialize() {
		try {
			Criteria c = new Criteria();
			c.setAltitudeRequired(true);
			c.setSpeedAndCourseRequired(true);
			provider = LocationProvider.getInstance(c);
		} catch (Exception e) {
			// Any exception from getInstance gives 0, as does a null provider.
			return 0;
		}
		return (provider != null) ? 1 : 0;
	}

	public int activate() {
		evlWp = null;
		fxdWp = null;
		// Clears the last returned time, so the first fix after activation is not held back as a
		// repeat.
		latestOutputTimeMS = -1;
		// Register the listener with the provider's default interval
		provider.setLocationListener(this, -1, 0, 0);

		return 1;
	}

	public int deactivate() {
		// using the same method for turning off the listener
		provider.setLocationListener(null, -1, 0, 0);
		return 1;
	}

	public Waypoint getWaypoint() {
		// A fix with the same time of day as the last one returned counts as already delivered and
		// gives null.
		if (fxdWp == null || fxdWp.timeMS == latestOutputTimeMS) {
			return null;
		}

		latestOutputTimeMS = fxdWp.timeMS;
		return fxdWp;
	}

	public int terminate() {
		deactivate();

		try {
			provider.reset();
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	public void locationUpdated(final LocationProvider prov,
			final Location loc) {
		new Thread() {
			public void run() {
				// one update at a time: evlWp and qc are shared
				synchronized (InternalGpsConnector.this) {
					if (loc != null && loc.isValid()) {
						qc = loc.getQualifiedCoordinates();
						evlWp = new Waypoint();
						evlWp.latitude = qc.getLatitude();
						evlWp.longitude = qc.getLongitude();
						evlWp.altitude = Waypoint.round(qc.getAltitude());
						evlWp.acch = qc.getHorizontalAccuracy();
						evlWp.accv = qc.getVerticalAccuracy();
						float course = loc.getCourse();
						if (Float.isNaN(course)) {
							// Integer.MAX_VALUE lies outside 0..360, so Receiver leaves the
							// compass unchanged for such a fix.
							evlWp.course = Integer.MAX_VALUE;
						} else {
							evlWp.course = Waypoint.round(course);
						}
						float spd = loc.getSpeed();
						if (!Float.isNaN(spd)) {
							// Converts metres per second to km/h, for example 5 m/s × 3.6 = 18
							// km/h. A NaN speed leaves the field as the new Waypoint set it.
							evlWp.speed = (float) (spd * 3.6);
						}
						long t = loc.getTimestamp();
						int d = (int) (t / 86400000);
						evlWp.timeMS = (int) (t - 86400000 * d); // time
						evlWp.fix = (prov.getState() == LocationProvider.AVAILABLE);
					}
					// A null or invalid location leaves evlWp null here, so fxdWp becomes null and
					// getWaypoint returns null until a valid fix arrives.
					fxdWp = evlWp;
					evlWp = null;
				}
			}
		}.start();
	}

	public void providerStateChanged(LocationProvider prov, int newState) {
	}

}
