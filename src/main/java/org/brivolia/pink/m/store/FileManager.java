/*
 * Writes data into numbered files in one directory of the phone's file system through the
 * FileConnection API. initialize() must run before any save. It picks a root when no path is set,
 * creates the directory, and scans it for today's highest serial. Each save then takes the next
 * name from generateFileName(), built from the date string and the serial. It writes a
 * RecordManager's records, a RecordStore's records or a byte array into a new file. Methods return
 * 1 on success and -1 after printing the exception.
 */
package org.brivolia.pink.m.store;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class FileManager {
  // Singleton
  private static FileManager unique = null;
  private FileManager() {}
  public static synchronized FileManager getInstance() {
    if (unique == null)
      unique = new FileManager();
    return unique;
  }
  
  /**
   * File names are appended to it with no separator, so it must end in '/', as the paths from
   * getPreferedPath() do.
   */
  public String path;
  private String ext = ".dat";
  /**
   * Date prefix of every generated name; only initializeSerialNumber() sets it.
   */
  private String strDate;
  /**
   * Last serial handed out; generateFileName() increments before use, so on a day with no files
   * the first name gets 1.
   */
  private int sn;
  
  public int initialize() {
    if (path == null)
      setPath(getPreferedPath());
    mkdir();
    initializeSerialNumber();
    return 1;
  }
  
  public static boolean isAPIAvailable() {
    return System.getProperty("microedition.io.file.FileConnection.version") != null;
  }
  
  /**
   * Roots are tried in the array's order, listing the registry again for each. With no match the
   * first listed root is used, and null comes back when there are no roots at all.
   */
  public static String getPreferedPath() {
    String[] preferedRoots = new String[] {"Memory card/", "E:/", "Phone memory/", "C:/"};
    for (int i = 0; i < preferedRoots.length; i++) {
      Enumeration e = FileSystemRegistry.listRoots();
      while (e.hasMoreElements()) {
        String root = (String) e.nextElement();
        if (root.equals(preferedRoots[i]))
          return "file:///" + root + "pinkr/";
      }
    }
    Enumeration e = FileSystemRegistry.listRoots();
    if (e.hasMoreElements()) {
      String root = (String) e.nextElement();
      return "file:///" + root + "pinkr/";
    }
    return null;
  }
  
  public void setPath(String newPath) {
    path = newPath;
  }  
  
  public int mkdir() {
    FileConnection conn = null;
    try {
      // READ_WRITE is needed because mkdir() writes to the file system; an existing directory is
      // left as is.
      conn = (FileConnection) Connector.open(path, Connector.READ_WRITE);
      if (!conn.exists())
        conn.mkdir();
      conn.close();
      return 1;
    } catch (IOException e) {
      e.printStackTrace();
      return -1;
    } catch (SecurityException e) {
      e.printStackTrace();
      return -1;
    }
  }
  
  /**
   * Eight digits, year then zero-padded month and day; Calendar months start at 0, hence the +1,
   * so month index 2 and day 9 end the string with 0309.
   */
  private String getDateString() {
    Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH) + 1;
    int date = cal.get(Calendar.DATE);
    StringBuffer fn = new StringBuffer();
    fn.append(year);
    if (month < 10)
      fn.append('0');
    fn.append(month);
    if (date < 10)
      fn.append('0');
    fn.append(date);
    return fn.toString();
  }
      
  public void initializeSerialNumber() {
    // Shortest accepted name: 8 date digits, 3 serial digits and the extension, so 15 for .dat.
    int len = 8 + 3 + ext.length();
    String sd = getDateString();
    int n = 0;
    
    FileConnection conn = null;
    try {
      conn = (FileConnection) Connector.open(path, Connector.READ);
      // Only today's files with this extension are listed, hidden ones included.
      Enumeration names = conn.list(sd + "*" + ext, true);
      while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        if (name.length() >= len) {
          // The serial is the text between the date and the extension: date followed by 012.dat
          // yields 12, and suffixes that are not numbers are ignored.
          String suffix = name.substring(8, name.length() - ext.length());
          try {
            int t = Integer.parseInt(suffix);
            if (n < t)
              n = t;
          } catch (NumberFormatException e) {}
        }
      }
      conn.close();
      sn = n;
      strDate = sd;
    } catch (IOException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    }
  }
  
  public String generateFileName() {
    StringBuffer fn = new StringBuffer();
    fn.append(strDate);
    sn++;
    // Pads to three digits: 7 gives 007, 42 gives 042, while 1000 stays 1000.
    if (sn < 100)
      fn.append('0');
    if (sn < 10)
      fn.append('0');
    fn.append(sn);
    return fn.toString();
  }
  
  public int save(RecordManager rm) {
    String fileName = generateFileName();
    int res;
    FileConnection conn = null;
    try {
      conn = (FileConnection) Connector.open(path + fileName + ext, Connector.WRITE);
      // create() throws IOException if a file of that name already exists.
      conn.create();
      OutputStream ostream = conn.openOutputStream();
      // The result comes from writeOutputStream, so its -1 is returned while the streams here are
      // still closed normally.
      res = rm.writeOutputStream(ostream);
      ostream.close();
      conn.close();
    } catch (IOException e) {
      e.printStackTrace();
      try { if (conn != null) conn.close(); } catch (IOException ce) { }
      res = -1;
    } catch (SecurityException e) {
      e.printStackTrace();
      res = -1;
    }
    return res;
  }  
  
  public int save(RecordStore rs) {
    int res = 1;
    String fileName = generateFileName();
    FileConnection conn = null;
    try {
      conn = (FileConnection) Connector.open(path + fileName + ext, Connector.WRITE);
      conn.create();
      OutputStream ostream = conn.openOutputStream();
      try {
        // Records arrive in the enumeration's own order, not by id as in RecordManager.
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        while(re.hasNextElement()) {
          byte[] b = re.nextRecord();
          try {
            // A failed write sets -1, but the loop goes on with the remaining records.
            ostream.write(b);
            ostream.write('\n');
          } catch (IOException e) {
            e.printStackTrace();
            res = -1;
          }
        }
      } catch (RecordStoreException rse) {
        rse.printStackTrace();
        res = -1;
      }
      ostream.close();
      conn.close();
    } catch (IOException e) {
      e.printStackTrace();
      try { if (conn != null) conn.close(); } catch (IOException ce) { }
      res = -1;
    } catch (SecurityException e) {
      e.printStackTrace();
      res = -1;
    }
    return res;
  }
  
  public int save(byte[] b) {
    String fileName = generateFileName();
    int res;
    FileConnection conn = null;
    OutputStream ostream = null;
    try {
      conn = (FileConnection) Connector.open(path + fileName + ext, Connector.WRITE);
      conn.create();
      ostream = conn.openOutputStream();
      ostream.write(b);
      ostream.close();
      conn.close();
      res = 1;
    } catch (IOException e) {
      e.printStackTrace();
      try { if (ostream != null) ostream.close(); } catch (IOException ce) { }
      try { if (conn != null) conn.close(); } catch (IOException ce) { }
      res = -1;
    } catch (SecurityException e) {
      e.printStackTrace();
      res = -1;
    }
    return res;
  }
}
