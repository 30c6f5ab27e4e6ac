/*
 * Draws one row of a calendar event list, either an event (optional date/time column plus clipped
 * title) or a date header, and can expand in place to show a detail panel. UpdateDisplay derives
 * the draw string, icon and fonts from mEvent or mDate. paint picks PaintOpen or PaintClosed by
 * comparing the current height with mOpenEventHeight. LayoutOpenViews builds the child views once,
 * refreshes them and computes mOpenEventHeight, so it must run before Open, which grows the row
 * and asks the parent to reflow siblings. A click or Enter sends the event stored by SetEvent, and
 * the close button's event 117 comes back to receiveEvent and collapses the row.
 */
package apps.calendar;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.IconGallery;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

class EventListItem extends Container implements CalendarEvents, Resources, SystemStrings, ResourceIDs
{
	/**
	 * Shared by all items and loaded on first use in UpdateDisplay; every row draws its date/time
	 * column with it.
	 */
	static Font             mTimeFont;
	static final int        kDefaultEventHeight = 12;
	static final int        kDefaultDateHeight = 14;
	/**
	 * Bottom used when the buttons are first created; LayoutOpenViews later moves them to the
	 * computed mOpenEventHeight.
	 */
	static final int        kOpenEventHeight = 102;
	
	static final int		kLeftMargin = 3;
	static final int		kCornerRadius = 5;
	
	/**
	 * Bits for mDisplayFlags; each bit that is set reserves one "00/00/00 " slot in the time
	 * column and adds the date or time to mEventTimeString.
	 */
	static final int		kFlag_ShowTime = (1 << 0);
	static final int		kFlag_ShowDate = (1 << 1);
	
	EventRecord				mEvent;
	Date					mDate;
	Listener				mListener;
	int						mEventType;
	int						mEventData;
	Object					mEventArg;
	String					mDrawString;
	Font					mTitleFont;
	int						mTitleAscent;
	String					mEventTimeString;
	int						mEventTimeOffset;
	Bitmap					mIcon;
	/**
	 * Height of the expanded row, computed in LayoutOpenViews; it stays 0 until then, and IsOpen
	 * treats a height equal to it as open.
	 */
	int						mOpenEventHeight;
	
	ImageView				mIconView;
	StaticText				mDateText;
	StaticText				mTimeText;
	StaticTextBox			mTitleTextBox;
	/**
	 * Slots for the detail rows (repeat, reminder, notes), cleared and refilled on each layout.
	 */
	ImageView				mDetails_Icons[];
	StaticTextBox			mDetails_TextBoxes[];
	Button					mDiscardButton;
	Button					mEditButton;
	Button					mCloseButton;
	
	int						mDisplayFlags;
	int						mEventTimeMaxWidth;
	int						mEventTimeAscent;
	Date					mWorkDate;
	Rect					mWorkRect;

	/**
	 * Stores what HandleClick will send; nothing is sent until the item is clicked or gets Enter.
	 */
	final void SetEvent(Listener listener, int eventType, int eventData, Object eventArg)
	{
		mListener = listener;
		mEventType= eventType;
		mEventData = eventData;
		mEventArg = eventArg;
	}
	
	private final void SendEvent()
	{	
		sendEventToWindow(new Event( mListener, mEventType, 0, mEventData, mEventArg ));
	}
	
