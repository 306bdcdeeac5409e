/*
 * Keeps text entries in one MIDP record store, opening it for each operation and closing it again
 * before returning. insert() appends a record. send() replays records in id order through a
 * WsConnector and removes those it delivered. writeOutputStream() dumps them, and delete() drops
 * the whole store. Every public method leaves the store closed.
 */
package org.brivolia.pink.m.store;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.brivolia.pink.m.ws.WsConnector;

public class RecordManager {
  // Singleton
  private static RecordManager unique = null;
  public static synchronized RecordManager getInstance() {
    if (unique == null)
      unique = new RecordManager();
    return unique;
  }
  
  private final String recordStoreName = "waypoits";
  private RecordStore recordStore;
  /**
   * Tracks whether recordStore is open, so open() and close() do nothing when it is already in
   * that state.
   */
  private boolean isOpened = false;

  public boolean recordStoreExists() {
    String[] names = RecordStore.listRecordStores();
    if (names == null)
      return false;
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(recordStoreName))
        return true;
    }
    return false;
  }
  
  public int getNumRecords() {
    int n = 0;
    // Checked first because open() would create the store; a missing store reports 0 and is not
    // created.
    if (recordStoreExists()) {
      open();
      try {
        n = recordStore.getNumRecords();
      } catch (RecordStoreException rse) {
        rse.printStackTrace();
      }
      close();
    }
    return n;
  }

  private int open() {
    if (!isOpened) {
      try {
        recordStore = RecordStore.openRecordStore(recordStoreName, true); 
      } catch (RecordStoreException rse) {
        rse.printStackTrace();
        return -1;
      }
      isOpened = true;
    }
    return 1;
  }
  
  public int insert(byte[] b) {
    open();
    try {
      recordStore.addRecord(b, 0, b.length);
    } catch (RecordStoreException rse) {
      rse.printStackTrace();
      close();
      return -1;
    }
    close();
    return 1;
  }
  
  public int send(WsConnector ws_client) {
    // Bounds of the ids pushed successfully; they keep these extremes when nothing was sent.
    int maxId = Integer.MIN_VALUE;
    int minId = Integer.MAX_VALUE;
    int res = -1;
    
    try {
      open();
      // Oldest first, by id: the order of an enumeration is up to the phone
      for (int id = 1; id < recordStore.getNextRecordID(); id++) {
        byte[] b;
        // Deleted ids leave gaps and are skipped.
        try { b = recordStore.getRecord(id); } catch (InvalidRecordIDException e) { continue; }
        String s = new String(b);
        // Records stored by FileConnector.pushAction carry this prefix and go to pushAction()
        // without it.
        if (s.startsWith("action=")) {
          String action = s.substring("action=".length());
          res = ws_client.pushAction(action);
        } else {
          res = ws_client.push(s);
        }
        // Stops at the first failure, so later records stay for the next send.
        if (res <= 0)
          break;
        if (maxId < id)
          maxId = id;
        if (minId > id)
          minId = id;
        System.out.println("maxId=" + maxId + " minId=" + minId);
        
      }
      close();
      // With the break above, res > 0 here means every record was pushed. With no records res
      // stays -1, and the else branch runs over an empty range.
      if (res > 0) {
        System.out.println("numRecords: " + getNumRecords());
        System.out.println("deleting all records");
        delete();
      } else {
        // remove only the records that were sent successfully
        open();
        // Ids in the range that were already gaps throw InvalidRecordIDException and are passed
        // over.
        for (int i = minId; i <= maxId; i++) {
          try {
            System.out.println("deleting id=" + i);
            recordStore.deleteRecord(i);
          } catch (InvalidRecordIDException rse) {
            ;
          }
        }
        close();
      }
    } catch (RecordStoreException rse) {
      rse.printStackTrace();
      close();
      res = -1;
    }
    return res;
  }

  /**
   * Each record, oldest first, is written followed by '\n'. Stops with -1 at the first write error.
   */
  public int writeOutputStream(OutputStream ostream) {
    open();
    try {
      for (int id = 1; id < recordStore.getNextRecordID(); id++) {
        byte[] b;
        try { b = recordStore.getRecord(id); } catch (InvalidRecordIDException e) { continue; }
        try {
          ostream.write(b);
          ostream.write('\n');
        } catch (IOException e) {
          e.printStackTrace();
          close();
          return -1;
        }
      }
    } catch (RecordStoreException rse) {
      rse.printStackTrace();
      close();
      return -1;
    }
    close();
    return 1;
  }
  
  private int close() {
    if (isOpened) {
      try {
        recordStore.closeRecordStore();
      } catch (RecordStoreException rse) {
        rse.printStackTrace();
        return -1;
      }
      isOpened = false;
    }
    return 1;
  }

  public int delete() {
    // deleteRecordStore needs the store closed, hence close() first.
    close();
    if (recordStoreExists()) {
      try {
        RecordStore.deleteRecordStore(recordStoreName);
      } catch (RecordStoreException rse) {
        rse.printStackTrace();
        return -1;
      }
    }
    return 1;
  }
}
