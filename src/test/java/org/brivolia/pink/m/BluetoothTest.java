/*
 * Checks the Bluetooth GPS path of PinkrMIDlet on BlueCove's emulated stack. startDevice launches
 * a second JVM that hosts the RMI registry and offers the NMEA sample as device 0B1000000042, then
 * points this JVM's stack at the same port. The tests then use Phone to walk the wizard, pick a
 * device and check what Preferences keeps across a restart. A child with no serial-port service
 * covers the failure path, and one test reads BtConnector's stream through reflection.
 */
package org.brivolia.pink.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import org.brivolia.pink.m.gps.BtConnector;
import org.brivolia.pink.m.gui.PreferencesGUI;
import org.brivolia.pink.m.store.Preferences;

/** The Bluetooth GPS path on BlueCove's emulated stack, with the GPS device stand-in and its sample */
public class BluetoothTest {
	/**
	 * Shared by every test and destroyed in stopDevice.
	 */
	static Process device;
	/**
	 * Registry port as text, given both to the child JVMs and to this JVM's system properties.
	 */
	static String port;

	/** Starts a device of that address on the emulated stack, and waits until it says it is ready */
	static Process device(String registry, String address, String main, String arg) throws Exception {
		// The child reuses this JVM's java binary and class path. Passing "true" as registry makes
		// it host the RMI registry; a later child given "false" joins it on the same port.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistry=" + registry, "-Dbluecove.emu.rmiRegistryPort=" + port,
				"-Dbluecove.emulator.properties=stubs/bluecove.properties", "-Dbluecove.deviceAddress=" + address,
				main, arg).redirectErrorStream(true).start();
		// Error output was merged into this stream, so the ready line is found whichever stream
		// the child prints it on.
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// Blocks until a line containing "ready". If the child ends first, readLine gives null and
		// indexOf throws, so the setup fails instead of hanging.
		for (String line = out.readLine(); line.indexOf("ready") < 0; line = out.readLine())
			;
		return p;
	}

	@BeforeClass
	public static void startDevice() throws Exception {
		// Binding port 0 asks the system for a free port, which is released at once for the
		// registry to use.
		ServerSocket s = new ServerSocket(0);
		port = String.valueOf(s.getLocalPort());
		s.close();
		device = device("true", "0B1000000042", "org.brivolia.pink.stubs.GpsDevice", "stubs/gps.nmea");
		// Set only after the child is up, so this JVM's later LocalDevice calls join the registry
		// that the child hosts.
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryPort", port);
	}

	/** A device in range that offers no serial-port service */
	public static class Silent {
		public static void main(String[] args) throws Exception {
			// Being discoverable under GIAC puts it in inquiry results while it offers no service
			// to select.
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
			System.out.println("ready");
			// Stays in range for ten minutes; the test destroys it well before then.
			Thread.sleep(600000);
		}
	}

	@AfterClass
	public static void stopDevice() {
		device.destroy();
	}

	@Test
	public void deviceIsFoundChosenReadAndKeptForTheNextStart() throws Exception {
		Phone.start();
		Phone.ready(new String[] {"autoPause", "N", "profile", "2", "wsconn", "save as a file"}, 0);
		Phone.await("Choose a device");
		// Refresh runs discovery again, and the same title returns once the list is rebuilt.
		Phone.press("Refresh");
		Phone.await("Choose a device");
		assertEquals("GPS Receiver", ((ChoiceGroup) Phone.item(0)).getString(0));
		Phone.press("Select");
		Phone.await("Pinkr ready");
		// Selecting the device stores its serial-port URL under btUrl, so the next start can skip
		// the choice.
		assertTrue(Preferences.getInstance().get("btUrl").startsWith("btspp://0B1000000042:"));
		Phone.press("Start");
		Thread.sleep(3500);
		SimpleDateFormat today = new SimpleDateFormat("dd/MM/yy ");
		today.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The date is formatted in UTC so a local time zone can't shift the expected day.
		assertTrue(Phone.meter("utc").startsWith(today.format(new Date())));
		assertEquals("10.79", Phone.meter("spd"));
		assertEquals("45", Phone.meter("course"));
		assertEquals("7/Y", Phone.meter("satellite"));
		Phone.press("Pause");
		Phone.press("Stop");
		Phone.press("Exit");
		// restart keeps the record stores, so the stored btUrl leads straight to "Pinkr ready"
		// with the Bluetooth device.
		Phone.restart();
		Phone.await("Pinkr ready");
		assertTrue(Phone.text().indexOf("GPS Device: bluetooth") >= 0);
	}

	@Test
	public void aDeviceWithoutSerialPortGivesTheInitializationError() throws Exception {
		Process silent = device("false", "0B1000000043", Silent.class.getName(), "");
		try {
			Phone.start();
			Phone.ready(new String[] {"wsconn", "save as a file"}, 0);
			Phone.await("Choose a device");
			ChoiceGroup devices = (ChoiceGroup) Phone.item(0);
			// Picks the silent device by the address at the end of its label, wherever discovery
			// placed it.
			for (int i = 0; i < devices.size(); i++)
				if (devices.getString(i).endsWith("0B1000000043"))
					Phone.choose(0, i);
			Phone.press("Select");
			Phone.await("Unable to initialize!");
			// A failed initialization leaves btUrl unset.
			assertNull(Preferences.getInstance().get("btUrl"));
		} finally {
			// Waiting for the child to end keeps it out of range for the tests that follow.
			silent.destroy();
			silent.waitFor();
		}
	}

	@Test
	public void theEndOfTheStreamReadsAsAFailure() throws Exception {
		BtConnector c = new BtConnector();
		// Setting the private stream directly lets getRaw be tested without a connection.
		Field in = BtConnector.class.getDeclaredField("in");
		in.setAccessible(true);
		in.set(c, new ByteArrayInputStream("$GPGGA,1\r\n".getBytes()));
		assertEquals("$GPGGA,1", c.getRaw());
		// Once the stream has ended, getRaw returns null, just as it does on a read failure.
		assertNull(c.getRaw());
	}

	@Test
	public void withoutADeviceInRangeRefreshAndExitAreOffered() throws Exception {
		PreferencesGUI gui = new PreferencesGUI();
		gui.setMidlet(Phone.start());
		// An empty device list brings up the "not found" screen instead of the chooser.
		gui.showBtDevicesConsole(new Vector());
		Phone.await("No bluetooth GPS device found!");
		Phone.press("Refresh");
		Phone.await("Choose a device");
	}
}
