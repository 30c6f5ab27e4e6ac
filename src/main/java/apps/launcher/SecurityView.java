/*
 * Builds and runs the launcher's security settings panel, which has three sections. The keyguard
 * section has a timeout popup and a sleep-message field. The privacy-lock section has a lock
 * button and a luggage tag. The SIM section toggles the SIM PIN lock, changes the PIN and unblocks
 * the SIM with a PUK. The constructor loads the lock icons; init, which needs the view's width,
 * lays out the controls and ends by calling updateControls, which is called again after every
 * state change to retitle and rewire the buttons. SIM operations chain text-input dialogs whose
 * answers return to receiveEvent as IPCMessage fields, then pass through a method ending in _Start
 * that checks the input, shows a progress alert and starts a short timer, and finally reach a
 * worker that calls GSMSecurity when that timer fires.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.GSMSecurity;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.system.Preferences;
import danger.system.Security;
import danger.system.Settings;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.ScrollView;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;
import danger.util.DEBUG;
import danger.util.TextInputFilter;
import danger.util.format.StringFormat;

class SecurityView extends ScrollView implements LauncherResources, PreferenceConstants, ResourceIDs, SystemStrings {

	/**
	 * Shared by the delay popup and by the privacy and SIM buttons, which copy the popup's left
	 * and width so all three line up in one centred column.
	 */
	static final int kPopupWidth = 170;
	/**
	 * Passed to every PIN and PUK dialog this view opens, so all code fields have the same width.
	 */
	static final int kPINCodeFieldWidth = 12;
	/**
	 * The popup items send this event type with the chosen timeout in milliseconds as the event
	 * data.
	 */
	static final int kEvent_KeyGuardDelay = 200;
	static final int kEvent_KeyGuardTextChanged = 300;
	
	/**
	 * Event types that buttons and dialogs send back to receiveEvent; each value must stay
	 * distinct from the others and from the timer event type handled there.
	 */
	static final int kEvent_DeviceLock = 1000;
	static final int kEvent_DeviceUnlock = 1100;
	static final int kEvent_SIMToggleLock = 2000;
	static final int kEvent_UnlockSIM = 2050;
	static final int kEvent_ValidatePIN = 2100;
	static final int kEvent_SIMChangePin = 2200;
	static final int kEvent_ChangePin_NewPIN = 2250;
	static final int kEvent_SIMChangePin2_Validate = 2300;
	static final int kEvent_SIMChangePin3_Validate = 2350;
	static final int kEvent_SIMCheckPUKStatus = 2400;
	
	/**
	 * Timeouts in milliseconds, one per popup entry in the same order, so a popup index and an
	 * array index refer to the same choice.
	 */
	int[] mKeyGuardTimeouts;
	/**
	 * Starts false through initState and becomes true when a SIM lock dialog is opened or the
	 * privacy lock state is flipped.
	 */
	boolean mUnrevertableChanges;
	
	/**
	 * Static, so it is loaded once and shared by every instance of the view.
	 */
	static Bitmap sNoticeBitmap = null;
	String mOrigSleepText;
	int mOrigKeyGuardDelayValue;
	/**
	 * Holds the keyguard delay read from SysApp in init; the popup event replaces it, and
	 * updateControls matches it against mKeyGuardTimeouts.
	 */
	int mKeyGuardDelayValue;
	PopupMenu mDelayPopup;
	TextField mKeyGuardMessageTextField;
	Button mPrivacyLockButton;
	LuggageTagControl mLuggageTag;
	/**
	 * Kept as a field because updateControls attaches and detaches the change-PIN button from this
	 * group as the SIM state changes.
	 */
	GroupBox mSlGroupbox;
	Button mSIMLockButton;
	/**
	 * This button is reused: it changes the PIN while the SIM is unlocked, and it starts SIM
	 * validation while the SIM is locked.
	 */
	Button mSIMChangePinButton;
	/**
	 * The polling timer started by kEvent_UnlockSIM; it stays non-null until a tick sees the SIM
	 * unlocked.
	 */
	Timer mUnlockTimer;
	Bitmap mLockIcon;
	Bitmap mUnlockIcon;
	/**
	 * The progress alert shown by the _Start methods. Each worker hides it and sets it to null on
	 * both success and failure, so the next operation starts clean.
	 */
	StandardAlertWindow mSIMUnlockProgrssWindow;
	/**
	 * Created the first time it is needed and reused afterwards; deviceUnlockSucceeded reads the
	 * new code from it.
	 */
	PasscodeWindow mPasscodeWindow;
	/**
	 * Carries the PUK typed in the PUK dialog over to the later new-PIN dialog, whose event has
	 * only the two new PIN fields.
	 */
	String mPUKcode;

	/**
	 * Must run after the view has been sized, because every width here comes from getWidth(). It
	 * builds the three group boxes top to bottom, each positioned below the previous one.
	 */
	public void init() {
		int margin = 5;
		int innerMargin = 5;

		Font plainSystemFont = Font.findSystemFont();
		Font boldSystemFont = Font.findBoldSystemFont();

		/*
		 * Get the bitmaps to be used:
		 */
		if (sNoticeBitmap == null) {
		    // Loaded only while the static field is still null, so later instances reuse the same
		    // bitmap.
		    sNoticeBitmap = Bitmaps.get(-1427);
		}

		Bitmap keyguardIcon = Launcher.sMe.getBitmap(22);
		Bitmap privacyIcon = Launcher.sMe.getBitmap(23);
		Bitmap simLockIcon = Launcher.sMe.getBitmap(24);

		/*------------------------------------------------------------------------*/
		/*                                                                        */
		/*                    Create the Keyguard Groupbox:	                      */
		/*                                                                        */
		/*------------------------------------------------------------------------*/
		
		int width =  getWidth() - margin - margin;
		// For example, a view 240 pixels wide gives width 230 for the group boxes and innerWidth
		// 220 for the controls inside them.
		int innerWidth = width - innerMargin - innerMargin;
		
		GroupBox keyguardGroupbox = new GroupBox(Launcher.sMe.getString(8));
		addChild(keyguardGroupbox);
		keyguardGroupbox.setLeft(margin);
		keyguardGroupbox.setWidth(width);
		keyguardGroupbox.setAutoResize(true);
		keyguardGroupbox.show();
		setFocusedChild(keyguardGroupbox);
		
		ImageView keyguardBitmapView = new ImageView(keyguardIcon);
		keyguardBitmapView.setPosition(margin, 14);
		keyguardGroupbox.addChild(keyguardBitmapView);
		keyguardBitmapView.show();
		
		StaticTextBox keyguardTextBox = new StaticTextBox();
		keyguardTextBox.setTop(14);
		Layout.alignTop(keyguardTextBox, keyguardBitmapView);
		Layout.positionToRight(keyguardTextBox, keyguardBitmapView, margin);
		keyguardTextBox.setWidth(keyguardGroupbox.getWidth() - margin - margin 
								 - keyguardBitmapView.getWidth() - margin);
		keyguardTextBox.setHasBorder(false);
		keyguardTextBox.setAutoResize(true);
		keyguardTextBox.setText(Launcher.sMe.getString(115));
		keyguardGroupbox.addChild(keyguardTextBox);
		keyguardTextBox.show();

		/*
		 * Create and position the popup menu:
		 */
		mDelayPopup = new PopupMenu("");
		// The popup is positioned before its items exist; its width is set again to kPopupWidth
		// after it has been added to the group box.
		Layout.positionBelow(mDelayPopup, keyguardTextBox, margin, margin);
		mDelayPopup.setWidth(innerWidth);

		mKeyGuardDelayValue = SysApp.getKeyGuardDelay();
		String delayLabels[];
		int minute = 60000;
		// Monochrome screens get a shorter table (2, 5 and 15 minutes, then -1); colour screens
		// get six timeouts from 2 up to 120 minutes.
		if (!Screen.isColor())
		{
			mKeyGuardTimeouts = new int[] { minute*2, minute*5, minute*15, -1 };
			delayLabels = new String[] 
			             { 
			    				Launcher.sMe.getString(129), 
			    				Launcher.sMe.getString(130), 
			    				Launcher.sMe.getString(131), 
			    				Launcher.sMe.getString(128), 
			             };
		} else {
			mKeyGuardTimeouts = new int[] { minute*2, minute*5, minute*15, minute*30, minute*60, minute*120 };
			delayLabels = new String[] 
			             { 
			    				Launcher.sMe.getString(129), 
			    				Launcher.sMe.getString(130), 
			    				Launcher.sMe.getString(131), 
			    				Launcher.sMe.getString(132), 
			    				Launcher.sMe.getString(133), 
			    				Launcher.sMe.getString(134), 
			             };
		}

		for (int i = 0; i < mKeyGuardTimeouts.length; ++i)
		{
			// On monochrome screens only, a divider separates the last entry (timeout -1) from the
			// real timeouts.
			if (i == (mKeyGuardTimeouts.length - 1) && !Screen.isColor())
			{
				mDelayPopup.addDivider();
			}

			// Each item reports its timeout through kEvent_KeyGuardDelay; for example, the third
			// item sends 900000, that is 15 × 60000 ms.
			mDelayPopup.addItem(delayLabels[i], kEvent_KeyGuardDelay, mKeyGuardTimeouts[i], null, this);
		}

		keyguardGroupbox.addChild(mDelayPopup);
		mDelayPopup.setWidth(kPopupWidth);
		// Centres the popup. With a group box 230 wide and a popup 170 wide, the left edge is 115
		// − 85 = 30.
		mDelayPopup.setLeft(keyguardGroupbox.getWidth()/2 - mDelayPopup.getWidth()/2);
		mDelayPopup.show();
		keyguardGroupbox.setFocusedChild(mDelayPopup);
		
		/*
		 * Description of delay popup:
		 */
		StaticTextBox textBox = new StaticTextBox();
		keyguardGroupbox.addChild(textBox);
		Layout.positionBelow(textBox, mDelayPopup, margin, margin-2);
		textBox.setWidth(keyguardGroupbox.getWidth() - margin - margin);
		textBox.setAutoResize(true);
		textBox.setHasBorder(false);
		textBox.setText(Launcher.sMe.getString(116));
		textBox.show();
		
		/*
		 * Description of message field:
		 */
		StaticTextBox messageTextBox = new StaticTextBox();
		keyguardGroupbox.addChild(messageTextBox);
		Layout.positionBelow(messageTextBox, textBox, margin, margin*2);
		messageTextBox.setWidth(keyguardGroupbox.getWidth() - margin - margin);
		messageTextBox.setAutoResize(true);
		messageTextBox.setHasBorder(false);
		messageTextBox.setText(Launcher.sMe.getString(117));
		messageTextBox.show();
		
		/*
		 * Message field label:
		 */
		StaticText messageLabel = new StaticText(Launcher.sMe.getString(118), boldSystemFont);
		keyguardGroupbox.addChild(messageLabel);
		Layout.positionBelow(messageLabel, messageTextBox, margin*2);
		messageLabel.show();
		
		//-------------------------------------------------------------------------------------------
		// Message field text field (keyguardGroupbox)
		//-------------------------------------------------------------------------------------------
	
		mKeyGuardMessageTextField = new TextField(false, true);
		// The filter checks every typed character against SysApp's message validity rule before it
		// reaches the field.
		mKeyGuardMessageTextField.setInputFilter(new KeyGuardMessageInputFilter(this));
		Layout.positionBelow(mKeyGuardMessageTextField, messageLabel, 2);
		
		int textFieldWidth = 188;
		// The field is 188 pixels wide unless the inner width is smaller; for example, an inner
		// width of 150 shrinks it to 150.
		if (textFieldWidth > innerWidth) textFieldWidth = innerWidth;
		
		mOrigSleepText = Preferences.getStringValue("UMSG");

		mKeyGuardMessageTextField.setWidth(textFieldWidth);
		mKeyGuardMessageTextField.setLeft(keyguardGroupbox.getWidth()/2 - mKeyGuardMessageTextField.getWidth()/2);
		mKeyGuardMessageTextField.setText(mOrigSleepText);
		// Every edit sends kEvent_KeyGuardTextChanged, which writes the whole field straight back
		// to the UMSG preference.
		mKeyGuardMessageTextField.setEvent(this, kEvent_KeyGuardTextChanged);
		
		keyguardGroupbox.addChild(mKeyGuardMessageTextField);
		mKeyGuardMessageTextField.show();
		// Done after the field has been centred, so that the bold label starts at the field's left
		// edge.
		Layout.alignLeft(messageLabel, mKeyGuardMessageTextField);
		
		//-------------------------------------------------------------------------------------------
		// Privacy lock (groupbox)
		//-------------------------------------------------------------------------------------------
		
		GroupBox groupbox = new GroupBox(Launcher.sMe.getString(119));
		Layout.positionBelow(groupbox, keyguardGroupbox, margin);
		Layout.alignLeft(groupbox, keyguardGroupbox);
		groupbox.setWidth(getWidth() - margin - margin);
		groupbox.setAutoResize(true);
		addChild(groupbox);
		groupbox.show();
		
		/*
		 * Icon and text:
		 */
		ImageView imageView = new ImageView(privacyIcon);
		imageView.setPosition(margin, 14);
		groupbox.addChild(imageView);
		imageView.show();
		
		textBox = new StaticTextBox();
		Layout.alignTop(textBox, imageView);
		Layout.positionToRight(textBox, imageView, margin);
		// Uses the keyguard group box's width; this box is given the same width as that one a few
		// lines up.
		textBox.setWidth(keyguardGroupbox.getWidth() - margin - margin 
						 - imageView.getWidth() - margin);
		textBox.setHasBorder(false);
		textBox.setAutoResize(true);
		textBox.setText(Launcher.sMe.getString(122));
		groupbox.addChild(textBox);
		textBox.show();

		/*
		 * Button:
		 */
		mPrivacyLockButton = new Button(mLockIcon, Launcher.sMe.getString(120));
		Layout.positionBelow(mPrivacyLockButton, imageView, margin);
		mPrivacyLockButton.setBitmapAlignment(1);
		// Takes the popup's final, centred position and width.
		mPrivacyLockButton.setLeft(mDelayPopup.getLeft());
		mPrivacyLockButton.setWidth(mDelayPopup.getWidth());
		mPrivacyLockButton.setHeight(mPrivacyLockButton.getHeight() + 3);
		groupbox.addChild(mPrivacyLockButton);
		mPrivacyLockButton.show();

		/*
		 * Luggage tag heading:
		 */
		StaticText text = new StaticText(Launcher.sMe.getString(123), boldSystemFont);
		groupbox.addChild(text);
		Layout.positionBelow(text, mPrivacyLockButton, margin, margin);
		text.show();
		
		/*
		 * Luggage tag description:
		 */
		StaticTextBox staticText = new StaticTextBox();
		Layout.positionBelow(staticText, text, 0);
		Layout.alignLeft(staticText, text);
		staticText.setWidth(keyguardGroupbox.getWidth() - margin - margin);
		staticText.setHasBorder(false);
		staticText.setAutoResize(true);
		staticText.setText(Launcher.sMe.getString(124));
		groupbox.addChild(staticText);
		staticText.show();

		/*
		 * Luggage tag control:
		 */
		mLuggageTag = new LuggageTagControl(boldSystemFont);
		Layout.positionBelow(mLuggageTag, staticText, 13, margin);
		groupbox.addChild(mLuggageTag);
		mLuggageTag.show();
		
		// Fills the luggage tag from the LTAG preference.
		mLuggageTag.setLuggageTagText(Preferences.getStringValue("LTAG"));

		//-------------------------------------------------------------------------------------------
		// SIM lock (groupbox)
		//-------------------------------------------------------------------------------------------

		mSlGroupbox = new GroupBox(Launcher.sMe.getString(125));
		Layout.positionBelow(mSlGroupbox, groupbox, margin);
		mSlGroupbox.setLeft(margin);
		mSlGroupbox.setWidth(width);
		mSlGroupbox.setAutoResize(true);
		addChild(mSlGroupbox);
		mSlGroupbox.show();

		/*
		 * Icon and text:
		 */
		ImageView simImageView = new ImageView(simLockIcon);
		simImageView.setPosition(margin, 14);
		mSlGroupbox.addChild(simImageView);
		simImageView.show();
		
		StaticTextBox simTextBox = new StaticTextBox();
		Layout.alignTop(simTextBox, simImageView);
		Layout.positionToRight(simTextBox, simImageView, margin);
		simTextBox.setWidth(mSlGroupbox.getWidth() - margin - margin 
						 - simImageView.getWidth() - margin);
		simTextBox.setHasBorder(false);
		simTextBox.setAutoResize(true);
		simTextBox.setText(Launcher.sMe.getString(126));
		mSlGroupbox.addChild(simTextBox);
		simTextBox.show();

		/*
		 * SIM Lock button:
		 */
		mSIMLockButton = new Button(Launcher.sMe.getString(141));
		Layout.positionBelow(mSIMLockButton, simTextBox, margin);
		mSlGroupbox.addChild(mSIMLockButton);
		mSIMLockButton.setLeft(mDelayPopup.getLeft());
		mSIMLockButton.setWidth(mDelayPopup.getWidth());
		mSIMLockButton.show();

		/*
		 * SIM Change PIN button:
		 */
		mSIMChangePinButton = new Button(Launcher.sMe.getString(127));
		Layout.positionBelow(mSIMChangePinButton, mSIMLockButton, margin);
		Layout.alignLeft(mSIMChangePinButton, mSIMLockButton);
		mSIMChangePinButton.setEvent(this, kEvent_SIMChangePin);
		mSIMChangePinButton.setWidth(mDelayPopup.getWidth());
		mSIMChangePinButton.show();

		/*
		 * Layout the controls correctly:
		 */
		updateControls();
	}

	/**
	 * Brings every control in line with system state: the delay popup selection, the privacy
	 * button's title, icon and event, and the SIM buttons' titles, events, presence and enabled
	 * state. It is called at the end of init and after each successful lock, unlock or PIN change.
	 */
	void updateControls() {
		// Select the correct keyGuardTimeout from the list of valid values
		if (!SysApp.getKeyGuardEnabled())
		{
			// When the keyguard is disabled, the popup is given the table length (4 on monochrome,
			// 6 on colour) rather than an index found by the search below.
			mDelayPopup.setValue(mKeyGuardTimeouts.length);
		} else {
			boolean foundValidValue = false;
			for (int i = 0; (i < mKeyGuardTimeouts.length) && (!foundValidValue); ++i)
			{
				if (mKeyGuardDelayValue == mKeyGuardTimeouts[i])
				{
					mDelayPopup.setValue(i);
					foundValidValue = true;
				}
			}
			// If no entry matches, index 1 is selected and that timeout is also saved; for
			// example, a stored 600000 ms is not in the table, so the delay becomes 300000 ms.
			if (foundValidValue == false)
			{
				// The saved value was not a valid value:
				// fall back to the second entry of the list:
				mDelayPopup.setValue(1);
				SysApp.setKeyGuardDelay(mKeyGuardTimeouts[1]);
			}
		}

		String buttonTitle;
		Bitmap buttonBitmap;
		int buttonEvent;
		
		// When security is on, the button offers unlocking through kEvent_DeviceUnlock; otherwise
		// it offers locking through kEvent_DeviceLock.
		if (Security.isSecurityEnabled())
		{
			buttonTitle = Launcher.sMe.getString(121);
			buttonBitmap = mUnlockIcon;
			buttonEvent = kEvent_DeviceUnlock;
		} else {
			buttonTitle = Launcher.sMe.getString(120);
			buttonBitmap = mLockIcon;
			buttonEvent = kEvent_DeviceLock;
		}

		mPrivacyLockButton.setTitle(buttonTitle);
		mPrivacyLockButton.setBitmap(buttonBitmap, false);
		mPrivacyLockButton.setEvent(this, buttonEvent);

		String slButtonTitle;
		// While the SIM is unlocked, the change-PIN button is shown only when the PIN lock is
		// enabled, and the lock button's title reflects whether the PIN lock is on or off.
		if (Authentication.isSIMUnlocked())
		{
			if (GSMSecurity.isPINEnabled())
			{
				mSIMChangePinButton.setEvent(this, kEvent_SIMChangePin);
				buttonTitle = Launcher.sMe.getString(127);			
				mSIMChangePinButton.setTitle(buttonTitle);
				if (mSIMChangePinButton.getParent() == null)
				{
					mSlGroupbox.addChild(mSIMChangePinButton);
				}

				slButtonTitle = Launcher.sMe.getString(142);
			}
			else {
				slButtonTitle = Launcher.sMe.getString(141);
				// With the PIN lock off there is no PIN to change, so the button is detached
				// instead of being disabled.
				if (mSIMChangePinButton.getParent() != null)
				{
					mSlGroupbox.removeChild(mSIMChangePinButton);
				}
			}
		}
		else {
			// While the SIM is locked, the change-PIN button becomes an unlock button that sends
			// kEvent_UnlockSIM.
			mSIMChangePinButton.setEvent(this, kEvent_UnlockSIM);
			buttonTitle = Launcher.sMe.getString(15);
			mSIMChangePinButton.setTitle(buttonTitle);
			if (mSIMChangePinButton.getParent() == null)
			{
				mSlGroupbox.addChild(mSIMChangePinButton);
			}
			slButtonTitle = Launcher.sMe.getString(142);
			// Both SIM buttons are enabled or disabled together according to the radio, but only
			// in this locked-SIM branch.
			if (Hardware.isRadioEnabled() == false)
			{
				mSIMChangePinButton.disable();
				mSIMLockButton.disable();
			}
			else {
				mSIMChangePinButton.enable();
				mSIMLockButton.enable();
			}
		}
		mSIMLockButton.setTitle(slButtonTitle);
		mSIMLockButton.setEvent(this, kEvent_SIMToggleLock);
	}

	/**
	 * Dispatches button, popup, text-field, dialog and timer events. Each handled type returns
	 * true, and anything else goes to ScrollView. The SIM cases form chains, with each dialog
	 * naming the next event type to send.
	 */
	public boolean receiveEvent(Event theEvent)
	{
		switch (theEvent.type)
		{
		// Timer ticks carry a TimerContext. Type 1 is the unlock poll; types 2, 3 and 4 run the
		// toggle-lock, PUK and change-PIN workers with the codes their _Start methods stored.
		case -33:
			// A timer fired:
			if (theEvent.argument instanceof TimerContext)
			{
				TimerContext context = (TimerContext) theEvent.argument;
				if (context.mType == 1)
				{
					// Each poll tick does nothing until the SIM reports unlocked; then it stops
					// and clears the timer and refreshes the buttons.
					if (Authentication.isSIMUnlocked() == true)
					{
						mUnlockTimer.stop();
						mUnlockTimer = null;
						updateControls();
					}
				} else if (context.mType == 2) {
					simToggleLock((String) context.mArg1);
				} else if (context.mType == 3) {
					unlockPUK((String)context.mArg1, (String)context.mArg2);
				} else if (context.mType == 4) {
					simChangePIN((String)context.mArg1, (String)context.mArg2);
				}
			}
			return true;
			
			//-------------------------------------------------------------------------------------------
			// Key guard settings
			//-------------------------------------------------------------------------------------------
			
		case kEvent_KeyGuardDelay:
			// Only records the chosen timeout in the field.
			mKeyGuardDelayValue = theEvent.data;
			return true;

		case kEvent_KeyGuardTextChanged:
			// Saves the current field text on every change, so there is no separate save step for
			// the message.
			Preferences.setStringValue("UMSG", mKeyGuardMessageTextField.getString());
			return true;

			//-------------------------------------------------------------------------------------------
			// Launch dialogs
			//-------------------------------------------------------------------------------------------

		case kEvent_DeviceUnlock:
			showPasscodeWindow(1);
			return true;
			
		// Locking is allowed only when the allow_privacy_lock setting is true; otherwise alert 208
		// is shown instead of the passcode window.
		case kEvent_DeviceLock:
			// Make sure that the user must register before locking the device!
			if (!Settings.getBooleanValue("allow_privacy_lock", false))
			{
				showRegisterBeforeLockDialog();
			} else {
				showPasscodeWindow(2);
			}
			return true;

			//-------------------------------------------------------------------------------------------
			// SIM Security
			//-------------------------------------------------------------------------------------------

		case kEvent_SIMToggleLock:
			{
				// If the SIM is already locked, we ask for its PIN:
				int SIMStatus = GSMSecurity.getSIMStatus();

				// Check and handle SIM-lockout:
				if (checkAndHandleSIMLockedOut(SIMStatus) == false)
				{
					//-------------------------------------------------------------------------------------------
					// SIM Requires PUK unlocking?
					//-------------------------------------------------------------------------------------------
					
					if (SIMStatus == 3)
					{
						// Status 3 is handled by sending kEvent_SIMChangePin, whose case reads the
						// status again and opens the PUK window.
						sendEventToWindow(new Event(this, kEvent_SIMChangePin, 0, 0, null));
					}

					//-------------------------------------------------------------------------------------------
					// SIM needs PIN code to unlock:
					//-------------------------------------------------------------------------------------------

					else {
						String title;
						String message;
						String fieldName1;
						
						// The dialog text depends on whether the PIN lock is on now, because
						// confirming it will toggle the lock to the opposite state.
						if (GSMSecurity.isPINEnabled())
						{
							title = Launcher.sMe.getString(143);
							message = Launcher.sMe.getString(144);
							fieldName1 = Strings.get(-9060);
						}
						else {
							title = Launcher.sMe.getString(145);
							message = Launcher.sMe.getString(146);
							fieldName1 = Strings.get(-9077);
						}

						mUnrevertableChanges = true;
						TextInputAlertWindow.displayPINPUKWindow(title, message,
								null, false, null,
								kPINCodeFieldWidth, this, fieldName1,
								kEvent_ValidatePIN, 0,
								null, 2, null);
					}
				}
			}
			return true;

		case kEvent_UnlockSIM:
			Authentication.simValidation();
			
			if (mUnlockTimer != null)
			{
				mUnlockTimer.stop();
			}
			// Restarts any earlier poll, then checks every 2000 ms whether the SIM has become
			// unlocked.
			mUnlockTimer = new Timer(2000, true, this, new TimerContext(1));
			mUnlockTimer.start();

			return true;

		case kEvent_SIMChangePin:
			{
				int SIMStatus = GSMSecurity.getSIMStatus();

				// Check and handle SIM-lockout:
				if (checkAndHandleSIMLockedOut(SIMStatus) == false)
				{
					//-------------------------------------------------------------------------------------------
					// Request PUK code
					//-------------------------------------------------------------------------------------------
					
					if (SIMStatus == 3)
					{
						// Status 3 takes priority over a normal PIN change: the user must first
						// unblock the SIM with the PUK.
						showPUKUnlockWindow();
					} else {
						//-------------------------------------------------------------------------------------------
						// Request PIN code
						//-------------------------------------------------------------------------------------------

						String title = Launcher.sMe.getString(148);
						String message = Launcher.sMe.getString(149);
						String titleOldPin = Strings.get(-9172);
						String titleNewPin1 = Strings.get(-9156);
						String titleNewPin2 = Strings.get(-9038);
						String titleButton = Strings.get(-9278);

						// The three-field dialog returns the old PIN and the new PIN twice through
						// kEvent_SIMChangePin3_Validate.
						showChangePINWindow(title, message, titleOldPin, titleNewPin1, titleNewPin2, titleButton,
								kEvent_SIMChangePin3_Validate, 0,
								null, 2);
					}
				}

				return true;
			}

		// Second step of the PUK chain. It stores the PUK from the first dialog and asks for the
		// new PIN twice.
		case kEvent_ChangePin_NewPIN:
			{
				// NEW_PIN:
				mPUKcode = ((IPCMessage) theEvent.argument).findString("textfield1");

				String title = Strings.get(-9080);
				String message = Strings.get(-9081);
				String fieldTitle1 = null;
				boolean modal = false;
				String fieldTitle2 = Strings.get(-9156);
				String fieldTitle3 = Strings.get(-9038);
				String buttonTitle = Strings.get(-9278);
				int event = kEvent_SIMChangePin2_Validate;
				int buttonID = 0;
				String window = null;
				int type = 2;

				TextInputAlertWindow.displayNewPasswordWindow(title, message, fieldTitle1, modal,
						kPINCodeFieldWidth, fieldTitle2, fieldTitle3, this,
						buttonTitle, event, buttonID, window, type, null);
			}
			return true;

		case kEvent_SIMChangePin2_Validate:
			{
				String NewPIN1, NewPIN2;

				IPCMessage msg = (IPCMessage) theEvent.argument;

				NewPIN1 = msg.findString("textfield1");
				NewPIN2 = msg.findString("textfield2");

				// Combines the stored PUK with the two new PIN entries; a mismatch or a short PIN
				// sends the user back to this same new-PIN dialog, and mPUKcode is kept.
				unlockPUK_Start(mPUKcode, NewPIN1, NewPIN2);
			}
			return true;

		case kEvent_SIMChangePin3_Validate:
			{
				String OldPIN, NewPIN1, NewPIN2;

				IPCMessage msg = (IPCMessage) theEvent.argument;

				OldPIN = msg.findString("textfield1");
				NewPIN1 = msg.findString("textfield2");
				NewPIN2 = msg.findString("textfield3");
				
				// Validation and the actual SIM call both happen in simChangePIN_Start and the
				// timer it starts.
				simChangePIN_Start(OldPIN, NewPIN1, NewPIN2);
			}

			return true;

		case kEvent_SIMCheckPUKStatus:
			{
				// Check/handle SIM locking status:
				int SIMStatus = GSMSecurity.getSIMStatus();
				// Check and handle SIM-lockout:
				if (checkAndHandleSIMLockedOut(SIMStatus) == false && SIMStatus == 3)
				{
					showPUKUnlockWindow();
				}
			}
			return true;
		
		case kEvent_ValidatePIN:
			{
				// The PIN typed in the toggle-lock dialog, or in a re-prompt opened after a short
				// PIN or a failed attempt.
				String PIN = ((IPCMessage) theEvent.argument).findString("textfield1");

				// The user is trying to unlock the SIM card - perform this in
				// a timer
				// so that the progress bar can be displayed:
				
				simToggleLock_Start(PIN);

			}
			return true;

		default:
			// Every event type not handled above goes to ScrollView.
			return super.receiveEvent(theEvent);
		}
	}

	//-------------------------------------------------------------------------------------------
	// 
	// Event Handling Helpers
	// 
	//-------------------------------------------------------------------------------------------
	
	void showRegisterBeforeLockDialog()
	{
		// Shown when the privacy lock is not yet allowed.
		int alertID = 208;
		Launcher.sMe.showAlert(alertID);
	}

	/**
	 * This method will display the enter/re-enter passcode windows as well as 
	 * the verify passcode window.
	 */
	void showPasscodeWindow(int mode)
	{
		if (mPasscodeWindow == null)
		{
			mPasscodeWindow = new PasscodeWindow(this);
		}

		// While the window is already in mode 3, the request is only logged and the window's
		// current mode is left unchanged.
		int pwMode = mPasscodeWindow.mMode;
		if (pwMode == 3)
		{
			DEBUG.p("ShowPasscodeWindow aborted! PasscodeWindow.mMode = " + mPasscodeWindow.mMode);
		} else {
			mPasscodeWindow.setMode(mode);
			mPasscodeWindow.show();
		}
	}

	/**
	 * Flips the privacy lock: it disables security if security is on, and otherwise enables it
	 * with the code held by the passcode window. It then refreshes the buttons.
	 */
	void deviceUnlockSucceeded()
	{
		if (Security.isSecurityEnabled())
		{
			Security.disableSecurity();
		} else {
			// Relies on mPasscodeWindow having been created by showPasscodeWindow.
			Security.enableSecurity(mPasscodeWindow.mNewCode);
		}
		mUnrevertableChanges = true;
		updateControls();
	}

	void showPUKUnlockWindow() {
		String title = Strings.get(-9132);
		// The message is three strings joined with no separator.
		String message = Strings.get(-9133) + Strings.get(-9155) + Strings.get(-9249);

		// The PUK typed here starts the unblocking: kEvent_ChangePin_NewPIN asks for the new PIN.
		TextInputAlertWindow.displayPasswordWindow(title, message, null, false, Strings.get(-9178),
				kPINCodeFieldWidth, this, Strings.get(-9163),
				kEvent_ChangePin_NewPIN, 0, null,
				2, null);
	}

	/**
	 * Checks the PIN for the toggle-lock operation. A PIN shorter than 4 characters re-opens the
	 * PIN dialog with an error; otherwise a progress alert is shown and the SIM call is left to a
	 * timer.
	 */
	void simToggleLock_Start(String pin)
	{
		// If PIN doesn't seem long enough, show an error:
		if (pin.length() < 4) {
			// The minimum length 4 is formatted into the message, so an entry like "123" is
			// rejected with that number shown.
			String s1 = StringFormat.fromRsrc(-9174, String.valueOf(4));
			String what = GSMSecurity.isPINEnabled() ? Strings.get(-9060) : Strings.get(-9077);
			int pinFieldWidth = kPINCodeFieldWidth;
			
			int event = kEvent_ValidatePIN;
			int userData = 0;
			int type = 2;

			TextInputAlertWindow.displayPINPUKWindow(Strings.get(-9105),
					s1, null, false, null, pinFieldWidth,
					this, what, event, userData, null, type, null);
		}

		// If the PIN is long enough, validate it from a timer:
		else {
			
			// The progress alert matches the direction of the toggle: one alert while the PIN lock
			// is on, another while it is off.
			if (GSMSecurity.isPINEnabled())
			{
				mSIMUnlockProgrssWindow = Launcher.sMe.showAlert(214);
			}
			else {
				mSIMUnlockProgrssWindow = Launcher.sMe.showAlert(215);
			}

			TimerContext context = new TimerContext(2);
			context.mArg1 = pin;
			// The worker runs from this timer 300 ms later, through the type 2 case in
			// receiveEvent, carrying the PIN in mArg1.
			Timer timer = new Timer(300, false, this, context);
			timer.start();
		}
	}

	/**
	 * Timer-driven worker that sends the PIN to the SIM to turn the PIN lock on or off. It closes
	 * the progress alert and then either reports success or decides how to handle the failure.
	 */
	void simToggleLock(String pin) {
		// The lock is toggled: if the PIN lock is on now, this disables it, and if it is off, this
		// enables it.
		boolean enableLock = !GSMSecurity.isPINEnabled();

		// Send the PIN code to the SIM:
		try
		{
			GSMSecurity.enableLock(enableLock, pin);
			
			if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible())
			{
				mSIMUnlockProgrssWindow.hide();
				mSIMUnlockProgrssWindow = null;
			}
			
			// Notify that the PIN was successfully validated:
			if (enableLock) {
				Launcher.sMe.showAlert(209);
			}
			else {
				Launcher.sMe.showAlert(210);
			}

			updateControls();
		} catch (PhoneException ex) {

			// Close the progress window if visible:
			if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible())
			{
				mSIMUnlockProgrssWindow.hide();
				mSIMUnlockProgrssWindow = null;
			}
			// Valid = true if the SIM's PUK status has to be checked:
			boolean valid = false;
			
			// Code 1, and code 9 with the SIM at status 3, are routed to the PUK check; every
			// other code falls through to the branch below.
			switch (ex.mCode)
			{
			case 9:
				// Check/handle SIM locking status:
				if (GSMSecurity.getSIMStatus() == 3)
				{
					valid = true;
				}
				break;

			case 1:
				valid = true;
				break;
				
			default:
			}
			
			// Check whether the SIM now needs its PUK:
			if (valid)
			{
				sendEventToWindow(new Event(this, kEvent_SIMCheckPUKStatus));
			}
			else {
				
				// When disabling the lock fails with code 9, an alert with a bitmap is shown;
				// every other remaining failure re-opens the PIN prompt.
				if (enableLock == false && ex.mCode == 9) 
				{
					showAlert(Launcher.sMe.getString(152), 
							Launcher.sMe.getString(153),
							Bitmaps.get(-1429));
	
				} else {
				
					String title;
					String message;
					String fieldname1 = Strings.get(-9170);
					int pinFieldWidth = kPINCodeFieldWidth;
					int event = kEvent_ValidatePIN;
					int userData = 0;
					int type = 2;
					
					title = Strings.get(-9105);
					message = Strings.get(-9106);

					// The retry prompt sends kEvent_ValidatePIN again, so the user's next attempt
					// goes through simToggleLock_Start once more.
					TextInputAlertWindow.displayPasswordWindow(title, message,
							null, false, null, pinFieldWidth,
							this, fieldname1, event, userData, null, type, null);
				}
			}

		}
	}

	/**
	 * Checks the new PIN typed after the PUK. Both entries must be equal and at least 4 characters
	 * long, or the new-PIN dialog is shown again; otherwise the PUK unblocking runs from a timer.
	 */
	void unlockPUK_Start(String PUK, String NewPIN1, String NewPIN2)
	{
		// The mismatch check comes first, so "1234" against "1243" reports the mismatch rather
		// than the length.
		if (!NewPIN1.equals(NewPIN2))
		{
			String title = Strings.get(-9080);
			String message = Strings.get(-9124);
			boolean modal = false;
			String titleNewPin1 = Strings.get(-9156);
			String titleNewPin2 = Strings.get(-9038);
			String titleButton = Strings.get(-9278);
			int event = kEvent_SIMChangePin2_Validate;
			int buttonEventData = 0;
			String yourWindow = null;
			int type = 2;
			
			TextInputAlertWindow.displayNewPasswordWindow(title, message, null, modal,
					kPINCodeFieldWidth, titleNewPin1, titleNewPin2, this,
					titleButton, event, buttonEventData, yourWindow, type, null);
		}
		else if (NewPIN1.length() < 4)
		{
			String s = StringFormat.fromRsrc(-9174, String.valueOf(4));
			
			TextInputAlertWindow.displayNewPasswordWindow(Strings.get(-9269),
					s, null, false, kPINCodeFieldWidth,
					Strings.get(-9156), Strings.get(-9038), this,
					Strings.get(-9278), kEvent_SIMChangePin2_Validate, 0, null,
					2, null);
		} else {
			// This path uses a system alert for its progress window instead of a launcher alert.
			mSIMUnlockProgrssWindow = ResourceDatabase.getSysAlert(-10062);
			mSIMUnlockProgrssWindow.show();

			// Only the PUK and the first new PIN travel in the context, because the two entries
			// are already known to match.
			TimerContext c = new TimerContext(3);
			c.mArg1 = PUK;
			c.mArg2 = NewPIN1;

			Timer timer = new Timer(300, false, this, c);
			timer.start();
		}
	}

	/**
	 * Timer-driven worker that unblocks the SIM with the PUK and sets the new PIN.
	 */
	void unlockPUK(String PUK, String NewPIN1)
	{
		try
		{
			// On success it closes the progress alert, shows a confirmation and refreshes the
			// buttons.
			GSMSecurity.unlockPUK(PUK, NewPIN1);

			// Close the progress window:
			if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible())
			{
				mSIMUnlockProgrssWindow.hide();
				mSIMUnlockProgrssWindow = null;
			}

			showAlert(Strings.get(-9175),
					Strings.get(-9029));

			updateControls();

		} catch (PhoneException ex) {
			
			// Close the progress window:
			if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible())
			{
				mSIMUnlockProgrssWindow.hide();
				mSIMUnlockProgrssWindow = null;
			}

			boolean lockedOut = false;
			
			// Code 2, and code 9 with the SIM at status 17, end the chain with the same locked-out
			// alert that checkAndHandleSIMLockedOut shows.
			switch (ex.mCode)
			{
			case 9:
				// Check/handle SIM locking status:
				if (GSMSecurity.getSIMStatus() == 17)
				{
					lockedOut = true;
				}
				break;
				
			case 2:
				lockedOut = true;
				break;
				
			default:
				break;
			}

			if (lockedOut) {
				String s1 = Strings.get(-9179);
				String s2 = Strings.get(-9250);
				showAlert(Strings.get(-9256),
						StringFormat.fromRsrc(-9257, s1, s2));
			}
			else {
				// Any other failure starts the PUK chain again, so the user types both the PUK and
				// the new PIN afresh.
				TextInputAlertWindow.displayPasswordWindow(Strings.get(-9176),
						Strings.get(-9177), null, false, Strings.get(-9178),
						kPINCodeFieldWidth, this, Strings.get(-9163),
						kEvent_ChangePin_NewPIN, 0, null,
						2, null);
			}

		}	
	}

	/**
	 * Same checks as unlockPUK_Start, but on the three-field change-PIN dialog; failures re-open
	 * that dialog with a message explaining the problem.
	 */
	void simChangePIN_Start(String OldPIN, String NewPIN1, String NewPIN2)
	{
		//-------------------------------------------------------------------------------------------
		// Reject PIN if new pins do not match
		//-------------------------------------------------------------------------------------------

		if (!NewPIN1.equals(NewPIN2))
		{
			showChangePINWindow(Launcher.sMe.getString(148), Strings.get(-9124),
					Strings.get(-9172), Strings.get(-9156),
					Strings.get(-9038), Strings.get(-9278),
					kEvent_SIMChangePin3_Validate, 0, null,
					2);
		}

		//-------------------------------------------------------------------------------------------
		// Reject PIN if new pin is too short
		//-------------------------------------------------------------------------------------------

		else if (NewPIN1.length() < 4)
		{
			String s = StringFormat.fromRsrc(-9174, String.valueOf(4));
			showChangePINWindow(Launcher.sMe.getString(148), s, Strings.get(-9172),
							Strings.get(-9156), Strings.get(-9038),
							Strings.get(-9278), kEvent_SIMChangePin3_Validate, 0, null,
							2);
		}

		//-------------------------------------------------------------------------------------------
		// Queue a timer to actually change the PIN 
		//-------------------------------------------------------------------------------------------

		else {
			
			// Shows the progress alert, then runs the change through timer type 4 with the old PIN
			// and the new PIN.
			mSIMUnlockProgrssWindow = Launcher.sMe.showAlert(216);

			TimerContext c = new TimerContext(4);
			c.mArg1 = OldPIN;
			c.mArg2 = NewPIN1;

			Timer timer = new Timer(300, false, this, c);
			timer.start();
		}
	}

	/**
	 * Timer-driven worker for changing the PIN; its failure handling follows the same pattern as
	 * simToggleLock.
	 */
	void simChangePIN(String OldPIN, String NewPIN1)
	{
		// Attempt to change the SIM PIN:
		try
		{
			// On success it closes the progress alert, shows alert 205 and refreshes the buttons.
			GSMSecurity.changePIN(OldPIN, NewPIN1);

			if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible())
			{
				mSIMUnlockProgrssWindow.hide();
				mSIMUnlockProgrssWindow = null;
			}
			
			Launcher.sMe.showAlert(205);
			updateControls();

		} catch (PhoneException ex) {

			// Close the progress window if visible:
			if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible())
			{
				mSIMUnlockProgrssWindow.hide();
				mSIMUnlockProgrssWindow = null;
			}
			boolean valid = false;
			
			// Code 1, and code 9 with the SIM at status 3, go to the PUK check; any other code
			// re-opens the change-PIN dialog with an error message.
			switch (ex.mCode)
			{
			case 9:
				// Check/handle SIM locking status:
				if (GSMSecurity.getSIMStatus() == 3)
				{
					valid = true;
				}
				break;
				
			case 1:
				valid = true;
				break;

			default:
				break;
			}

			if (valid) {
				sendEventToWindow(new Event(this, kEvent_SIMCheckPUKStatus));
			}
			else
			{
				showChangePINWindow(Launcher.sMe.getString(148),
						Launcher.sMe.getString(147), Strings.get(-9172),
						Strings.get(-9156), Strings.get(-9038),
						Strings.get(-9278), kEvent_SIMChangePin3_Validate, 0,
						null, 2);
			}

		}
	}

	/**
	 * Returns true only for status 17, after showing the locked-out alert; callers then stop and
	 * open no PIN or PUK dialog.
	 */
	boolean checkAndHandleSIMLockedOut(int SIMStatus)
	{
		boolean simLockedOut = false;

		//-------------------------------------------------------------------------------------------
		// Show an alert when SIM is locked out (not enough tries):
		//-------------------------------------------------------------------------------------------

		if (SIMStatus == 17)
		{
			// These two strings are formatted into the alert message.
			String s1 = Strings.get(-9179);
			String s2 = Strings.get(-9250);
			showAlert(Strings.get(-9256), StringFormat.fromRsrc(-9257, s1, s2));

			simLockedOut = true;
		}
		
		//-------------------------------------------------------------------------------------------
		// All done:
		//-------------------------------------------------------------------------------------------
		
		return simLockedOut;
	}

	/**
	 * A non-modal alert that is shown and then left to close itself; no reference to it is kept.
	 */
	void showAlert(String title, String message)
	{
		StandardAlertWindow alert = new StandardAlertWindow(title, message);
		alert.show();
	}

	/**
	 * Same as the two-argument form, but with a bitmap set on the alert.
	 */
	void showAlert(String title, String message, Bitmap theBitmap) {
		StandardAlertWindow alert = new StandardAlertWindow(title, message);
		alert.setBitmap(theBitmap);
		alert.show();
	}

	/**
	 * Builds the three-field change-PIN dialog by hand with this view as listener. The handler for
	 * callbackEvent reads textfield1 to textfield3 for the old PIN and the new PIN twice, matching
	 * the order in which the fields are added.
	 */
	void showChangePINWindow(String theTitle, String theMessage, 
			String field1, String field2, String field3, String buttonTitle,
			int callbackEvent, int callbackData, Object userData, int type) {
		TextInputAlertWindow a = new TextInputAlertWindow(theMessage);
		a.setTitle(theTitle);
		a.addTextField(field1, "", kPINCodeFieldWidth, true);
		a.addTextField(field2, "", kPINCodeFieldWidth, true);
		a.addTextField(field3, "", kPINCodeFieldWidth, true);
		a.addButton(buttonTitle, callbackEvent, callbackData, userData, type);
		a.setListener(this);
		a.show();
	}

	
	/**
	 * Limits the keyguard message to text that SysApp accepts. mOwner keeps the SecurityView that
	 * created the filter.
	 */
	static class KeyGuardMessageInputFilter extends TextInputFilter {
		final SecurityView		mOwner;

		KeyGuardMessageInputFilter(SecurityView owner) {
			super();
			this.mOwner = owner;
		}

		public char processChar(char theChar) {
			char results = (char) 0;
			// Tests the text as it would be after this keystroke. It returns the character if that
			// text is valid, and char 0 otherwise.
			String str = this.mText.toString() + theChar;
			if (SysApp.keyGuardScreenMessageIsValid(str)) {
				results = theChar;
			}
			return results;
		}
	}	/* End Class KeyGuardMessageInputFilter */

	/**
	 * Gives mUnrevertableChanges its starting value of false; the constructor calls this first.
	 */
	private final void initState() {
		this.mUnrevertableChanges = false;
		return;
	}	/* End initState() */

	SecurityView() {
		super();
		this.initState();
		// The icons are loaded here rather than in init because init's privacy button and
		// updateControls both use them.
		mLockIcon = Launcher.sMe.getBitmap(26);
		mUnlockIcon = Launcher.sMe.getBitmap(27);
	}
	
}
