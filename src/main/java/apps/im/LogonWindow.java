/*
 * Shows the sign-on screen for the messaging app: a screen-name field, a password field, a
 * saved-names menu button, a save-password check box, a sign-on button and a hidden progress bar.
 * The constructor fills the fields from stored preferences and chooses focus. receiveEvent then
 * drives everything: pressing sign-on disables the inputs, shows the progress bar and turns the
 * button into a cancel button. Cancelling, or a caller running Reset, restores the idle state. The
 * static app reference set by the constructor is used by every other method, so a window must be
 * constructed before any of them run.
 */
package apps.im;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.io.Service;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Bitmaps;
import danger.system.Preferences;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PasswordTextField;
import danger.ui.Pen;
import danger.ui.ProgressBar;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.util.TextInputFilter;

public class LogonWindow extends ScreenWindow
	implements IMResources, ResourceIDs, SystemStrings, IMCommands, IMNetworkEvents {

	/**
	 * Static, so each new window replaces the reference for all instances; painting, menus and
	 * events all read it.
	 */
	private static IM mApp;

	static final int kCmd_ShowPrivacyPolicyAlert = 0;
	static final int kCmd_HidePrivacyPolicyAlert = 1;
	static final int kCmd_GotoPrivacyPolicyURL = 2;

	static final int kMax_ScreenNameLength = 28;
	static final int kMax_PasswordLength = 16;

	static final String		kStr_NewAccountURL = "http://aim.aol.com/aimnew/hiptop/register.adp?promo=248549";
    static final String   kStr_ForgotPasswordURL = "http://www.aol.com";
	static final String		kStr_PrivacyPolicyURL = "http://www.aol.com";

	static final int kPanelTop = 57;
    static final int kPanelLeftMargin = 8;
	static final int kPanelRightMargin = 26;
	static final int kWidgetMargin = 2;

	RemoveNamesWindow mRemoveNamesWindow;
	StandardAlertWindow mNewAccountWindow;
	StandardAlertWindow mPrivacyPolicyWindow;

	Menu mScreenNameMenu;
	IconButton mScreenNameMenuButton;
	CheckBox mSaveButton;
	Button mSignOnButton;
	ProgressBar mStatusBar;
	Timer mTimer;
	EditText mScreenNameField;
	PasswordTextField mPasswordField;

	/**
	 * Adds the label as a child before sizing it and leaves it hidden, so the caller must call
	 * show. Its background uses the same style color that paint fills the panel with, so the label
	 * blends into the panel.
	 */
	public StaticTextBox CreateLabel (int left, int top, int width, String text)
	{
		StaticTextBox statictextbox = new StaticTextBox (null);
		statictextbox.setHasBorder (false);
		statictextbox.disableFocus ();
		addChild (statictextbox);
		statictextbox.setWidth (width);
		statictextbox.setText (text);
		statictextbox.setLeft (left);
		statictextbox.setTop (top);
		statictextbox.setBackgroundColor (mStyle.getColor (28));
		return statictextbox;
	}

	public LogonWindow (IM app)
	{
		String screenName;
		String password;
		Font font;
		int labelColumnWidth;
		int screenNameLabelWidth;
		int passwordLabelWidth;
		int editColumnWidth;
		int top;
		StaticTextBox label;
		String text;

		font = Font.findSystemFont ();
		top = kPanelTop;
		screenName = IMPrefs.GetLastScreenName ();
		password = IMPrefs.GetLastPassword ();

		mApp = app;

		text = mApp.getString(131);
		screenNameLabelWidth = font.getWidth(text);
		String passwordString = mApp.getString(132);
		passwordLabelWidth = font.getWidth(passwordString);
		setTitle(mApp.getString(193));
		setIcon(IM.mSmallAppIcon);

		// laying out the label column
		labelColumnWidth = Math.max(screenNameLabelWidth, passwordLabelWidth);
		// laying out the edit column
		editColumnWidth = getWidth () - kPanelLeftMargin - labelColumnWidth - kPanelRightMargin;

		label = CreateLabel (kPanelLeftMargin + (labelColumnWidth - screenNameLabelWidth), top, screenNameLabelWidth, text);
		label.show ();

		mScreenNameField = new TextField (true, true);
		// Screen names pass through a newline filter chained to a 28-character limit; the password
		// field below only gets the 16-character limit.
		TextInputFilter ipf = TextInputFilter.newNewlineFilter ();
		ipf.attach (TextInputFilter.newLengthFilter (kMax_ScreenNameLength));
		mScreenNameField.setInputFilter (ipf);
		mScreenNameField.setAutoCap (false);
		mScreenNameField.setAutoText (false);
		mScreenNameField.setLeft (kPanelLeftMargin + labelColumnWidth + kWidgetMargin);
		mScreenNameField.setTop (top - 3);
		mScreenNameField.setWidth (editColumnWidth);
		mScreenNameField.setText (screenName);

		text = passwordString;

		label = CreateLabel (kPanelLeftMargin + (labelColumnWidth - passwordLabelWidth), top + 20, passwordLabelWidth, text);
		label.show ();

		mPasswordField = new PasswordTextField ();
		mPasswordField.setInputFilter (TextInputFilter.newLengthFilter (kMax_PasswordLength));
		Layout.positionBelow (mPasswordField, mScreenNameField, kWidgetMargin);
		mPasswordField.setLeft (kPanelLeftMargin + labelColumnWidth + kWidgetMargin);
		mPasswordField.setWidth (editColumnWidth);
		mPasswordField.setText (password);

		mScreenNameMenuButton = new IconButton (mApp.getBitmap (23),
			mApp.getBitmap (24), mApp.getBitmap (22));
		Layout.positionToRight (mScreenNameMenuButton, mScreenNameField, kWidgetMargin);
		mScreenNameMenuButton.setTop (top - 2);
		mScreenNameMenuButton.setEvent (this, 17, 0, null);

		mSaveButton = new CheckBox (mApp.getString (134));
		mSaveButton.setStyleColor (0, mStyle.getColor (28));
		mSaveButton.setStyleColor (8, mStyle.getColor (28));
		mSaveButton.setTop (mPasswordField.getTop() + mPasswordField.getHeight() + 2);
		mSaveButton.setLeft (mPasswordField.getLeft() - 3);

		// The box starts checked only when a non-empty password was stored; null and empty both
		// leave it unchecked.
		if (password != null) {
			mSaveButton.setValue (password.length () > 0 ? 1 : 0);
		} else {
			mSaveButton.setValue (0);
		}

		mSignOnButton = new Button (mApp.getString (133));
		mSignOnButton.setWidth(80);
		mSignOnButton.setTop (getHeight() - mSignOnButton.getHeight () - 6);
		mSignOnButton.setLeft (getWidth () - mSignOnButton.getWidth() - 3);
		mSignOnButton.setEvent (this, 18, 0, null);
		mSignOnButton.disable ();

		addChild (mScreenNameField);
		addChild (mScreenNameMenuButton);
		addChild (mPasswordField);
		addChild (mSaveButton);
		addChild (mSignOnButton);

		mScreenNameField.show ();
		mScreenNameMenuButton.show ();
		mPasswordField.show ();
		mSaveButton.show ();
		mSignOnButton.show ();

		// Focus goes to the first empty field, and the sign-on button is enabled only when both
		// fields are filled. SetFocusAndButtonState applies the same rule later.
		if (mScreenNameField.getString ().length () == 0) {
			setFocusedChild (mScreenNameField);
		} else if (mPasswordField.getString ().length () == 0) {
			setFocusedChild (mPasswordField);
		} else {
			mSignOnButton.enable ();
			setFocusedChild (mSignOnButton);
		}

		// The bar is added here but not shown; the sign-on event shows it and Reset hides it
		// again.
		mStatusBar = new ProgressBar (0, -1, 100);
		mStatusBar.setWidth (100);
		addChild (mStatusBar);
		mStatusBar.setLeft (26);
		mStatusBar.setBottom (127);
	}

	public final void adjustActionMenuState ()
	{
		Menu actionMenu;
		MenuItem item;

		actionMenu = getActionMenu ();
		actionMenu.removeAllItems ();
		actionMenu.addItem (mApp.getString (135), 19, 0, null, this).setShortcut ('N');
		actionMenu.addDivider ();
		actionMenu.addItem (mApp.getString (143), 48, 0, null, this);
		actionMenu.addItem (mApp.getString (144), 49, 0, null, this);
		actionMenu.addDivider ();
		actionMenu.addItem (mApp.getString (111), 12, 0, null, mApp).setIcon (Bitmaps.get (-3060));
		item = actionMenu.addItem(mApp.getString(192));
		mApp.AddChatMenuItems(item);
	}

	public void hide ()
	{
         super.hide();
    }

	public boolean receiveEvent (Event event)
	{
		switch (event.type) {
			case -33:
				mStatusBar.advanceState ();
				mStatusBar.invalidate ();
				break;
			case -8:
			{
				// Re-checks both fields and enables sign-on only when neither is empty.
				if (mScreenNameField.getString ().length () > 0 &&
				    mPasswordField.getString ().length () > 0) {
					mSignOnButton.enable ();
				} else {
					mSignOnButton.disable ();
				}
				break;
			}
			case 47:
			{
				// remember the password for the entered screen name
				String screenName;
				String password;

				screenName = mScreenNameField.getString ();
				password = mPasswordField.getString ();
				// Stores whatever password is typed, even an empty one, under the typed name;
				// nothing is stored without a name.
				if (screenName.length () > 0) {
					IMPrefs.SetPassword (screenName, password);
				}
				return true;
			}
			case 49:
				switch (event.data) {
					case kCmd_ShowPrivacyPolicyAlert:
						// A new alert is built each time it is shown, and the hide and go-to
						// commands act on the most recent one. A URL that cannot be opened is
						// ignored silently.
						mPrivacyPolicyWindow = new StandardAlertWindow (mApp.getString (141), false);
						mPrivacyPolicyWindow.setListener (this);
						mPrivacyPolicyWindow.setTitle (mApp.getString (144));
						mPrivacyPolicyWindow.addFrameButton (0, null, 4, 49, kCmd_HidePrivacyPolicyAlert, null, '\0');
						mPrivacyPolicyWindow.addFrameButton (1, mApp.getString (142), 0, 49, kCmd_GotoPrivacyPolicyURL, null, '\0');
						mPrivacyPolicyWindow.show ();
						break;
					case kCmd_HidePrivacyPolicyAlert:
						mPrivacyPolicyWindow.hide ();
						break;
					case kCmd_GotoPrivacyPolicyURL:
						mPrivacyPolicyWindow.hide ();
						try {
							URL.gotoURL (kStr_PrivacyPolicyURL);
						} catch (URLException err) {
						}
						break;
				}
				return true;
			case 48:
				try {
					URL.gotoURL (kStr_ForgotPasswordURL);
				} catch (URLException err) {
				}
				return true;
			case 19:
				mNewAccountWindow = new StandardAlertWindow (mApp.getString (136), true);
				mNewAccountWindow.setListener (this);
				mNewAccountWindow.setTitle (mApp.getString (135));
				mNewAccountWindow.addFrameButton (0, mApp.getString (137), 0, 22, 0, null, '\0');
				mNewAccountWindow.show ();
				break;
			case 22:
				mNewAccountWindow.hide();
				try {
					URL.gotoURL (kStr_NewAccountURL);
				} catch (URLException err) {
				}
				break;
			case 17:
			{
				int i;
				String[] names;

				names = IMPrefs.GetUserNames ();
				// Rebuilt on every press and placed at the button. The new-account item is always
				// present; the saved names are added only when at least one exists, each carrying
				// its array index as event data, followed by the remove-names item.
				mScreenNameMenu = new Menu("");
				mScreenNameMenu.setTop (mScreenNameMenuButton.getTop ());
				mScreenNameMenu.setLeft (mScreenNameMenuButton.getLeft ());

				mScreenNameMenu.addItem (mApp.getString(135), 19, 0, null, this);
				if (names != null && names.length > 0) {
					mScreenNameMenu.addDivider ();
					for (i = 0; i < names.length; i++) {
						mScreenNameMenu.addItem(names[i], 20, i, null, this);
					}
					mScreenNameMenu.addDivider ();
					mScreenNameMenu.addItem (mApp.getString(116), 21, 0, null, this);
				}

				addChild (mScreenNameMenu);
				mScreenNameMenu.enterMenu ();
				break;
			}
			case 20:
			{
				String[] names;
				String password;

				// The names are read again and indexed by the menu item's data, so this relies on
				// the stored list being unchanged since the menu was built.
				names = IMPrefs.GetUserNames ();
				if (names != null) {
					password = IMPrefs.GetPassword (names[event.data]);

					mScreenNameField.setText (names[event.data]);
					mPasswordField.setText (password);
					mSaveButton.setValue (password.length() > 0 ? 1 : 0);
				}
				SetFocusAndButtonState (mScreenNameField.getString (), mPasswordField.getString ());
				break;
			}
			case 21:
			{

				mRemoveNamesWindow = new RemoveNamesWindow (mApp);
				mRemoveNamesWindow.show ();
				break;
			}
			case 18:
			{
				// the sign on button becomes a cancel button while logging on
				mSignOnButton.setTitle (mApp.getString (233));
				mSignOnButton.setEvent (this, 15);
				mStatusBar.show ();
				if (mTimer == null) {
					mTimer = new Timer (250, true, this);
				}
				mTimer.start ();
				DisableWidgets ();
				mApp.sendEvent (new Event (11));
				invalidate ();
				break;
			}
			case 15:
			{
				// cancel the logon in progress
				IMTransaction transaction = new IMTransaction ();
				// The manual-logoff flag is set before the command -510 transaction is sent.
				// Reset(false) then keeps the typed name and password in the fields.
				IM.mManualLogoff = true;
				mApp.CancelLogonTimer ();
				transaction.mCommand = -510;
				Service.send (transaction);
				Reset (false);
				break;
			}
		}
		// Cases that end in break fall through to the superclass as well; cases that return true
		// do not.
		return super.receiveEvent (event);
	}

    /** Handles keyboard shortcuts. */
	public boolean eventShortcut (char value)
	{
		switch (value) {
            case 't': {
                mApp.getResources().getDialog(266, mApp).show();
                return true;
            }
			case '3':
				IMTransaction.kProtocolVersion = 3;
				(new StandardAlertWindow ("Using imp protocol version 3.")).show();
				return true;
			case ' ':
			// space cycles through the connection targets
				if (!Preferences.getBooleanValue("im_multipass", false)) {
					break;
				}
				if (mStatusBar.isVisible()) {
					return true;
				}
				// Class IDs cycle 53, 54, 6, 61, then back to 53; any other value also resets to
				// 53.
				if (IM.mClassID == 53) {
					IM.mClassID = 54;
					mSignOnButton.setTitle("Connect to Jabber");
				} else if (IM.mClassID == 54) {
					IM.mClassID = 6;
					mSignOnButton.setTitle("Connect to Yahoo");
				} else
					if (IM.mClassID == 6) {
					IM.mClassID = 61;
					mSignOnButton.setTitle("Connect to Say2");
				} else {
					IM.mClassID = 53;
					mSignOnButton.setTitle("Connect to AIM");
				}
				// The button is resized to fit its new title in the bold font plus 12 pixels at a
				// height of 16, then kept 3 pixels from the right edge.
				mSignOnButton.setSize(Font.findBoldSystemFont().getWidth(
						mSignOnButton.getTitle()) + 12, 16);
				mSignOnButton.setLeft(getWidth() -
									  mSignOnButton.getWidth() - 3);
				mSignOnButton.invalidate();
				invalidate();
				return true;
		}
		return super.eventShortcut (value);
	}

	/** Handles widget presses; widget -3 returns to the launcher. */
	public boolean eventWidgetUp (int widgetID, Event event)
	{
		switch (widgetID) {
			case -3:
				getApplication ().returnToLauncher ();
				return true;
		}
		return super.eventWidgetUp(widgetID, event);
	}

	public void paint (Pen pen)
	{
		Rect rect;

		rect = getBounds ();

		// Marks this window as the app's active window every time it paints.
		mApp.SetActiveIMWindow (this);
		clear (pen);

		// The panel fill stops 3 pixels above the window bottom.
		rect.bottom -= 3;

		pen.setColor (mStyle.getColor (28));
		pen.fillRoundRect (rect, 12, 12);
		pen.drawBitmap (8, 20,
			mApp.getBitmap (25));

		paintChildren (pen);

		// The outline frames the fields from 4 pixels above the screen-name field to 4 pixels
		// below the check box, inset 4 pixels on each side. It is drawn after the children so it
		// stays visible on top of them.
		rect.top = mScreenNameField.getTop() - 4;
		rect.bottom = mSaveButton.getTop () + mSaveButton.getHeight() + 4;
		rect.left += 4;
		rect.right -= 4;

		pen.setColor (mStyle.getBackgroundColor (true, false));

		pen.drawRoundRect (rect, 4, 4);
	}

	/**
	 * The sign-on button is left out; its enabled state is handled by SetFocusAndButtonState.
	 */
	final void EnableWidgets ()
	{
		mScreenNameField.enable ();
		mScreenNameMenuButton.enable ();
		mPasswordField.enable ();
		mSaveButton.enable ();
	}

	final void DisableWidgets ()
	{
		mScreenNameField.disable ();
		mScreenNameMenuButton.disable ();
		mPasswordField.disable ();
		mSaveButton.disable ();
	}

	final void ResetToLastScreenName()
	{
		String screenName;

		screenName = IMPrefs.GetLastScreenName();
		// Does nothing when no last screen name is stored, so the current field text stays. The
		// stored password is shown only when it is non-empty; otherwise the password field is
		// cleared.
		if (screenName != null && screenName.length() > 0) {
			String password;
			int saveValue;

			saveValue = 0;
			mScreenNameField.setText(screenName);
			password = IMPrefs.GetPassword(screenName);
			if (password != null) {
				saveValue = password.length() > 0 ? 1 : 0;
			}
			mSaveButton.setValue(saveValue);
			if (saveValue == 1) {
				mPasswordField.setText(password);
			} else {
				mPasswordField.setText ("");
			}
		}
	}

	final void Reset (boolean resetToLastScreenName)
	{
		// Undoes the sign-on changes: re-enables the inputs, restores the sign-on title and event
		// 18, stops the timer if one exists and hides the bar.
		EnableWidgets ();

		mSignOnButton.setTitle (mApp.getString (133));
		mSignOnButton.setEvent (this, 18);

		if (mTimer != null) {
			mTimer.stop ();
		}

		mStatusBar.hide ();

		if (resetToLastScreenName) {
			ResetToLastScreenName ();
		}

		SetFocusAndButtonState (mScreenNameField.getString (), mPasswordField.getString ());

		invalidate ();
	}

	/**
	 * Both arguments must be non-null, since their lengths are read directly.
	 */
	final void SetFocusAndButtonState (String screenName, String password)
	{
		if (screenName.length () == 0) {
			mSignOnButton.disable ();
			setFocusedChild (mScreenNameField);
		} else if (password.length () == 0) {
			mSignOnButton.disable ();
			setFocusedChild (mPasswordField);
		} else {
			mSignOnButton.enable ();
			setFocusedChild (mSignOnButton);
		}
	}

}
