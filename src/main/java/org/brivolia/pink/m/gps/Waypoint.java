package org.brivolia.pink.m.gps;

import java.util.Vector;

/**
 * One GPS reading. Unknown values are marked by sentinels: timeMS -1, altitude and course
 * Integer.MAX_VALUE, speed NaN; the formatting methods print these as empty or skip them.
 */
public class Waypoint {

	public static final int r = 6378137;	// earth equatorial radius in meters

	private static final int MAX_ALTITUDE = Integer.MAX_VALUE;
	private static final int MIN_ALTITUDE = Integer.MIN_VALUE;
	private static final int MAX_SPEED = Integer.MAX_VALUE;
	private static final int MIN_SPEED = 0;

	public int timeMS			= -1;

	public double latitude;
	public double longitude;

	public boolean fix			= false;

	public int altitude			= Integer.MAX_VALUE;
	public float speed			= Float.NaN;
	public int course			= Integer.MAX_VALUE;
	public short satellites;
	public float acch;
	public float accv;
	public String  date;

	/**
	 * valid()
	 *
	 * @return true if the waypoint is valid. i.e., has no invalid field.
	 */
	public boolean valid(){
		// The altitude bounds always hold for an int, so only the MAX_ALTITUDE sentinel check can
		// fail; course must lie in 0..360, which also rejects its sentinel.
		return ( fix
			&& !Float.isNaN(speed) && speed>=MIN_SPEED && speed<=MAX_SPEED
			&& course>=0 && course<=360
			&& altitude!=MAX_ALTITUDE && altitude>=MIN_ALTITUDE && altitude<=MAX_ALTITUDE );
	}

	public String toString(){
		char ch_fix= 'N';
		if(fix)
			ch_fix= 'Y';
		else
			ch_fix= 'N';
		
		StringBuffer sb= new StringBuffer();
		sb.append("UTC: ");
		if(date!= null){
			// date needs at least six characters; its first six are split into pairs, e.g.
			// "120304" gives "12/03/04".
			String str_date= new StringBuffer().append(date.substring(0, 2)).append('/').append(date.substring(2, 4)).append('/').append(date.substring(4, 6)).toString();
			sb.append(str_date).append(" ");
		}
		sb.append( timeMStoString(timeMS, true, true) ).append('\n');

		sb.append("Speed: ");
		if(!Float.isNaN(speed))
			sb.append(floatToString(speed, 2));
		sb.append(" km/h").append('\n');

		sb.append("Course: ");
		if(course!=Integer.MAX_VALUE)
			sb.append(course);
		sb.append('\n');

		if(satellites>0)
			sb.append("Satellites Number: ").append(satellites).append('\n');
		sb.append("Satellites Fixed: ").append(ch_fix).append('\n');
		String s= sb.toString();
		sb= null;
		return s;
	}

	/**
	 * Returns four display strings: time, speed, course and satellites/fix (e.g. "7/Y", or "Y"
	 * with no count); unknown values give an empty string.
	 */
	public String[] toStrings(){
		char ch_fix= 'N';
		if(fix)
			ch_fix= 'Y';
		else
			ch_fix= 'N';
		
		StringBuffer sb= new StringBuffer();
		String[] s= new String[4];	// length of s is 4
		/** utc date and time **/
		if(date!= null){
			String str_date= new StringBuffer().append(date.substring(0, 2)).append('/').append(date.substring(2, 4)).append('/').append(date.substring(4, 6)).toString();
			sb.append(str_date).append(" ");
		}
		sb.append( timeMStoString(timeMS, true, true) );
		String str_utc= sb.toString();

		sb= null;
		sb= new StringBuffer();
		/** speed **/
		if(!Float.isNaN(speed))
			sb.append(floatToString(speed, 2));
		String str_spd= sb.toString();

		sb= null;
		sb= new StringBuffer();
		/** course **/
		if(course!=Integer.MAX_VALUE)
			sb.append(course);
		String str_course= sb.toString();

		sb= null;
		sb= new StringBuffer();
		/** satellite **/
		if(satellites>0)
			sb.append(satellites).append('/');
		sb.append(ch_fix);
		String str_satellite= sb.toString();

		sb= null;

		s[0]= str_utc;
		s[1]= str_spd;
		s[2]= str_course;
		s[3]= str_satellite;

		return s;
	}

