/*
 * Shows an active multiparty call in a pane as wide as the screen and 96 pixels high. It holds a
 * list of the group's lines, a call timer, a volume button and an End button on one bottom row.
 * The inner list view owns the focused line and builds a context menu whose items send
 * kEventSeparateLine or kEventHangupLine back to the pane. The pane then resumes or hangs up the
 * CallInfo carried in event.argument. ShowStatusForCall attaches the call and refreshes the list,
 * and the periodic pulse keeps the timer text current.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.internal.PhoneNumberFormatter;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.View;
import danger.ui.Window;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

class MultiPartyPane extends Container implements ResourceIDs, Resources
{
	// Events:
	static final int	kEventEndButton = 1;
	static final int	kEventCallInfoChanged = 2;
	static final int	kEventSeparateLine = 3;
	static final int	kEventHangupLine = 4;
	
    static	final	int	kPad = 2;
	static	final	int	kButtonsPadRight = 7;		// indent lineup with UI for in call
	static	final	int	kPaneHeight = 96;

	static	final	int	kListViewHeight = 74;
	/**
	 * The shared bitmaps are loaded once, by the first pane built, and reused by every later
	 * instance.
	 */
	static Bitmap		sBkrnd;
	static Bitmap		sTrackTop;
	static Bitmap		sTrackBottom;
	static final int kWideLineHeight = 16;
		
	static final int kTextFieldPad = 6;
	static final int kFirstLineOffsetY = 6;
	static final int kLineIconOffsetX = 14;
	static final int kLineNameOffsetX = 32;
	static final int kLineNameWidth = 65;
	static final int kLineNumberOffsetX = 103;
	static final int kLineNumberWidth = 89;
	static final int kLineLabelOffsetX = 198;
	static final int kLineLabelWidth = 36;
	
	static final int	kContextMenuLeft = 71;
    
    PhoneController		mPhoneController;
    VolumeButton		mVolume;
    Button				mEndButton;
	MultiCallListView	mListView;
	CallTimerView		mTimerText;
	MultiPartyCall		mCall;
	Menu				mContextMenu;

	MultiPartyPane()
	{
		mPhoneController = PhoneController.GetPhoneController();
	    setWidth(Screen.getWidth());
	    setHeight(kPaneHeight);
	    
   		if (sBkrnd == null)
   		{
   			sBkrnd = PhoneBitmaps.Get(1);
   			sTrackTop = ResourceDatabase.getSysBitmap(-1500);
   			sTrackBottom = ResourceDatabase.getSysBitmap(-1501);
   		}

	    // list view
	    mListView = new MultiCallListView(this);
    	addChild(mListView);
    	mListView.setHeight(kListViewHeight);
    	mListView.setWidth(getWidth());
		mListView.show();

		// volume button
    	mVolume = new VolumeButton();
    	addChild(mVolume);
	   	mVolume.setStyleFrameColor(mStyle.getColor(28));
		mVolume.show();
		// Only the volume's bottom is set here; its height and top are set again after the End
		// button is placed.
		mVolume.setBottom(kPaneHeight);
				    	
    	// end button
		mEndButton = new Button(PhoneBitmaps.Get(71),
            Telephone.sMe.getString(88) + " \uf005");
    	addChild(mEndButton);
	    mEndButton.setStyleFrameColor(mStyle.getColor(28));
	    mEndButton.setBottom(kPaneHeight - kPad);
	    mEndButton.setRight(getWidth() - kButtonsPadRight);
	    mEndButton.show();
		// A press on End posts kEventEndButton to this pane, which hangs up the whole group.
		mEndButton.setEvent(this, kEventEndButton);
		
        // timer text
		mTimerText = new CallTimerView(Font.findSystemFont());
    	addChild(mTimerText);
    	mTimerText.setTransparent(true);
    	mTimerText.show();
	    mTimerText.setLeft(kLineIconOffsetX);
	    
	    // align the controls on the same row
	    Layout.positionToLeft(mVolume, mEndButton, kPad);
	    mVolume.setHeight(mEndButton.getHeight());
	    mVolume.setTop(mEndButton.getTop());
	    mTimerText.setWidth(mVolume.getLeft() - kLineIconOffsetX);
	    Layout.alignVertical(mTimerText, mEndButton);
	}
	
	void ShowStatusForCall(MultiPartyCall inCall)
	{
		// the important thing is that the view is observing the correct call
		if (inCall == null || inCall != mCall)
		{
			mCall = inCall;
			invalidate();
		}
		mListView.StateChanged();
	}
	
	void SetDefaultFocus()
	{
		setFocusedChild(mEndButton);
	}

	public boolean eventPeriodicPulse(int now)
	{
   		// The timer always gets the pulse, but its text is only updated while a call is attached.
   		mTimerText.eventPeriodicPulse(now);
		if (mCall != null)
			mTimerText.UpdateTimerText(mCall);
		return super.eventPeriodicPulse(now);
	}

	// Handle Button response:   	
	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
		
		case kEventEndButton:
			if (mCall != null)
				mCall.Hangup();
			return true;
		
		case -50:
			// changed slider
    		mVolume.receiveEvent(event);
    		// Event -50 is forwarded to the volume button and then, because of break rather than
    		// return, also goes to the superclass.
    		break;	
    		
   		case kEventSeparateLine:
   			((CallInfo)event.argument).Resume();
   			return true;
   			
    	case kEventHangupLine:
   			((CallInfo)event.argument).Hangup();
   			return true;
		}
		return super.receiveEvent(event);
	}

	public void clear(Pen pen)
	{
		pen.setColor(mStyle.getColor(28));
		// Fills the whole pane with style colour 28 in a rectangle with corners of radius 4.
		pen.fillRoundRect(0, 0, getWidth(), getHeight(), 4, 4);
	}
	
	static class MultiCallListView extends View implements Resources
	{
		final MultiPartyPane pane;
		/**
		 * Index into pane.mCall.mLines of the highlighted line, starting at 0.
		 */
		int mFocusedLine;
		
		void StateChanged()
		{
			int		theNumLines = (pane.mCall != null) ? pane.mCall.mLines.size() : 0;
			
			// The index is reset when it falls off the end. For example, with focus on index 2 of
			// three lines, one removal leaves two lines, and 2 >= 2 moves the focus back to 0.
			if (mFocusedLine >= theNumLines)
			{
				// was the last item, and now it is going away
				mFocusedLine = 0;
				invalidate();
			}
			
			if (theNumLines == 0)
				disable();
			else
				enable();
		}
		
		void SelectItem()
		{
			// Needs an attached call and a valid focused line. Both items carry the focused
			// CallInfo and target the pane, which acts on it in receiveEvent.
			pane.mContextMenu.removeAllItems();

			MenuItem	theItem = pane.mContextMenu.addItem(
						Telephone.sMe.getString(108), kEventSeparateLine, mFocusedLine,
						pane.mCall.mLines.elementAt(mFocusedLine), pane);
			// The separate item is still shown but disabled when the controller reports that
			// separation is not possible.
			if (! PhoneController.GetPhoneController().CanSeparateFromMultiparty())
				theItem.disable();
			
			pane.mContextMenu.addItem(Telephone.sMe.getString(107),
				kEventHangupLine, mFocusedLine,
				pane.mCall.mLines.elementAt(mFocusedLine), pane);
									
			pane.mContextMenu.setPosition(kContextMenuLeft, GetContextMenuTop());
			pane.mContextMenu.enterMenu(false);
		}
		
		int GetContextMenuTop()
		{
    		Font			theBoldFont = Font.findBoldSystemFont();
			int	theHeightPerItem;
			
			int theNumLines = pane.mCall.mLines.size();
			// Row heights match paint. For example, with three lines and focus on index 2, the top
			// is 6 + 2 * 16 plus the title bar height.
			if (theNumLines > 4)
			{
				// list view will be scrolling
				theHeightPerItem = theBoldFont.getAscent() + theBoldFont.getDescent() + kPad;
			}
			else
			{
				// just paint them in, no scrolling
				theHeightPerItem = kWideLineHeight;
			}
			
			return kFirstLineOffsetY + mFocusedLine * theHeightPerItem + Screen.getTitleBarHeight();
		}

		public void setWindow(Window inWindow)
		{
			super.setWindow(inWindow);
			// The context menu is kept in the same window as the list view.
			pane.mContextMenu.setWindow(inWindow);
		}
		
		public void takeFocus(boolean amForward)
		{
			// Entering forwards focuses the first line and entering backwards focuses the last.
			// With no call, entering backwards keeps the old index.
			if (amForward)
				mFocusedLine = 0;
			else if (pane.mCall != null)
				mFocusedLine = pane.mCall.mLines.size() - 1;
				
			super.takeFocus(amForward);
		}
		
		public boolean eventWidgetDown(int eventType, Event source)
		{
			switch (eventType)
			{
			case -8:
			case -7:
			case -1:
				// Returns false at the last line, leaving the event unhandled; codes not listed
				// here also return false without reaching the superclass.
				return AdvanceFocus();
				
			case -6:
			case -5:
				return ReverseFocus();

			default:
				break;
			}
			return false;
		}
			
		public boolean eventWidgetUp(int eventType, Event source)
		{
			switch (eventType)
			{
			case -2:
				SelectItem();
				return true;
				
			case -1:
				// Code -1 moves focus forward on press but back on release.
				return ReverseFocus();
			}

			return super.eventWidgetUp(eventType, source);
		}
	
		public boolean eventKeyUp(char inChar, Event inEvent)
		{
			// The Return key opens the same context menu as widget code -2.
			if (inChar == '\r')
			{
				SelectItem();
				return true;
			}
	
			return super.eventKeyUp(inChar, inEvent);
		}
	
		///////////////////////////////////////////////////////////////////////////////////////
		// painting and focus advancing
		///////////////////////////////////////////////////////////////////////////////////////
		public void paint(Pen pen)
		{
	   		Font			theBoldFont = Font.findBoldSystemFont();

			if (pane.mCall == null)
				return;
	    	int theNumLines = pane.mCall.mLines.size();
			
			boolean iPaintTheIcon;
			int theHeightPerItem, theFontYOffsetToDraw;
			int	theSelectRectOffsetY, theSelectRectHeight;
			// More than four lines use compact rows of font height plus kPad with no icons, and
			// the highlight starts 1 pixel above the row. Four or fewer use 16-pixel rows with the
			// text and highlight centred. For example, an ascent of 10 gives a highlight offset of
			// 2 and a baseline 13 below the row top.
			if (theNumLines > 4)
			{
				// list view will be scrolling
				iPaintTheIcon = false;
				theHeightPerItem = theBoldFont.getAscent() + theBoldFont.getDescent() + kPad;
				theFontYOffsetToDraw = theBoldFont.getAscent();
				theSelectRectOffsetY = -1;
				theSelectRectHeight = theHeightPerItem;
			}
			else
			{
				// just paint them in, no scrolling
				iPaintTheIcon = true;
				theHeightPerItem = kWideLineHeight;
				theSelectRectOffsetY = ((kWideLineHeight - theBoldFont.getAscent()) / 2) - 1;
				theFontYOffsetToDraw = theBoldFont.getAscent() + theSelectRectOffsetY + 1;
				theSelectRectHeight = theBoldFont.getAscent() + theBoldFont.getDescent() + kPad;
			}
			
			pen.setFont(theBoldFont);

			for (int i = 0; i < theNumLines; i++)
			{
				CallInfo theCallInfo = (CallInfo)pane.mCall.mLines.elementAt(i);
				boolean	theIsSelected;
				
				// A line is highlighted only while the list view itself has focus.
				if (i == mFocusedLine && isFocused())
					theIsSelected = true;
				else
					theIsSelected = false;
					
				String	theString = null;
	
				int	theItemTop = kFirstLineOffsetY + theHeightPerItem * i;
				int	theYBaseline = theItemTop + theFontYOffsetToDraw;
				int theSelectRectTop = theItemTop + theSelectRectOffsetY;
		
				// draw highlight colors		
				if (theIsSelected)
				{					
					pen.setColor(mStyle.getColor(30));
					// The highlight covers only the number column, from x 103 to 192.
					pen.fillRoundRect(kLineNumberOffsetX, theSelectRectTop,
						kLineNumberOffsetX + kLineNumberWidth, theSelectRectTop + theSelectRectHeight, 3, 3);
				}
		
				pen.setColor(mStyle.getLabelColor (true, false));

				// If it is voice mail, then the name is the voice mail alpha tag, and
				// the number will be blank. There will be no iconic label
				if (theCallInfo.mIsVoiceMail)
				{
					pen.setColor(mStyle.getLabelColor(true, theIsSelected));
					theString = Telephone.sMe.GetVMAlphaTag();
				}
				else
				{
					if (iPaintTheIcon)
					{
						if (theCallInfo.mIconSmall != null)
							pen.drawBitmap(kLineIconOffsetX, theItemTop, theCallInfo.mIconSmall);
					}

					// if there is a name, then draw it
					if (theCallInfo.mEntryName != null)
						pen.drawText(kLineNameOffsetX, theYBaseline,
							StringUtils.truncate(theCallInfo.mEntryName, kLineNameWidth, theBoldFont,
							2));
	
					if (theCallInfo.mEntryLabel != null)
						pen.drawText(kLineLabelOffsetX, theYBaseline,
							StringUtils.truncate(theCallInfo.mEntryLabel, kLineLabelWidth, theBoldFont,
							2));
			
					pen.setColor(mStyle.getLabelColor (true, theIsSelected));
					if (theCallInfo.mPhoneNumber != null)
						theString = StringUtils.truncate(
							PhoneNumberFormatter.formatPhoneNumber(theCallInfo.mPhoneNumber),
								kLineNumberWidth, theBoldFont, 2);
				}
					
				// fallback: show the line id
				if (theString == null)
					theString = StringFormat.fromRsrc(106, String.valueOf(theCallInfo.GetMMILineID()));

				// Text is right-aligned so that it ends at x 192, the right edge of the number
				// column.
				pen.drawText(kLineNumberOffsetX + kLineNumberWidth - theBoldFont.getWidth(theString),
					theYBaseline, theString);
			}
		}

		boolean AdvanceFocus()
		{
			// Stops at the last line and returns false there, so the widget event can be handled
			// elsewhere.
			if (pane.mCall != null && mFocusedLine < pane.mCall.mLines.size() - 1)
			{
				mFocusedLine++;
				invalidate();
				return true;
			}
			return false;
		}
		
		boolean ReverseFocus()
		{
			if (pane.mCall != null && mFocusedLine > 0)
			{
				mFocusedLine--;
				invalidate();
				return true;
			}
			return false;
		}
		
		MultiCallListView(MultiPartyPane inPane)
		{
			pane = inPane;
		    setAcceptFocus(true);
			// The pane's context menu exists only once this list view has been built, which the
			// pane constructor does first.
			pane.mContextMenu = new Menu(null, false);
		}
	}

}