	/**
	 * Recomputes draw state in one of two modes: with an event it picks the icon, time column and
	 * clipped title; with no event but a set mDate it becomes a date header whose label compares
	 * mDate to today. Fonts are looked up only the first time.
	 */
	final void UpdateDisplay()
	{
		if ( mEvent != null ) {
			if ( mTitleFont == null ) {
				mTitleFont = (mEvent.Type() == 2) ? Font.findBoldSystemFont() : Font.findSystemFont();
				mTitleAscent = mTitleFont.getAscent();
			}
		
			if ( mTimeFont == null ) {
				mTimeFont = Font.findFont( "HamiltonCond6" );
				mEventTimeAscent = mTimeFont.getAscent();
			}

			// Update date
			mDate = mEvent.StartDate();
			
			// Update Graphic
			if ( mEvent.Icon() != 0 ) {
				// Icon() is one-based, with 0 meaning none; a missing gallery entry also falls
				// back to the large app icon.
				mIcon = IconGallery.getIcon(1,1, mEvent.Icon()-1);
				if ( mIcon == null )
					mIcon = Calendar.mIcon_Large;
			} else
				mIcon = Calendar.mIcon_Large;
			
			// Update Time String
			if ( mEvent.Type() != 2 ) {
				mEventTimeMaxWidth = 0;
				// The width reserved per enabled flag is fixed, so titles on rows with the same
				// flags start at the same x.
				if ( (mDisplayFlags & kFlag_ShowTime) != 0 )	mEventTimeMaxWidth += mTimeFont.getWidth( "00/00/00 " );
				if ( (mDisplayFlags & kFlag_ShowDate) != 0 )	mEventTimeMaxWidth += mTimeFont.getWidth( "00/00/00 " );
				Date startDate = mEvent.StartDate();
				mEventTimeString = "";
				if ( (mDisplayFlags & kFlag_ShowDate) != 0 ) mEventTimeString += startDate.getShortDateString();
				if ( (mDisplayFlags & kFlag_ShowTime) != 0 ) {
					if ( mEventTimeString.length() > 0 ) mEventTimeString += ' ';
					mEventTimeString += startDate.getTimeString();
				}
				// Right-aligns the actual string inside the reserved column: with 60 px reserved
				// and a 45 px string, the text is drawn 15 px in.
				mEventTimeOffset =   mEventTimeMaxWidth - mTimeFont.getWidth( mEventTimeString );
			}
			else {
				// A null string tells PaintClosed to skip the time column for this event type.
				mEventTimeString = null;
				mEventTimeOffset = 0;
			}

			// We need to clip the title string
			int avail_w = getWidth() - mEventTimeMaxWidth - kLeftMargin - kCornerRadius;
			// Room left after the time column, left margin and gap: on a 240 px row with a 60 px
			// column, 240-60-3-5 = 172 px for the title.
			mDrawString = StringUtils.makeDisplayString(mEvent.Title(), avail_w, mTitleFont);
		}
		else if ( mDate != null ) {
			if ( mTitleFont == null ) {
				mTitleFont = Font.findBoldSystemFont();
				mTitleAscent = mTitleFont.getAscent();
			}
			// mWorkDate must already exist; both constructors create it before calling
			// UpdateDisplay.
			mWorkDate.setToday();
			mDrawString = GetUpcomingDateString( mWorkDate, mDate);
		}
	}

	/**
	 * Formats eventDate with resource 58, then wraps that text with resource 59 or 60 when the day
	 * difference from today is 0 or 1; any other difference returns the plain format.
	 */
	String GetUpcomingDateString(Date today, Date eventDate)
	{
		String upcomingTimeString = DateFormat.fromRsrc(58, eventDate );
		switch (eventDate.getDaysBetween( today )) {
			case 0:		upcomingTimeString = StringFormat.fromRsrc(59, upcomingTimeString);		break;
			case 1:		upcomingTimeString = StringFormat.fromRsrc(60, upcomingTimeString);	break;
		}
		
		return upcomingTimeString;
	}
	
	final void UpdateDisplay( EventRecord event )
	{
		mEvent = event;
		UpdateDisplay();				
	}
	
