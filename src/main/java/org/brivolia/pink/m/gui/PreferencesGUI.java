package org.brivolia.pink.m.gui;

import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.CheckBox;
import com.sun.lwuit.Command;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.RadioButton;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Vector;

import javax.microedition.midlet.MIDletStateChangeException;

import org.brivolia.pink.m.PinkrMIDlet;
import org.brivolia.pink.m.store.FileManager;
import org.brivolia.pink.m.store.Preferences;

/**
 * This class defines a simple GUI by using LWUIT and commands to show and edit prefernces
 * for Pinkr application. It also dynamically shows some information to inform users.
 */

public class PreferencesGUI implements ActionListener {
    
    /**
     * This field keeps a reference to main MIDlet.
     */
    PinkrMIDlet midlet;
    /**
     * This field keeps a reference to Preferences object.
     */
    Preferences pref;
    /**
     * LWUIT Forms components.
     */
    private Form fUser, fWsConnector, fSendInterval, fProfile, fDeviceTypes,
            fBtDevices;
    /**
     * LWUIT TextField components.
     */
    private TextField tUser, tPath, tUrl;
    /**
     * LWUIT Label components. They can be dynamiclly set text.
     */
    private Label sInfoEditUser, sInfoConnection, sInfoScanning;
    /**
     * LWUIT ButtonGroup, CheckBox and List components.
     */
    private ButtonGroup lsWsConnector, lsSendInterval, lsProfile, lsOptions;
    private CheckBox cbAutoPause;
    private List lsDeviceTypes, lsBtDevices;
    /**
     * LWUIT Commands.
     */
    private final Command START_ROUND_CMD = new Command("Start");
    /**
     * Forms share these Command instances, and actionPerformed tells them apart by identity, so
     * each must stay a single field.
     */
    private final Command NEXT_CMD = new Command("Next");
    private final Command FINISH_CMD = new Command("Finish");
    private final Command EXIT_CMD = new Command("Exit");
    private final Command BT_DISCOVER_CMD = new Command("Refresh");
    private final Command SELECT_CMD = new Command("Select");
    private final Command CONFIG_CMD = new Command("Config");
    /**
     * Menu prompt titles and item labels.
     */
    private final String DeviceTypesMenuTitle = new String("Choose a device type");
    /**
     * Titles identify the current form in actionPerformed, and item labels are matched against the
     * selected list item, so each must stay unique.
     */
    private final String DevicesMenuTitle = new String("Choose a device");
    private final String InternalDeviceMenuItem = new String("Built-in GPS");
    private final String BtDeviceMenuItem = new String("Bluetooth GPS");

    /**
     * PreferencesGUI constructor.
     */
    public PreferencesGUI() {
        pref = Preferences.getInstance();
    }

    /**
     * This method sets a reference to main MIDlet, and also initializes
     * LWUIT framework.
     * @param m a MIDlet instance.
     */
    public void setMidlet(PinkrMIDlet m) {
        // LWUIT must be initialised before any Form is built, so this must run before any other
        // method here.
        midlet = m;
        // initialize LWUIT framework
        Display.init(m);
    }

    /**
     * This method decides to show the first preference editor or not.
     * @param forced force to show the editor, otherwise will depends on
     * Preferences stored in storage.
     */    
    public void showPreferencesEditor(boolean forced) {
        // The config flag is written as "Y" only once a device is chosen: at once for built-in
        // GPS, and after a remote device is picked for Bluetooth. Without it, without devType, or
        // without btUrl for Bluetooth, the wizard restarts at the user form.
        if (forced || pref.get("config") == null) {
            // show first editor (username and data directory)
            editUser();
        } else {
            // check username and device selection
            String type = pref.get("devType");
            String url = pref.get("btUrl");
            if (type != null && (url != null || type.equals("built-in"))) {
                midlet.setDevice(type, url);
            } else {
                editUser();
            }
        }
    }

