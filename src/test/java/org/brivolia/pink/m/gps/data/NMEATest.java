/*
 * Checks NMEAParser on four sample sentences and on cut, malformed or unknown ones, then
 * NMEAAssembler, which merges the sentences of one time into a Waypoint. Times are milliseconds
 * since midnight and positions are decimal degrees, with south and west negative; an unset time
 * reads -1.
 */
package org.brivolia.pink.m.gps.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.brivolia.pink.m.gps.Waypoint;

/** The rules of NMEAParser and NMEAAssembler */
public class NMEATest {
	/**
	 * 123519.250 gives 12*3600000 + 35*60000 + 19250 = 45319250 ms, and 4807.038 gives 48 +
	 * 7.038/60 = 48.1173.
	 */
	static final String GGA = "$GPGGA,123519.250,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
	static final String GSA = "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39";
	/**
	 * GGA's position and time, but south and west.
	 */
	static final String RMC = "$GPRMC,123519.250,A,4807.038,S,01131.000,W,022.4,084.4,230394,003.1,W*6A";
	/**
	 * 4916.45 gives 49 + 16.45/60 = 49.274166667, and 225444.000 gives 82484000 ms.
	 */
	static final String GLL = "$GPGLL,4916.45,N,12311.12,W,225444.000,A,*1D";
	final NMEAParser parser = new NMEAParser(10);

	@Test
	public void ggaGivesTimePositionFixSatellitesAltitudeAndAccuracy() {
		Waypoint wp = parser.parse(GGA);
		assertEquals(45319250, wp.timeMS);
		assertEquals(48.1173, wp.latitude, 1e-9);
		assertEquals(11.516666667, wp.longitude, 1e-8);
		assertTrue(wp.fix);
		assertEquals(8, wp.satellites);
		// 545.4 is asserted as 545, and the 0.9 field as 9.
		assertEquals(545, wp.altitude);
		assertEquals(9, wp.acch, 1e-5);
		assertFalse(parser.parse("$GPGGA,123519.250,4807.038,N,01131.000,E,0,08,0.9,545.4,M,,,,").fix);
	}

	@Test
	public void rmcGivesSpeedCourseDateAndSouthWestHemispheres() {
		Waypoint wp = parser.parse(RMC);
		assertEquals(-48.1173, wp.latitude, 1e-9);
		assertEquals(-11.516666667, wp.longitude, 1e-8);
		// 022.4 knots times 1.852 gives km/h, and 084.4 gives 84.
		assertEquals(22.4f * 1.852f, wp.speed, 1e-4);
		assertEquals(84, wp.course);
		assertEquals("230394", wp.date);
		assertTrue(wp.fix);
	}

	@Test
	public void gllGivesPositionTimeAndFix() {
		Waypoint wp = parser.parse(GLL);
		assertEquals(49.274166667, wp.latitude, 1e-8);
		assertEquals(-123.185333333, wp.longitude, 1e-8);
		assertEquals(82484000, wp.timeMS);
		assertTrue(wp.fix);
		// Status V instead of A gives no fix.
		assertFalse(parser.getFix("$GPGLL,4916.45,N,12311.12,W,225444.000,V"));
	}

	@Test
	public void gsaFixTypeIsItsSecondField() {
		assertTrue(parser.getFix(GSA));
		assertFalse(parser.getFix("$GPGSA,A,1,,,,,,,,,,,,,,,*1E"));
		// GSA carries no time, so timeMS stays -1 while fix and accv are set.
		Waypoint wp = parser.update(new Waypoint(), GSA);
		assertTrue(wp.fix);
		assertEquals(21, wp.accv, 1e-4);
		assertEquals(-1, wp.timeMS);
	}

	@Test
	public void checksumPartAndTimeFormats() {
		assertEquals(545, parser.parse("$GPGGA,123519.250,4807.038,N,01131.000,E,1,08,0.9,545.4*47").altitude);
		Waypoint wp = new Waypoint();
		// With '*' as separators, the same waypoint comes back with no time.
		assertTrue(wp == parser.update(wp, "$GPGGA,123519.250,4807.038*N*01131.000"));
		assertEquals(-1, wp.timeMS);
		assertEquals(-1, parser.getTimeMS("$GPGGA,123519,4807.038,N"));
		assertTrue(wp == parser.update(wp, ""));
		assertEquals(-1, parser.getTimeMS("$GPGLL,4916.45,N"));
		assertFalse(parser.getFix("$GPGSA,A"));
		// Only three fraction digits pass: .25 gives -1, as does no fraction above.
		assertEquals(-1, parser.parseTimeMS("123519.25"));
		assertFalse(parser.isValid("$GPTXT,hello"));
	}

	@Test
	public void assemblerGivesOneWaypointPerTimeOnceTheNextTimeArrives() {
		NMEAAssembler a = new NMEAAssembler(10);
		a.put(GSA);
		a.put(GGA);
		a.put(GSA);
		a.put(RMC);
		assertNull(a.get());
		// A later time releases the merged waypoint of 123519.250, with satellites from GGA,
		// course from RMC and accv from GSA.
		a.put("$GPGGA,123520.250,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,");
		Waypoint wp = a.get();
		assertEquals(45319250, wp.timeMS);
		assertEquals(8, wp.satellites);
		assertEquals(84, wp.course);
		assertEquals(21, wp.accv, 1e-4);
		assertNull(a.get());
		// After 123518.250 and then 123521.250, the first waypoint out is that of 123520.250;
		// after clear, one sentence alone releases nothing.
		a.put("$GPGGA,123518.250,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,");
		a.put("$GPGGA,123521.250,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,");
		assertEquals(45320250, a.get().timeMS);
		a.clear();
		a.put("$GPGGA,123522.250,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,");
		assertNull(a.get());
	}

	@Test
	public void assemblerWrapsAtMidnight() {
		NMEAAssembler a = new NMEAAssembler(10);
		a.put("$GPGGA,235959.900,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,");
		a.put("$GPGGA,000000.100,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,");
		assertEquals(86399900, a.get().timeMS);
		// diffTime wraps over the day: 100 - 86399900 + 86400000 = 200.
		assertEquals(200, NMEAAssembler.diffTime(100, 86399900));
		assertEquals(-200, NMEAAssembler.diffTime(86399900, 100));
	}
}