	/**
	 * Reads mEvent and mDate without checks, so both must be set. Child views are created only on
	 * the first call; later calls refresh the text, rebuild the detail rows and recompute
	 * mOpenEventHeight.
	 */
	void LayoutOpenViews()
	{
		if ( mIconView == null ) {
			Font boldFont = Font.findBoldSystemFont();
			Font normalFont = Font.findSystemFont();
			int dY = 4;
			int dX = 6;
			int detailsWidth = getWidth();
			
			mIconView = new ImageView(mIcon);
			addChild(mIconView);
			mIconView.setSize(32, 32);
			mIconView.setPosition(dX, dY);
			// The text column starts right of the 32 px icon plus an 8 px gap: 6+32+8 = 46.
			dX += mIconView.getWidth() + 8;			

			mDateText = new StaticText("", boldFont);
			addChild(mDateText);
			mDateText.setPosition(dX, dY);
			mDateText.setWidth(detailsWidth - dX - 4);
			
			mTimeText = new StaticText("", boldFont);
			addChild(mTimeText);
			Layout.positionBelow(mTimeText, mDateText, dX, 1);
			mTimeText.setWidth(detailsWidth - dX - 4);
			
			mTitleTextBox = new StaticTextBox("");
			Layout.positionBelow(mTitleTextBox, mTimeText, dX, 1);
			mTitleTextBox.setHasBorder(false);
			mTitleTextBox.setWidth(detailsWidth - dX - 4);
			mTitleTextBox.setFont(boldFont);
			mTitleTextBox.setAutoResize(true);
			addChild(mTitleTextBox);
			
			mDiscardButton = new Button(Strings.get(-9061));
			addChild(mDiscardButton);
			mDiscardButton.setBottom(kOpenEventHeight);
			mDiscardButton.setEvent(null, 20, 0, null);
			
			mEditButton = new Button(Strings.get(-9072));
			addChild(mEditButton);
			mEditButton.setBottom(kOpenEventHeight);

			mCloseButton = new Button(Calendar.GetAppString(65));
			addChild(mCloseButton);
			mCloseButton.setBottom(kOpenEventHeight);
			mCloseButton.setEvent( this, 117 );

			// The buttons are right-aligned as a row: close sits 8 px from the right edge, then
			// edit and discard each sit 3 px left of the one before.
			mCloseButton.setRight(detailsWidth - 8);
			mEditButton.setRight( mCloseButton.getLeft() - 3);
			mDiscardButton.setRight( mEditButton.getLeft() - 3);
		}
		
		// Now update the views
		mIconView.setImage(mIcon);
		mWorkDate.setToday();
		mDateText.setText(GetUpcomingDateString(mWorkDate, mDate));
		mTimeText.setText(StringFormat.fromRsrc(
			61, 
			mDate.getTimeString(),
			mEvent.EndDate().getTimeString()));
		mTitleTextBox.setText(mEvent.Title());
		
		// Now layout the (optional) detail views
		View lastView = mTitleTextBox;
		int viewIndex = 0;
		int iconCount = mDetails_Icons.length;
		int textLeft = mTitleTextBox.getLeft();

		// Drops the previous detail views first so reopening does not stack duplicates.
		for (int i=0; i<iconCount; i++) {
			ImageView priorIcon = mDetails_Icons[i];
			if ( priorIcon != null ) {
				removeChild(priorIcon);
				mDetails_Icons[i] = null;
			}
			StaticTextBox priorTextBox = mDetails_TextBoxes[i];
			if ( priorTextBox != null ) {
				removeChild(priorTextBox);
				mDetails_TextBoxes[i] = null;
			}		
		}
		
		if (mEvent.IsRepeating()) {
			DateRepeater repeater = mEvent.GetDateRepeater();
			lastView = LayoutDetailView(viewIndex++, textLeft, lastView, Calendar.mMe.getBitmap(2), repeater.GetRepetitionString());
		}
		if ( mEvent.ReminderCount() > 0 ) {
			// Only the first reminder is shown.
			ReminderRecord rr = mEvent.ReminderAt(0);
			lastView = LayoutDetailView(viewIndex++, textLeft, lastView, Bitmaps.get(-7500), rr.ToString());
		}
		String notes = mEvent.Notes();
		if (notes.length() > 0) {
			lastView = LayoutDetailView(viewIndex++, textLeft, lastView, Bitmaps.get(-7320), notes);
		}
		
		// The open height is the bottom of the last view plus 22 px for the button row; the
		// buttons' bottoms are then moved to it.
		mOpenEventHeight = lastView.getTop() + lastView.getHeight() + 22;
		
		mDiscardButton.setBottom(mOpenEventHeight);
		mEditButton.setBottom(mOpenEventHeight);
		// Set again on each layout so the edit event carries the current record.
		mEditButton.setEvent( null, 10, 0, mEvent );
		mCloseButton.setBottom(mOpenEventHeight);
	}
	
