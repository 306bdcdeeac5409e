package org.brivolia.pink.m.gps.data;

import org.brivolia.pink.m.gps.Waypoint;

/** Parses NMEA GPS String sentences into Waypoint */
public class NMEAParser extends AbstractParser {


	private static final String GPGGA_HEADER = "$GPGGA";
	private static final String GPRMC_HEADER = "$GPRMC";
	private static final String GPGLL_HEADER = "$GPGLL";
	private static final String GPGSA_HEADER = "$GPGSA";
	/**
	 * Each code letter describes the comma field at the same index. Field 0 is the header, and 'X'
	 * and 'C' are ignored. Hemisphere letters 'N' and 'E' come after '1' and '2', so the sign is
	 * applied after the value is set.
	 */
	private static final String GPGGA_CODE = "HT1N2EFS43XXXXXC";
	private static final String GPRMC_CODE = "HTF1N2EVADXXC";
	private static final String GPGLL_CODE = "H1N2ETFC";
	/**
	 * Holds only 'F' on field 2, the fix type, and the dilution fields, so $GPGSA never sets a
	 * time or position.
	 */
	private static final String GPGSA_CODE = "HXFXXXXXXXXXXXXX45C";
	private static final String NMEA_SEPARATOR = ",";
	private static final String CHECKSUM_SEPARATOR = "*";
	private int accuracy;


	/** Sole constructor<p>
	@param acc accuracy mm to decide the slotsize */
	public NMEAParser(int acc) {
		accuracy = acc;
	}


	/** Sentence is valid? */
	public boolean isValid(String sentence) {
		return getCode(sentence) != null;
	}


	/** Parses a supposedly valid sentence */
	public Waypoint parse(String s) {
		return update(null, s);
	}


	/** Updates an already existing waypoint */
	public Waypoint update(Waypoint wp, String s) {
		if (s == null || s.length() == 0 || s.charAt(0) != '$') return wp;
		String[] ss = split(s, CHECKSUM_SEPARATOR);
		// More than one '*' means a malformed sentence, and the waypoint is returned unchanged.
		if (ss.length > 2) return wp; // sentence malformed
		int indexChecksum = s.indexOf(CHECKSUM_SEPARATOR);
		// Drops the checksum so the last data field does not carry "*hh".
		if (indexChecksum > 0) s = s.substring(0, indexChecksum);
		String[] snt = split(s, NMEA_SEPARATOR);
		String code = getCode(s);
		if (code == null) return wp;
		wp = update(wp, snt, code);
		return wp;
	}


	/** Updates an already existing waypoint */
	private Waypoint update(Waypoint wp, String[] snt, String code) {
		if (snt == null || code == null) return wp;
		// this is my Waypoint or if not existing a new one
		if (wp == null) wp = new Waypoint();
		// stop at whichever ends first: the code or the sentence fields
		for (int i = 1; i < code.length() && i < snt.length; i++) {
			// Empty fields are skipped, so missing data keeps the value from an earlier sentence
			// of the same fix.
			if (snt[i] == null || snt[i].equals("")) continue;
			switch (code.charAt(i)) {
				case 'A':
					// course
					wp.course = Waypoint.round(Float.parseFloat(snt[i]));
					break;
				case 'D': // date ddmmYY
					wp.date = snt[i];
					break;
				case 'E':
					if (snt[i].equals("W")) wp.longitude = -wp.longitude;
					break;
				case 'F':
					// Fix from three GPS sentences
					wp.fix |= parseFix(code, snt[i]);
					break;
				case 'V':
					// 1 knot is 1.852 km/h, so 10 knots gives 18.52.
					wp.speed = Float.parseFloat(snt[i]) * 1.852f; // knots to km/h
					break;
				case 'T': // Time hhmmss.SSS
					wp.timeMS = parseTimeMS(snt[i]);
					break;
				case 'N':
					if (snt[i].equals("S")) wp.latitude = -wp.latitude;
					break;
				case '1':
					wp.latitude = parseCoordinate(snt[i]);
					break;
				case '2':
					wp.longitude = parseCoordinate(snt[i]);
					break;
				case 'S':
					// Number of satellites being tracked
					wp.satellites = (short) Integer.parseInt(snt[i]);
					break;
				case '3':
					//$GPGGA altitude (meters)
					wp.altitude = Waypoint.round(Float.parseFloat(snt[i]));
					break;
				case '4':
					//$GPGGA Horizontal Dilution of precision (Unitless)
					wp.acch = Float.parseFloat(snt[i]) * accuracy;
					break;
				case '5':
					//$GPGSA Vertical Dilution of precision (Unitless)
					wp.accv = Float.parseFloat(snt[i]) * accuracy;
					break;
				default:
					break;
			}
		}
		return wp;
	}


