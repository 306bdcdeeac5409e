package org.brivolia.pink.m.gps;

import java.util.Timer;
import java.util.TimerTask;

import org.brivolia.pink.m.gui.Gui;
import org.brivolia.pink.m.store.Preferences;
import org.brivolia.pink.m.ws.FileConnector;
import org.brivolia.pink.m.ws.RobustRestfulClient;
import org.brivolia.pink.m.ws.WsConnector;

/**
 * Once per INTERVAL it polls the device connector, updates the GUI, pushes valid waypoints to the
 * web service connector, and keeps distance, maximum speed and average speed. In auto-pause mode
 * it pauses and resumes the round based on speed.
 */
public class Receiver extends TimerTask implements Runnable {

	private Gui gui;
	private DeviceConnector connector;
	private WsConnector ws_client;

	private boolean initialized;
	private boolean receiving;
	private boolean sending;
	private boolean roundStarted;

	private final int INTERVAL = 1000;
	private java.util.Timer timer;

	private int runTime;
	private long tit, spdTit;
	private long belowSpeedTit;
	private final int TIMEOUT_BELOW_SPEED = 5000;
	private double dist;
	private float aveSpeed;
	private float maxSpeed;

	private final float minValidSpeed;

	// Start position, used for the distance and direction from the start
	private double startLat;
	private double startLon;

	private final boolean autoPauseMode;
	private boolean autoPaused;

	final Object sem;

	/**
	 * Default Constructor
	 */
	public Receiver() {
		Preferences pref = Preferences.getInstance();
		String wsconn = pref.get("wsconn");
		if (wsconn != null) {
			if (wsconn.equals("send over network")) {
				ws_client = new RobustRestfulClient();
			} else if (wsconn.equals("save as a file")) {
				ws_client = new FileConnector();
			}
		}
		if (ws_client == null) {
			ws_client = new RobustRestfulClient();
		}

		String strProfileIndex = pref.get("profile");
		if (strProfileIndex != null) {
			// The profile must be an integer string; anything else makes parseInt throw.
			// minValidSpeed is in km/h, like Waypoint.speed.
			int profileIndex = Integer.parseInt(strProfileIndex);
			if (profileIndex == 0) {
				minValidSpeed = (float) 0.1;
			} else if (profileIndex == 1) {
				minValidSpeed = (float) 0.5;
			} else if (profileIndex == 2) {
				minValidSpeed = 2;
			} else if (profileIndex == 3) {
				minValidSpeed = 2;
			} else {
				minValidSpeed = (float) 0.1;
			}
		} else {
			minValidSpeed = (float) 0.1;
		}

		String vAutoPause = pref.get("autoPause");
		if (vAutoPause != null) {
			autoPauseMode = vAutoPause.equals("Y");
		} else {
			// Auto-pause is on when the preference is unset.
			autoPauseMode = true;
		}

		sem = new Object();
		initialized = false;
		// A NaN startLat means no start position is recorded yet; the first waypoint with a
		// usable course sets it.
		startLat = Double.NaN;
	}

	/**
	 * Set/Reset the Gui object
	 * 
	 * @param g
	 */
	public void setGui(Gui g) {
		gui = g;
	}

	/**
	 * Sets the web service connector
	 * 
	 * @param wsconn
	 */
	public void setWsConnector(WsConnector wsconn) {
		ws_client = wsconn;
	}

	/**
	 * Sets the device from which events are to be listened
	 * 
	 * @param conn
	 */
	public void setDeviceConnector(DeviceConnector conn) {
		connector = conn;
	}

	/**
	 * Returns string value of runtime of track
	 * 
	 * @return
	 */
	public String getRuntime() {
		return Waypoint.timeMStoString(runTime, true, false);
	}

	/**
	 * This method configures the connector and WSConnector
	 */
	public void configure() {
		connector.configure();
		ws_client.configure();
	}

	/**
	 * This method initializes the connector and WSConnector
	 */
	public int initialize() {
		// On failure initialized stays false, so terminate then does nothing: a device connector
		// already initialized is terminated here.
		if (connector.initialize() < 1)
			return -1;

		if (ws_client.initialize() < 1) {
			connector.terminate();
			gui.setContent("Internet not available at the moment. GPS records will be stored. Pinkr will retry to send them in next execution.");
			return -1;
		}
		receiving = false;
		sending = false;
		roundStarted = false;
		initialized = true;
		return 1;
	}

	/**
	 * This method activates the connection to device and also initiates loop
	 * for receiving data from it
	 */
	public int activate() {
		if (receiving)
			return 0;
		connector.activate();
		receiving = true;
		sending = true; // Set sending as well for auto-pause purposes
		autoPaused = false;
		// tit is the base for runTime; spdTit is the base for distance. Both are set before the
		// first run, which may start at once.
		tit = System.currentTimeMillis();
		spdTit = tit;
		timer = new java.util.Timer();
		// A TimerTask runs on one timer only, so each activation gets a task of its own
		timer.schedule(new TimerTask() { public void run() { Receiver.this.run(); } }, 0, INTERVAL);
		return 1;
	}

	/**
	 * This method deactivates the connection to device and also stops loop from
	 * receiving data
	 */
	public int deactivate() {
		if (!receiving)
			return 0;
		receiving = false;
		sending = false;
		// Stop the timer, then wait for a run already in progress to release sem before the
		// connector is deactivated.
		timer.cancel();
		timer = null;
		waitTilFinish();
		connector.deactivate();
		return 1;
	}

