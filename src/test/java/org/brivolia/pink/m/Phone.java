package org.brivolia.pink.m;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.microemu.util.MemoryRecordStoreManager;

import org.brivolia.pink.m.gui.DigitalMeter;
import org.brivolia.pink.m.store.FileManager;
import org.brivolia.pink.m.store.Preferences;
import org.brivolia.pink.m.store.RecordManager;

/**
 * MicroEmulator without a window, the phone of the tests, and what a user does on its screen.
 * Its home is a new folder; record stores are kept in memory for the whole test JVM.
 */
public class Phone {
	public static final File HOME = new File("target/phone-" + System.nanoTime()).getAbsoluteFile();
	private static boolean booted;
	public static PinkrMIDlet midlet;

	/** Starts the emulator with PinkrMIDlet on a first run, and PinkrMIDlet on a phone wiped of its data after */
	public static PinkrMIDlet start() throws Exception {
		if (!booted) {
			booted = true;
			HOME.mkdirs();
			System.setProperty("user.home", HOME.getPath());
			Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
					PinkrMIDlet.class.getName()});
			return midlet = (PinkrMIDlet) MIDletBridge.getCurrentMIDlet();
		}
		stop();
		Common phone = (Common) MIDletBridge.getMicroEmulator();
		RecordStoreManager empty = new MemoryRecordStoreManager();
		empty.init(phone);
		phone.setRecordStoreManager(empty);
		return launch();
	}

	/** Ends PinkrMIDlet as the phone does and starts it again, with the data it left */
	public static PinkrMIDlet restart() throws Exception {
		stop();
		return launch();
	}

	private static void stop() throws Exception {
		if (midlet != null && MIDletBridge.getMIDletContext(midlet) != null)
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		// the static state of a MIDlet's classes is new at each start of the phone
		field(Preferences.class, "unique", null);
		field(RecordManager.class, "unique", null);
		field(FileManager.class, "unique", null);
	}

	private static PinkrMIDlet launch() throws Exception {
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		try {
			midlet = new PinkrMIDlet();
			MIDletBridge.getMIDletAccess(midlet).startApp();
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
		return midlet;
	}

	/** The screen shown once the screen changes asked for so far are done */
	public static Displayable screen() throws InterruptedException {
		final boolean[] done = new boolean[1];
		javax.microedition.lcdui.Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				synchronized (done) {
					done[0] = true;
					done.notify();
				}
			}
		});
		synchronized (done) {
			if (!done[0])
				done.wait(5000);
		}
		return display().getCurrent();
	}

	/**
	 * Chooses the command of that label on the current screen, as the soft keys do, and waits up
	 * to ten seconds for the toolkit's thread to handle it, or to show another dialog that waits
	 * for its answer
	 */
	public static void press(String label) throws Exception {
		Displayable d = screen();
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, d);
				com.sun.lwuit.Display lwuit = com.sun.lwuit.Display.getInstance();
				Vector events = (Vector) field(lwuit, "events");
				javax.microedition.lcdui.Display lcdui = (javax.microedition.lcdui.Display) field(lwuit, "display");
				for (int j = 0; j < 1000 && !events.isEmpty() && (lcdui.getCurrent() == d || !(lcdui.getCurrent() instanceof Alert)); j++)
					Thread.sleep(10);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d.getTitle());
	}

	public static Item item(int i) throws InterruptedException {
		return ((Form) screen()).get(i);
	}

	public static void type(int i, String text) throws InterruptedException {
		((TextField) item(i)).setString(text);
	}

	public static void choose(int i, int element) throws InterruptedException {
		((ChoiceGroup) item(i)).setSelectedIndex(element, true);
	}

	/** The texts of the screen's labels, one a line */
	public static String text() throws InterruptedException {
		StringBuffer sb = new StringBuffer();
		Form f = (Form) screen();
		for (int i = 0; i < f.size(); i++)
			if (f.get(i) instanceof StringItem)
				sb.append(((StringItem) f.get(i)).getText()).append('\n');
		return sb.toString();
	}

	/** Waits up to ten seconds for a screen of that title */
	public static void await(String title) throws InterruptedException {
		for (int i = 0; i < 100 && !title.equals(screen().getTitle()); i++)
			Thread.sleep(100);
		if (!title.equals(screen().getTitle()))
			throw new AssertionError("waited for " + title + ", shown: " + screen().getTitle());
	}

	/**
	 * Walks the wizard to "Pinkr ready" as user 42, with the settings given, key and value in
	 * turn, and the device type of that index.
	 */
	public static void ready(String[] pairs, int deviceType) throws Exception {
		await("User Info");
		prefs(pairs);
		type(1, "42");
		press("Next");
		press("Next");
		press("Next");
		if ("HTTP Connection".equals(screen().getTitle()))
			press("Next");
		await("Choose a device type");
		choose(0, deviceType);
		press("Select");
	}

	/** The text of one of the started console's meters, by the name Gui gives it */
	public static String meter(String name) throws Exception {
		return ((DigitalMeter) field(midlet.getGui(), name)).getText();
	}

	/** Stores the settings of the wizard's first steps, key and value in turn */
	public static void prefs(String[] pairs) {
		for (int i = 0; i < pairs.length; i += 2)
			Preferences.getInstance().put(pairs[i], pairs[i + 1]);
		Preferences.getInstance().save();
	}

	/** Writes the track that the built-in GPS stand-in reads and offers that GPS */
	public static void track(String lines) throws IOException {
		File f = new File(HOME, "track.txt");
		HOME.mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(lines);
		w.close();
		System.setProperty("pinkr.track", f.getPath());
		System.setProperty("microedition.location.version", "1.0");
	}

	public static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static void field(Class c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}
}