	/**
	 * Adds one icon/text row below lastView at slot viewIndex and returns the text box so the next
	 * row stacks under it.
	 */
	View LayoutDetailView(int viewIndex, int left, View lastView, Bitmap icon, String detailString)
	{
		ImageView iconView = new ImageView(icon);
		addChild(iconView);
		// Centers the icon in a 20 px column: a 16 px icon goes at left+2.
		Layout.positionBelow(iconView, lastView, left + (10 - (icon.getWidth() / 2)), 1);
		mDetails_Icons[viewIndex] = iconView;

		left += 20;
		StaticTextBox detailTextBox = new StaticTextBox();
		Layout.positionBelow(detailTextBox, lastView, left, 3);
		detailTextBox.setHasBorder(false);
		// Width runs from the shifted left edge to 8 px short of the row's right edge; auto-resize
		// lets long text grow the box, which raises mOpenEventHeight.
		detailTextBox.setWidth(getWidth() - left - 8);
		detailTextBox.setAutoResize(true);
		detailTextBox.setText(detailString);
		addChild(detailTextBox);				
		mDetails_TextBoxes[viewIndex] = detailTextBox;
		lastView = detailTextBox;
		
		return lastView;
	}
	
	public void paint(Pen pen)
	{	
		Rect bound = mWorkRect;
		getBounds(bound);
	
		// Open state is judged by height alone; date headers always paint closed.
		if ( mEvent != null && IsOpen() )
			PaintOpen(pen, bound);
		else
			PaintClosed(pen, bound);
	}

	void PaintOpen(Pen pen, Rect bound)
	{
		pen.setColor(13421772);
		pen.fillRoundRect(0, 1, bound.right, bound.bottom, kCornerRadius, kCornerRadius);
		pen.setColor(16777215);
		// The inner white panel stops 18 px above the bottom, leaving a grey band behind the
		// buttons.
		pen.fillRoundRect(2, 3, bound.right - 2, bound.bottom - 18, kCornerRadius, kCornerRadius);
		paintChildren(pen);
	}

	/**
	 * Focused rows get a rounded highlight, date headers a rounded fill, and unfocused event rows
	 * a square fill.
	 */
	void PaintClosed(Pen pen, Rect bound)
	{
		int eventTextColor;
		int dateTextColor;
		int dX = bound.left;
		int dY = bound.top;

		if ( isFocused() ) {
			pen.setColor(mStyle.getBackgroundColor(true, true));
			pen.fillRoundRect(dX, dY, bound.right, bound.bottom, kCornerRadius, kCornerRadius);
			eventTextColor = mStyle.getLabelColor(true, true);
		}
		else if ( mEvent == null ) {
			pen.setColor(mStyle.getColor(28));
			pen.fillRoundRect(dX, dY, bound.right, bound.bottom, kCornerRadius, kCornerRadius);
			eventTextColor = mStyle.getLightTextColor(false);
		}
		else {
			pen.setColor(mStyle.getBackgroundColor(true, false));
			pen.fillRect(dX, dY, bound.right, bound.bottom);
			eventTextColor = mStyle.getLabelColor(true, false);
		}
		
		dateTextColor = mStyle.getLightTextColor(isFocused());
		dX += kLeftMargin;
		// Vertically centers the text: on a 12 px row with ascent 9, the baseline is 6+4-1 = 9.
		int titleBaseline = (bound.getHeight() >> 1) + (mTitleAscent >> 1) - 1;
		
		if ( mEventTimeString != null ) {
			pen.setFont(mTimeFont);
			pen.setColor(dateTextColor);
			pen.drawText(dX + mEventTimeOffset, titleBaseline, mEventTimeString);
			// The title starts after the full reserved column plus the same 5 px gap subtracted in
			// UpdateDisplay.
			dX += mEventTimeMaxWidth + kCornerRadius;
		}
		
		pen.setFont(mTitleFont);
		pen.setColor(eventTextColor);
		pen.drawText( dX, titleBaseline, mDrawString );
	}
	
	public boolean receiveEvent(Event event)
	{
		// 117 is the event the close button sends to this item.
		if (((event.type) == 117)) {
			Close();
			return true;
		}
		return super.receiveEvent(event);
	}
	
	public boolean eventWidgetUp(int widget, Event event)
	{
		// When the row is closed, a widget-up on -2 always acts as a click; when it is open, it
		// does so only if the superclass did not handle it.
		if ( widget == -2 ) {
			if ( !IsOpen() || !super.eventWidgetUp(widget, event) ) {
				HandleClick();
				return true;
			}
			return false;
		}
		return super.eventWidgetUp(widget, event);
	}
	
