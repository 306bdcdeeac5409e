package org.brivolia.pink.m.gps.data;

import java.util.Enumeration;
import java.util.Vector;

/** An AbstractParser to subclass
For subclassing reason, this class has to be public */
public abstract class AbstractParser implements Talker {


	/** Splits an extended string by watching the separators.<p>
	
	If a word find twice some separator in a row, it has no letters inside<br>
	If at the ending there is a separator, we add a zero length word<br>
	If you pass a null or empty sep, you get the String itself in the array<br>
	The separator can be more than one char, is the same in all the string<p>
	
	@param str String to tokenize
	@param sep separator between str
	@returns an array with several substrings
	*/
	public static final String[] split(String str, String sep) {
		// A null string gives an empty array, not an array holding one empty word.
		if (str == null) return new String[0];
		if (sep == null || sep.length() == 0) return new String[] { str };
		Vector strings = new Vector(18);
		int index;
		int sep_len = sep.length();
		int marker = 0;
		index = str.indexOf(sep);
		while (index >= 0) {
			strings.addElement(str.substring(marker, index));
			marker = index + sep_len;
			index = str.indexOf(sep, marker);
		}
		// The text after the last separator is always added, so "a,,b," gives "a", "", "b", "".
		strings.addElement(str.substring(marker));
		// Copies the collected words into an array in their original order.
		String[] splitted = new String[strings.size()];
		Enumeration e = strings.elements();
		index = 0;
		while (e.hasMoreElements()) {
			splitted[index++] = (String) e.nextElement();
		}
		return splitted;
	}


}
