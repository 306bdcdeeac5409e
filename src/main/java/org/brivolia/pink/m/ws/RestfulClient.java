/*
 * Sends messages to a web server by HTTP POST. configure() reads url and user from Preferences and
 * builds the waypoint URL and the runs/ prefix for actions. It must run before initialize(), which
 * returns -1 otherwise. push(String) posts id=<user>&<message> to the waypoint URL, and pushAction
 * posts id=<user> to runs/<action>.
 */
package org.brivolia.pink.m.ws;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.brivolia.pink.m.store.Preferences;

public class RestfulClient implements WsConnector {
  private boolean configured = false;
  private String user;
  private String wpUrl;
  private String actionUrlPrefix;

  private HttpConnection conn;
  OutputStream ostream = null;
  InputStream istream = null;

  public int configure() {
    Preferences pref = Preferences.getInstance();
    String host = pref.get("url");
    if (!host.startsWith("http://"))
      host = "http://" + host;
    if (!host.endsWith("/"))
      host = host + "/";
    wpUrl = host + "waypoints";
    actionUrlPrefix = host + "runs/";
    user = pref.get("user");
    
    configured = true;

    return 1;
  }
  
  public int initialize() {
    if (!configured) 
      return -1;
    return 1;
  }
  
  /**
   * Returns 1 once the server has answered, -1 on IOException. terminate() runs either way, so every
   * call opens a new connection.
   */
  public int push(String aUrl, String q) {
    int res = 1;
    try {
      if (ostream == null) {
        conn = (HttpConnection) Connector.open(aUrl, Connector.WRITE, true);
        conn.setRequestMethod(HttpConnection.POST);
        ostream = conn.openDataOutputStream();
      }
      // The body is q in the platform's default encoding.
      ostream.write(q.getBytes());
      ostream.flush();
      // the request goes out only when the response is asked for
      conn.getResponseCode();
      terminate();
    } catch (IOException ex) {
      res = -1;
      terminate();
    }    
    return res;
  }

  public int push(String s) {
    StringBuffer msg = new StringBuffer();
    msg.append("id=").append(user).append("&").append(s);
    return push(wpUrl, msg.toString());
  }

  public int pushAction(String action) {
    String actionUrl = actionUrlPrefix + action;
    StringBuffer msg = new StringBuffer();
    msg.append("id=").append(user);
    return push(actionUrl, msg.toString());
  }

  /**
   * Both fields are reset to null in finally blocks even when close throws, so the next push
   * always opens a new connection.
   */
  public int terminate() {
    int res = 1;
    try {
      if (ostream != null)
        ostream.close();
    } catch (IOException ex) {
      res = -1;
    } finally {
      ostream = null;
    }
    try {
      if (conn != null)
        conn.close();
    } catch (IOException ex) {
      res = -1;
    } finally {
      conn = null;
    }
    return res;
  }
 
}
