/*
 * Gui builds and drives the LWUIT screens of a round. The constructor loads the theme, and
 * setMidlet must run before any form is shown because it initialises Display. showStartedConsole
 * creates the meters and the compass, so it must run before set, getCompass or setContent.
 * setReceiver links both ways and must precede showStoppedConsole, which reads the runtime from
 * the receiver. Command presses reach actionPerformed, which hands each round transition to the
 * midlet on a new thread and then swaps the visible commands.
 */
package org.brivolia.pink.m.gui;

import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.TabbedPane;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.GridLayout;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.io.IOException;

import javax.microedition.midlet.MIDletStateChangeException;

import org.brivolia.pink.m.PinkrMIDlet;
import org.brivolia.pink.m.gps.Receiver;

public class Gui implements ActionListener {
	
	
	PinkrMIDlet midlet;
	private Receiver recv;
	private TextArea debug;
	private DigitalMeter utc;
	private DigitalMeter spd;
	private DigitalMeter course;
	private DigitalMeter satellite;
	private DigitalMeter clock;
	private Label duration;
	private DigitalMeter dist;
	private DigitalMeter max_spd;
	private DigitalMeter ave_spd;
	private DigitalMeter status;
	
	// Forms 
	private Form startedForm;
	private Form stoppedForm;
	
	private Compass compass;
	
	private TabbedPane tp;

	// Commands
	private final Command EXIT_CMD = new Command("Exit");
	private final Command PAUSE_CMD = new Command("Pause");
	private final Command RESUME_CMD = new Command("Resume");
	private final Command START_ROUND_CMD = new Command("Start");
	private final Command STOP_ROUND_CMD = new Command("Stop");
	private final Command HIDE_CMD = new Command("Hide");

	/* Indexes of digital meters */
	public static final int K_UTC = 0;
	public static final int K_SPEED = 1;
	public static final int K_COURSE = 2;
	public static final int K_SATELLITE = 3;
	public static final int K_CLOCK = 4;
	public static final int K_DURATION = 5;
	public static final int K_DIST = 6;
	public static final int K_MAX_SPD = 7;
	public static final int K_AVE_SPD = 8;
	public static final int K_STATUS = 9;

	public Gui() {
		// Init LWUIT Resources
		try {
			// The first theme named in the resource file is applied; if the file cannot be read,
			// the IOException is ignored and the default look stays.
			Resources r = Resources.open("/PinkrTheme.res");
			UIManager.getInstance().setThemeProps(r.getTheme(r.getThemeResourceNames()[0]));
		} catch (IOException ioe) {
		}
	}

	/** Sets the content of the console */
	public void setContent(String frase) {
		// debug exists only after showStartedConsole has run, and it is never added to a form, so
		// the text set here is not on screen.
		debug.setText(frase);
	}

	/** Sets a receiver to send notifications to */
	public void setReceiver(Receiver recv) {
		this.recv = recv;
		// The back link lets the Receiver push values into the meters through set.
		this.recv.setGui(this);
	}

	/** Sets the text of a meter<p>
	@param k key, index of the meter to be displayed
	@param v value to set to that meter */
	public void set(int k, String v) {
		// Each key from K_UTC to K_STATUS selects one field. K_DURATION writes the Label made by
		// showStoppedConsole, and the other keys write meters made by showStartedConsole, so the
		// matching console must already exist. Keys outside 0 to 9 fall to default and are
		// ignored.
		switch (k) {
			case K_UTC:
				utc.setText(v);
				break;
			case K_SPEED:
				spd.setText(v);
				break;
			case K_COURSE:
				course.setText(v);
				break;
			case K_SATELLITE:
				satellite.setText(v);
				break;
			case K_CLOCK:
				clock.setText(v);
				break;
			case K_DURATION:
				duration.setText(v);
				break;
			case K_DIST:
				dist.setText(v);
				break;
			case K_MAX_SPD:
				max_spd.setText(v);
				break;
			case K_AVE_SPD:
				ave_spd.setText(v);
				break;
			case K_STATUS:
				status.setText(v);
				break;
			default:
				break;
		}
	}

	public Compass getCompass() {
		return compass;
	}

	/** Sets the MIDlet instance and initialises the display */
	public void setMidlet(PinkrMIDlet m) {
		midlet = m;
		Display.init(m);
	}

	/** Shows a simple (static) splash screen */
	public void showSplash() {
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(new SplashScreen());
		// The splash stays up for 1500 ms because this sleep blocks the calling thread.
		try { Thread.sleep(1500); } catch (InterruptedException e) { }
	}

