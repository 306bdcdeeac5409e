/*
 * Runs the application's life cycle and connects the GUI to a GPS receiver. startApp builds the
 * Gui and opens the preferences editor. The user's device choice comes back through setDeviceType
 * or setDevice, which build a connector in conn. initialize then wraps that connector in a
 * Receiver shared with the gui. The round methods pass on to that receiver, so they need a
 * successful initialize first.
 */
package org.brivolia.pink.m;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.brivolia.pink.m.gps.BtConnector;
import org.brivolia.pink.m.gps.DeviceConnector;
import org.brivolia.pink.m.gps.InternalGpsConnector;
import org.brivolia.pink.m.gps.Receiver;
import org.brivolia.pink.m.gui.Gui;
import org.brivolia.pink.m.gui.PreferencesGUI;

public class PinkrMIDlet extends MIDlet {

	private Gui gui;
	private PreferencesGUI prefGui;
	private InternalGpsConnector internalConnector;
	private BtConnector btConnector;

	private DeviceConnector conn;
	private Receiver recv;

	/**
	 * True only after recv.initialize() returned 1 or more; destroyApp and setPreferences
	 * terminate recv only in that case.
	 */
	private boolean initialized;
	private boolean isPaused = false;
	private boolean roundStarted = false;

	public static final int INTERNAL_DEVICE_TYPE = 0;
	public static final int BT_DEVICE_TYPE = 1;
	
	/**
	 * Returns a reference to Gui
	 * @return
	 */
	public Gui getGui() {
		return gui;
	}

	/**
	 * Will clean up the data and will do the cleanups before the application
	 * exits
	 */
	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		// Do all the cleanup here
		if (initialized) {
			recv.terminate();
		}
	}

	/**
	 * Remembers the pause so that the next startApp only resumes
	 */
	public void pauseApp() {
		isPaused = true;
	}

	public void startApp() throws MIDletStateChangeException {
		// A resume after pauseApp returns here and keeps the existing Gui and receiver instead of
		// building new ones.
		if (isPaused) {
			isPaused = false;
			return;
		}
		gui = new Gui();
		gui.setMidlet(this);
		gui.showSplash();
		setPreferences(false);
	}

	public void setPreferences(boolean forced) {
		// Reopening the preferences first tears down any running receiver.
		if (initialized) {
			recv.terminate();
			recv = null;
			// nothing runs until a device is picked again, and a round ended with the receiver
			initialized = false;
			roundStarted = false;
		}
		if (prefGui == null) {
			prefGui = new PreferencesGUI();
		}
		prefGui.setMidlet(this);
		prefGui.showPreferencesEditor(forced);
	}

	public void initialize() {
		recv = new Receiver();
		recv.setDeviceConnector(conn);
		// set reference of the GUI to the receiver
		gui.setReceiver(recv);
		recv.configure();
		// Receiver.initialize returns 1 on success and -1 when the device or the web-service
		// connector fails.
		if (recv.initialize() < 1) {
			// Explicitly unintialize it
			initialized = false;
			prefGui.showInitializationError();
		} else {
			initialized = true;
			prefGui.showReadyConsole();
		}
	}

	public void discoverDeviceTypes() {
		prefGui.showDeviceTypesConsole(InternalGpsConnector.isAPIAvailable(),
				BtConnector.isAPIAvailable());
	}
	
	/**
	 * A built-in device is initialized at once. A Bluetooth device first blocks in discovery until
	 * the inquiry completes. Its initialize waits until setBtRemoteDevice picks an entry from the
	 * shown names.
	 */
	public void setDeviceType(int type) {
		if (type == INTERNAL_DEVICE_TYPE) {
			internalConnector = new InternalGpsConnector();
			internalConnector.configure();
			internalConnector.initialize();
			conn = internalConnector;
			initialize();
		} else if (type == BT_DEVICE_TYPE) {
			btConnector = new BtConnector();
			btConnector.configure();
			btConnector.discoverRemoteDevices();
			conn = btConnector;
			prefGui.showBtDevicesConsole(btConnector.getRemoteDeviceNames());
		}
	}

	public void setDevice(String type, String url) {

		// Only "built-in" and "bluetooth" change conn; any other string keeps the previous conn
		// and still calls initialize.
		if (type.equals("built-in")) {
			internalConnector = new InternalGpsConnector();
			internalConnector.configure();
			conn = internalConnector;
		} else if (type.equals("bluetooth")) {
			btConnector = new BtConnector();
			btConnector.configure();
			btConnector.setBtConnectoinURL(url);
			conn = btConnector;
		}

		initialize();
	}

	/**
	 * conn must hold a BtConnector, and the index must come from the list shown by setDeviceType,
	 * whose order matches the stored devices.
	 */
	public void setBtRemoteDevice(int remoteDeviceIndex) {
		((BtConnector) conn).setRemoteDevice(remoteDeviceIndex);
		initialize();
	}

	public String getBtConnectionURL() {
		return ((BtConnector) conn).getBtConnectoinURL();
	}

	public void setBtConnectionURL(String url) {
		((BtConnector) conn).setBtConnectoinURL(url);
	}

	public void startRound() {
		// With this guard and the one in stopRound, repeated start or stop calls do nothing.
		if (roundStarted) {
			return;
		}

		recv.startRound();
		roundStarted = true;
	}

	public void pauseRound() {
		recv.pauseRound();
	}

	public void resumeRound() {
		recv.resumeRound();
	}

	public void stopRound() {
		if (!roundStarted) {
			return;
		}

		recv.stopRound();
		roundStarted = false;
	}

	public void terminate() {
		// A started round is stopped before the receiver is terminated, so the stop action is sent
		// first.
		if (roundStarted) {
			stopRound();
		}
		if (recv != null) {
			recv.terminate();
			recv = null;
		}
		initialized = false;
	}
}