    /**
     * This menthod shows the form (to edit username and data directory),
     * and wait for commands or changing focus through 2 components.
     */
    public void editUser() {
        String path = pref.get("path");
        if (path == null)
            path = FileManager.getPreferedPath();
        String strUser = pref.get("user");
        if (strUser == null)
            strUser = "";

        // create UI components
        tUser = new TextField(strUser, 32);
        tUser.setConstraint(2);
        tPath = new TextField(path, 32);
        // The data directory is shown but cannot be edited. It comes from storage, or from
        // FileManager if none is stored.
        tPath.setEditable(false);
        sInfoEditUser = new Label();
        // create form
        fUser = new Form("User Info");
        fUser.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        fUser.addComponent(new Label("User ID:"));
        fUser.addComponent(tUser);
        fUser.addComponent(new Label("Data Directory:"));
        fUser.addComponent(tPath);
        fUser.addComponent(sInfoEditUser);
        fUser.addCommand(NEXT_CMD);
        fUser.addCommand(FINISH_CMD);
        fUser.addCommandListener(this);
        // begin editing
        fUser.show();
    }

    /**
     * This menthod shows the form (to select Data Output connector),
     * and wait for commands or changing focus through a component.
     */
    public void editWsConnector() {
        
        // Absent or unrecognised stored values select the first button.
        int SelectedIndex = 0;

        String wsconn = pref.get("wsconn");
        if (wsconn != null) {
            // The stored value is the label of the chosen button, so these strings must match the
            // button labels exactly.
            if (wsconn.equals("send over network"))
                SelectedIndex = 0;
            else if (wsconn.equals("save as a file"))
                SelectedIndex = 1;
        }

        // create UI components
        Label RadioButtonsLabel = new Label("Data Output");
        lsWsConnector = new ButtonGroup();
        RadioButton rbHttp = new RadioButton("send over network");
        RadioButton rbFile = new RadioButton("save as a file");
        lsWsConnector.add(rbHttp);
        lsWsConnector.add(rbFile);
        lsWsConnector.setSelected(SelectedIndex);
        // create form
        fWsConnector = new Form();
        fWsConnector.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        fWsConnector.addComponent(RadioButtonsLabel);
        fWsConnector.addComponent(rbHttp);
        fWsConnector.addComponent(rbFile);
        fWsConnector.addCommand(NEXT_CMD);
        fWsConnector.addCommand(FINISH_CMD);
        fWsConnector.addCommandListener(this);
        // begin editing
        fWsConnector.show();
    }

    /**
     * This menthod shows the form (to edit sending data interval and connection
     * configurations), and wait for commands or changing focus through a
     * component.
     */
    public void editSendInterval() {

        String url = pref.get("url");
        // An absent or empty stored URL is replaced by a default so the field starts filled.
        if (url == null || url.length() == 0)
            url = "http://tracker.example";
        tUrl = new TextField(url, 32);
        // add a preference item to edit sending interval
        int[] intervals = {1,  5, 10, 30, 60};
        // The default index 1 selects 5 seconds when nothing is stored.
        int selectedIndex = 1;
        String strSendInterval = pref.get("sdItvl");
        // sdItvl holds a button label, such as "30", so it parses to one entry of intervals. A
        // value not in the list keeps the default, and non-numeric text throws
        // NumberFormatException.
        if (strSendInterval != null) {
            for (int i = 0; i < intervals.length; i++)
                if (Integer.parseInt(strSendInterval) == intervals[i]) {
                    selectedIndex = i;
                    break;
                }
        }

        Label RadioButtonsLabel;
        RadioButton[] rbs;
        // create UI components
        RadioButtonsLabel = new Label("Interval for sending data (sec)");
        lsSendInterval = new ButtonGroup();
        rbs = new RadioButton[intervals.length];
        for (int i = 0; i < intervals.length; i++) {
            rbs[i] = new RadioButton(
                    String.valueOf(intervals[i]));
            lsSendInterval.add(rbs[i]);
        }
        lsSendInterval.setSelected(selectedIndex);
        sInfoConnection = new Label();

        // create form
        fSendInterval = new Form("HTTP Connection");
        fSendInterval.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        fSendInterval.addComponent(new Label("Server URL:"));
        fSendInterval.addComponent(tUrl);
        fSendInterval.addComponent(RadioButtonsLabel);
        for (int i = 0; i < intervals.length; i++) {
            fSendInterval.addComponent(rbs[i]);
        }
        fSendInterval.addComponent(sInfoConnection);
        fSendInterval.addCommand(NEXT_CMD);
        fSendInterval.addCommand(FINISH_CMD);
        fSendInterval.addCommandListener(this);
        // begin editing
        fSendInterval.show();
    }

