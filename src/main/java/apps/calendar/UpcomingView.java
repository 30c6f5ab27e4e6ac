package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.format.StringFormat;

import java.util.Vector;

public class UpcomingView extends EventListView
	 implements CalendarEvents, Resources
	{
	static final	int	kEventLeftMargin	= 30;
	static final	int	kEventRightMargin	= 4;
	static final	int	kEventHorizMargin	= kEventLeftMargin + kEventRightMargin;
	
	Vector		mEvents;
		
	Date 		mStartDate;
	Date 		mEndDate;
	int 		mDayCount;			// Number of days being shown.
	Date 		mCurDate;			// Current date.
	Date 		mWorkDate;			// Working date.
	Date 		mEventDate;			// Working date for an event

	void PeriodicUpdate()
		{
		mCurDate.setToday();
		// Difference in seconds; the list is rebuilt once now is more than 120 seconds past the
		// start date set by the last UpdateDisplay().
		int days = mCurDate.getUnixTimeLocal() - mStartDate.getUnixTimeLocal();
		if ( days > 120 )
			{			
			UpdateDisplay();
			System.err.println( "UpcomingView.PeriodicUpdate calling UpdateDisplay" );
			}
		}
	
	public final void Init( int dayCount )
		{
		mDayCount = dayCount;

		UpdateDisplay();
		}
	
	protected void UpdateDisplay()
		{
		// Set boundaries of current event
		Rect eventRect = getBounds();		
		
		// The event date corresponds to the start date for the event.
		Date eventDate = mEventDate;

		// Did they have something already selected??
		View vselected = getFocusedChild();
		EventListItem selectedEvent = null;
		if ( vselected != null )
			{
			selectedEvent = (EventListItem) vselected;
			}
		
		// Set the start and end dates to create the range used
		// to get the upcoming events.
		mStartDate.setToday();

		mEndDate.set( mStartDate );
		mEndDate.addDays( mDayCount);		
		
		// Get all events within this range.
		mWorkDate.set( mStartDate );
		// d is the same object as mWorkDate, so advancing d each day also moves mWorkDate used for
		// the otherDay test.
		Date d = mWorkDate;
		mEvents.removeAllElements();
		Calendar.GetEventRange( mEvents, d, mEndDate, Category() );

		// Compute the number of days to run through
		int dayCount = mEndDate.getDaysBetween( d );

		// Remove any current events
		removeAllChildren();
		
		int eventCount = mEvents.size();

		if ( eventCount == 0 )
			{
			LayoutNoUpcomingMessage();
			return;
			}
			
		int dayOne = d.getUnixTimeLocal();
		// dayOne is the start moment; subtracting the time of day reaches midnight, so dayTwo is
		// that day's last second. E.g. at 10:00, dayTwo = dayOne - 36000 + 86399.
		int dayTwo = dayOne - d.getTime() + 86400 - 1;
		EventRecord e;
		boolean anyEventsToday;
		
		// Now scan for any events for the current day.  If events
		// exist then display them, if not then don't display anything.
		// Since we know that the range of events will always be in
		// order we can simply walk it just one time.
		for ( int day = 0; day < dayCount; day++ )
			{
			// Flag used to indicate if the current day has no events yet.
			// If it has none then we don't display the date heading.
			anyEventsToday = true;
			
			// Scan for all day events and only process those.
			for ( int i = 0; i < eventCount; i++ )
				{
				e = (EventRecord) mEvents.elementAt( i );

				// Type 2 are the all day events.
				if ( e.Type() == 2 )
					{
					// The range is ordered by start, so the first event starting after the day
					// ends the scan. The day's all-day events are laid out before its timed
					// events.
					if ( e.mStartTimeLocal >= dayTwo )
						break;
				
					// An event is listed under every day it overlaps, so multi-day events repeat
					// under each day.
					if ( (e.mStartTimeLocal + e.mDuration) > dayOne )
						{
						// We have an event for today so layout the heading if this
						// is the first event for the day.
						if ( anyEventsToday )
							{
							LayoutDateHeading( d, eventRect );

							// Move things down for the next event
							eventRect.top += eventRect.getHeight();
							eventRect.bottom = eventRect.top;

							anyEventsToday = false;
							}

						// Layout this all day event
						EventListItem ev = LayoutAllDayEvent( e, eventRect );

						if ( selectedEvent == null )
							selectedEvent = ev;

						// Move things down for the next event
						eventRect.top += eventRect.getHeight();
						eventRect.bottom = eventRect.top;
						}
					}
				}
	
			// Start listing the events which are not all day.
			for ( int i = 0; i < eventCount; i++ )
				{
				e = (EventRecord) mEvents.elementAt( i );

				// Type 2 are the all day events.
				if ( e.Type() != 2 )
					{
					if ( e.mStartTimeLocal >= dayTwo )
						break;
					
					if ( (e.mStartTimeLocal + e.mDuration) > dayOne )
						{
						// We have an event for today so layout the heading if this
						// is the first event for the day.
						if ( anyEventsToday )
							{
							LayoutDateHeading( d, eventRect );

							// Move things down for the next event
							eventRect.top += eventRect.getHeight();
							eventRect.bottom = eventRect.top;
							
							anyEventsToday = false;
							}

						// Get the start date month and day for this event.
						e.StartDate( eventDate );
						// Events that began before this day are drawn with style 2 instead of 1.
						boolean otherDay = mWorkDate.getDaysBetween( eventDate ) != 0;
						EventListItem ev = LayoutRegularEvent( e, eventRect, otherDay );

						if ( selectedEvent == null )
							selectedEvent = ev;
	
						// Move things down for the next event
						eventRect.top += eventRect.getHeight();
						eventRect.bottom = eventRect.top;
						}
					}
				}

			// Move the day to the next one.
			d.addDays( 1 );
			// From the second day on, each day runs from midnight, giving dayTwo = dayOne + 86399.
			d.setTime( 0 );
			dayOne = d.getUnixTimeLocal();
			dayTwo = dayOne + 86400 - 1;
			
			// Just a little space after a day that had events.
			if ( !anyEventsToday )
				{
				eventRect.top += 2;
				eventRect.bottom += 2;
				}
			}
	
		// Events fetched but overlapping none of the days still end with the no-upcoming message.
		if ( selectedEvent != null )
			Select( selectedEvent );
		else
			LayoutNoUpcomingMessage();
		}	
	
	// LayoutDateHeading
	//
	private final void LayoutDateHeading( Date d, Rect eventRect )
		{
		EventListItem ev;
		ev = new EventListItem( d );
	
		// Set boundaries of current event
		ev.setPosition( eventRect.left, eventRect.top );
		ev.setWidth( eventRect.getWidth() );
		// The heading gets its own copy because d keeps advancing through later days.
		ev.SetEvent( Calendar.mMe, 35, 30, new Date( d ) );
		addChild( ev );
		ev.show();

		eventRect.bottom = eventRect.top + ev.getHeight();
		}
	
	// LayoutAllDayEvent
	//
	private final EventListItem LayoutAllDayEvent( EventRecord e, Rect eventRect )
		{
		EventListItem ev;
		ev = new EventListItem( e, 0 );
	
		// Set boundaries of current event, make equal width to
		// the start date heading.
		ev.setPosition( eventRect.left, eventRect.top );
		ev.setWidth( eventRect.getWidth() );
		ev.SetEvent( Calendar.mMe, 10, 0, e );
		addChild( ev );
		ev.show();

		eventRect.bottom = eventRect.top + ev.getHeight();
		return ev;
		}
	
	// LayoutRegularEvent
	//
	private final EventListItem LayoutRegularEvent( EventRecord e, Rect eventRect, boolean otherDay )
		{
		EventListItem ev;
		ev = new EventListItem( e, 1 + (otherDay ? 1 : 0) );
	
		// Set boundaries of current event, make equal width to
		// the start date heading.
		ev.setPosition( eventRect.left, eventRect.top );
		ev.setWidth( eventRect.getWidth() );
		ev.UpdateDisplay();
		ev.SetEvent( Calendar.mMe, 10, 0, e );
		addChild( ev );
		ev.show();

		eventRect.bottom = eventRect.top + ev.getHeight();
		return ev;
		}	
	
	// LayoutNoUpcomingMessage
	//
	private final void LayoutNoUpcomingMessage()
		{
		String noUpcoming = StringFormat.fromRsrc( 63, String.valueOf( mDayCount ) );
		StaticText text = new StaticText( noUpcoming, Font.findBoldSystemFont() );
		addChild( text );
		Layout.center( text );
		text.show();
		}

	public String GetTitle()
		{
		return StringFormat.fromRsrc( 48, mStartDate.getShortDateString() );
		}
		
	// GotoDate
	//
	public final void GotoDate( Date d )
		{
		sendEventToWindow(
			new Event( 35, 0, 0, new Date( d ) ));
		}
    
    // Category
    //
    // Description:   	Switch to viewing the given category of events.
    public void Category( int cat )
    	{
 		super.Category( cat );

    	// Display the upcoming events for this category.
    	UpdateDisplay();
    	
		// Mark the view as dirty.
		getWindow().invalidate();	    	
    	}

	public UpcomingView()
		{
		super();
	
		mEvents = new Vector();
		mCurDate = new Date();
		mWorkDate = new Date( 0, null );
		mStartDate = new Date();
		mEndDate = new Date();
		mEventDate = new Date();
		}		
	}
