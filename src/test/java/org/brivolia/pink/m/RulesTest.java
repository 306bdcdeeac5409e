/*
 * Checks the output parts with no screens: RecordManager's send order and deletion,
 * RobustRestfulClient's batching and recovery against Tracker, Waypoint's query text, and
 * WaypointsBuffer's push rules. Kept is a WsConnector that records each message and fails from a
 * chosen call on, which lets a test stop a send part way. Tests that use record stores or
 * preferences call Phone.start first so both begin empty.
 */
package org.brivolia.pink.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import org.brivolia.pink.m.gps.Waypoint;
import org.brivolia.pink.m.gps.WaypointsBuffer;
import org.brivolia.pink.m.store.RecordManager;
import org.brivolia.pink.m.ws.RobustRestfulClient;
import org.brivolia.pink.m.ws.WsConnector;

/** The rules that the outputs rest on */
public class RulesTest {

	/** Keeps what it is given, and fails from its call number failAt on */
	static class Kept implements WsConnector {
		/**
		 * Messages accepted, in the order they came.
		 */
		final Vector got = new Vector();
		/**
		 * The first push call that fails, counted from 1.
		 */
		final int failAt;

		Kept(int failAt) {
			this.failAt = failAt;
		}

		public int configure() {
			return 1;
		}

		public int initialize() {
			return 1;
		}

		public int push(String msg) {
			// With failAt 3, two pushes succeed and the third returns -1 without keeping the
			// message. Since got stops growing, every later push fails too.
			if (got.size() + 1 >= failAt)
				return -1;
			got.addElement(msg);
			return 1;
		}

		public int pushAction(String action) {
			// The prefix tells actions from waypoints in got.
			return push("action " + action);
		}

		public int terminate() {
			return 1;
		}
	}

	@Test
	public void recordManagerSendsInOrderAndDeletesOnlyWhatWentOut() throws Exception {
		Phone.start();
		RecordManager rm = RecordManager.getInstance();
		String[] queued = {"action=start", "t=1", "t=2", "action=stop"};
		for (int i = 0; i < queued.length; i++)
			rm.insert(queued[i].getBytes());
		Kept first = new Kept(3);
		// Kept(3) takes two records, so send returns -1, and only those two are deleted.
		assertEquals(-1, rm.send(first));
		// The stored "action=start" reaches the connector as pushAction("start").
		assertEquals(Arrays.asList(new String[] {"action start", "t=1"}), first.got);
		assertEquals(2, rm.getNumRecords());
		Kept rest = new Kept(99);
		// The second send starts at t=2 and empties the store.
		assertEquals(1, rm.send(rest));
		assertEquals(Arrays.asList(new String[] {"t=2", "action stop"}), rest.got);
		assertEquals(0, rm.getNumRecords());
	}

	@Test
	public void robustClientBatchesWaypointsBetweenActionsInOrder() throws Exception {
		Phone.start();
		Tracker tracker = new Tracker();
		// The preferences are stored before the client is built, so the client sees this user, URL
		// and interval.
		Phone.prefs(new String[] {"user", "42", "url", "127.0.0.1:" + tracker.port, "sdItvl", "1"});
		RobustRestfulClient c = new RobustRestfulClient();
		String w1 = "t=120001&lat=1&lng=2&alt=3&v=4", w2 = "t=120002&lat=5&lng=6&alt=7&v=8";
		c.pushAction("start");
		c.push(w1);
		c.push(w2);
		c.pushAction("pause");
		c.push(w1);
		// The messages are queued before configure and initialize, so the first sends carry them
		// all.
		Thread.sleep(300);
		c.configure();
		c.initialize();
		tracker.await("/waypoints id=42&" + w1);
		// The two waypoints between actions go out as one batch. The lone one after the pause is
		// sent as it was given.
		assertEquals(Arrays.asList(new String[] {"/runs/start id=42",
				"/waypoints id=42&t=120001,120002&lat=1,5&lng=2,6&alt=3,7&v=4,8", "/runs/pause id=42",
				"/waypoints id=42&" + w1}), tracker.requests);
		// Five messages arrived and moved, but only four requests were sent, because two waypoints
		// shared one request.
		assertTrue(c.status(), c.status().startsWith("Arrrived/Processed/Unprocessed: 5/5/0\nmoved/sent succ/fail: 5/4/0\n"));
		c.terminate();
	}