    /**
     * This method opens the forms for Profile parameters.
     */
    public void editProfile() {
          boolean AutoPauseSelected;
          
           // add a preference item to edit profile
           String vAutoPause = pref.get("autoPause");
           // autoPause is stored as "Y" or "N". Any other value, or none, leaves the box
           // unchecked.
           if(vAutoPause != null)
        	   AutoPauseSelected = vAutoPause.equals("Y");
           else
        	   AutoPauseSelected = false;
           
           Label CheckBoxesLabel;
           CheckBoxesLabel = new Label("Options");
           cbAutoPause = new CheckBox("Auto-pause Mode");
           cbAutoPause.setSelected(AutoPauseSelected);
           
           // Index 2 is preselected when no profile is stored.
           int SelectedIndex = 2;

          // The stored profile is an index into Preferences.vProfile, not a label, so reordering
          // that array changes what saved values mean.
          String strSlectedIndex = pref.get("profile");
          if (strSlectedIndex != null) {
                    SelectedIndex = Integer.parseInt(strSlectedIndex);
          }

         Label RadioButtonsLabel;
         RadioButton[] rbs;
         // create UI components
         RadioButtonsLabel = new Label("You are a ...");
         lsProfile = new ButtonGroup();
         rbs = new RadioButton[Preferences.vProfile.length];
         for (int i = 0; i < Preferences.vProfile.length; i++) {
                   rbs[i] = new RadioButton(Preferences.vProfile[i]);
                   lsProfile.add(rbs[i]);
         }
           lsProfile.setSelected(SelectedIndex);
           // create form
           fProfile = new Form();
           fProfile.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
           fProfile.addComponent(CheckBoxesLabel);
           fProfile.addComponent(cbAutoPause);
           fProfile.addComponent(RadioButtonsLabel);
           for (int i = 0; i < Preferences.vProfile.length; i++) {
                    fProfile.addComponent(rbs[i]);
           }
          fProfile.addCommand(NEXT_CMD);
          fProfile.addCommand(FINISH_CMD);
          fProfile.addCommandListener(this);
          // begin editing
          fProfile.show();
}

    /**
     * This menthod shows the form (to select a type of devices),
     * and wait for commands or changing focus through a component.
     * @param internalGpsFound
     * @param btLocalDeviceFound
     */
    public void showDeviceTypesConsole(
            boolean internalGpsFound, boolean btLocalDeviceFound) {
        // create UI components
        lsDeviceTypes = new List();
        sInfoScanning = new Label();

        // create form container
        fDeviceTypes = new Form(DeviceTypesMenuTitle);
        fDeviceTypes.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        // Built-in GPS, when present, is always item 0.
        if (internalGpsFound)
            lsDeviceTypes.addItem(InternalDeviceMenuItem);
        if (btLocalDeviceFound)
            lsDeviceTypes.addItem(BtDeviceMenuItem);

        // The list is shown only when it has an item, so index 0 exists. Otherwise the user can
        // only exit.
        if (internalGpsFound || btLocalDeviceFound) {
            lsDeviceTypes.setSelectedIndex(0);
            fDeviceTypes.addComponent(lsDeviceTypes);
            fDeviceTypes.addComponent(sInfoScanning);
            fDeviceTypes.addCommand(SELECT_CMD);
            fDeviceTypes.addCommandListener(this);
            fDeviceTypes.show();
        } else {
            Form noGpsForm = new Form("No GPS device found!");
            noGpsForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            noGpsForm.addCommand(EXIT_CMD);
            noGpsForm.addCommandListener(this);
            noGpsForm.show();
        }
    }

    /**
     * This menthod shows the form (to select a GPS device from Bluetooth
     * discovered devices), and wait for commands or changing focus
     * through a component.
     * @param names from bluetooth discovery callback.
     */    
    public void showBtDevicesConsole(Vector names) {
        // A null or empty result falls back to a form offering a new discovery or exit.
        if (names != null && names.size() > 0) {
            // create UI components
            lsBtDevices = new List(names);
            lsBtDevices.setSelectedIndex(0);

            // create form container
            fBtDevices = new Form(DevicesMenuTitle);
            fBtDevices.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            fBtDevices.addComponent(lsBtDevices);
            fBtDevices.addCommand(SELECT_CMD);
            fBtDevices.addCommand(BT_DISCOVER_CMD);
            fBtDevices.addCommandListener(this);
            fBtDevices.show();
        } else {
            Form noGpsForm = new Form("No bluetooth GPS device found!");
            noGpsForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            noGpsForm.addCommand(BT_DISCOVER_CMD);
            noGpsForm.addCommand(EXIT_CMD);
            noGpsForm.addCommandListener(this);
            noGpsForm.show();
        }
        // flash the backlight to signal the user
        Display.getInstance().flashBacklight(3000);
    }

