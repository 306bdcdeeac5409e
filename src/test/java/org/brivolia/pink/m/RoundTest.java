/*
 * Runs rounds with the built-in GPS, which reads its locations from the track that Phone.track
 * writes. track() builds the lines: latitude, longitude, altitude 120, speed and course. start()
 * walks the wizard with file output and presses Start, and the tests read Gui meters by field name
 * after sleeping long enough for several readings. They cover the meters, hiding, pause and resume
 * by hand, auto pause from the profile speed, restart, and the compass south of the equator.
 */
package org.brivolia.pink.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Rounds with the built-in GPS, fed by the JSR-179 stand-in, through PinkrMIDlet and Receiver */
public class RoundTest {

	/** A track of n fixes a second apart, at speed m/s and course, from lat, lon */
	static String track(int n, double lat, double lon, double speed, int course) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			// d is the latitude degrees covered after i seconds, at 111320 m per degree. For
			// example, i=10 at speed 10 gives 100/111320, about 0.000898.
			double d = i * speed / 111320.0;
			sb.append(lat + d * Math.cos(Math.toRadians(course))).append(',');
			// The east offset is divided by cos(lat) because a degree of longitude shrinks away
			// from the equator. At 45° that divisor is about 0.707.
			sb.append(lon + d * Math.sin(Math.toRadians(course)) / Math.cos(Math.toRadians(lat))).append(",120,").append(speed).append(',').append(course).append('\n');
		}
		return sb.toString();
	}

	static void start(String track, String autoPause) throws Exception {
		Phone.track(track);
		Phone.start();
		// Per Preferences, profile 2 maps to a minimum speed of 2 km/h.
		Phone.ready(new String[] {"autoPause", autoPause, "profile", "2", "wsconn", "save as a file"}, 0);
		Phone.await("Pinkr ready");
		assertTrue(Phone.text(), Phone.text().indexOf("GPS Device: built-in") >= 0);
		Phone.press("Start");
	}

	/** Waits up to ten seconds for the status meter to show that status */
	static void awaitStatus(String status) throws Exception {
		for (int i = 0; i < 100 && !status.equals(Phone.meter("status")); i++)
			Thread.sleep(100);
		assertEquals(status, Phone.meter("status"));
	}

	@Test
	public void roundShowsTheFedValuesAndGoesOnWhenHidden() throws Exception {
		start(track(60, 45.0, 7.0, 10, 90), "N");
		Thread.sleep(3500);
		// 10 m/s in the track is shown as 36 km/h.
		assertEquals("36", Phone.meter("spd"));
		assertEquals("90", Phone.meter("course"));
		assertEquals("Y", Phone.meter("satellite"));
		assertEquals("36", Phone.meter("max_spd"));
		assertEquals("Running", Phone.meter("status"));
		assertTrue(Phone.meter("utc").matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d"));
		// After a 3.5 s sleep the clock may read 2 to 4 s, which allows for the delay before the
		// round starts.
		assertTrue(Phone.meter("clock").matches("00:00:0[2-4]"));
		assertTrue(Double.parseDouble(Phone.meter("dist")) > 0.01);
		assertTrue(Double.parseDouble(Phone.meter("ave_spd")) > 20);
		String[] compass = (String[]) Phone.field(Phone.midlet.getGui().getCompass(), "text");
		// The compass's third text gives the distance from the start in whole metres, at least 1.
		assertTrue(compass[2], compass[2].matches("from [1-9]\\d* m"));
		Phone.press("Hide");
		String clock = Phone.meter("clock");
		Thread.sleep(1500);
		// The clock keeps running while the console is hidden.
		assertNotEquals(clock, Phone.meter("clock"));
	}

	@Test
	public void pauseAndResumeByHandWithAutoPauseOffThenStopAndStartAgainThenExitAndTheNextStartIsReady() throws Exception {
		start(track(60, 45.0, 7.0, 10, 0), "N");
		Thread.sleep(2000);
		Phone.press("Pause");
		assertEquals("Paused", Phone.meter("status"));
		// The extra 1.1 s lets any update already under way land before the frozen clock is read.
		Thread.sleep(1100);
		String clock = Phone.meter("clock");
		Thread.sleep(1500);
		assertEquals(clock, Phone.meter("clock"));
		Phone.press("Resume");
		Thread.sleep(1500);
		assertEquals("Running", Phone.meter("status"));
		assertNotEquals(clock, Phone.meter("clock"));
		Phone.press("Pause");
		Phone.press("Stop");
		// The stop screen's only label is the round's duration.
		assertTrue(Phone.text(), Phone.text().matches("Duration: 00:00:0[2-6]\n"));
		Phone.press("Start");
		Thread.sleep(2500);
		assertEquals("Running", Phone.meter("status"));
		assertEquals("36", Phone.meter("spd"));
		Phone.press("Pause");
		Phone.press("Stop");
		Phone.press("Exit");
		assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
		Phone.restart();
		Phone.await("Pinkr ready");
		// Opening Config and then restarting still leads to "Pinkr ready", since the stored
		// settings stay.
		Phone.press("Config");
		Phone.await("User Info");
		Phone.restart();
		Phone.await("Pinkr ready");
	}

	@Test
	public void autoPauseBelowTheProfileSpeedAndAutoResume() throws Exception {
		// One line a second: 3 still, 7 moving, 14 still, then 30 moving. Speed 0 is below profile
		// 2's 2 km/h, and each segment starts again from the same point.
		start(track(3, 45.0, 7.0, 0, 0) + track(7, 45.0, 7.0, 10, 0) + track(14, 45.0, 7.0, 0, 0)
				+ track(30, 45.0, 7.0, 10, 0), "Y");
		// the slow first fixes are forgotten once moving: 3 s slow after them is no pause yet
		Thread.sleep(13000);
		assertEquals("Running", Phone.meter("status"));
		// The 14 still seconds bring the pause, and moving again brings the resume.
		awaitStatus("Paused");
		awaitStatus("Running");
		String dist = Phone.meter("dist");
		Thread.sleep(1500);
		assertEquals("36", Phone.meter("spd"));
		// the time paused adds no distance
		double moved = Double.parseDouble(Phone.meter("dist")) - Double.parseDouble(dist);
		// 0.035 bounds the distance gained in 1.5 s at 36 km/h, so the still part adds nothing.
		assertTrue(String.valueOf(moved), moved < 0.035);
	}

	@Test
	public void southOfTheEquatorTheCompassShowsTheDistanceFromTheStart() throws Exception {
		// Course 180 heads south from a southern start.
		start(track(60, -33.9, 18.4, 10, 180), "N");
		Thread.sleep(3500);
		String[] compass = (String[]) Phone.field(Phone.midlet.getGui().getCompass(), "text");
		assertTrue(compass[2], compass[2].matches("from [1-9]\\d* m"));
	}
}
