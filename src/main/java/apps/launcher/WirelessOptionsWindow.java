/*
 * Lets the user switch the wireless radio on or off and turn data roaming on or off. The
 * constructor reads the current radio state and roaming setting into a two-choice radio group and
 * a checkbox, and disables the roaming controls while the radio is off. Changing the radio choice
 * sends kCmd_Toggle to receiveEvent, which enables or disables the roaming controls to match. The
 * bottom button sends kCmd_Done, which applies the radio choice through enableRadio, stores the
 * roaming flag, notifies the phone interface and hides the dialog. Nothing is applied before
 * kCmd_Done.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.RadioGroup;
import danger.ui.StaticTextBox;

public class WirelessOptionsWindow
	extends DialogWindow
	implements LauncherResources, SystemStrings
{
	// ------------------------------------------------------------------
	// CONSTANTS

	static final int kCmd_On		= 0;
	static final int kCmd_Off		= 1;
	static final int kCmd_Toggle	= 2;
	static final int kCmd_Done		= 1000;

	// ------------------------------------------------------------------
	// INSTANCE FIELDS
	
	GroupBox mWirelessGroup;
	RadioGroup mOnOff;
	GroupBox mRoamGroup;
	CheckBox mRoamCheckbox;
	Button mOKButton;

	// ------------------------------------------------------------------
	// LAYOUT
	
	protected void positionDialog()
	{
		centerOnScreen();
	}
	
	// ------------------------------------------------------------------
	// RECEIVE EVENT

	public boolean receiveEvent(Event ev)
	{
		switch(ev.type)
		{
		case kCmd_Toggle:
			// Value 0 is the choice preselected when the radio is on, so the roaming controls stay
			// editable only while "on" is chosen.
			if (mOnOff.getValue() == 0)
			{
				mRoamGroup.enable();
				mRoamCheckbox.enable();
			}
			else
			{
				mRoamGroup.disable();
				mRoamCheckbox.disable();
			}
			return true;
		
		case kCmd_Done:
		{
			// Radio group value 0 asks for the radio on and value 1 asks for it off.
			boolean enabled = false;
			if (mOnOff.getValue() == 0) enabled = true;
			enableRadio(enabled);
			
			enabled = false;
			// Roaming is enabled only when the checkbox value is exactly 1 (checked).
			if (mRoamCheckbox.getValue() == 1) enabled = true;
			Settings.enableDataRoaming(enabled);
			
			// Notified only after the new roaming value has been stored in Settings.
			Hardware.getPhoneInterface().dataRoamingChanged();
			hide();
			return true;
		}
		}
		return super.receiveEvent(ev);
	}

	// ------------------------------------------------------------------

	void enableRadio(boolean enabled)
	{
		// The requested state is compared with the current hardware state, so nothing happens when
		// they already match; asking for "on" while the radio is on leaves the hardware untouched
		// and sends no event.
		boolean radioOn = Hardware.isRadioEnabled();
		NetworkStatus status = NetworkStatus.instance();

		if (enabled && radioOn == false)
		{
			Hardware.enableRadio(true);
			// The same event goes to the NetworkStatus instance after each actual radio change,
			// and only then.
			status.sendEvent(new Event(status, 100));
		}
		else if (enabled == false && radioOn == true)
		{
			// Don't allow radio disable during a call
			if (Hardware.getPhoneInterface().isOffHookOrRinging())
			{
				// The radio stays on and the alert is shown instead, yet kCmd_Done still stores
				// roaming and hides the dialog.
				Launcher.sMe.showAlert(203);
			}
			else
			{
				Hardware.enableRadio(false);
				status.sendEvent(new Event(status, 100));
			}
		}
	}
		
	// ------------------------------------------------------------------
	// CONSTRUCTION

	WirelessOptionsWindow()
	{
		super(true, 2);
		// The dialog listens to itself, so the button's kCmd_Done and the toggle commands reach
		// its own receiveEvent.
		setListener(this);

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// DATA

		// Get the parameters
		boolean radioEnabled = Hardware.isRadioEnabled();
		boolean dataRoam = Settings.isDataRoamingEnabled();

		// Strings
		String[] array = new String[2];
		array[0] = Launcher.sMe.getString(182);
		array[1] = Launcher.sMe.getString(183);
		
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// WINDOW

		// Title
		setTitle(Launcher.sMe.getString(180));

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// GROUP

		mWirelessGroup = new GroupBox(Launcher.sMe.getString(181));
		mWirelessGroup.setAutoResize(true);
		mWirelessGroup.setPosition(2, 2);
		mWirelessGroup.setWidth(200);
		addChild(mWirelessGroup);
		mWirelessGroup.show();

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// RADIO GROUP
		
		mOnOff = new RadioGroup(null, array, 0);
		mOnOff.setHasBorder(false);
		mOnOff.setPosition(10, 14);
		// The preselected choice mirrors the hardware: 0 when the radio is on, 1 when it is off.
		if (radioEnabled) mOnOff.setValue(0);
		else mOnOff.setValue(1);
		mWirelessGroup.addChild(mOnOff);
		mOnOff.show();
		
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// ROAMING
		
		mRoamGroup = new GroupBox(Launcher.sMe.getString(184));
		mRoamGroup.setAutoResize(true);
		mRoamGroup.setWidth(200);
		// The roaming group sits 2 pixels below the wireless group and shares its left edge.
		Layout.positionBelow(mRoamGroup, mWirelessGroup, 2);
		mRoamGroup.setLeft(mWirelessGroup.getLeft());
		addChild(mRoamGroup);
		mRoamGroup.show();
		
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// DATA ROAMING

		mRoamCheckbox = new CheckBox(Launcher.sMe.getString(185));
		mRoamCheckbox.setWidth(140);
		mRoamCheckbox.setValue((dataRoam == true) ? 1 : 0);
		mRoamCheckbox.setPosition(10, 14);
		mRoamGroup.addChild(mRoamCheckbox);
		mRoamCheckbox.show();
		
		// Roaming explanation text below the checkbox
		StaticTextBox textBox = new StaticTextBox();
		textBox.setHasBorder(false);
		textBox.setAutoResize(true);
		textBox.setWidth(170);
		// The explanation text is indented 15 pixels past the checkbox's left edge.
		textBox.setLeft(mRoamCheckbox.getLeft()+15);
		textBox.setText(Launcher.sMe.getString(186));
		Layout.positionBelow(textBox, mRoamCheckbox, 2);
		mRoamGroup.addChild(textBox);
		textBox.show();
		
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// BUTTON

		mOKButton = addBottomFrameButton(
			Strings.get(-9071),
			kCmd_Done,
			0,
			null,
			2);
		setDefaultFrameButton(mOKButton);

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// SPECIAL

		if (radioEnabled == false)
		{
			// These are the same controls the toggle handler switches, so the starting state
			// matches the preselected "off" choice.
			mRoamGroup.disable();
			mRoamCheckbox.disable();
		}
		// The toggle command is attached only after the initial value and enabled state have been
		// set.
		mOnOff.setEvent(this, kCmd_Toggle);
	}
}