	/**
	 * Push start action to server
	 */
	public int startRound() {
		roundStarted = true;
		runTime = 0;
		dist = 0;
		aveSpeed = 0;
		maxSpeed = 0;
		belowSpeedTit = -1;
		ws_client.pushAction("start");
		return activate();
	}

	/**
	 * Push stop action to server
	 */
	public int stopRound() {
		roundStarted = false;
		int res = deactivate();
		ws_client.pushAction("stop");
		return res;
	}

	/**
	 * Push resume action to server.
	 */
	public int resumeRound() {
		int res = 1;
		ws_client.pushAction("resume");
		// In auto-pause mode the timer never stopped, so only pushing has to restart.
		if (autoPauseMode) {
			sending = true;
		} else {
			res = activate();
		}

		return res;
	}

	/**
	 * Push pause action to server.
	 */
	public int pauseRound() {
		int res = 1;
		// In auto-pause mode the timer keeps polling, so run can see movement again and resume on
		// its own.
		if (autoPauseMode) {
			synchronized (sem) {
				sending = false;
			}
		} else {
			res = deactivate();
		}

		ws_client.pushAction("pause");

		return res;
	}

	/**
	 * This method waits for the connector and WSConnector to terminate...
	 */
	public void terminate() {
		if (!initialized)
			return;
		initialized = false;
		if (roundStarted) {
			stopRound();
		}

		if (connector.terminate() < 1) {
			gui.showError("Can't terminate GPS receiver!");
		}

		if (ws_client.terminate() < 1) {
			gui.showError("Can't terminate web service connection!");
		}
	}

	public void run() {
		synchronized (sem) {
			if (receiving) {
				long tat = System.currentTimeMillis();
				// Wall time while receiving, so auto-paused periods are included in runTime.
				runTime += (int) (tat - tit); // Decimals are removed
				tit = tat;
				// Check last Waypoint
				Waypoint wp = connector.getWaypoint();
				if (wp != null) {
					gui.set(Gui.K_CLOCK, Waypoint.timeMStoString(runTime, true, false));
					String[] ss = wp.toStrings();
					gui.set(Gui.K_UTC, ss[0]);
					gui.set(Gui.K_SPEED, ss[1]);
					gui.set(Gui.K_COURSE, ss[2]);
					gui.set(Gui.K_SATELLITE, ss[3]);

					// Adjust bottom text
					String[] lines = new String[3];
					lines[0] = ss[1] + "km/h";
					lines[1] = Waypoint.doubleToString(dist / 1000, 3) + "km";
					// Adjust compass course
					if (wp.course >= 0 && wp.course <= 360) {
						gui.getCompass().setCourse(wp.course);
						if (Double.isNaN(startLat)) {
							startLat = wp.latitude;
							startLon = wp.longitude;
						} else {
							int[] distAndDirection = new int[2];
							Waypoint
									.calcDistAndDirection(startLat, startLon,
											wp.latitude, wp.longitude,
											distAndDirection);
							lines[2] = "from "
									+ Waypoint.doubleToString(
											distAndDirection[0], 0) + " m";
							gui.getCompass()
									.setDirectionFrom(distAndDirection[1]);
							gui.getCompass().setText(lines);
						}
					}
					// Save to WsConnector
					if (wp.valid()) {
						// While paused, waypoints are only checked for speed; nothing is pushed or
						// added to the totals, and the distance base moves on with them.
						if (autoPauseMode && !sending) {
							spdTit = System.currentTimeMillis();
							// Resume automatically once moving again
							if (!Float.isNaN(wp.speed) && wp.speed > minValidSpeed && autoPaused) {
								belowSpeedTit = -1;
								autoPaused = false;
								gui.resumeRound();
							}
						} else {
							ws_client.push(wp.toHttpQuery());
							float spd = wp.speed;
							if (!Float.isNaN(spd)) {
								long spdTat = System.currentTimeMillis();
								// km/h * ms / 3600 gives meters
								dist += spd * (spdTat - spdTit) / 3600.0f;
								spdTit = spdTat;
								if (spd > maxSpeed)
									maxSpeed = spd;
							}
							// Speed must stay under minValidSpeed for more than
							// TIMEOUT_BELOW_SPEED ms since the first slow reading before a pause
							// is triggered. A NaN speed never compares as below.
							if (autoPauseMode && spd < minValidSpeed) {
								long bsTat = System.currentTimeMillis();
								if (belowSpeedTit < 0)
									belowSpeedTit = bsTat;
								else {
									if ((bsTat - belowSpeedTit) > TIMEOUT_BELOW_SPEED) {
										autoPaused = true;
										gui.pauseRound();
									}
								}
							} else {
								// a reading that is not slow starts the count again
								belowSpeedTit = -1;
							}
							if (runTime > 0) {
								// 3600 * m / ms gives km/h: 10 m in 1000 ms is 36 km/h.
								aveSpeed = (float) (3600 * dist / runTime); // time
																						// is
																						// in
																						// ms
							}
							gui.set(Gui.K_DIST, Waypoint.doubleToString(dist / 1000, 3));
							gui.set(Gui.K_MAX_SPD, Waypoint.floatToString(maxSpeed, 1));
							gui.set(Gui.K_AVE_SPD, Waypoint.floatToString(aveSpeed, 1));
						}
					}
				}

			}
		}
	}

	/**
	 * This method wait till receiving is returned
	 */
	public void waitTilFinish() {
		synchronized (sem) {
			receiving = false;
		}
	}

}
