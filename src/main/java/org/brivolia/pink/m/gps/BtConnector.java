package org.brivolia.pink.m.gps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import org.brivolia.pink.m.gps.data.NMEAAssembler;

/**
 * Reads NMEA sentences from a Bluetooth serial-port stream every INTERVAL ms and feeds them to the
 * assembler. It also acts as the discovery listener for device inquiry and service search.
 */
public class BtConnector extends TimerTask implements DeviceConnector,
		DiscoveryListener {

	private final int ACCURACY = 10;
	private final int INTERVAL = 100; // Period of the GPS data retrieval timer
										// in msec
	private final int FAILURE_BEFORE_RECONNECT = 4; // retry periods before
													// reconnection

	private boolean configured;
	private byte[] buffer;
	private final Object semInquiry;
	private final Object semServiceSearch;
	private final Object sem;
	private NMEAAssembler assembler;
	private boolean active;
	private java.util.Timer timer;
	private int failureCounter;
	private boolean openedStream;

	private StreamConnection con;
	private InputStream in;
	private LocalDevice ld;
	private RemoteDevice rd;
	private Vector remoteDevices;
	private Vector deviceNames;
	private DiscoveryAgent discoveryAgent;
	private String btConnectionURL;
	private UUID[] uuidSet = new UUID[] {
	//
	new UUID(0x1101) // serialPortUUID
	};
	private int[] attrSet = new int[] {
	//
	0x0100 // SERVICE_NAME_ATTRIBUTE_ID
	};

	public BtConnector() {
		semInquiry = new Object();
		semServiceSearch = new Object();
		sem = new Object();
		buffer = new byte[200];
		remoteDevices = new Vector();
		deviceNames = new Vector();
		configured = false;
		active = false;
	}

	public int configure() {
		assembler = new NMEAAssembler(ACCURACY);
		configured = true;
		return 1;
	}

	/**
	 * Checks the system property first. If that is absent, it tries to load the JSR-82 class, and
	 * any exception (no Bluetooth API) gives false.
	 */
	public static boolean isAPIAvailable() {
		if (System.getProperty("bluetooth.api.version") != null) {
			return true;
		}

		try {
			Class.forName("javax.bluetooth.LocalDevice");

			return LocalDevice.getProperty("bluetooth.api.version") != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Blocks the caller until inquiryCompleted notifies semInquiry. The inquiry starts while the
	 * lock is held, so the notify cannot happen before the wait. Both lists are cleared so their
	 * indexes stay in step.
	 */
	public void discoverRemoteDevices() {
		if (!configured) {
			return;
		}

		this.remoteDevices.removeAllElements();
		this.deviceNames.removeAllElements();
		synchronized (semInquiry) {
			try {
				ld = LocalDevice.getLocalDevice();
				discoveryAgent = ld.getDiscoveryAgent();
				discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
			} catch (BluetoothStateException ex) {
				return;
			}
			try {
				semInquiry.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	public Vector getRemoteDeviceNames() {
		return this.deviceNames;
	}

	/**
	 * selectedIndex must come from getRemoteDeviceNames, because both vectors are filled in the
	 * same order. Blocks until serviceSearchCompleted notifies, whatever the search's end; the URL
	 * is set only when a serial-port service was found. Returns at once if the search can't start.
	 */
	public void setRemoteDevice(int selectedIndex) {
		this.rd = (RemoteDevice) this.remoteDevices.elementAt(selectedIndex);
		synchronized (semServiceSearch) {
			try {
				discoveryAgent.searchServices(attrSet, uuidSet, this.rd, this);
			} catch (BluetoothStateException ex) {
				return;
			}
			try {
				semServiceSearch.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	public String getBtConnectoinURL() {
		return this.btConnectionURL;
	}
	
	public void setBtConnectoinURL(String url) {
		this.btConnectionURL = url;
	}

	private int connect() {
		try {
			// no URL when the chosen device offers no serial-port service
			if (btConnectionURL == null)
				throw new IOException("no serial-port service");
			con = (StreamConnection) Connector.open(btConnectionURL);
			in = con.openInputStream();
			openedStream = true;
		} catch (IOException ex) {
			openedStream = false;
		}
		return (openedStream ? 1 : -1);
	}

	/**
	 * The timer starts at once, but run reads nothing until activate sets active. A TimerTask can
	 * be scheduled only once, so one instance can be initialized only once.
	 */
	public int initialize() {
		connect();
		this.active = false;
		this.failureCounter = 0;
		if (openedStream) {
			timer = new java.util.Timer();
			timer.schedule(this, 0, INTERVAL);
		}
		return (openedStream ? 1 : -1);
	}

	public int activate() {
		if (this.active) {
			return 0;
		}
		this.active = true;
		return 1;
	}

	public int deactivate() {
		if (!this.active) {
			return 0;
		}
		this.active = false;
		return 1;
	}

	/**
	 * Reads bytes until a CR directly followed by LF, or until 200 bytes are stored. Spaces and
	 * line-end bytes are dropped. Example: "$GP GGA,1\r\n" gives "$GPGGA,1". A lone LF does not
	 * end the sentence. A read error or the end of the stream gives null.
	 */
	public String getRaw() {
		int len = 0;
		int fin = 0;
		String sentence;
		try {
			while (fin < 2 && len < buffer.length) {
				int chr = in.read();
				switch (chr) {
				case -1:
					throw new IOException("end of stream");
				case '\r':
					fin = 1;
					break;
				case '\n':
					if (fin == 1) {
						fin = 2;
					}
					break;
				case ' ':
					fin = 0;
					break;
				default:
					fin = 0;
					buffer[len++] = (byte) chr;
					break;
				}
			}
			sentence = new String(buffer, 0, len);
		} catch (IOException ex) {
			sentence = null;
		}
		return sentence;
	}

	public Waypoint getWaypoint() {
		return assembler.get();
	}

	/**
	 * Holds sem for the whole read, so waitTilFinish blocks until a read in progress ends.
	 */
	public void run() {
		synchronized (sem) {
			if (active) {
				String sentence = getRaw();
				if (sentence == null) {
					failureCounter++;
					// The counter is reset only here, not after a successful read.
					if (failureCounter >= FAILURE_BEFORE_RECONNECT) {
						// the old connection is closed before a new one is opened
						try { in.close(); } catch (IOException ex) { }
						try { con.close(); } catch (IOException ex) { }
						connect();
						failureCounter = 0;
					}
				} else {
					assembler.put(sentence);
				}
			}
		}
	}

	/**
	 * Order matters: cancel the timer and wait out any running read before closing the stream it
	 * reads from.
	 */
	public int terminate() {
		if (this.active)
			deactivate();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		waitTilFinish();
		boolean term = true;
		if (in != null) {
			try {
				in.close();
			} catch (IOException ex) {
				term = false;
			}
		}
		if (con != null) {
			try {
				con.close();
			} catch (IOException ex) {
				term = false;
			}
		}
		ld = null; // dereference
		rd = null; // dereference
		return (term ? 1 : -1);
	}

	public void waitTilFinish() {
		synchronized (sem) {
			active = false;
		}
	}

	// ///////////////////////////////////////////////// Discovery Functions
	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
		remoteDevices.addElement(btDevice);
		String deviceName;
		try {
			// false uses the cached name without asking the remote device. The fallback name keeps
			// deviceNames the same length as remoteDevices.
			deviceName = btDevice.getFriendlyName(false);
		} catch (IOException e) {
			deviceName = "Unknown Device";
		}
		deviceNames.addElement(deviceName);
	}

	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		for (int i = 0; i < servRecord.length; i++) {
			// When there are several records, the URL of the last one is kept.
			btConnectionURL = servRecord[i]
					.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,
							false);
		}
	}

	public void serviceSearchCompleted(int transID, int respCode) {
		// Any end of the search, found or not, releases setRemoteDevice
		synchronized (semServiceSearch) {
			semServiceSearch.notify();
		}
	}

	public void inquiryCompleted(int discType) {
		synchronized (semInquiry) {
			semInquiry.notify();
		}
	}
}
