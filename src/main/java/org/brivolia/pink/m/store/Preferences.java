package org.brivolia.pink.m.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the user's settings as key/value strings. save() writes all pairs into the single record
 * of the record store "prefs", which is read back on the next start.
 */
public class Preferences {
  // Singleton
  private static Preferences unique = null;
  public static synchronized Preferences getInstance() {
    if (unique == null)
      unique = new Preferences();
    return unique;
  }

  /**
   * Labels of the profiles. The stored profile is an index into this array, and Receiver maps
   * indexes 0 to 3 to minimum speeds of 0.1, 0.5, 2 and 2 km/h.
   */
  public static String[] vProfile = {"Hiker", "Walker", "Runner", "Cyclist"};

  private final String recordStoreName = "prefs";
  private Hashtable values = new Hashtable();

  private Preferences() {
    try {
      RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
      if (rs.getNumRecords() > 0) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        int n = in.readInt();
        for (int i = 0; i < n; i++)
          values.put(in.readUTF(), in.readUTF());
      }
      rs.closeRecordStore();
    } catch (RecordStoreException rse) {
      rse.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public String get(String key) {
    return (String) values.get(key);
  }

  /** A null value removes the key */
  public void put(String key, String value) {
    if (value == null)
      values.remove(key);
    else
      values.put(key, value);
  }

  public void save() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(values.size());
      Enumeration keys = values.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        out.writeUTF(key);
        out.writeUTF((String) values.get(key));
      }
      byte[] b = bytes.toByteArray();
      RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
      if (rs.getNumRecords() > 0)
        rs.setRecord(1, b, 0, b.length);
      else
        rs.addRecord(b, 0, b.length);
      rs.closeRecordStore();
    } catch (RecordStoreException rse) {
      rse.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