	@Test
	public void robustClientSwitchesTheMoverDuringAMoveAndSendsWhatFailedAtTerminate() throws Exception {
		Phone.start();
		Tracker tracker = new Tracker();
		tracker.down();
		Phone.prefs(new String[] {"user", "42", "url", "127.0.0.1:" + tracker.port, "sdItvl", "1"});
		final RobustRestfulClient c = new RobustRestfulClient();
		c.pushAction("start");
		Thread.sleep(300);
		c.configure();
		c.initialize();
		Thread.sleep(1200); // the send at 500 ms failed, so the mover is slow
		final Object semMove = Phone.field(c, "semMove");
		// a move under way, holding semMove while the next send switches the mover back
		Thread move = new Thread() {
			public void run() {
				// The test holds semMove for 1.5 s while the client's own failing send tries to
				// switch the mover. join proves that neither side waits on the other for good.
				synchronized (semMove) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
					}
					// Moving a message while semMove is held must still return.
					c.moveToOutrs("action=pause");
				}
			}
		};
		move.start();
		move.join(5000);
		assertFalse("deadlock", move.isAlive());
		Thread.sleep(500); // start and pause failed: they wait in memory, and the record store is empty
		tracker.up();
		c.terminate();
		// Both actions reach Tracker only at terminate, after it is up again.
		assertEquals(Arrays.asList(new String[] {"/runs/start id=42", "/runs/pause id=42"}), tracker.requests);
	}

	@Test
	public void waypointQueriesAndText() {
		Waypoint wp = new Waypoint();
		wp.timeMS = 45296789;
		wp.latitude = 45.1234567891;
		wp.longitude = -7.5;
		wp.altitude = 120;
		wp.speed = 36.123f;
		wp.course = 90;
		wp.fix = true;
		wp.satellites = 7;
		wp.date = "181226";
		String q = wp.toHttpQuery();
		// 45296789 ms is 12:34:56.789, which is sent as t=123457, with the seconds rounded.
		// Latitude is cut to 7 decimals and speed to 2.
		assertEquals("t=123457&lat=45.1234567&lng=-7.5&alt=120&v=36.12", q);
		Vector v = new Vector();
		// An empty list gives null; a single query comes back as the same object.
		assertNull(Waypoint.aggregateHttpQuery(v));
		v.addElement(q);
		assertSame(q, Waypoint.aggregateHttpQuery(v));
		v.addElement("t=2&lat=3&lng=4&alt=5&v=6&alive=1");
		// The &alive=1 of the second query is dropped when the queries are joined.
		assertEquals("t=123457,2&lat=45.1234567,3&lng=-7.5,4&alt=120,5&v=36.12,6", Waypoint.aggregateHttpQuery(v));
		// The date 181226 is shown as 18/12/26, before the time of day.
		assertEquals("UTC: 18/12/26 12:34:56.789\nSpeed: 36.12 km/h\nCourse: 90\nSatellites Number: 7\nSatellites Fixed: Y\n",
				wp.toString());
	}

	static Waypoint at(int t, double lat, double lon) {
		Waypoint wp = new Waypoint();
		// A waypoint at time t with altitude 100 and every other field left at its default.
		wp.timeMS = t;
		wp.latitude = lat;
		wp.longitude = lon;
		wp.altitude = 100;
		return wp;
	}

	@Test
	public void waypointsBufferPushesOnAChangeOfVelocityAndAsKeepAlive() {
		WaypointsBuffer b = new WaypointsBuffer();
		b.initialize();
		Kept ws = new Kept(99);
		for (int i = 0; i < 5; i++)
			b.update(ws, at(i * 1000, 45 + i * 0.0001, 7));
		// Five points moving steadily north give two pushes.
		assertEquals(2, ws.got.size());
		b.update(ws, at(5000, 45.0004, 7.0002));
		// A change of direction at 5000 pushes the previous point and then the new one.
		assertEquals(at(4000, 45.0004, 7).toHttpQuery(), ws.got.elementAt(2));
		assertEquals(at(5000, 45.0004, 7.0002).toHttpQuery(), ws.got.elementAt(3));
		for (int i = 1; i <= 30; i++)
			b.update(ws, at(5000 + i * 1000, 45.0004, 7.0002 + i * 0.0002));
		// Thirty points at an unchanged velocity add only one push: the keep-alive at 35000, 30 s
		// after the last push.
		assertEquals(5, ws.got.size());
		assertEquals(at(35000, 45.0004, 7.0062).toHttpQuery() + "&alive=1", ws.got.elementAt(4));
		// a null that ends the interval puts the keep-alive off to the next waypoint only
		for (int i = 31; i < 60; i++)
			b.update(ws, at(5000 + i * 1000, 45.0004, 7.0002 + i * 0.0002));
		b.update(ws, null);
		b.update(ws, at(65000, 45.0004, 7.0122));
		assertEquals(6, ws.got.size());
		assertEquals(at(65000, 45.0004, 7.0122).toHttpQuery() + "&alive=1", ws.got.lastElement());
		b.terminate(ws);
		// terminate pushes one more message.
		assertEquals(7, ws.got.size());
	}
}
