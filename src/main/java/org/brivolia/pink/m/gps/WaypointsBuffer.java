/*
 * Decides which waypoints to forward to a WsConnector as HTTP queries, sending mainly those where
 * the velocity changes noticeably. Each update derives a velocity from the previous waypoint and
 * compares it, by summed absolute differences, with the velocity last sent. Call initialize before
 * the first update, then update per waypoint; terminate pushes the waypoint still held and clears
 * it.
 */
package org.brivolia.pink.m.gps;

import org.brivolia.pink.m.gps.data.NMEAAssembler;
import org.brivolia.pink.m.ws.WsConnector;

public class WaypointsBuffer{

  /**
   * Count of update calls, null waypoints included, without a sent change before a keep-alive
   * query is pushed.
   */
  private final int MAX_INTERVAL= 30;

  private final float DEFAULT_REALATIVE_THRESHOLD= 0.40f;
  // Degrees per meter, to compare altitude changes with latitude and longitude changes
  private final double ALT_SCALE= 8.983152841195214E-6;
  private final int WEIGHT_VERTICAL= 5;

  private double lonScale;  // scaling for longitude at the first waypoint's latitude

  private Waypoint preWp;
  private double oldVelocityAlt, oldVelocityLon, oldVelocityLat;
  private float relativeThres;
  private double distThres;
  private boolean preWpIsSent;
  private int counter;

  public WaypointsBuffer(){
  }

  public int initialize(){
    lonScale            = 0.0d;
    oldVelocityLon      = 0.0d; 
    oldVelocityLat      = 0.0d;
    oldVelocityAlt      = 0.0d;
    distThres           = 0.0d;
    preWpIsSent         = false;
    counter             = 0;
    relativeThres       = DEFAULT_REALATIVE_THRESHOLD;

    return 1;
  }

  public void setThreshold(float threshold){

     relativeThres= threshold;
  }

  public float getThreshold(){
    return relativeThres;
  }

  public void update(WsConnector ws_client, Waypoint wp){
    counter++;

    if(wp== null)
      return;

    if(preWp== null){
      double lat= wp.latitude;
      // Set from the first waypoint only, so later longitude differences are all scaled as at that
      // latitude.
      lonScale= Math.cos(Math.toRadians(lat));
    }else{
      int t= NMEAAssembler.diffTime(wp.timeMS, preWp.timeMS);

      // A zero or negative step gives no usable velocity, so the waypoint is dropped and preWp is
      // kept.
      if(t<= 0){
        return;
      }
      
      double curVelocityLon= (wp.longitude- preWp.longitude)* lonScale/ t;
      double curVelocityLat= (wp.latitude- preWp.latitude)/ t;
      double curVelocityAlt;

      // Integer.MAX_VALUE marks an unknown altitude
      if(wp.altitude!= Integer.MAX_VALUE &&
          preWp.altitude!= Integer.MAX_VALUE){
        curVelocityAlt= (wp.altitude- preWp.altitude)* ALT_SCALE* WEIGHT_VERTICAL/ t;
      }else{
        curVelocityAlt= oldVelocityAlt;
      }

      double dist= distance(curVelocityLon, curVelocityLat, curVelocityAlt,
                            oldVelocityLon, oldVelocityLat, oldVelocityAlt);

      if(dist> distThres){
        // distThres starts at 0, so the first nonzero change is sent. preWp is pushed too unless
        // the previous call already sent it.
        if(!preWpIsSent)
          ws_client.push(preWp.toHttpQuery());

        ws_client.push(wp.toHttpQuery());

        preWpIsSent= true;

        counter= 0;

        oldVelocityLon= curVelocityLon;
        oldVelocityLat= curVelocityLat;
        oldVelocityAlt= curVelocityAlt;

        double ref= distance(curVelocityLon, curVelocityLat, curVelocityAlt,
                             0.0, 0.0, 0.0);
        // Example: velocity (2e-5, 1e-5, 0) and the default 0.40 give a threshold of 0.4 × 3e-5 =
        // 1.2e-5.
        distThres= ref* relativeThres;
      }else{
        if(counter>= MAX_INTERVAL){
          ws_client.push(wp.toHttpQuery()+ "&alive=1");

          preWpIsSent= true;
          counter= 0;
        }else{
          preWpIsSent= false;
        }
      }
    }

    preWp= wp;
  }

  public void terminate(WsConnector ws_client){
    if(preWp!= null){
      ws_client.push(preWp.toHttpQuery());
      preWp= null;
    }
  }

  private double distance(double x1, double y1, double z1,
                          double x2, double y2, double z2){
    return Math.abs(x1- x2)+ Math.abs(y1- y2)+ Math.abs(z1- z2);
  }
}
