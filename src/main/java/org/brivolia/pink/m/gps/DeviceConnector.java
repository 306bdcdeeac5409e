package org.brivolia.pink.m.gps;

/**
 * Life cycle: configure, then initialize (1 on success), then activate and deactivate around
 * getWaypoint polling, then terminate.
 */
public interface DeviceConnector {
	/**
	 * This method initializes the resources before it can be further initialized and used
	 */
	int configure();
	/**
	 * This method will initialize the connection to the interface and returns 1 if success, otherwise a value below 1
	 * @return
	 */
	int initialize();
	/**
	 * This method will start the connection to the connected device
	 */
	int activate();
	/**
	 * This method will stop the connection to the connected device
	 */
	int deactivate();
	/**
	 * This method returns the latest waypoint from the device, or null if none is available
	 * @return
	 */
	Waypoint getWaypoint();
	/**
	 * This will terminate the connection to the device and other resources allocated....
	 * @return
	 */
	int terminate();
}