	public void showStartedConsole() {
		// Init meters
		clock = new DigitalMeter("Elapsed Time:");
		debug = new TextArea();
		utc = new DigitalMeter("UTC:");
		spd = new DigitalMeter("Speed (km/h):");
		course = new DigitalMeter("Course:");
		satellite = new DigitalMeter("Satellites Fixed:");
		dist = new DigitalMeter("Distance (km):");
		max_spd = new DigitalMeter("Max Speed (km/h):");
		ave_spd = new DigitalMeter("Avg Speed (km/h):");
		status = new DigitalMeter("Status:");
		// add components in 2columns form
		Container twoColumns = new Container();
		// The grid fills row by row, so the eight meters pair as clock and average speed, course
		// and speed, distance and max speed, then satellites and status, with utc placed above the
		// grid.
		twoColumns.setLayout(new GridLayout(4, 2));
		twoColumns.addComponent(clock);
		twoColumns.addComponent(ave_spd);
		twoColumns.addComponent(course);
		twoColumns.addComponent(spd);
		twoColumns.addComponent(dist);
		twoColumns.addComponent(max_spd);
		twoColumns.addComponent(satellite);
		twoColumns.addComponent(status);
		// do the main tabbedPane container
		Container mainContainer = new Container();
		mainContainer.setLayout(new BorderLayout());
		mainContainer.setScrollableY(true);
		mainContainer.addComponent(BorderLayout.NORTH, utc);
		mainContainer.addComponent(BorderLayout.CENTER, twoColumns);
		// compass Container
		compass = new Compass();
		Container compassContainer = new Container();
		compassContainer.addComponent(compass);
		// tabbedPane
		tp = new TabbedPane(Component.TOP);
		tp.addTab("Digital", mainContainer);
		tp.addTab("Compass", compassContainer);
		// assemble Form
		startedForm = new Form();
		startedForm.setLayout(new BorderLayout());
		startedForm.addComponent(BorderLayout.CENTER, tp);
		startedForm.addCommand(PAUSE_CMD);
		startedForm.addCommand(HIDE_CMD);
		startedForm.addCommandListener(this);
		startedForm.show();
	}

	public void showStoppedConsole() {
		// Duration Label
		duration = new Label();
		duration.setText("Duration: " + recv.getRuntime());
		// Commands
		stoppedForm = new Form();
		stoppedForm.addComponent(duration);
		stoppedForm.addCommand(START_ROUND_CMD);
		stoppedForm.addCommand(EXIT_CMD);
		stoppedForm.addCommandListener(this);
		stoppedForm.show();
	}

	public void startRound() {
		// The midlet call runs on its own thread, so the form switch below goes ahead without
		// waiting for it.
		new Thread() {

			public void run() {
				midlet.startRound();
			}
		}.start();
		// Every start builds a fresh form with new meters, so values from the previous round are
		// not carried over.
		showStartedConsole();
		// The new form already holds Pause and Hide, so the removals find nothing and the adds
		// leave one Pause and one Hide.
		startedForm.removeCommand(RESUME_CMD);
		startedForm.removeCommand(STOP_ROUND_CMD);
		startedForm.addCommand(PAUSE_CMD);
		startedForm.addCommand(HIDE_CMD);
		set(K_STATUS, "Running");
	}

	public void pauseRound() {
		new Thread() {

			public void run() {
				midlet.pauseRound();
			}
		}.start();
		// Pausing swaps Pause and Hide for Resume and Stop, and resumeRound swaps them back, so
		// Stop can only be reached from the paused state.
		startedForm.removeCommand(PAUSE_CMD);
		startedForm.removeCommand(HIDE_CMD);
		startedForm.addCommand(RESUME_CMD);
		startedForm.addCommand(STOP_ROUND_CMD);
		set(K_STATUS, "Paused");
	}

	public void resumeRound() {
		new Thread() {

			public void run() {
				midlet.resumeRound();
			}
		}.start();
		startedForm.removeCommand(RESUME_CMD);
		startedForm.removeCommand(STOP_ROUND_CMD);
		startedForm.addCommand(PAUSE_CMD);
		startedForm.addCommand(HIDE_CMD);
		set(K_STATUS, "Running");
	}

	public void stopRound() {
		new Thread() {

			public void run() {
				midlet.stopRound();
			}
		}.start();
		// The stopped form reads recv.getRuntime() at this moment, while midlet.stopRound may
		// still be running on its thread.
		showStoppedConsole();
	}

	public void hide() {
		// In MIDP, setCurrent(null) asks for the application to be moved to the background while
		// it keeps running.
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(null);
	}

	public void showInfo(String msg, int timeout) {
		Dialog.show("Info", msg, Dialog.TYPE_INFO, null, "OK", "Cancel", timeout);
	}

	public void showError(String msg) {
		Dialog.show("Error", msg, Dialog.TYPE_ERROR, null, "OK", "Cancel", 0);
	}

	public void actionPerformed(ActionEvent ae) {
		Command c = ae.getCommand();
		if (c == START_ROUND_CMD) {
			startRound();
		} else
		if (c == PAUSE_CMD) {
			pauseRound();
		} else
		if (c == RESUME_CMD) {
			resumeRound();
		} else
		if (c == STOP_ROUND_CMD) {
			stopRound();
		} else
		if (c == HIDE_CMD) {
			hide();
		} else
		if (c == EXIT_CMD) {
			try {
				// The order matters: terminate, then destroyApp(true), then notifyDestroyed. If
				// destroyApp throws MIDletStateChangeException, notifyDestroyed is skipped and the
				// message appears in an error dialog.
				midlet.terminate();
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			} catch (MIDletStateChangeException e) {
				showError(e.getMessage());
			}
		}
	}
}
