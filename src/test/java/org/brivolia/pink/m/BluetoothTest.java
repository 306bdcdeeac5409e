package org.brivolia.pink.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import org.brivolia.pink.m.gui.PreferencesGUI;
import org.brivolia.pink.m.store.Preferences;

/** The Bluetooth GPS path on BlueCove's emulated stack, with the GPS device stand-in and its sample */
public class BluetoothTest {
	static Process device;

	@BeforeClass
	public static void startDevice() throws Exception {
		ServerSocket s = new ServerSocket(0);
		String port = String.valueOf(s.getLocalPort());
		s.close();
		device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistry=true", "-Dbluecove.emu.rmiRegistryPort=" + port,
				"-Dbluecove.emulator.properties=stubs/bluecove.properties", "-Dbluecove.deviceAddress=0B1000000042",
				"org.brivolia.pink.stubs.GpsDevice", "stubs/gps.nmea").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(device.getInputStream()));
		for (String line = out.readLine(); !line.startsWith("GPS device ready"); line = out.readLine())
			;
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryPort", port);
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
		Phone.press("Refresh");
		Phone.await("Choose a device");
		assertEquals("GPS Receiver", ((ChoiceGroup) Phone.item(0)).getString(0));
		Phone.press("Select");
		Phone.await("Pinkr ready");
		assertTrue(Preferences.getInstance().get("btUrl").startsWith("btspp://0B1000000042:"));
		Phone.press("Start");
		Thread.sleep(3500);
		SimpleDateFormat today = new SimpleDateFormat("dd/MM/yy ");
		today.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertTrue(Phone.meter("utc").startsWith(today.format(new Date())));
		assertEquals("10.79", Phone.meter("spd"));
		assertEquals("45", Phone.meter("course"));
		assertEquals("7/Y", Phone.meter("satellite"));
		Phone.press("Pause");
		Phone.press("Stop");
		Phone.press("Exit");
		Phone.restart();
		Phone.await("Pinkr ready");
		assertTrue(Phone.text().indexOf("GPS Device: bluetooth") >= 0);
	}

	@Test
	public void withoutADeviceInRangeRefreshAndExitAreOffered() throws Exception {
		PreferencesGUI gui = new PreferencesGUI();
		gui.setMidlet(Phone.start());
		gui.showBtDevicesConsole(new Vector());
		Phone.await("No bluetooth GPS device found!");
		Phone.press("Refresh");
		Phone.await("Choose a device");
	}
}
