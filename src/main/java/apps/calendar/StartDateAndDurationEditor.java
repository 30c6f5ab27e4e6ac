/*
 * Edits an event's start date and time plus a duration shown as a count and a unit of minutes or
 * hours. onDecoded binds the widgets and wires the two unit popup items to send event 140 carrying
 * 60 or 3600. receiveEvent stores that factor as mDurationFactor. SetDateAndDuration fills the
 * widgets and picks the unit through UpdateDurationEditor. GetDuration multiplies the count by
 * mDurationFactor, so the factor must be set before it is called.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;

public class StartDateAndDurationEditor extends DateAndDurationEditor
	implements CalendarEvents, Resources
	{

	DateTimeEditor mStartDateEditor;
	DatePicker mStartDatePicker;
	DateTimeEditor mStartTimeEditor;
	
	NumberEditor mDurationEditor;
	PopupMenu mDurationTypePopup;
	/**
	 * Seconds per unit of the count: 60 or 3600, set by UpdateDurationEditor or by a unit popup
	 * event.
	 */
	int mDurationFactor;

   	// onDecoded ///////////////////////////////////////////////////////////
   	//
   	public void onDecoded()
   		{ 
   		// JBUILDER: Don't mess with onDecoded().

		mStartDateEditor = (DateTimeEditor) getDescendantWithID( 20 );
		mStartDatePicker = (DatePicker) getDescendantWithID( 21 );
		mStartTimeEditor = (DateTimeEditor) getDescendantWithID( 22 );

		mDurationEditor = (NumberEditor) getDescendantWithID( 24 );
		mDurationTypePopup = (PopupMenu) getDescendantWithID( 25 );
		// Each unit item sends its factor in seconds as the event data.
		mDurationTypePopup.getItemFromID( 1 ).setEvent( this, 140, 60, null );
		mDurationTypePopup.getItemFromID( 2 ).setEvent( this, 140, 3600, null );
   		}

	public void SetDateAndDuration( Date d, int duration )
		{
		Date start = new Date( d );
		
		mStartDateEditor.setDate( start );
		mStartDatePicker.setDate( start );
		mStartTimeEditor.setDate( start );
		
		UpdateDurationEditor( duration );
		}

	public Date GetDate()
		{
		Date d = mStartDateEditor.getDate();
		Date t = mStartTimeEditor.getDate();
		// Puts the time of day from the time editor onto the day from the date editor.
		d.setTime( t.getTime() );
		
		return d;
		}

	public int GetDuration()
		{
		// For example, a count of 90 with a factor of 60 gives 5400 seconds.
		return mDurationEditor.getValue() * mDurationFactor;
		}

	//	The duration unit popup items send their events to this object.
    public boolean receiveEvent( Event aEvent )
    	{
    	if ( aEvent.type == 140 )
    		{
    		mDurationFactor = aEvent.data;
    		// Hours allow a count down to 1, minutes down to 5.
    		if ( mDurationFactor == 3600 )
    			mDurationEditor.min( 1 );
			else
				mDurationEditor.min( 5 );
   		
    		return true;
    		}

    	return super.receiveEvent( aEvent );
    	}

	final void UpdateDurationEditor( int secs )
		{
		// Divides evenly into hours, show it as a multiple of hours
		int dur, type;
		
		// Hours are used only when they divide exactly: 7200 shows 2 hours and 5400 shows 90
		// minutes. 120 gives 2 minutes, which is raised to 5, so GetDuration then returns 300.
		if ( (secs % 3600) == 0 )
			{
			dur = secs / 3600;
			mDurationFactor = 3600;
			type = 1;
			mDurationEditor.min( 1 );
			}
			
		// It's minutes
		else
			{
			dur = secs / 60;
			mDurationFactor = 60;
			type = 0;
			if ( dur < 5 )
				dur = 5;
				
			mDurationEditor.min( 5 );
			}
			
		// Now set the UI
		mDurationEditor.setValue( dur );
		mDurationTypePopup.setValue( type );
		}		
	}
