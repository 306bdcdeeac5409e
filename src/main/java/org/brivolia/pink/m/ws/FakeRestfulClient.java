/*
 * Simulates a RestfulClient without network: every push prints the message, busy-waits, and
 * succeeds or fails by call count. The fourth to sixth calls wait ten seconds and return -1; all
 * others wait 200 ms and return 1.
 */
package org.brivolia.pink.m.ws;

import java.util.Random;

public class FakeRestfulClient extends RestfulClient {
  private int counter;
  private Random rand = new Random();
  
  public FakeRestfulClient() {
    counter = 0;
  }
  
  public int push(String s) {
    System.out.print("[" + System.currentTimeMillis()%1000000 + "]");
    System.out.println("sending: " + s);
    
    int res;
    // counter counts calls from both push and pushAction.
    if (counter == 3 || counter == 4 || counter == 5) {
      long tit = System.currentTimeMillis();
      while (System.currentTimeMillis() - tit < 10000);
      
      res = -1;
      System.out.print("[" + System.currentTimeMillis()%1000000 + "]");
      System.out.println("send failed: " + s);
    }
    else {
      long tit = System.currentTimeMillis();
      while (System.currentTimeMillis() - tit < 200);

      res = 1;
      System.out.print("[" + System.currentTimeMillis()%1000000 + "]");
      System.out.println("send succeeded: " + s);
    }
    
    counter++;
    return res;
  }
  
  public int pushAction(String s) {
    return push(s);
  }
}
