package org.brivolia.pink.m.gps.data;

import org.brivolia.pink.m.gps.Waypoint;

/** Assembler for NMEA Waypoints */
public class NMEAAssembler {


	private NMEAParser parser;
	// evolving and fixed waypoints
	private Waypoint evlWp, fxdWp;
	// timestamp of evolving waypoint
	private int ts;


	/** Sole constructor<p>
	
	@param acc accuracy mm to decide the slot size */
	public NMEAAssembler(int acc) {
		parser = new NMEAParser(acc);
		evlWp = fxdWp = null;
		ts = -1;
	}


	/** Assembles a new sentence<p>
	
	@param snt String to parse with the Parser */
	public void put(String snt) {
		if (snt == null || !parser.isValid(snt)) return;
		int snt_ts = parser.getTimeMS(snt);
		// Sentences without a time field, such as $GPGSA, can only add to a waypoint already
		// started. They are dropped when none exists.
		if (snt_ts < 0) { // Update
			if (evlWp != null) {
				evlWp = parser.update(evlWp, snt);
			}
		} else { // Parse new Waypoint
			// diffTime corrects for midnight, so 23:59:59.900 followed by 00:00:00.100 counts as
			// 200 ms later, not as older.
			int diff = diffTime(snt_ts, ts);
			if (evlWp == null) {
				// ts < 0 only before the first timed sentence, so the first one is accepted
				// whatever its time.
				if (diff > 0 || ts < 0) { // Accept first loaded Waypoint
					evlWp = parser.parse(snt);
					ts = snt_ts;
				}
			} else if (diff > 0) { // fix evolving and start the new loop
				fxdWp = evlWp;
				evlWp = parser.parse(snt);
				ts = snt_ts;
			} else if (diff == 0) { // RMC - LL such case
				evlWp = parser.update(evlWp, snt);
			}
		}
	}


	/** Has got a fixed waypoint? */
	public Waypoint get() {
		// Each fixed waypoint is returned once. After that the method returns null until a newer
		// time closes the next one.
		Waypoint wp = fxdWp;
		fxdWp = null;
		return wp;
	}


	/** Drops everything, fresh start */
	public void clear() {
		// ts is kept, so after a clear only sentences newer than the last accepted time start a
		// waypoint.
		evlWp = fxdWp = null;
	}


	/** difference between 2 times in milliseconds.
	Time is in milliseconds of a day. A difference beyond 22 hours
	is taken as a wrap around midnight.
	@param ta time a
	@param tb time b
	@return (time a) - (time b) in milliseconds */
	public static int diffTime(int ta, int tb) {
		int h = 60 * 60 * 1000; // 1 h in ms
		int th = 22 * h; // threshold
		int diff = ta - tb;
		if (diff > th)
			diff -= 24 * h;
		else if (diff < -th) diff += 24 * h;
		return diff;
	}


}
