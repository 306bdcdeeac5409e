/*
 * Implements WsConnector by storing pushed messages as records instead of sending them, then
 * copying the records into a file and clearing the store. initialize() sets up FileManager with
 * the preferred path and flushes any records already in the store; terminate() flushes again.
 */
package org.brivolia.pink.m.ws;

import org.brivolia.pink.m.store.FileManager;
import org.brivolia.pink.m.store.Preferences;
import org.brivolia.pink.m.store.RecordManager;

public class FileConnector implements WsConnector {
  private RecordManager recordManager;
  private FileManager fileManager;
  
  public int configure() {
    return 1;
  }

  public int initialize() {
    fileManager = FileManager.getInstance();
    
    if (!FileManager.isAPIAvailable())
      return -1;
    Preferences pref = Preferences.getInstance();
    String path = pref.get("path");
    fileManager.setPath(path);
    // With a null path, FileManager.initialize picks a root itself.
    if (fileManager.initialize() < 1)
      return -1;
    
    recordManager = RecordManager.getInstance();
    
    save();
    
    return 1;
  }
  
  public int push(String s) {
    return recordManager.insert(s.getBytes());
  }
  public int pushAction(String action) {
    return push("action=" + action);
  }

  private int save() {
    int res = 1;
    if (recordManager.getNumRecords() > 0) {
      res = fileManager.save(recordManager);
      // The store is cleared only after a successful write, so a failed save keeps the records.
      if (res > 0)
        recordManager.delete();
    }
    return res;
  }
  
  public int terminate() {
    return save();
  }
}