    /**
     * This menthod shows the form (to reconfigure if device was not available),
     * and wait for commands through a component.
     */
    public void showInitializationError() {
        Form f = new Form("Unable to initialize!");
        f.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        f.addComponent(new Label("The previous configured GPS device maybe unavailable. "
                + "You can try to reconfigure."));
        f.addCommand(CONFIG_CMD);
        f.addCommand(EXIT_CMD);
        f.addCommandListener(this);
        f.show();
    }

    /**
     * This menthod shows the form to inform user that the Pinkr was just ready
     * and let him configure or start a new round.
     */
    public void showReadyConsole() {
        Form readyForm = new Form("Pinkr ready");
        readyForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        Label mUserItem = new Label(new StringBuffer().append("User ID: ").append(pref.get("user")).toString());
        String strProfileIndex = pref.get("profile");
        // The profile is parsed as an index into vProfile, as written by the profile step.
        Label mProfile = new Label(new StringBuffer().append("You are a ").append(Preferences.vProfile[Integer.parseInt(strProfileIndex)]).toString());
        Label mAutoPause = new Label(new StringBuffer().append("Auto-Pause Mode Enabled: ").append(pref.get("autoPause")).toString());
        Label mDeviceItem = new Label(new StringBuffer().append("GPS Device: ").append(pref.get("devType")).toString());
        String wsconn = pref.get("wsconn");
        Label mWsConnectorItem = new Label(new StringBuffer().append("Data Output: ").append(wsconn).toString());
        readyForm.addComponent(mUserItem);
        readyForm.addComponent(mProfile);
        readyForm.addComponent(mAutoPause);
        readyForm.addComponent(mDeviceItem);
        readyForm.addComponent(mWsConnectorItem);
        // Compared with the button label stored by the data output step. The interval line is
        // shown only for network output.
        if (wsconn.equals("send over network")) {
            Label mSendIntervalItem = new Label(new StringBuffer().append("Send data every ").append(pref.get("sdItvl")).append(" second").toString());
            readyForm.addComponent(mSendIntervalItem);
        }
        readyForm.addComponent(new Label("You can press the start button to start a round."));
        readyForm.addCommand(START_ROUND_CMD);
        readyForm.addCommand(CONFIG_CMD);
        readyForm.addCommandListener(this);
        readyForm.show();
    }

    /**
     * This method displays a alert message to user.
     * @param msg
     */    
    public void showAlert(String msg) {
        Dialog.show("Alert", msg,
                5, null, "OK", "Cancel", 0L);
    }

