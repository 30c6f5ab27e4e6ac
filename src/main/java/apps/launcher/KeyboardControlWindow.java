package apps.launcher;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.ScrollView;
import danger.ui.Slider;
import danger.ui.TextField;
import danger.util.TextInputFilter;

/** The implementation for a window within the KeyboardModule. */
class KeyboardControlWindow
extends ModuleWindow
implements LauncherResources, PreferenceConstants, ResourceIDs
{
	public boolean eventWidgetUp(int whichWidget, Event theEvent)
	{
		switch (whichWidget)
		{
			case -3:
				hide();
				return true;
		}

		return super.eventWidgetUp(whichWidget, theEvent);
	}

	///////////////////////////////////
	//  Action Menu
	///////////////////////////////////

	/** Adjust the done, cancel, default menu items */
	public void adjustActionMenuState()
	{
		Menu menu = this.getActionMenu();
		menu.removeAllItems();

		menu.addItem(Launcher.sMe.getString(48), kEvent_Done, 0, null, this)
			.setShortcut('\u0002');
			menu.addDivider();
		menu.addItem(Launcher.sMe.getString(109), kEvent_RestoreDefaults, 0, null, this);
		menu.addItem(Launcher.sMe.getString(47), kEvent_Cancel, 0, null, this)
			.setShortcut('\u002e');
	}

	/////////////////////////////////
	//  Layout of control
	/////////////////////////////////

	/** Width of the slider portion of each slider. */
	static final int kSliderPortion = 115;

	/** The number of stops in the repeat rate slider. */
	static final int kRepeatRateSliderStops = 6;

	/** Command to get the defaults */
	static final int kEvent_RestoreDefaults = 400;

	/** Command to go back to last-known good values. */
	static final int kEvent_Cancel = 500;

	/** Command to save the values. */
	static final int kEvent_Done = 600;

	/** The key repeat delay slider has been moved. */
	static final int kEvent_RepeatDelay = 1000;

	/** The key repeat rate slider has been moved. */
	static final int kEvent_RepeatRate  = 1100;

	/** True iff the current settings may be reverted */
	boolean mRevertable;

	/** The topmost view in the window. */
	ScrollView mView;

	/** The repeat delay slider. */
	Slider mRepeatDelaySlider;

	/** The key repeat slider. */
	Slider mRepeatRateSlider;

	/** Add controls to the window. */
	final void layout()
	{
		// Get the width of the window that we can use.
		int leftMargin = 5;
		int rightMargin = 5;
		int width = getWidth() - leftMargin - rightMargin;
		Font.findBoldSystemFont();

		// Create the top view, the other views, and the sliders.
		mView = new ScrollView();
		mView.setActualSize(getWidth(), getHeight());
		addChild(mView);

		GroupBox group = new GroupBox(Launcher.sMe.getString(98));
		group.setLeft(leftMargin);
		group.setWidth(width);
		group.setAutoResize(true);
		mView.addChild(group);

		Slider slider;
		slider = mRepeatDelaySlider =
			new Slider(
				Launcher.sMe.getString(99),
				1, 1, 4);
		slider.setSliderPortionWidth(kSliderPortion);
		slider.setEvent(this, kEvent_RepeatDelay, 0, null);
		slider.setPosition(5, 14);
		slider.setWidth(width - 5 - 5);
		group.addChild(slider);
		slider.show();

		// The repeat rate item is positioned below the repeat delay slider.
		slider = mRepeatRateSlider =
			new Slider(
				Launcher.sMe.getString(100),
				0, 0, kRepeatRateSliderStops);
		slider.setSliderPortionWidth(kSliderPortion);
		slider.setEvent(this, kEvent_RepeatRate, 0, null);
		slider.setWidth(width - 5 - 5);
		Layout.positionBelow(slider, mRepeatDelaySlider, 5, 14);
		group.addChild(slider);
		slider.show();

		// Create the explanation text field.
		TextField textField = new TextField();
		textField.setInputFilter(TextInputFilter.newLengthFilter(100));
		Layout.positionBelow(
			textField, slider,
			5, 16);
		textField.setWidth(
			width - 5 - 5);
		textField.setText(Launcher.sMe.getString(101));
		group.addChild(textField);
		textField.show();

		// Done.
		group.show();
		mView.show();
		setFocusedChild(mView);
	}

	///////////////////////////////////
	//  Event Handling
	///////////////////////////////////

	/** Handle various events */
	public boolean receiveEvent(Event event)
	{
		int value;

		switch (event.type)
		{
			case kEvent_Done:
				save();
				hide();
				break;
			case kEvent_Cancel:
				revert();
				hide();
				return true;
			case kEvent_RestoreDefaults:
				restoreDefaults();
				return true;

			case kEvent_RepeatDelay:
				value = event.data;
				if (value != Hardware.getKeyRepeatDelay())
				{
					Hardware.setKeyRepeatDelay(value);
					mRevertable = true;
				}
				return true;

			case kEvent_RepeatRate:
				value = sliderToActual(event.data);
				if (value != Hardware.getKeyRepeatRate())
				{
					Hardware.setKeyRepeatRate(value);
					mRevertable = true;
				}
				return true;

			default:
				return super.receiveEvent(event);
		}

		return true;
	}

	/** Revert to the original setting */
	final void revert()
	{
		mRepeatDelaySlider.setValue(
			Preferences.getIntValue(
				"KDLY", 2));

		int value = Preferences.getIntValue(
			"KRAT", 10);
		mRepeatRateSlider.setValue(actualToSlider(value));

		mRevertable = false;
	}

	/** Set the defaults. */
	final void restoreDefaults()
	{
		mRepeatDelaySlider.setValue(2);
		mRepeatRateSlider.setValue(actualToSlider(10));
	}

	/** Save the settings out to the preferences file. */
	final void save()
	{
		Preferences.setIntValue(
			"KDLY", mRepeatDelaySlider.getValue());

		Preferences.setIntValue(
			"KRAT", sliderToActual(mRepeatRateSlider.getValue()));
	}

	/** Convert the actual value in the preferences file to the
		value shown on the slider. */
	private final int actualToSlider(int value)
	{
		return value / 5;
	}

	/** Convert the value shown on the slider to the actual value
		in the preferences file. */
	private final int sliderToActual(int value)
	{
		value = value * 5;
		if (value < 2)
			value = 2;
		return value;
	}

	/** Constructor */
	public KeyboardControlWindow()
	{
		setTitle(Launcher.sMe.getString(97));
		setIcon(Launcher.sMe.getBitmap(25));
	}
}
