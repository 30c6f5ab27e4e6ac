/*
 * Shows a vertical list whose element count, row height and drawing come from a
 * ScrollListDelegate, and keeps one selected index in mSelected. Wheel, widget and key events
 * change that index through ScrollUp, ScrollDown, PageUp and PageDown, and each of these calls
 * invalidate(). paint then picks the first row to draw so the selected row sits near the vertical
 * middle, draws a rounded frame, has the delegate paint each visible row, and feeds the same
 * geometry to the child scrollbar. The delegate is dereferenced throughout, so it must be
 * non-null.
 */
package apps.telephone;

import danger.app.Event;
import danger.ui.Container;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Scrollbar;

public class ScrollList extends Container
 {
    static final int kPad			= 2;
    static final int kLinePad		= 1;
    static final int kArcWidth		= 3;
    static final int kFrameInset	= 3;
    static final int kBorderWidth	= 2;

    /**
     * Index of the highlighted element; SetSelected stores it unchecked, and only the scroll and
     * page methods clamp it to the list.
     */
    int					mSelected;
    ScrollListDelegate	mDelegate;
    Scrollbar			mScrollbar;

    public void SetSelected(int selected)
     {
	mSelected = selected;

	invalidate( );
     }

    public int GetSelected( ) {return mSelected;}

    public void setSize(int w, int h)
     {
	super.setSize(w, h);

	// Position scrollbar
	
	mScrollbar.setRight(w);
	mScrollbar.setTop(kFrameInset);
	mScrollbar.setHeight(h - kFrameInset * 2);
     }

    public boolean eventWidgetUp(int widget, Event e)
     {
	switch (widget)
	 {
	    // The -10 code appears in both this switch and eventWidgetDown; here it and -1 move the
	    // selection up by the event's wheel count.
	    case -10:
	    case -1:
					ScrollUp(e.getWheelCount( ));
					return true;
	    case -11:
					PageUp( );
					return true;
	    case -2:
					// The delegate is only told of a selection when the list is non-empty, so it
					// never gets an index into an empty list.
					if (mDelegate.GetCountElements( ) > 0)
					 mDelegate.ElementSelected(mSelected);

					return true;
	  default:
					return super.eventWidgetUp(widget, e);
	 }
     }

    public boolean eventWidgetDown(int widget, Event e)
     {
	switch (widget)
	 {
	  case -10:
	  case -8:
	  case -1:
					ScrollDown(e.getWheelCount( ));
					return true;
	  case -12:
					PageDown( );
					return true;
	  case -6:
		ScrollUp(1);
		return true;
	  default:
					return super.eventWidgetDown(widget, e);
	 }
     }

    public boolean eventKeyUp(char ch, Event e)
     {
	if (ch == '\r')
	 {
	    // Return acts like the select widget
	    eventWidgetUp(-2, e);	
	    return true;
	 }

	return false;
     }

    public boolean eventKeyDown(char ch, Event e)
     {
	// Character 64 pages up and space pages down; eventKeyRepeat mirrors this so holding the key
	// keeps paging.
	if (ch == 64)
	 {
	    PageUp( );
	    return true;
	 }
 	else if (ch == ' ')
	 {
	    PageDown( );
	    return true;
	 }

	return false;
     }

    public boolean eventKeyRepeat(char ch, Event e)
     {
	if (ch == 64)
	 {
	    PageUp( );
	    return true;
	 }
	else if (ch == ' ')
	 {
	    PageDown( );
	    return true;	    
	 }

	return false;
     }

    public void paint(Pen p)
     {
	int					count = mDelegate.GetCountElements( );
	int					height = mDelegate.GetElementHeight( );
	int					top, y, i;
	boolean				initFrame2Top, initFrame2Bot;
	int					w = getWidth( ), h = getHeight( );

	GetCountDisplayLines( );

	clear(p);

	p.push( );

	// With no elements the delegate paints the whole area and the method returns early, so the
	// scrollbar is neither updated nor painted.
	if (count == 0) {

	    mDelegate.PaintEmptyContent(p, 0, 0, w, h);

	    p.pop( );
	    return;
	 }

	// Calculate Position...

	initFrame2Bot = initFrame2Top = false;
	// LAYOUT CALC
	{
	    // top is the y where the selected row's top is aimed, about mid-view; with h = 100 and
	    // height = 19 it is 50 - 10 = 40.
	    top = getHeight( ) / 2 - (height + 1) / 2;

	    int frameHeight = kFrameInset * 2;
	    int listHeight = (height + kLinePad) * count - kLinePad;
	    
	    int elementHeightPlus = height + kLinePad;
	    int fullHeight = frameHeight + listHeight;
	    // Offset of the selected row within the whole framed list, used to test whether it already
	    // lies above the middle.
	    int selectedTop = kFrameInset + (height + kLinePad) * mSelected - kLinePad;
	    int elementsBelow = count - mSelected;
	    int spaceNeeded = elementsBelow * elementHeightPlus - kLinePad;
	    int availableSpace = getHeight( ) - top;

	    // cases
	    
	    // 1. list fits on screen
	    if (fullHeight < getHeight( ))
	     {
		initFrame2Top = initFrame2Bot = true;
		i = 0;
		y = kFrameInset;
	     }
	    else
	     {
		// 2. selected top is fully visible above the center of the list
		if (selectedTop < top)
		 {
		    i = 0;
		    y = kFrameInset;
		    initFrame2Top = true;
		 }
		// 3. the elements from the selected one down fit below the center of the list
		else if (spaceNeeded + kFrameInset <= availableSpace)
		 {
		    // Bottom-aligns the last row: with count = 20, h = 100, height = 19, 97 / 20 = 4 rows
		    // fit, so i = 15 and y = 98 - 100 = -2; rows 16 to 19 then end at 97, kFrameInset
		    // above the bottom.
		    i = count - (h - kFrameInset) / (height + kLinePad) - 1;
		    y = h - kFrameInset + 1 - (count - i) * (height + kLinePad);
		    initFrame2Bot = true;
		 }
		// 4. scroll off the top
		else
		 {
		    // Backs up enough rows to fill the space above the selection; with mSelected = 10 and
		    // top = 40, i = 7 and y = 40 - 60 = -20, which puts row 10 exactly at y = 40.
		    i = mSelected - top / (height + kLinePad) - 1;
		
		    if (i < 0)
		     i = 0;
		    
		     y = top - (mSelected - i) * (height + kLinePad);
		 }
	     }
	 }

	// Draw Frame
	p.setSize(kBorderWidth, kBorderWidth);
	p.setColor(mStyle.getFrameColor(true, false));

	// The frame end that is not closed is drawn kArcWidth * 4 beyond the view, so its rounded
	// corners fall outside and the list reads as continuing.
	if (initFrame2Top)
	 {
	    if (initFrame2Bot)
	     p.drawRoundRect(0, 0, 
			  w - kBorderWidth + 1, 
			  kFrameInset * 2 + (height + kLinePad) * count - kLinePad, 
			  kArcWidth, 
			  kArcWidth);
	    else
	     p.drawRoundRect(0, 0, w - kBorderWidth + 1, h + kArcWidth * 4, kArcWidth, kArcWidth);
	 }
	else
	 {
	    if (initFrame2Bot)
	     p.drawRoundRect(0, -(kArcWidth * 4), w - kBorderWidth + 1, h - 1, kArcWidth, kArcWidth);
	    else
	     {
		p.drawRoundRect(0, -(kArcWidth * 4), w - kBorderWidth + 1, h + kArcWidth * 4, kArcWidth, kArcWidth);
	     }
	 }
	
	// The pen is narrowed for the delegate, and the origin is moved so each row is painted at 0,0
	// in its own space.
	p.setSize(kLinePad, kLinePad);
	p.offset(kFrameInset, y);

	// remember the first visible element and its offset for the scrolling thumb
	int firstIndex = i, firstY = y;
	w -= kFrameInset * 2;

	// Call delegate to paint each element

	while ((i < count) && (y < h))
	 {
	    // i is incremented inside the call, so i - 1 compares the row just painted with the
	    // selection.
	    mDelegate.PaintListElement(p, 0, 0, w, height, i++, i - 1 == mSelected);

	    p.offset(0, height + kLinePad);

	    y += height + kLinePad;
	 }

	// update scrolling thumb position

	mScrollbar.setData((height + kLinePad) * firstIndex - firstY, getHeight( ) - kFrameInset * 2, (height + kLinePad) * count - kLinePad);

	p.pop( );

	// make sure we do not overpaint our frame

	if (!(initFrame2Top && initFrame2Bot))
	 paintChildren(p);
     }

    /* Utility functions */

    protected void ScrollUp(int howMuch)
     {
	// At row 0 the move is refused with a notification; otherwise the index drops by howMuch and
	// is clamped at 0. The view is invalidated either way.
	if (mSelected > 0)
	 {
	    mSelected -= howMuch;

	    if (mSelected < 0)
	     mSelected = 0;
	 }
	else
	 {
	    NotificationManager.notify(1879048202);
	 }

	invalidate( );
     }

    protected void ScrollDown(int howMuch)
     {
	int lastIndex = mDelegate.GetCountElements( ) - 1;

	// With no elements lastIndex is -1, so this branch notifies instead of moving.
	if (mDelegate == null || mSelected >= lastIndex)
	 NotificationManager.notify(1879048202);
	else
	 {
	    mSelected += howMuch;

	    if (mSelected > lastIndex)
	     mSelected = lastIndex;
	 }

	invalidate( );
     }

    protected int GetCountDisplayLines( )
     {
	// Number of whole rows that fit inside the frame; with h = 100 and height = 19 it is 94 / 20 =
	// 4.
	return (getHeight( ) - kFrameInset * 2) / (mDelegate.GetElementHeight( ) + kLinePad);
     }

    protected void PageDown( )
     {
	int countVisible = GetCountDisplayLines( );
	int countElements = mDelegate.GetCountElements( );
	int halfVisible = countVisible / 2;

	if (mSelected >= countElements - 1)
	 {
	    NotificationManager.notify(1879048202);
	    return;
	 }
	else if (mSelected < halfVisible)
	 mSelected += halfVisible;
	
 	mSelected += countVisible - 1;
	
	if (mSelected >= countElements)
	 mSelected = countElements - 1;
	
	invalidate( );
     }

    protected void PageUp( )
     {
	int countVisible = GetCountDisplayLines( );
	int halfVisible = countVisible / 2;

	if (mSelected == 0)
	 {
	    NotificationManager.notify(1879048202);
	    return;
	 }
	else if (mSelected > mDelegate.GetCountElements( ) - halfVisible)
	 mSelected -= halfVisible;
	
	mSelected -= countVisible - 1;
	
	if (mSelected < 0)
	 mSelected = 0;
	
	invalidate( );
     }

    // CONSTRUCTOR...

    public ScrollList(ScrollListDelegate delegate)
     {
	mDelegate = delegate;
	mScrollbar = new Scrollbar(false);

	// The scrollbar is a child so paintChildren draws it; setSize positions it.
	addChild(mScrollbar);
	mScrollbar.show( );
     }
    
 }// ScrollList
