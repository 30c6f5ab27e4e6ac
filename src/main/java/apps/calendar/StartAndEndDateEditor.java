package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;

// UI identifies to be used in Jbuilder interface designer.
//
// kID_DDE_StartDayEditor		= 11, 
// kID_DDE_StartDayPopup 		= 12, 
// kID_DDE_StartTimeEditor 		= 13, 
// kID_DDE_EndDayEditor 		= 15,
// kID_DDE_EndDayPopup 			= 16,
// kID_DDE_EndTimeEditor 		= 17,


public class StartAndEndDateEditor extends DateAndDurationEditor
	implements CalendarEvents, Resources
	{
	private static final int kStartTimeEditorChanged = 5000;
	private static final int kEndTimeEditorChanged = 5001;	
	Date mStartDate;
	Date mEndDate;

	DateTimeEditor mStartDateEditor;
	DatePicker mStartDatePicker;
	DateTimeEditor mStartTimeEditor;

	DateTimeEditor mEndDateEditor;
	DatePicker mEndDatePicker;
	DateTimeEditor mEndTimeEditor;

   	// onDecoded ///////////////////////////////////////////////////////////
   	//
   	public void onDecoded()
   		{ 
   		// JBUILDER: Don't mess with onDecoded().

		mStartDateEditor = (DateTimeEditor) getDescendantWithID( 11 );
		mStartDatePicker = (DatePicker) getDescendantWithID( 12 );
		mStartTimeEditor = (DateTimeEditor) getDescendantWithID( 13 );

		// All three start controls report through the same event, so any change to the start runs
		// HandleStartTimeChanged().
		mStartDateEditor.setEvent( this, kStartTimeEditorChanged );
		mStartDatePicker.setEvent( this, kStartTimeEditorChanged );
		mStartTimeEditor.setEvent( this, kStartTimeEditorChanged );

		mEndDateEditor = (DateTimeEditor) getDescendantWithID( 15 );
		mEndDatePicker = (DatePicker) getDescendantWithID( 16 );
		mEndTimeEditor = (DateTimeEditor) getDescendantWithID( 17 );

		// Of the end controls, only the date editor reports changes; the end picker is resynced
		// from it.
		mEndDateEditor.setEvent( this, kEndTimeEditorChanged );
   		}

	public void SetDateAndDuration( Date d, int duration )
		{
		// Set the date and time being edited.
		mStartDate = new Date( d );
		mStartDateEditor.setDate( mStartDate );
		mStartDatePicker.setDate( mStartDate );
		mStartTimeEditor.setDate( mStartDate );
		
		mEndDate = new Date( mStartDate );
		mEndDate.addSeconds( duration );
		mEndDateEditor.setDate( mEndDate );
		mEndDatePicker.setDate( mEndDate );
		mEndTimeEditor.setDate( mEndDate );
		
		// Applies the end minimums. With a duration of 0 the end equals the start, so the end is
		// moved to start plus the default duration.
		HandleStartTimeChanged();
		}

	public Date GetDate()
		{
		Date d = mStartDateEditor.getDate();
		Date t = mStartTimeEditor.getDate();
		// Joins the day from the date editor with the time of day from the time editor.
		d.setTime( t.getTime() );
				
		return d;
		}

	public int GetDuration()
		{	
		Date start = mStartDateEditor.getDate();
		Date startTime = mStartTimeEditor.getDate();
		Date end = mEndDateEditor.getDate();
		Date endTime = mEndTimeEditor.getDate();
				
		start.setTime( startTime.getTime() );
		end.setTime( endTime.getTime() );

		// End minus start in seconds, e.g. 9:00 to 10:30 on the same day gives 5400.
		return end.getDangerTimeLocal() - start.getDangerTimeLocal();
		}		

	//	Popup response events are consumed here.
    public boolean receiveEvent( Event aEvent )
    	{
    	switch( aEvent.type )
    		{
			case 163:
				return true;
			
			case 164:
				return true;
			
			case 162:
				return true;
				
			case 165:
				return true;
				
			case kStartTimeEditorChanged:
				// the start picker sends the day it chose
				if ( aEvent.argument instanceof Date )
					UpdateDateDisplay( (Date) aEvent.argument );
				else
					HandleStartTimeChanged();
				return true;

			case kEndTimeEditorChanged:
				HandleEndTimeChanged();
				return true;
			}

    	return super.receiveEvent( aEvent );
    	}

	final void UpdateDateDisplay( Date d )
		{
		// Update the display based on this new date, however the time may
		// not necessarily have changed.  Get the date from the start date
		// edit well and combine that with the year, month and day of the
		// given date to get the new full date.
		Date start = mStartDateEditor.getDate();
		// Only year, month and day are replaced; the time of day already in the start editor is
		// kept.
		start.setYear( d.getYear() );
		start.setDay( d.getDay() );
		start.setMonth( d.getMonth() );
		
		mStartDateEditor.setDate( start );
		mStartDatePicker.setDate( start );
		
		HandleStartTimeChanged();
		}

	// If the end date is less than the start date then set the end date
	// to the same value as the start date.  Otherwise, leave the dates
	// alone.
	void HandleSetStartDate( )
		{
		// Get the start date
		Date start = mStartDateEditor.getDate();

		// Get the end date.
		Date end = mEndDateEditor.getDate();

		// Check if we need to set the end date.
		int delta = end.getDaysBetween( start );

		// If the new end date is less than the start date
		// then set the end date to the same as the start.
		if ( delta < 0 )
			{
			end.set( start );
			mEndDateEditor.setDate( end );
			mEndDateEditor.invalidate();
			}
		}

	// If the end date comes before the start date then move the end
	// date's year, month or day up to the start date's.
	void HandleSetEndDate()
		{
		// Get the start and end date
		Date start = mStartDateEditor.getDate();
		Date end = mEndDateEditor.getDate();

		// Only the first differing field (year, then month, then day) is raised to the start's
		// value. Later fields are left unchanged, and an end already after the start is untouched.
		int startYear = start.getYear();
		int endYear = end.getYear();

		if ( startYear != endYear )
			{
			if ( endYear < startYear )
				{
				end.setYear( startYear );
				}
			}
		else
			{
			int startMonth = start.getMonth();
			int endMonth = end.getMonth();

			if ( startMonth != endMonth )
				{
				if ( endMonth < startMonth )
					{
					end.setMonth( startMonth );
					}
				}

			// Year and month are the same
			else
				{
				int startDay = start.getDay();
				int endDay = end.getDay();
				
				if ( endDay < startDay )
					end.setDay( startDay );
				}
				
			}

		mEndDateEditor.setDate( end );
		mEndDateEditor.invalidate();
		}		

	// The user has changed the start time for the event.  Set the minimal
	// end time to be the start time and if the end time is currently set
	// to the same as the (new) start time then set it to something
	// reasonable.
	void HandleStartTimeChanged()
		{
		// Get the new start date which must be less than equal to the
		// end date.
		Date d = mStartDateEditor.getDate();

		// Make the end date and time editor have a minimum date
		mEndDateEditor.min( d );
		// The minimums are applied before the default duration is added to d below.
		mEndDatePicker.min( d );
		mEndTimeEditor.min( d );

		// If the end date is currently set to the same time as the start
		// time then automatically set the end time to be something
		// reasonable.  If the end datetime is set to anything greater
		// than the start datetime then leave it alone.
		Date end = mEndDateEditor.getDate();

		// Compares the full date and time, so only an end exactly equal to the start is replaced.
		if ( d.equals( end ) )
			{
			// Get the default duration in seconds from the settings
			// and add that to the start time.
			d.addSeconds( Settings.GetDefaultDuration() );
			
			mEndDateEditor.setDate( d );
			mEndTimeEditor.setDate( d );
			}

		// Copy the end date that we've modified such that the day
		// of the month that is set in the date picker is the same
		// value as the one in the end date editor.
		mEndDatePicker.setDate( mEndDateEditor.getDate() );
		}
		
	void HandleEndTimeChanged( )
		{
		mEndDatePicker.setDate( mEndDateEditor.getDate() );
		}
	}