	public boolean eventKeyUp(char key, Event event)
	{
		if ( (key == '\r') || (key == '\n') ) {
			HandleClick();
			return true;
		}
		// Other keys are not passed to the superclass.
		return false;
	}
	
	void HandleClick()	{
		SendEvent();
	}
	
	/**
	 * Requires LayoutOpenViews first, which sets mOpenEventHeight and creates mCloseButton. The
	 * height change is passed to the parent so rows below can move; a NullPointerException there,
	 * as with no parent, is ignored.
	 */
	void Open()
	{
		int parentNewHeight = 0;
		int parentOldHeight = getHeight();
		setHeight(mOpenEventHeight);
		int deltaHeight = (parentNewHeight = getHeight()) - parentOldHeight;
		showAllChildren();
		setFocusedChild(mCloseButton);
		if (deltaHeight != 0) {
			View parent = getParent();
			try {
				parent.reflowChildren( this, deltaHeight );
			}
			catch (NullPointerException e)
			{
			}
		}
	}

	void Close()
	{
		int parentNewHeight = 0;
		int parentOldHeight = getHeight();
		// Focus is cleared before the children are hidden so it does not stay on a hidden button.
		setFocusedChild(null);
		hideAllChildren();
		setHeight(kDefaultEventHeight);
		int deltaHeight = (parentNewHeight = getHeight()) - parentOldHeight;
		if (deltaHeight != 0) {
			View parent = getParent();
			try {
				parent.reflowChildren( this, deltaHeight );
			}
			catch (NullPointerException e)
			{
			}
		}
	}

	boolean IsOpen() { return (getHeight() == mOpenEventHeight); }

	public boolean willFocusWithin(Rect rect)
	{
		int fudge = 8;
		// Needs more than 8 px of overlap at each edge: for a row at top 100 with height 12, any
		// rect whose top is past 104 is rejected, since 105+8 > 112.
		if ((rect.top + fudge) > (getTop() + getHeight()))
			return false;
		if ((rect.bottom - fudge) < getTop())
			return false;
		return true;
	}
	
	public boolean keepRectInView(View view, Rect rect)
	{
		// Only while the row is focused and open (close button visible) is the rect shifted into
		// the parent's coordinates and handed to the parent directly.
		if ( !isFocused() || mCloseButton == null || !mCloseButton.isVisible() )
			return super.keepRectInView(view, rect);
		View parent = getParent();
		if ( parent == null )
			return super.keepRectInView(view, rect);
		rect.translate(getLeft(), getTop());
		return parent.keepRectInView(view, rect);
	}
	
	public Rect getInterestingRect(Rect rect)
	{
		// While the row is open, the close button's rect is the one reported.
		if ( mCloseButton == null || !mCloseButton.isVisible() )
			return super.getInterestingRect(rect);
		return mCloseButton.getInterestingRect(rect);
	}
	
	private final void initFields()
	{
		// Three slots match the three possible detail rows.
		mDetails_Icons = new ImageView[3];
		mDetails_TextBoxes = new StaticTextBox[3];
		mEventTimeMaxWidth = 0;
		mEventTimeAscent = 0;
		mWorkRect = new Rect();
	}
	
	EventListItem( EventRecord event, int display_flags )
	{
		super();
		initFields();
		setAcceptFocus(true);
		// Starts collapsed at full screen width; date headers use the taller kDefaultDateHeight.
		setSize(Screen.getWidth(), kDefaultEventHeight);
		
		mEvent = event;
		// mWorkDate and mDisplayFlags must be set before UpdateDisplay, which reads both.
		mWorkDate = new Date( event.StartDate() );
		mDisplayFlags = display_flags;		
		UpdateDisplay();
	}
	
	EventListItem( Date date )
	{
		super();
		initFields();
		setAcceptFocus(true);
		setSize(Screen.getWidth(), kDefaultDateHeight);		
		mDate = new Date(date);
		mWorkDate = new Date(date);
		mDisplayFlags = 0;
		UpdateDisplay();
	}
}
