package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.util.DEBUG;

public class EventListView extends EventView
{
	protected void UpdateDisplay()
	{
	}
	
	public void EventChanged( EventRecord event )
	{
		UpdateDisplay();
	}
	
	public void EventDiscarded( EventRecord event )
	{
		UpdateDisplay();
	}
	
	public Date GetSelectedDate()
	{
		EventListItem item = (EventListItem)getFocusedChild();
		try {
			Date selectedDate = (item.mEvent != null) ? item.mEvent.StartDate() : item.mDate;
			return new Date( selectedDate );
		} catch (Exception e) {
			DEBUG.p("EventListView.GetSelectedDate caught exception" + e);
		}
		
		return new Date();
	}
	
	public EventRecord GetSelectedEvent()
	{
		EventListItem item = (EventListItem)getFocusedChild();
		EventRecord selectedEvent = null;
		
		try {
			selectedEvent = item.mEvent;
		} catch (Exception e) {
			
		}
		
		return selectedEvent;
	}
	
	public boolean IsSelectionVisible()
	{
		return (GetSelectedEvent() != null);
	}

	public void Select(EventRecord event)
	{
		if (event == null) return;
		EventListItem child = (EventListItem)getFirstChild();
		int searchUID = (event.mRootEvent != null) ? event.mRootEvent.mUID : event.mUID;
		for (; child != null; child = (EventListItem)child.getSibling()) {
			EventRecord childEvent = child.mEvent;
			if (childEvent != null) {
				int testUID = (childEvent.mRootEvent != null) ? childEvent.mRootEvent.mUID : childEvent.mUID;
				if (searchUID == testUID &&
					event.mStartTimeLocal == childEvent.mStartTimeLocal &&
					event.mDuration == childEvent.mDuration)
					break;
			}
		}
		
		if (child == null) 
			child = (EventListItem)getFirstChild();
		
		setFocusedChild(child);
	}
	
	public void Select(EventListItem targetChild)
	{
		if (targetChild == null) return;
		EventRecord targetEvent = targetChild.mEvent;

		EventListItem child = (EventListItem)getFirstChild();
		Date targetDate = null;
		int targetUID = 0;
		
		if (targetChild.mEventArg != null) {
			try {
				targetDate = (Date)targetChild.mEventArg;
			} catch (Exception e)
			{
				;
			}
		}
		if ( targetEvent != null )
			targetUID = (targetEvent.mRootEvent != null) ? targetEvent.mRootEvent.mUID : targetEvent.mUID;
		
		for (; child != null; child = (EventListItem)child.getSibling()) {
			EventRecord childEvent = child.mEvent;
			if (targetEvent != null && childEvent != null) {
				int childUID = (childEvent.mRootEvent != null) ? childEvent.mRootEvent.mUID : childEvent.mUID;
				if (targetUID == childUID &&
					targetEvent.mStartTimeLocal == childEvent.mStartTimeLocal &&
					targetEvent.mDuration == childEvent.mDuration)
					break;
			} else if (targetDate != null) {
				try {
					Date childDate = (Date)child.mEventArg;
					if ( (childDate != null) && (targetDate.compareTo( childDate ) == 0) )
						break;
				} catch (Exception e) {
						;				
				}
			}
		}
		
		if (child == null) 
			child = (EventListItem)getFirstChild();
		
		setFocusedChild(child);
	}
	
	public boolean eventKeyDown(char key, Event event)
	{
		if (key < '\u0001')
			return false;
		switch (key) {
			case '@':
				pageUp();
				return true;				
			case ' ':
				pageDown();
				return true;
		}
		return super.eventKeyDown( key, event );
	}
	
	public boolean eventKeyRepeat(char key, Event event)
	{
		if (key < '\u0001')
			return false;
		switch (key) {
			case '@':
				pageUp();
				return true;				
			case ' ':
				pageDown();
				return true;
		}
		return super.eventKeyRepeat( key, event );
	}
}
