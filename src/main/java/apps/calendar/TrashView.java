package apps.calendar;

import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.View;

import java.util.Vector;

public class TrashView extends EventListView
	 implements CalendarEvents, Resources
	{
	static final	int	kEventLeftMargin	= 30;
	static final	int	kEventRightMargin	= 4;
	/**
	 * 30 + 4 = 34.
	 */
	static final	int	kEventHorizMargin	= kEventLeftMargin + kEventRightMargin;
	
	Vector	mEvents;

	public final void Init()
		{
		Layout();
		show();
		}
	
	public final void Layout()
		{
		// Set boundaries of current event
		Rect eventRect = getBounds();

		// If something is selected then get the associated event
		View vselected = getFocusedChild();
		// The selection is remembered as the record, because removeAllChildren() below discards
		// the item views.
		EventRecord selectedEvent = null;
		if ( vselected != null )
			{
			selectedEvent = ((EventListItem) vselected).mEvent;
			}
		
		// Get all events
		mEvents = Calendar.GetDiscardedEvents();
		
		// Remove any current events
		removeAllChildren();

		int eventCount = mEvents.size();

		if ( eventCount > 0 )
			{
			for ( int i = 0; i < eventCount; i++ )
				{
				EventRecord e = (EventRecord) mEvents.elementAt( i );
				LayoutEvent( e, eventRect );
			
				// If there isn't something selected yet then select this one
				if ( selectedEvent == null )
					selectedEvent = e;

				// Move things down for the next event
				eventRect.top += eventRect.getHeight();
				// Zero-height rect; LayoutEvent sets the bottom so each row steps down by the item
				// height plus one pixel.
				eventRect.bottom = eventRect.top;
				}				

			Select( selectedEvent );
			}
		else
			LayoutEmptyMessage();
		}	
	
	private final void LayoutEvent( EventRecord e, Rect eventRect )
		{
		EventListItem ev;
		ev = new EventListItem( e, 3 );
	
		// Set boundaries of current event
		ev.setPosition( eventRect.left, eventRect.top );
		addChild( ev );
		ev.show();

		eventRect.bottom = eventRect.top + ev.getHeight() + 1;
		}

	private final void LayoutEmptyMessage()
		{
		String empty = Calendar.GetAppString( 68 );		
		StaticText text = new StaticText( empty, Font.findBoldSystemFont() );
		addChild( text );
		Layout.center( text );
		text.show();
		}

	public String GetTitle()
		{
		return Calendar.GetAppString( 148 );
		}
		
	protected void UpdateDisplay()
		{
		Layout();
		
		// If they just deleted the last event then invalidate the window
		// so the title is redrawn.
		if ( mEvents.size() == 0 )
			getWindow().invalidate();
		}
	
	public boolean IsSelectionVisible()
		{
		return getFocusedChild() != null;
		}
	}