    /**
     * ActionEvent handler. This method responses to LWUIT events
     * such as buttons, forms, and other things.
     * @param ae ActionEvent
     */
    public void actionPerformed(ActionEvent ae) {
        Command c = ae.getCommand();
        // The current form tells which wizard step sent NEXT or FINISH, since every form shares
        // the same commands and listener.
        Form s = Display.getInstance().getCurrent();

        // Both NEXT and FINISH save the current step first. FINISH then goes back through
        // showPreferencesEditor(false), which reopens the user form unless config, devType and,
        // for Bluetooth, btUrl are all stored.
        if (c == NEXT_CMD || c == FINISH_CMD) {

            if (s == fUser) {
                String strUser = tUser.getText();
                // An empty user ID saves nothing and keeps the form open with a hint.
                if (strUser != null && strUser.length() > 0) {
                    // store user and path to storage
                    pref.put("user", strUser);
                    pref.put("path", tPath.getText());
                    pref.save();
                    // proceed
                    if (c == FINISH_CMD) {
                        // show the first preferences editor
                        showPreferencesEditor(false);
                    } else {
                        // change scenes to profile selection
                        editProfile();
                    }
                } else {
                    sInfoEditUser.setText(
                            "Oops, seems that you forgot to enter a user ID...");
                }
            } else if (s == fProfile) {
            	
            	// get and store autoPause mode status
            	String vAutoPause = (cbAutoPause.isSelected())? "Y" : "N";
            	pref.put("autoPause", vAutoPause);
            	
                // get and store profile index
                pref.put("profile", String.valueOf(lsProfile.getSelectedIndex()));                
                pref.save();
                // proceed
                if (c == FINISH_CMD) {
                    showPreferencesEditor(false);
                } else {
                    // change scenes to Data Output selection
                    editWsConnector();
                }
            } else if (s == fWsConnector) {
                // get and store Data Output selection
                int selectedIndex = lsWsConnector.getSelectedIndex();
                // The button label itself is stored, and editWsConnector and showReadyConsole
                // compare against it.
                RadioButton rb = lsWsConnector.getRadioButton(selectedIndex);
                String wsconn = rb.getText();
                pref.put("wsconn", wsconn);
                pref.save();
                // proceed?
                if (c == FINISH_CMD) {
                    // show the first preferences editor
                    showPreferencesEditor(false);
                } else {
                    // change scenes
                    if (wsconn.equals("send over network"))
                        editSendInterval();
                    else
                        midlet.discoverDeviceTypes();
                }
            } else if (s == fSendInterval) {
                String strUrl = tUrl.getText();
                // An empty URL saves nothing, not even the interval, and keeps the form open.
                if (strUrl != null && strUrl.length() > 0) {
                    // get and store sending interval and server URL
                    pref.put("url", strUrl);
                    // get sending interval
                    int selectedIndex = lsSendInterval.getSelectedIndex();
                    RadioButton rb = lsSendInterval.getRadioButton(selectedIndex);
                    // The stored interval is the label text, so it must stay a plain decimal for
                    // editSendInterval to parse it.
                    pref.put("sdItvl", rb.getText());
                    pref.save();
                    // proceed
                    if (c == FINISH_CMD) {
                        // show the first preferences editor
                        showPreferencesEditor(false);
                    } else {
                        // discover device types
                        midlet.discoverDeviceTypes();
                    }
                } else {
                    sInfoConnection.setText(
                            "Oops, seems that you forgot to enter a URL...");
                }
            }
        } else if (c == START_ROUND_CMD) {
            // startRound runs on its own thread so this handler returns at once and the started
            // console can be shown while the round starts.
            new Thread() {
                public void run() {
                    midlet.startRound();
                }
            }.start();
            midlet.getGui().showStartedConsole();
            midlet.getGui().set(Gui.K_STATUS, "Running");
        } else if (c == CONFIG_CMD) {
            midlet.setPreferences(true);
        } else if (c == BT_DISCOVER_CMD) {
            // Repeats the call made when Bluetooth is chosen, so a new discovery runs.
            midlet.setDeviceType(PinkrMIDlet.BT_DEVICE_TYPE);
        } else if (c == SELECT_CMD) {
            // select device type
            if (s.getTitle().equals(DeviceTypesMenuTitle)) {
                String menuItem = (String) lsDeviceTypes.getSelectedItem();
                if (menuItem.equals(InternalDeviceMenuItem)) {
                    // Built-in GPS needs no further choice, so configuration counts as done here.
                    pref.put("devType", "built-in");
                    pref.put("config", "Y");    //config done.
                    pref.save();
                    // notify to main midlet
                    midlet.setDeviceType(PinkrMIDlet.INTERNAL_DEVICE_TYPE);
                } else if (menuItem.equals(BtDeviceMenuItem)) {
                    // The label is set before the thread starts. Since setDeviceType runs off the
                    // event thread, the message can paint while scanning goes on.
                    sInfoScanning.setText("Scanning for GPS device...");
                    pref.put("devType", "bluetooth");
                    pref.save();
                    // notify to main midlet in a separate thread
                    new Thread() {
                        public void run() {
                            midlet.setDeviceType(PinkrMIDlet.BT_DEVICE_TYPE);
                        }
                    }.start();
                }
            }
            if (s.getTitle().equals(DevicesMenuTitle)) {
                // The index refers to the names vector handed to showBtDevicesConsole.
                int selectedIndex = lsBtDevices.getSelectedIndex();
                // notify to main midlet
                midlet.setBtRemoteDevice(selectedIndex);
                // store Bluetooth connection URL to storage
                pref.put("btUrl", midlet.getBtConnectionURL());
                // Storing btUrl together with config "Y" lets showPreferencesEditor skip the
                // wizard on the next start.
                pref.put("config", "Y");    //config done.
                pref.save();
            }
        } else if (c == EXIT_CMD) {
            // If destroyApp throws, notifyDestroyed is not reached and the exception is only
            // printed.
            try {
                midlet.terminate();
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            } catch (MIDletStateChangeException e) {
                e.printStackTrace();
            }
        }
    }
}
