/*
 * Base scroll view for calendar event views, sized to the screen below the title bar, whose
 * methods are mostly empty defaults for subclasses. The category lives on Calendar.mMe, so all
 * views share one value.
 */
package apps.calendar;

import danger.internal.Date;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.ScrollView;

class EventView extends ScrollView
{
	protected int			mCategory;
	
	public void paint(Pen pen)
	{
		// Hidden views skip painting their children.
		if (!isVisible()) return;
		paintChildren(pen);
	}
	
	public String GetTitle()
	{
		return "";
	}
	
	public void EventChanged( EventRecord event )
	{
	}
	
	public void EventDiscarded( EventRecord event )
	{
	}
	
	public void EventMoveStart()	{	}
	public boolean EventIsMoving() { return false; }
	
	public EventRecord GetSelectedEvent() { return null; }
	public boolean IsSelectionVisible() { return false; }
	public void SelectFirstVisibleEvent()	{ }
	public Date GetSelectedDate() { return null; }
	
	public void GotoDate(Date date)	{ }
	public void GoNext() { }
	public void GoPrevious() { }

	public void Category( int category ) {
		Calendar.mMe.mCategory = category;
	}
	
	public int Category()  {
		return Calendar.mMe.mCategory;
	}
	
	void PeriodicUpdate()
	{
	}
	
	public EventView() {
		super( 0, 0, Screen.getWidth(), Screen.getHeight() - Screen.getTitleBarHeight() );
	}
}
