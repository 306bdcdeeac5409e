package org.brivolia.pink.m.gps.data;

import org.brivolia.pink.m.gps.Waypoint;

/** GPS Talker<p>
<p>
It can resume NMEA GPS sentences into a Waypoint */
public interface Talker {

	/** Sentence is valid<p>
	@param sentence to parse */
	public boolean isValid(String sentence);


	/** Parses the sentence<p>
	@param sentence to parse and update Waypoint */
	public Waypoint parse(String sentence);

}
