/*
 * Checks what a round produces in both output modes. network() writes a 100-line track and walks
 * the wizard to "send over network" toward a local Tracker. The tests press commands with sleeps
 * long enough for the queued requests to go out, and checkRound verifies the order Tracker
 * recorded. Other tests put records in the "outrs" or "waypoits" stores before a start to see
 * leftover data delivered, or read the day's numbered .dat files under the emulator's file system.
 */
package org.brivolia.pink.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** What a round sends over the network or saves as a file */
public class OutputTest {

	static Tracker network(Tracker tracker) throws Exception {
		// The track is written before the wizard, so the built-in GPS is listed at device type
		// index 0.
		Phone.track(RoundTest.track(100, 45.0, 7.0, 10, 0));
		Phone.ready(new String[] {"autoPause", "Y", "profile", "2", "wsconn", "send over network",
				"url", "127.0.0.1:" + tracker.port, "sdItvl", "1"}, 0);
		Phone.await("Pinkr ready");
		return tracker;
	}

	/**
	 * Presses Pause, then the next command once the pause is handed on: Pinkr hands each action
	 * on from a thread of its own, and one pressed at once may overtake it
	 */
	static void pauseThen(String next) throws Exception {
		Phone.press("Pause");
		// 300 ms lets the thread that hands on the pause finish before the next command is
		// pressed.
		Thread.sleep(300);
		Phone.press(next);
	}

	/** Checks that the requests are start, waypoints in time order with the actions between, stop */
	static void checkRound(Vector requests, String[] actions) {
		// id=42 is the user ID that Phone.ready types.
		assertEquals("/runs/start id=42", requests.firstElement());
		assertEquals("/runs/stop id=42", requests.lastElement());
		String last = "";
		int action = 0;
		for (int i = 0; i < requests.size(); i++) {
			String r = (String) requests.elementAt(i);
			if (r.startsWith("/runs/"))
				assertEquals(requests.toString(), "/runs/" + actions[action++] + " id=42", r);
			else {
				// A waypoint request carries comma-joined values for every field, so one request
				// can hold a batch.
				assertTrue(r, r.matches("/waypoints id=42&t=[\\d,]+&lat=[\\d.,]+&lng=[\\d.,]+&alt=[\\d,]+&v=[\\d.,]+"));
				String[] times = r.substring(r.indexOf("t=") + 2, r.indexOf("&lat")).split(",");
				// last becomes the time just checked, so times must never go back, within a
				// request or across requests. Comparing them as strings orders them correctly only
				// while they have the same number of digits.
				for (int j = 0; j < times.length; j++, last = times[j - 1])
					assertTrue(last + " then " + times[j], times[j].compareTo(last) >= 0);
			}
		}
		// Every expected action appeared, and no action is left unchecked.
		assertEquals(actions.length, action);
	}

	@Test
	public void roundSendsActionsAndWaypointsInOrder() throws Exception {
		Phone.start();
		Tracker tracker = network(new Tracker());
		Phone.press("Start");
		Thread.sleep(2500);
		pauseThen("Resume");
		Thread.sleep(1500);
		pauseThen("Stop");
		Thread.sleep(500);
		Phone.press("Exit");
		// Exit may come before the stop request reaches Tracker, so the test waits for it.
		tracker.await("/runs/stop id=42");
		checkRound(tracker.requests, new String[] {"start", "pause", "resume", "pause", "stop"});
	}

	@Test
	public void whatCannotBeSentWaitsForTheServer() throws Exception {
		Phone.start();
		Tracker tracker = network(new Tracker());
		Phone.press("Start");
		Thread.sleep(1500);
		// Requests fail while Tracker is down; after up() they still arrive, and in order.
		tracker.down();
		Thread.sleep(3000);
		pauseThen("Stop");
		Thread.sleep(2000);
		tracker.up();
		tracker.await("/runs/stop id=42");
		checkRound(tracker.requests, new String[] {"start", "pause", "stop"});
		// Waypoints queued during the outage got through as well as the three actions.
		assertTrue(tracker.requests.size() > 3);
	}

	@Test
	public void whatIsLeftInOutrsIsSentOnTheNextStart() throws Exception {
		Phone.start();
		// Records put in "outrs" before the wizard ends look like data left from an earlier run.
		RecordStore outrs = RecordStore.openRecordStore("outrs", true);
		String[] left = {"action=start", "t=120000&lat=1&lng=2&alt=3&v=4", "action=stop"};
		// getBytes gives one byte per char here, since these texts are ASCII.
		for (int i = 0; i < left.length; i++)
			outrs.addRecord(left[i].getBytes(), 0, left[i].length());
		Tracker tracker = network(new Tracker());
		checkRound(tracker.requests, new String[] {"start", "stop"});
		// Exactly the three leftover records: Start is never pressed, so nothing new is sent.
		assertEquals(3, tracker.requests.size());
	}

	static String[] lines(File f) throws Exception {
		Vector v = new Vector();
		BufferedReader in = new BufferedReader(new FileReader(f));
		for (String line = in.readLine(); line != null; line = in.readLine())
			v.addElement(line);
		in.close();
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	@Test
	public void fileOutputWritesTheDaysNumberedFilesAtExitAndOnTheNextStart() throws Exception {
		// Phone points user.home at HOME, so the emulator's file system lives under it.
		File dir = new File(Phone.HOME, ".microemulator/filesystem/c/pinkr");
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		RoundTest.start(RoundTest.track(60, 45.0, 7.0, 10, 0), "N");
		Thread.sleep(2500);
		pauseThen("Stop");
		Phone.press("Exit");
		// The day's first round goes to the file numbered 001.
		String[] lines = lines(new File(dir, day + "001.dat"));
		assertEquals("action=start", lines[0]);
		assertTrue(lines[1], lines[1].matches("t=\\d{6}&lat=[\\d.]+&lng=7&alt=120&v=36"));
		assertEquals("action=stop", lines[lines.length - 1]);

		// A record left in the "waypoits" store is written first at the next Start, into the file
		// numbered 002. 12 is the length of "action=pause".
		RecordStore.openRecordStore("waypoits", true).addRecord("action=pause".getBytes(), 0, 12);
		Phone.restart();
		Phone.await("Pinkr ready");
		Phone.press("Start");
		assertEquals("action=pause", lines(new File(dir, day + "002.dat"))[0]);
		Phone.press("Pause");
		Phone.press("Stop");
		// Putting a plain file where the folder was makes the file output fail at Exit. The alert
		// keeps the MIDlet alive until OK is pressed.
		dir.renameTo(new File(dir.getPath() + ".gone"));
		dir.createNewFile();
		Phone.press("Exit");
		assertEquals("Can't terminate web service connection!", ((Alert) Phone.screen()).getString());
		assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
		Phone.press("OK");
		assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
	}
}
