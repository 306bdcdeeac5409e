/*
 * Walks the first start and the setup wizard on the emulated phone. Each test starts PinkrMIDlet
 * afresh with Phone.start, moves between screens by pressing commands and setting items by index,
 * then checks titles, labels and what Preferences stored. Two tests join their own PreferencesGUI
 * to the started MIDlet to reach screens the wizard would not show. The dialog test calls show
 * methods from background threads, because those calls wait until the dialog closes.
 */
package org.brivolia.pink.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import org.brivolia.pink.m.gui.PreferencesGUI;
import org.brivolia.pink.m.store.Preferences;

/** Start and the setup wizard, through PreferencesGUI as PinkrMIDlet joins it */
public class PinkrMIDletTest {

	@Test
	public void firstRunShowsUserInfo() throws Exception {
		Phone.start();
		Phone.await("User Info");
	}

	@Test
	public void wizardStoresEachStepAndKeepsAFormWithoutItsValue() throws Exception {
		// A track makes the built-in GPS available, so the device type list includes it.
		Phone.track("45,7,200,1,90\n");
		Phone.start();
		Phone.await("User Info");
		// Next with an empty user ID shows an error screen and then returns to User Info.
		Phone.press("Next");
		assertTrue(Phone.text().indexOf("Oops, seems that you forgot to enter a user ID...") >= 0);
		Phone.await("User Info");
		Phone.type(1, "42");
		Phone.press("Next");
		// The second label of the profile step.
		assertEquals("You are a ...", Phone.text().split("\n")[1]);
		Phone.choose(1, 0);
		Phone.choose(3, 0);
		Phone.press("Next");
		// The data output form has exactly one label.
		assertEquals("Data Output\n", Phone.text());
		Phone.choose(1, 0);
		Phone.press("Next");
		Phone.await("HTTP Connection");
		// An empty URL is refused the same way an empty user ID is.
		Phone.type(1, "");
		Phone.press("Next");
		assertTrue(Phone.text().indexOf("Oops, seems that you forgot to enter a URL...") >= 0);
		Phone.type(1, "127.0.0.1:8080");
		// Choice 2 of the last item is stored as sdItvl "10", as the expected values below show.
		Phone.choose(3, 2);
		Phone.press("Next");
		Phone.await("Choose a device type");
		ChoiceGroup types = (ChoiceGroup) Phone.item(0);
		assertEquals("Built-in GPS", types.getString(0));
		assertEquals("Bluetooth GPS", types.getString(1));
		Preferences p = Preferences.getInstance();
		// path is stored even though no shown step asks for it.
		String[] stored = {"user", "42", "path", "file:///c/pinkr/", "autoPause", "Y", "profile", "0",
				"wsconn", "send over network", "url", "127.0.0.1:8080", "sdItvl", "10"};
		for (int i = 0; i < stored.length; i += 2)
			assertEquals(stored[i], stored[i + 1], p.get(stored[i]));
	}

	@Test
	public void finishStoresTheStepAndShowsTheEditorAgain() throws Exception {
		Phone.start();
		Phone.await("User Info");
		Phone.type(1, "7");
		Phone.press("Next");
		Phone.choose(3, 1);
		// Finish stores the profile step's choice and returns to User Info, keeping the ID typed
		// earlier.
		Phone.press("Finish");
		Phone.await("User Info");
		assertEquals("7", ((TextField) Phone.item(1)).getString());
		assertEquals("1", Preferences.getInstance().get("profile"));
	}

	@Test
	public void withoutAnyGpsOnlyExitIsOffered() throws Exception {
		PreferencesGUI gui = new PreferencesGUI();
		gui.setMidlet(Phone.start());
		// false, false means neither a built-in nor a Bluetooth GPS is available.
		gui.showDeviceTypesConsole(false, false);
		Phone.await("No GPS device found!");
		Phone.press("Exit");
	}

	@Test
	public void dialogsShowTheirTitleAndMessageAndInfoClosesAfterItsTimeout() throws Exception {
		Phone.start();
		Phone.await("User Info");
		// showInfo does not return until its dialog closes, so it runs on its own thread while the
		// test watches the screen.
		new Thread() {
			public void run() {
				Phone.midlet.getGui().showInfo("Saved", 500);
			}
		}.start();
		Phone.await("Info");
		assertEquals("Saved", ((Alert) Phone.screen()).getString());
		// After its 500 ms timeout the info closes by itself and User Info returns.
		Phone.await("User Info");
		final PreferencesGUI gui = new PreferencesGUI();
		gui.setMidlet(Phone.midlet);
		new Thread() {
			public void run() {
				gui.showAlert("Careful");
			}
		}.start();
		Phone.await("Alert");
		assertEquals("Careful", ((Alert) Phone.screen()).getString());
		// The alert is still up after a second; only OK closes it.
		Thread.sleep(1000);
		Phone.press("OK");
		Phone.await("User Info");
	}
}