	/**
	 * toHttpQuery
	 * @return the http query string of this waypoint, like: t=...&lat=...&lng=...&alt=...&v=...
	 */
	public String toHttpQuery(){
		StringBuffer sb= new StringBuffer();
		// The order t, lat, lng, alt, v must match the five slots that aggregateHttpQuery reads by
		// position.
		String t= timeMStoString(timeMS, false, false);
		sb.append("t=").append(t);
		sb.append("&lat=").append( doubleToString(latitude, 7) );
		sb.append("&lng=").append( doubleToString(longitude, 7) );
		sb.append("&alt=").append( altitude );
				
		sb.append("&v=").append( floatToString(speed, 2) );
		String s= sb.toString();
		sb=null;
		return s;
	}

	/**
	 * aggregateHttpQuery
	 * @param queries: a vector of http query strings as produced by toHttpQuery()
	 * @return the aggregated http query str, like: t=234,235&lat=30,31&lng=90,91&alt=100,700&v=10,20
	 */
	public static String aggregateHttpQuery(Vector queries){
		// null or empty gives null, and a single query is returned unchanged.
		if(queries==null || queries.isEmpty())
			return null;
		if(queries.size()==1)
			return (String) (queries.firstElement());

		int length_qry= 5;
		StringBuffer[] sb_para_agg= new StringBuffer[length_qry];
		StringBuffer sb_qry_agg= new StringBuffer();

		for(int i=0; i<sb_para_agg.length; i++){
			sb_para_agg[i]= new StringBuffer();
		}
		sb_para_agg[0].append("t=");
		sb_para_agg[1].append("&lat=");
		sb_para_agg[2].append("&lng=");
		sb_para_agg[3].append("&alt=");
		sb_para_agg[4].append("&v=");

		String qry= (String) queries.elementAt(0);
		int indexEqual= -1;
		int indexAnd= -1;
		String paraValue;
		int size= queries.size();
		for(int j=0; j<size; j++){
			indexEqual= -1;
			indexAnd= -1;
			qry= (String) queries.elementAt(j);

			// Values are taken by position and the keys are ignored, so only the first five pairs
			// count; a trailing "&alive=1" is dropped.
			for(int i=0; i<sb_para_agg.length; i++){
				indexEqual= qry.indexOf('=', indexAnd+1);
				indexAnd= qry.indexOf('&', indexEqual+1);
				// indexOf returns -1 on the last pair, so its value runs to the end of the string.
				if(indexAnd>0)
					paraValue= qry.substring(indexEqual+1, indexAnd);
				else
					paraValue= qry.substring(indexEqual+1);

				// Every query after the first adds a comma, e.g. "t=120000,120001".
				if(j>=1)
					sb_para_agg[i].append(",");
				sb_para_agg[i].append(paraValue);
			}
			qry=null;
		}
		
		for(int i=0; i<sb_para_agg.length; i++){
			sb_qry_agg.append(sb_para_agg[i].toString());
			sb_para_agg[i]= null;
		}
		String qry_agg= sb_qry_agg.toString();
		sb_qry_agg= null;
		return qry_agg;
	}

	static public String timeMStoString(int ms, boolean withPunctuation, boolean withMillisecond){
		if(ms<0)
			return null;

		if( ! withMillisecond ){	// round to whole seconds
			// 45296789 ms becomes 45297000, so the result is "123457"; with milliseconds it is
			// "12:34:56.789".
			ms= round(ms/1000.0f)*1000;
		}
		
		// Hours are not capped, so a value of one day or more, or rounding up from 23:59:59.5,
		// gives "24" or higher.
		int hh= ms/3600000;
		ms-= hh*3600000;
		int mm= ms/60000;
		ms-= mm*60000;
		int ss= ms/1000;
		int mmm= ms-ss*1000;

		StringBuffer sb= new StringBuffer();
		if(hh<10)
			sb.append(0);
		sb.append(hh);
		if(withPunctuation)
			sb.append(":");
		if(mm<10)
			sb.append(0);
		sb.append(mm);
		if(withPunctuation)
			sb.append(":");
		if(ss<10)
			sb.append("0");
		sb.append(ss);
		if(withMillisecond){
			if(withPunctuation)
				sb.append(".");
			if(mmm<100){
				sb.append("0");
				if(mmm<10)
					sb.append("0");
			}
			sb.append(mmm);
		}

		String s= sb.toString();
		sb= null;
		return s;
	}

	/**
	 * round()
	 *
	 * @params value
	 * @return int
	 */
	public static int round(float value){
		if( Float.isNaN(value) )
			return Integer.MAX_VALUE;

		// Halves round up, e.g. 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.floor(value+0.5);
	}

