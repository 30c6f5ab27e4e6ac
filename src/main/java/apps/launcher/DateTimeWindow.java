package apps.launcher;

import danger.app.Event;
import danger.internal.Date;
import danger.system.Hardware;
import danger.ui.DateTimeEditor;
import danger.ui.EventManager;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.PopupMenu;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.format.StringFormat;

/**
 * The window of the DateTimeModule: sets the device clock's date, time of day and time zone (a
 * GMT offset). Edits take effect in save(), on Done or when the module closes; Cancel drops them.
 * The zones offered are whole and half hours; a clock in another zone shows the nearest.
 */
class DateTimeWindow
extends ModuleWindow
implements LauncherResources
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

	/** Done and Cancel */
	public void adjustActionMenuState()
	{
		Menu menu = this.getActionMenu();
		menu.removeAllItems();

		menu.addItem(Launcher.sMe.getString(48), kEvent_Done, 0, null, this)
			.setShortcut('\u0002');
		menu.addDivider();
		menu.addItem(Launcher.sMe.getString(47), kEvent_Cancel, 0, null, this)
			.setShortcut('\u002e');
	}

	/////////////////////////////////
	//  Layout of controls
	/////////////////////////////////

	/** Command to go back to the clock as it is. */
	static final int kEvent_Cancel = 500;

	/** Command to set the clock. */
	static final int kEvent_Done = 600;

	/** The date or the time editor has changed. */
	static final int kEvent_DateTime = 1000;

	/** A time zone has been picked; the data is its offset. */
	static final int kEvent_TimeZone = 1100;

	/** The time zones offered: GMT offsets in seconds, from -12:00 to +14:00 by half hours. */
	static final int kMinZoneOffset = -12 * 3600;
	static final int kMaxZoneOffset = 14 * 3600;
	static final int kZoneStep = 1800;

	/** The topmost view in the window. */
	ScrollView mView;

	DateTimeEditor mDateEditor;
	DateTimeEditor mTimeEditor;
	PopupMenu mZoneMenu;

	/** The zone's offset from GMT in seconds: the clock's at update(), or the one picked since. */
	int mZoneOffset;

	/** True once the date or time, or the zone, has been edited since update() or save(). */
	boolean mDateTimeChanged;
	boolean mZoneChanged;

	/** Add controls to the window. */
	final void layout()
	{
		int leftMargin = 5;
		int rightMargin = 5;
		int width = getWidth() - leftMargin - rightMargin;

		mView = new ScrollView();
		mView.setActualSize(getWidth(), getHeight());
		addChild(mView);

		GroupBox group = new GroupBox(Launcher.sMe.getString(94));
		group.setLeft(leftMargin);
		group.setWidth(width);
		group.setAutoResize(true);
		mView.addChild(group);

		Date now = new Date();
		mDateEditor = new DateTimeEditor(now);
		mDateEditor.setEvent(this, kEvent_DateTime);
		mTimeEditor = new DateTimeEditor(now, true);
		mTimeEditor.setEvent(this, kEvent_DateTime);

		mZoneMenu = new PopupMenu(Launcher.sMe.getString(93));
		for (int offset = kMinZoneOffset; offset <= kMaxZoneOffset; offset += kZoneStep)
			mZoneMenu.addItem(zoneName(offset), kEvent_TimeZone, offset, null, this);

		// The labels share a column as wide as the widest; the controls line up right of it.
		StaticText[] labels = {
			new StaticText(Launcher.sMe.getString(91)),
			new StaticText(Launcher.sMe.getString(92)),
			new StaticText(Launcher.sMe.getString(93)) };
		View[] controls = { mDateEditor, mTimeEditor, mZoneMenu };
		int column = 0;
		for (int i = 0; i < labels.length; i++)
			column = Math.max(column, labels[i].getWidth());
		column += 5 + 4;

		int top = 14;
		for (int i = 0; i < labels.length; i++)
		{
			controls[i].setPosition(column, top);
			labels[i].setLeft(5);
			Layout.alignVertical(labels[i], controls[i]);
			group.addChild(labels[i]);
			labels[i].show();
			group.addChild(controls[i]);
			controls[i].show();
			top += controls[i].getHeight() + 4;
		}
		mZoneMenu.setWidth(width - column - 5);

		StaticTextBox help = new StaticTextBox(Launcher.sMe.getString(95));
		help.setHasBorder(false);
		help.setAcceptFocus(false);
		help.setWidth(width);
		Layout.positionBelow(help, group, leftMargin, 4);
		mView.addChild(help);
		help.show();

		group.show();
		mView.show();
		setFocusedChild(mView);
		mView.setFocusedChild(group);
		group.setFocusedChild(mDateEditor);
	}

	/** The name of the zone offset seconds from GMT, as format 96 writes it: +5:30, -8:00. */
	static String zoneName(int offset)
	{
		int minutes = Math.abs(offset) / 60;
		String hhmm = (offset < 0 ? "-" : "+") + (minutes / 60) + ":"
			+ (minutes % 60 < 10 ? "0" : "") + (minutes % 60);
		return StringFormat.fromRsrc(96, hhmm);
	}

	///////////////////////////////////
	//  Event Handling
	///////////////////////////////////

	/** Handle various events */
	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			case kEvent_Done:
				save();
				hide();
				return true;
			case kEvent_Cancel:
				update();
				hide();
				return true;

			case kEvent_DateTime:
				mDateTimeChanged = true;
				return true;

			case kEvent_TimeZone:
				mZoneOffset = event.data;
				mZoneChanged = true;
				return true;

			default:
				return super.receiveEvent(event);
		}
	}

	/** Show the clock as it is now, and forget the edits. */
	final void update()
	{
		Date now = new Date();
		mDateEditor.setDate(now);
		mTimeEditor.setDate(now);

		mZoneOffset = Hardware.getTimeZoneOffset();
		int index = (mZoneOffset - kMinZoneOffset + kZoneStep / 2) / kZoneStep;
		mZoneMenu.setValue(Math.max(0, Math.min(mZoneMenu.itemCount() - 1, index)));

		mDateTimeChanged = false;
		mZoneChanged = false;
	}

	/**
	 * Set the clock from the edits, once. The date and time are wall-clock time in the zone shown;
	 * they are read before the zone changes, which may change how dates read.
	 */
	final void save()
	{
		int wallClock = 0;
		if (mDateTimeChanged)
		{
			Date date = mDateEditor.getDate();
			date.setTime(mTimeEditor.getDate().getTime());
			wallClock = date.getUnixTimeLocal();
		}

		if (mZoneChanged)
			Hardware.setTimeZoneOffset(mZoneOffset);

		if (mDateTimeChanged)
			Hardware.setDate(wallClock - mZoneOffset);

		// The applications that show dates hear of the change (-40).
		if (mDateTimeChanged || mZoneChanged)
			EventManager.processEvent(new Event(-40));

		mDateTimeChanged = false;
		mZoneChanged = false;
	}

	/** Constructor */
	public DateTimeWindow()
	{
		setTitle(Launcher.sMe.getString(90));
		setIcon(Launcher.sMe.getBitmap(25));
	}
}
