/*
 * Builds the locale settings window: a popup listing every available locale, with each item
 * carrying that locale's id, time format and date format, plus sample date and time texts below
 * it. receiveEvent handles event types 1 and -33 by calling updateDisplay, which formats the
 * current date using the selected item's formats. Leaving through widget -3 or through
 * LocaleModule.close runs save. save writes the setting and reboots only when the selection
 * differs from the current locale. hide stops the refresh timer.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.internal.Date;
import danger.internal.LocaleResources;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.format.DateFormat;

class LocaleWindow extends ModuleWindow implements LauncherResources, PreferenceConstants, LocaleResources, ResourceIDs
{
	/**
	 * Every locale item in populateLocalesMenu is added with this event type, and receiveEvent
	 * tests for the literal 1. Changing this constant alone would stop item events from reaching
	 * updateDisplay.
	 */
	private static final int UPDATE_MENU = 1;
	Timer mRefreshTimer;
	
	PopupMenu mLocales;
	StaticText mSampleDate;
	StaticText mSampleTime;
	/**
	 * The same Date is reused on every refresh; updateDisplay resets it with setToday before
	 * formatting.
	 */
	Date mDate = new Date();

	public final void hide()
	{
		// Stops the refresh timer so it is not left running after the window goes away. This
		// relies on the constructor having created mRefreshTimer.
		mRefreshTimer.stop();
		super.hide();
	}

	public final boolean receiveEvent(Event ev)
	{
		// Type 1 equals UPDATE_MENU. Both branches consume the event by returning true instead of
		// passing it on to super.
		if (ev.type == 1)
		{
			updateDisplay();
			return true;
		}
		else if (ev.type == -33)
		{
			updateDisplay();
			return true;
		}

		return super.receiveEvent(ev);
	}

	public boolean eventWidgetUp(int widgetID, Event ev)
	{
		switch (widgetID)
		{
			case -3:
				save();
				hide();
				return true;
		}
		return super.eventWidgetUp(widgetID, ev);
	}
	
	final void save()
	{
		// see if the locale has changed - if so, save it and reboot the system.
		String[] s = (String[])mLocales.getItem(mLocales.getValue()).getEvent().argument;
		
		// When the selected id equals Settings.getLocale().toString(), nothing is written and no
		// reboot happens. Saving an unchanged choice from here or from LocaleModule.close
		// therefore has no effect.
		if (!s[0].equals( Settings.getLocale().toString()))
		{
			Settings.setLocale(s[0]);
			Hardware.reboot();
		}
	}
	
	private final void updateDisplay()
	{
		// The argument array comes from the currently selected item. Index 1 feeds the time sample
		// and index 2 the date sample, matching the order built in populateLocalesMenu.
		String[] s = (String[])mLocales.getItem(mLocales.getValue()).getEvent().argument;

		mDate.setToday();

		mSampleTime.setText( DateFormat.withFormat(s[1], mDate) );
		mSampleDate.setText( DateFormat.withFormat(s[2], mDate) );
	}

	private final void populateLocalesMenu()
	{
		String locales[] = ResourceDatabase.getAvailableLocales();
		final String currentLocale = Settings.getLocale().toString();
		
		for (int i = 0; i < locales.length; i++)
		{
			// The display name and both formats are read by ID from the tables of locale
			// locales[i], not from the current locale's tables.
			String name = Strings.getLocaleString( locales[i], -2000);
			// item argument: locale id, time format, date format
			String [] s = {locales[i], Strings.getLocaleString( locales[i], -2045), Strings.getLocaleString( locales[i], -2049)};
			
			mLocales.addItem(name, UPDATE_MENU, 0, s, null);
			
			if (locales[i].equals(currentLocale))
			{
				// setValue(i) assumes item i holds locales[i]. That is true because the popup
				// starts empty and the loop adds exactly one item per locale, in order. If no
				// locale matches the current one, the popup keeps its initial value.
				mLocales.setValue(i);
			}
		}
		
		// if there's only one, disable the menu.
		if (mLocales.itemCount() == 1)
			mLocales.disable();
	}
	
	public LocaleWindow()
	{
		Font f = Font.findBoldSystemFont();

		setTitle(Launcher.sMe.getString(kRsrc_LocaleModuleName));
		setIcon(Bitmaps.get(-7340));

		GroupBox gb = new GroupBox(Launcher.sMe.getString(kRsrc_LocaleModuleName));
		
		gb.setPosition(2, 2);
		gb.setSize(getWidth() - 4, 20);
		gb.setAutoResize(true);
		addChild(gb);
		gb.show();

		mLocales = new PopupMenu("Locales");
		mLocales.setPosition(2, 13);
		mLocales.setWidth(gb.getWidth() - 4);
		gb.addChild(mLocales);
		mLocales.show();

		// This must run before updateDisplay, which reads the selected item's argument, and before
		// st1 is positioned relative to mLocales.
		populateLocalesMenu();

		StaticText st1 = new StaticText(Launcher.sMe.getString(kRsrc_FormatSample));
		st1.setFont(f);
		Layout.positionBelow(st1, mLocales, 4, 2);
		gb.addChild(st1);
		st1.show();

		StaticText st2 = new StaticText(Launcher.sMe.getString(kRsrc_SampleDate));
		st2.setFont(f);
		Layout.positionToRight(st2, st1, 5);
		Layout.alignTop(st2, st1);
		gb.addChild(st2);
		st2.show();

		// The placeholder text shows only until the updateDisplay call at the end of the
		// constructor replaces it.
		mSampleDate = new StaticText("1/1/03");
		Layout.positionToRight( mSampleDate, st2, 5);
		Layout.alignTop(mSampleDate, st2);
		gb.addChild(mSampleDate);
		// Stretches the sample to the group box's right edge, minus 2. For example, a 200-pixel
		// box with a left of 120 gives a width of 78. This works only because positioning is
		// already done, so getLeft returns its final value.
		mSampleDate.setWidth( gb.getWidth() - mSampleDate.getLeft() - 2);
		mSampleDate.show();

		st1 = new StaticText(Launcher.sMe.getString(kRsrc_SampleTime));
		st1.setFont(f);
		Layout.positionBelow(st1, st2, 2);
		Layout.alignLeft(st1, st2);
		gb.addChild(st1);
		st1.show();

		mSampleTime = new StaticText("12:00pm");
		Layout.positionToRight(mSampleTime, st1, 5);
		Layout.alignTop(mSampleTime, st1);
		gb.addChild(mSampleTime);
		mSampleTime.setWidth( gb.getWidth() - mSampleTime.getLeft() - 2);
		mSampleTime.show();

		// set the focus back to the main menu.
		setFocusedChild(gb);
		gb.setFocusedChild(mLocales);

		StaticTextBox stb = new StaticTextBox(null);
		stb.setHasBorder(false);
		stb.setLeft(2);
		Layout.positionBelow(stb, gb, 2);
		stb.setWidth(getWidth() - 4);
		stb.setAutoResize(true);
		addChild(stb);
		stb.setText( Launcher.sMe.getString(kRsrc_LocaleInfo) );
		stb.show();

		StaticTextBox stb2 = new StaticTextBox(null);
		stb2.setHasBorder(false);
		stb2.setLeft(2);
		Layout.positionBelow(stb2, stb, 2);
		stb2.setWidth(getWidth() - 4);
		stb2.setAutoResize(true);
		stb2.setFont(f);
		addChild(stb2);
		stb2.setText( Launcher.sMe.getString(kRsrc_LocaleNote) );
		stb2.show();
		
		// The timer is created and started only after mLocales, mSampleDate and mSampleTime exist.
		// updateDisplay, which receiveEvent calls for event types 1 and -33, uses all three.
		mRefreshTimer = new Timer(1000, true, this);
		// Start the timer.
		mRefreshTimer.start();

		// Update the display.
		updateDisplay();
	}
};