	/** Parses a decimal coded latitude or longitude<p>
	@param s coordinate to parse */
	public double parseCoordinate(String s) {
		double ddmm, dd_dd;
		ddmm = Double.parseDouble(s);
		// The cast applies before the division, so 4807.038 gives dd 48 and mm 7.038, and 48 +
		// 7.038/60 gives 48.1173. The sign is set later by the N/S or E/W field.
		int dd = (int) ddmm / 100;
		double mm = ddmm - dd * 100;
		dd_dd = dd + mm / 60.0d;
		return dd_dd;
	}


	/** Parses fix from string */
	private boolean parseFix(String code, String s) {
		boolean fixed = false;
		if (code.equals(GPGGA_CODE)) {
			// GGA fix quality 1, 2 or 3 counts as fixed. 0 does not.
			if (s.equals("1") || s.equals("2") || s.equals("3")) {
				fixed = true;
			}
		} else if (code.equals(GPGLL_CODE) || code.equals(GPRMC_CODE)) {
			if (s.equals("A")) fixed = true;
		} else if (code.equals(GPGSA_CODE)) {
			// GSA fix mode 2 (2D) or 3 (3D).
			if (s.equals("2") || s.equals("3")) fixed = true;
		}
		return fixed;
	}


	/** Parses Time field from string */
	public int parseTimeMS(String s) {
		int timeMS = -1;
		// Only the exact form hhmmss.SSS is accepted. "123519.250" gives 45,319,250 ms. "123519"
		// or "123519.25" gives -1.
		if (s != null && s.length() == 10 && s.charAt(6) == '.') {
			int hh = Integer.parseInt(s.substring(0, 2));
			int mm = Integer.parseInt(s.substring(2, 4));
			int ss = Integer.parseInt(s.substring(4, 6));
			int MMM = Integer.parseInt(s.substring(7, 10));
			timeMS = hh * 60 * 60 * 1000 + mm * 60 * 1000 + ss * 1000 + MMM;
		}
		return timeMS;
	}


	private String getCode(String stn) {
		if (stn == null) return null;
		int i = stn.indexOf(NMEA_SEPARATOR);
		if (i < 0) { return null; // eg "$GPTST" malformed sentence
		}
		// The header is everything before the first comma. Unknown headers give null and count as
		// invalid sentences.
		String hd = stn.substring(0, i);
		String code;
		if (hd.equals(GPGGA_HEADER)) {
			code = GPGGA_CODE;
		} else if (hd.equals(GPRMC_HEADER)) {
			code = GPRMC_CODE;
		} else if (hd.equals(GPGLL_HEADER)) {
			code = GPGLL_CODE;
		} else if (hd.equals(GPGSA_HEADER)) {
			code = GPGSA_CODE;
		} else {
			code = null;
		}
		return code;
	}


	/** Extracts only timestamp from sentence<p>
	@return timestamp in millisecond in a day, -1 if not found */
	public int getTimeMS(String sentence) {
		String timeStr = getWord(sentence, 'T');
		if (timeStr == null) return -1;
		return parseTimeMS(timeStr);
	}


	/** Extracts only the Fix from sentence<p>
	@return if fixed */
	public boolean getFix(String sentence) {
		String fixStr = getWord(sentence, 'F');
		if (fixStr == null) return false;
		return parseFix(getCode(sentence), fixStr);
	}


	/** Gets a word from a sentence
	@param token char in the sentence to match
	@return null if there is no token, or the sentence ends before its field */
	public String getWord(String sentence, char token) {
		if (sentence == null) return null;
		String code = getCode(sentence);
		if (code == null) return null;
		// The token's position in the code is its field index in the sentence.
		int i = code.indexOf(token);
		if (i < 0) return null; // no token into the code
		String[] stn = split(sentence, NMEA_SEPARATOR);
		return i < stn.length ? stn[i] : null;
	}


}
