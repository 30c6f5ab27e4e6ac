package apps.launcher;

import danger.app.Event;
import danger.system.Settings;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.StaticText;
import danger.ui.TextField;

class UserPassWindow
	extends ModuleWindow
	implements LauncherResources
{
// ***************************************************************************
// INSTANCE FIELDS

	private TextField mUsername;
	private TextField mPassword;

// ***************************************************************************
// CONSTANTS

	// Layout

	static final int kLeftMargin = 5;
	static final int kTopMargin = 14;
	static final int kDivider = 50;
	static final int kFieldWidth = 150;

	// Event-handling constants

	static final int kCmd_Cancel = 10;
	static final int kCmd_Done = 11;
	static final int kCmd_RestoreDefaults = 12;
	
	// keys (user data) and default values

	static final String kUsername_Key = "network_username";
	static final String kPassword_Key = "network_password";

	static final String kDefaultUsername = "";
	static final String kDefaultPassword = "";
	
// ***************************************************************************
// RECEIVE EVENT

	public boolean receiveEvent(Event event) {
		switch(event.type) {
		case kCmd_Done:
			hide();
			return true;

		case kCmd_Cancel:
			revert();
			hide();
			return true;

		case kCmd_RestoreDefaults:
			restoreDefaults();
			invalidate();
			break;
		}
		
		return super.receiveEvent(event);
	}	
	
// ***************************************************************************
// EVENT-WIDGET UP

	public boolean eventWidgetUp(int widgetID, Event event) {
		switch(widgetID) {
		case -3:
			hide();
			return true;
		}
		
		return super.eventWidgetUp(widgetID, event);
	}	
	
// ***************************************************************************
// LAYOUT

	/**
	 * Builds the username and password fields with their labels.
	 */
	void layout() {
		setTitle(Launcher.sMe.getString(177));

		// Username

		mUsername = new TextField();
		addChild(mUsername);
		mUsername.setPosition(
			58,
			kTopMargin);
		mUsername.setSize(
			kFieldWidth,
			12);
		mUsername.show();

		StaticText text = new StaticText(Launcher.sMe.getString(178));
		addChild(text);
		Layout.positionToLeft(text, mUsername, 3);
		Layout.alignTop(text, mUsername);
		text.show();
		
		setFocusedChild(mUsername);

		// Password

		mPassword = new TextField();
		addChild(mPassword);
		mPassword.setSize(
			kFieldWidth,
			12);
		Layout.alignLeft(mPassword, mUsername);
		Layout.positionBelow(mPassword, mUsername, 10);
		mPassword.show();

		text = new StaticText(Launcher.sMe.getString(179));
		addChild(text);
		Layout.positionToLeft(text, mPassword, 3);
		Layout.alignTop(text, mPassword);
		text.show();

	} // layout()
	
// ***************************************************************************
// SAVE

	/**
	 * Empty values are removed from the settings, in which case the default
	 * values (kDefaultUsername and kDefaultPassword) are used.
	 */
	void save() {
		if ("".equals(mUsername.getString()))
			Settings.remove(kUsername_Key);
		else
			Settings.setStringValue(kUsername_Key, mUsername.getString());
		
		if ("".equals(mPassword.getString()))
			Settings.remove(kPassword_Key);
		else
			Settings.setStringValue(kPassword_Key, mPassword.getString());
	}
	
// ***************************************************************************
// RESTORE

	/**
	 * Missing settings are shown as the default values (kDefaultUsername and
	 * kDefaultPassword).
	 */
	final void restore() {
		String s = Settings.getStringValue(kUsername_Key);
        if (s == null)
        	s = kDefaultUsername;
		mUsername.setText(s);
		
		s = Settings.getStringValue(kPassword_Key);
        if (s == null)
        	s = kDefaultPassword;
		mPassword.setText(s);
	}
	
// ***************************************************************************

	void revert() {
		restore();
	}

// ***************************************************************************
// CLICK RESTORE DEFAULTS

	/**
	 * Shows the default values (kDefaultUsername and kDefaultPassword); nothing is
	 * written until save runs.
	 */
	void restoreDefaults() {
		mUsername.setText(kDefaultUsername);
		mPassword.setText(kDefaultPassword);
	}

// ***************************************************************************
// ADJUST ACTION MENU STATE
	
	/**
	 * Rebuilds the action menu items.
	 */
	public void adjustActionMenuState()
	{
		Menu menu = getActionMenu();
		menu.removeAllItems();

		MenuItem item = menu.addItem(
			Launcher.sMe.getString(48),
			kCmd_Done,
			0,
			null,
			this);
		item.setShortcut('\u0002');
		
		menu.addDivider();
		
		item = menu.addItem(
			Launcher.sMe.getString(109),
			kCmd_RestoreDefaults,
			0,
			null,
			this);
		
		item = menu.addItem(
			Launcher.sMe.getString(47),
			kCmd_Cancel,
			0,
			null,
			this);
		item.setShortcut('.');
	}
	
// ***************************************************************************

} // class UserPassWindow
