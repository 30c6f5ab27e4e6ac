package apps.calendar;

import danger.app.Application;
import danger.app.Event;
import danger.audio.RingToneObject;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

// UI identifies to be used in Jbuilder interface designer.
//
// kID_SW_BaseView				= 1,
// kID_SW_ReminderSettings 		= 2,
// kID_SW_RingtonePicker 		= 3,
// kID_SW_TimeSettings 			= 4,
// kID_SW_EventLengthSettings 	= 5,
// kID_SW_CreateEventsPopup 	= 6,
// kID_SW_DefaultDurationSettings = 7,
// kID_SW_DefaultDurationPopup 	= 8,
// kID_SW_DefaultReminderSettings = 9,
// kID_SW_DefaultReminder 		= 10,
// kID_SW_ReminderUnitPopup 	= 11,
// kID_SW_EventManagement 		= 12,
// kID_SW_TrashSettings 		= 13,
// kID_SW_TrashNumOldEvents 	= 14,
// kID_SW_TrashDiscardOldButton = 15,
// kID_SW_TrashTotalNumEvents 	= 17,
// kID_SW_TrashDiscardAllButton = 18

public class SettingsWindow extends ScreenWindow
	implements CalendarEvents, Resources
	{

	/**
	 * Set in show() and cleared in hide(), so the static Update() and UpdateEventManagementViews()
	 * do nothing while the window is hidden.
	 */
	Container mBaseView;
	RingTonePicker mRingTonePicker;

	// The currently displayed settings.  These are used to determine if there
	// is a change in value in the popup menus since they don't register with
	// the events system.
	int mCreateEventsPopupValue;
	int mDefaultDurationPopupValue;
	int mDefaultReminderNumberValue;
	int mDefaultReminderPopupValue;
    /**
     * Holds popup indexes and the reminder count as last loaded by UpdateTimeSettingsViews();
     * HasChanged() compares the live controls against these.
     */
    static SettingsWindow mInstance;

	// Default durations are displayed in a popup menu but the choices
	// do not have any direct relation to the order in which they are
	// displayed.  This table maps the currently selected value
	// in the popup menu to a default duration value used by Settings.
	int[] kTable_DefaultDuration;

   	// onDecoded ///////////////////////////////////////////////////////////
   	//
   	public void onDecoded()
   		{ 
   		// JBUILDER: Don't mess with onDecoded().

		mBaseView = (Container) getDescendantWithID( 1 );
		mRingTonePicker = (RingTonePicker) getDescendantWithID( 3 );
		mRingTonePicker.setGroupFilter( 265 );
   		}
   	
	/**
	 * Refreshes the settings window from outside; it is a no-op when no settings window is
	 * showing.
	 */
	public static void Update()
		{
		if ( mInstance != null )
			mInstance.UpdateViews();
		}

	void UpdateViews()
		{
		UpdateReminderViews();
		UpdateTimeSettingsViews();
		UpdateEventManagementViews();
		}

	void UpdateReminderViews()
		{
		mRingTonePicker.setRingTone( Settings.GetReminderRingTone() );
		}

	void UpdateTimeSettingsViews()
		{
		PopupMenu popup;
		popup = (PopupMenu) getDescendantWithID( 6 );
		// The create-events popup value is stored unmapped: the popup value and the Settings value
		// are the same number.
		mCreateEventsPopupValue = Settings.GetEventLengthSpecifier();
		popup.setValue( mCreateEventsPopupValue );

		// The event duration popup value is the index into the string list for
		// the popup menu itself.  This needs to be mapped to the value in the
		// Settings data.  Flipping a search for the current value is rather
		// inefficient but this isn't anything performance critical.
		popup = (PopupMenu) getDescendantWithID( 8 );
		mDefaultDurationPopupValue = Settings.GetDefaultDuration();
		// Reverse lookup from duration to popup index, e.g. 2700 finds index 2; a stored duration
		// not in the table falls back to index 0 (900).
		int i, count = kTable_DefaultDuration.length;
		for ( i = 0; i < count; i++ )
			{
			if ( mDefaultDurationPopupValue == kTable_DefaultDuration[i] )
				{
				mDefaultDurationPopupValue = i;
				break;
				}
			}
		
		if ( i >= count )
			mDefaultDurationPopupValue = 0;
			
		popup.setValue( mDefaultDurationPopupValue );

		// Default reminder time is shown as a number and a choice in a popup
		// (minutes, hours, days).  This controls the number of the
		// corresponding value that is displayed and the unit on top.  The unit
		// popup has values 0 through 2 corresponding to the three units.
		// There are any number of ways we can split up the total time into
		// these two divisions but to make it easier to understand we split it
		// into the largest units that are integral.  In other words, if the
		// reminder is set to 48 hours, show it as two days.
		int totalSecs = Settings.GetDefaultReminder();
		// reminderMins holds the count in the chosen unit, not always minutes: 172800 gives 2 with
		// popup 2 (days), 7200 gives 2 with popup 1 (hours), 5400 gives 90 with popup 0 (minutes).
		// Zero counts as whole days and shows 0 days. Leftover seconds below a minute are dropped.
		int reminderMins, popupValue;
		// If it divides evenly into days, show it as a multiple of days
		if ( (totalSecs % 86400) == 0 )
			{
			reminderMins = totalSecs / 86400;
			popupValue = 2;
			}
		// Else if it divides evenly into hours, show it as a multiple of hours
		else if ( (totalSecs % 3600) == 0 )
			{
			reminderMins = totalSecs / 3600;
			popupValue = 1;
			}
		// Otherwise it is in terms of minutes
		else
			{
			reminderMins = totalSecs / 60;
			popupValue = 0;
			}

		NumberEditor num = (NumberEditor) getDescendantWithID( 10 );
		popup = (PopupMenu) getDescendantWithID( 11 );
		num.setValue( reminderMins );
		popup.setValue( popupValue );
		mDefaultReminderNumberValue = reminderMins;
		mDefaultReminderPopupValue = popupValue;
		}
		
	/**
	 * Static so that event counts can be refreshed after events change; returns at once if the
	 * window is not showing.
	 */
	public static void UpdateEventManagementViews()
		{
		if ( mInstance == null )
			return;

		Container c = mInstance.mBaseView;
		StaticText stat;
		Button button;

		// Total number of events
		int totalEvents = Calendar.GetEvents().size();
		stat = (StaticText) mInstance.getDescendantWithID( 17 );
		stat.setText( String.valueOf( totalEvents ) );
		
		// Discard-all is enabled only while at least one event exists.
		button = (Button) mInstance.getDescendantWithID( 18 );
		if ( totalEvents > 0 )
			button.enable();
		else
			button.disable();
			
		// Number of expired events
		if ( totalEvents > 0 )
			totalEvents = Calendar.CountOldEvents();
			
		stat = (StaticText) mInstance.getDescendantWithID( 14 );
		stat.setText( String.valueOf( totalEvents ) );
		
		button = (Button) mInstance.getDescendantWithID( 15 );
		if ( totalEvents > 0 )
			button.enable();
		else
			button.disable();
		}

    public void show()
    	{
    	// mInstance is set and the controls are loaded from Settings before the window appears, so
    	// it never shows stale values.
    	mInstance = this;
    	UpdateViews();
    	super.show();
    	}
    
    public void hide()
    	{
    	mInstance = null;
    	super.hide();
    	}
    
    // receiveEvent ///////////////////////////////////////////////////////
    //
    public boolean receiveEvent(Event aEvent) {
    
		switch( aEvent.type )
			{
			// Deliberate fall-through: 555 saves and then closes exactly like 115, which closes
			// without saving.
			case 555:
				Save();
			case 115:
				hide();
				return true;
			
			// Discard old events option
			case 610:
				// 610 and 620 only ask for confirmation; the removal itself happens on 615 or 625.
				ShowDiscardAlert( 204 );
				return true;

			// Discard all events option
			case 620:
				ShowDiscardAlert( 203 );
				return true;

			// Each discard removes events and then reloads every view so the counts and button
			// states match the new totals.
			case 615:
				HandleDiscardOld();
				return true;

			case 625:
				HandleDiscardAll();
				return true;		    
			}
    
        return super.receiveEvent( aEvent );
        }

	public boolean eventWidgetUp( int id, Event aEvent )
		{
		switch( id )
			{
			// The -3 widget saves before closing; calling hide() first would clear mInstance while
			// Save() still reads the controls.
			case -3:
				Save();				
				hide();
				return true;
			}

		return super.eventWidgetUp( id, aEvent );
		}

	void ShowDiscardAlert( int ID )
		{
		Application app = Application.getCurrentApp();
        app.showAlert( ID, this );
		}

	void HandleDiscardOld()
		{
		Calendar.RemoveOldEvents();
		UpdateViews();
		}

	void HandleDiscardAll()
		{
		Calendar.RemoveAllEvents();
		UpdateViews();
		}

	boolean HasChanged()
		{
		// Ringtone
		RingToneObject ring = mRingTonePicker.getRingTone();
		// When both ringtones are non-null they are compared with equals(); otherwise a reference
		// comparison makes null versus non-null count as a change.
		RingToneObject oldRing = Settings.GetReminderRingTone();

		// Compare ringtone changes
		if ( (oldRing != null) && (ring != null) )
			{
			if ( !ring.equals( oldRing ) )
				return true;
			}
		else if ( oldRing != ring )
			return true;

		PopupMenu popup = (PopupMenu) getDescendantWithID( 6 );
		if ( mCreateEventsPopupValue != popup.getValue() )
			return true;

		popup = (PopupMenu) getDescendantWithID( 8 );
		// Compares popup indexes, not durations, because UpdateTimeSettingsViews() stored the
		// index in mDefaultDurationPopupValue.
		if ( mDefaultDurationPopupValue != popup.getValue() )
			return true;

		NumberEditor num = (NumberEditor) getDescendantWithID( 10 );
		if ( mDefaultReminderNumberValue != num.getValue() )
			return true;

		popup = (PopupMenu) getDescendantWithID( 11 );
		if ( mDefaultReminderPopupValue != popup.getValue() )
			return true;

		return false;
		}

	void Save()
		{
		// Save the reminder ringtone.
		Settings.SetReminderRingTone( mRingTonePicker.getRingTone() );

		// Save the create event length.
		PopupMenu popup = (PopupMenu) getDescendantWithID( 6 );
		Settings.SetEventLengthSpecifier( popup.getValue() );

		popup = (PopupMenu) getDescendantWithID( 8 );
		// Maps the popup index back to seconds, e.g. index 4 saves 5400.
		Settings.SetDefaultDuration( kTable_DefaultDuration[popup.getValue()] );

		// Save the default reminder time.  This is the product of the value
		// in the number editor and the unit selected by the "value"
		// (0, 1, 2) coming from the corresp. popup
		popup = (PopupMenu) getDescendantWithID( 11 );
		NumberEditor num = (NumberEditor) getDescendantWithID( 10 );
		// Indexed by the unit popup value 0, 1 or 2, e.g. 2 with days gives 2 * 86400 = 172800
		// seconds.
		int[] mults = { 60, 3600, 86400 };
		int reminderTime = num.getValue() * mults[popup.getValue()];
		Settings.SetDefaultReminder( reminderTime );

		// Set them.
		Settings.SendUpdate();
		}
		
		private final void initDefaultDurations() {
			// Durations in seconds in popup order: 15, 30 and 45 minutes, then 1 to 3.5 hours.
			kTable_DefaultDuration = new int[]{ 900, 1800, 2700, 3600, 5400, 7200, 9000, 10800, 12600 };
		}

		public SettingsWindow() {
			super();
			// The table must exist before show() runs UpdateTimeSettingsViews(), which indexes
			// into it.
			initDefaultDurations();
		}
	}