	/**
	 * floatToString(float, int)
	 * 
	 * @param value
	 * @param fracDigits: number of fractional digits to preserve
   * @return String represented by float.
   */
	public static String floatToString(float value, int fracDigits){
		// values too small for the given fractional digits are written as "0"
		double p= 1.0;
	  for(int i=0; i<fracDigits; i++){
	  	p*= 10;
  	}
	  String s;

	  // With fracDigits 2 the cutoff is 0.01. Larger values are truncated rather than rounded, so
	  // 1.239 gives "1.23".
	  if( Math.abs(value)<1/p ){
	  	s= "0";
  	}else{
  		s= String.valueOf(value);
	  	s= fractionTrim(s, fracDigits);
  	}
	  return s;
	}

	/**
	 * doubleToString(double, int)
	 * 
	 * @param value
	 * @param fracDigits: number of fractional digits to preserve
   * @return String represented by double.
   */
	public static String doubleToString(double value, int fracDigits){
		// values too small for the given fractional digits are written as "0"
		double p= 1.0;
	  for(int i=0; i<fracDigits; i++){
	  	p*= 10;
  	}
	  String s;

	  if( Math.abs(value)<1/p ){
	  	s= "0";
  	}else{
  		s= String.valueOf(value);
	  	s= fractionTrim(s, fracDigits);
  	}
	  return s;
	}

	/**
	 * Keeps at most fracDigits digits after the dot, drops trailing zeros and a bare dot ("5.0"
	 * gives "5"), then puts back any exponent. The digits are counted in the mantissa, so
	 * "1.2345678912E8" with 7 gives "1.2345678E8".
	 */
	private static String fractionTrim(String s, int fracDigits){
		int indexE= Math.max(s.indexOf('E'), s.indexOf('e'));
		byte[] b;
		if(indexE!=-1)
			b= s.substring(0, indexE).getBytes();
		else
			b= s.getBytes();

		int i, indexDot;
		for(i=0; i<b.length; i++){
			if( b[i]!='.' )
				continue;
			else{
				indexDot= i;	// get the index of '.'
				break;
			}
		}
		// Without a dot i equals b.length, so the whole mantissa is kept.
		indexDot= i;	// get the index of '.'
		int indexEnd= Math.min(indexDot+fracDigits+1, b.length);	// index right after the last char that may be kept
		int j;
		for(j=indexEnd; --j>indexDot; ){
			if( b[j]!='0' )
				break;
		}
		// j gets the index of the last char as the last effective fraction digit
		if(b[j]=='.')	// if all the fraction digits beyond are '0'
			j-= 1;

		String re;
		if(indexE!=-1)
			re= new StringBuffer().append( s.substring(0, j+1) ).append( s.substring(indexE) ).toString();
		else
			re= s.substring(0, j+1);
		return re;	// body = 0~j + E0~...
	}
	
	/**
	 * Returns 15 times the number of table entries below t, so the result is one of 0, 15, ...,
	 * 75, e.g. t=1 gives 30 and t=0.5 gives 15.
	 */
	public static int apprAtanPositive(double t){
		double[] v= new double[]{0.2679491924311227, 0.5773502691896257, 1., 1.7320508075688767, 3.7320508075688776};
		int i;
		for(i=0; i<v.length; i++){
			if(v[i]>=t)
				break;
		}
		return i*15;
	}

	public static int apprAtan(double t){
		if(t>0)
			return apprAtanPositive(t);
		else
			return -apprAtanPositive(-t);
	}

	/**
	 * Treats the surface as flat, with longitude scaled by cos(lat1); re needs at least two slots.
	 * re[0] is meters, truncated, e.g. 0.01° of longitude at the equator gives 1113. re[1] is in
	 * 15° steps from -75 to 255.
	 */
	public static void calcDistAndDirection(double lat1, double lon1, double lat2, double lon2, int[] re){
		double x1= Math.toRadians(lat1);
		double x2= Math.toRadians(lat2);
		double y1= Math.toRadians(lon1);
		double y2= Math.toRadians(lon2);

		double s= Math.cos(x1);
		double dx= x2- x1;
		double dy= y2- y1;
		
		re[0]= (int) (r*Math.sqrt(s*s*dy*dy+dx*dx));
		re[1]= apprAtan( dx/(s*dy) );	// both dx and dy are in radian
		if(dy<0)	// westward: shift the angle into the opposite half
			re[1]+= 180;
	}
}
