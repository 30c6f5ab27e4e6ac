package apps.browser;

import apps.browser.chunk.Chunk;
import apps.browser.chunk.FormImageSubmitChunk;
import apps.browser.chunk.FormListChunk;
import apps.browser.chunk.FormMultiselectChunk;
import apps.browser.chunk.FormTextBoxChunk;
import apps.browser.chunk.ImageChunk;
import apps.browser.chunk.ImageRegionChunk;
import apps.browser.chunk.NamedAnchorChunk;
import apps.browser.chunk.PageChunk;
import apps.browser.chunk.TextChunk;

import danger.app.Event;
import danger.ui.Container;
import danger.ui.Control;
import danger.ui.EditText;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.UIException;
import danger.util.DEBUG;
import danger.util.StringUtils;

public class BrowserView extends Container
{
private Rect mTempRect, mTempRect2;
private Point mPointOrigin;
private BrowserEvent mTempEvent;

public static final int kSelectionRectBorder = 3;

	// Tunable parameters
	static final int kHotZoneBorder	= 30;			// When changing selection, chunks on the border
													//	of this hot zone will cause the view to scroll
	static final int kScrollCap		= 30;			// the maximum number of pixels to scroll
													//	when changing the focus
	static final int kLineScrollHeight	= 10;		// number of pixels to scroll per line
	static final int kPageScrollOverlap	= 10;		// number of pixels to overlap a page scroll

	void Init()
	{
		setAcceptFocus(true);
		// These temporaries are allocated once and shared by many methods, so a nested call
		// overwrites them.
		mTempRect = new Rect(0, 0, 0, 0);
		mTempRect2 = new Rect(0, 0, 0, 0);
		mPointOrigin = new Point();
		mTempEvent = new BrowserEvent();
	}
	
	//
	//	Public accessors
	//
	public PageChunk GetPage() { return mPage; }
	
	public int GetWindowWidth() { return getWidth(); }
	public int GetWindowHeight() { return getHeight(); }
	public int GetPageWidth() { if (mPage != null) return mPage.getWidth(); else return 0; }
	/**
	 * The extra kLineScrollHeight leaves one line of slack below the content, so the last line can
	 * scroll fully into view.
	 */
	public int GetPageHeight() { if (mPage != null) return mPage.getHeight() + kLineScrollHeight; else return 0; }
	public int GetPageXOffset() { getOrigin(mPointOrigin); return -mPointOrigin.h; }
	public int GetPageYOffset() { getOrigin(mPointOrigin); return -mPointOrigin.v; }

	public void SetPageYOffset(int scrollTo)
	{
		// getParent() must be a BrowserWindow, or this cast throws.
		setOrigin(-scrollTo);
		((BrowserWindow)getParent()).UpdateScrollBar();
	}

	void SetPage(PageChunk page, String href)
	{
		// Focus and native controls are cleared before scrolling, so no stale control outlives the
		// old page. page must not be null, since it is dereferenced below.
		mPage = page;
		mFocus = null;
		mNewFocus = null;
		RemoveNativeFormControl();
		if (!StringUtils.isEmpty(href)) {
			NamedAnchorChunk anchorChunk = page.findAnchor(href);
			if (anchorChunk != null) {
				anchorChunk.getPageCoordBoundingBox(mTempRect);
				// Jumps to the anchor's top edge. An unknown anchor falls back to the top of the
				// page.
				SetPageYOffset(mTempRect.top);
			} else {
				SetPageYOffset(0);
			}
		} else {
			SetPageYOffset(0);
		}
		DEBUG.p("Browser: Page width = " + page.getWidth() + ", height = " + page.getHeight());

		InvalidateRect(null);
	}

	void RemoveNativeFormControl()
	{
		if (childCount() > 0) {
			// Removes every child.
			removeAllChildren();
		}
		SetActiveNativeControl(null);
	}
	
	void SetFocusObject(Chunk newFocus)
	{
		mNewFocus = newFocus;
	}
	
	public Chunk GetFocusObject()
	{
		return mFocus;
	}

	public boolean receiveEvent(Event event)
	{
		switch (event.type) {
			case -33:
				InvalidateRect(null);
				return true;
			default:
				return super.receiveEvent(event);
		}
	}

	public void paint(Pen pen)
	{
		if (mPage != null) {
			Rect rect = pen.getClip();
			if (rect == null  ||  rect.isEmpty())
				return;

			mPage.paint(pen, rect, 0, 0);

			if (mFocus != null  &&  (mFocus instanceof ImageChunk  ||  mFocus instanceof ImageRegionChunk)) {
				mFocus.getPageCoordBoundingBox(mTempRect);
				// The selection is drawn over the page only for image chunks, offset into page
				// coordinates.
				mFocus.drawSelection(pen, mTempRect.left - mFocus.getLeft(), mTempRect.top - mFocus.getTop());
			}
		}
	}

	public boolean eventWidgetDown(int type, Event event)
	{
		BrowserEvent anEvent = null;
		boolean result = false;
		
		switch (type) {
			case -12:
				anEvent = new BrowserEvent();
				anEvent.mEventType = 9;
			break;
			case -10:
			case -1:
				anEvent = new BrowserEvent();
				anEvent.mEventType = 5;
				anEvent.mData = event.getWheelCount();
			break;
			case -8:
				anEvent = new BrowserEvent();
				anEvent.mEventType = 5;
			break;
			case -7:
   				// This is ignored while modifier bit 0x10 is set.
   				if ((event.modifiers & 0x10) == 0) {
					anEvent = new BrowserEvent();
					anEvent.mEventType = 7;
   				}
			break;
			case -6:
				anEvent = new BrowserEvent();
				anEvent.mEventType = 4;
			break;
			case -5:
				anEvent = new BrowserEvent();
				anEvent.mEventType = 6;
			break;
		}
		
		if (anEvent != null) {
			anEvent.mNativeEvent = event;
			result = HandleEvent(anEvent);
		}
		return result;
	}

	public boolean eventWidgetUp(int type, Event event)
	{
		BrowserEvent anEvent = null;
		boolean result = false;
		boolean beepIfUnhandled = false;

		switch (type) {
			case -11:
				anEvent = new BrowserEvent();
				anEvent.mEventType = 8;
			break;
			case -10:
			case -1:
				anEvent = new BrowserEvent();
				anEvent.mEventType = 4;
				anEvent.mData = event.getWheelCount();
			break;
			case -3:
				anEvent = new BrowserEvent();
				anEvent.mEventType = 12;
			break;
			case -2:
				anEvent = new BrowserEvent();
				anEvent.mEventType = 3;
				// Only this case notifies when nothing handles the event.
				beepIfUnhandled = true;
			break;
		}
		
		if (anEvent != null) {
			anEvent.mNativeEvent = event;
			result = HandleEvent(anEvent);
			if (!result &&  beepIfUnhandled)
				NotificationManager.notify(1879048202);
		}
		return result;
	}

	public boolean eventKeyUp(char c, Event event)
	{
		BrowserEvent anEvent = new BrowserEvent();
		anEvent.mEventType = 2;
		anEvent.mChar = c;
		anEvent.mNativeEvent = event;
		HandleEvent(anEvent);
		return true;
	}
	
    public boolean eventKeyDown(char c, Event event)
	{
		BrowserEvent anEvent = new BrowserEvent();
		anEvent.mEventType = 1;
		anEvent.mChar = c;
		anEvent.mNativeEvent = event;
		// Give webpage chance to handle it
		if (!HandleEvent(anEvent) && c != '\b' && c != '\r') {
			OpenURLWindow mTempOpenURLWindow = Browser.mMe.mOpenURLWindow;
			if(mTempOpenURLWindow!=null&&mTempOpenURLWindow.isVisible())
				mTempOpenURLWindow.eventKeyDown(c, event);
			else
				Browser.mMe.sendEvent(14, 0, c, null);
		}
		// The key is always reported as handled
		return true;
	}

    public boolean eventKeyRepeat(char c, Event event)
	{
		eventKeyDown(c, event);
		return true;
	}


	//
	// Pass periodic pulses on to the active text field
	//
    public boolean eventPeriodicPulse(int ticks)
	{
		EditText mEditText=null;
		Control mEventChild = GetActiveNativeControl();
		// Returns true only when the active control is an EditText.
		if (mEventChild != null && mEventChild instanceof EditText) {
			mEditText = (EditText)mEventChild;
			mEditText.eventPeriodicPulse(ticks);
			return true;
		} else {
			return false;
		}
	}
	
	void CopySelection()
	{
		EditText mEditText=null;
		Control mEventChild = GetActiveNativeControl();
		if (mEventChild != null && mEventChild instanceof EditText) {
			mEditText = (EditText)mEventChild;
			mEditText.copySelection();
		}
	}
	
	void CutSelection()
	{
		EditText mEditText=null;
		Control mEventChild = GetActiveNativeControl();
		if (mEventChild != null && mEventChild instanceof EditText) {
			mEditText = (EditText)mEventChild;
			mEditText.cutSelection();
		}
	}
	
	void Paste()
	{
		EditText mEditText=null;
		Control mEventChild = GetActiveNativeControl();
		if (mEventChild != null && mEventChild instanceof EditText) {
			mEditText = (EditText)mEventChild;
			mEditText.paste();
		}
	}
	
	void SelectAll()
	{
		EditText mEditText=null;
		Control mEventChild = GetActiveNativeControl();
		if (mEventChild != null && mEventChild instanceof EditText) {
			mEditText = (EditText)mEventChild;
			mEditText.selectAll();
		}
	}
	
	boolean HandleEvent(BrowserEvent anEvent)
	{
		Chunk aChunk = null;
		boolean result = false;
		// first give focus object (or its parents up the chain) a chance to handle the event
		aChunk = (mFocus != null) ? mFocus : mPage;
		// The event bubbles from the focus, or from the page when nothing is focused, up the
		// parent chain. The first chunk that returns true ends it.
		while (aChunk != null) {
			if (aChunk.handleEvent(anEvent)) { result = true; break; }
			aChunk = aChunk.getParentChunk();
		}
		
		if (!result) {
			switch (anEvent.mEventType) {
				case 1:		// key down
					if (anEvent.mChar == ' ') {
						result = PageScroll(true);
					} else if (anEvent.mChar == '@') {
						result = PageScroll(false);
					}
				break;
				case 4:		// step back, or jump to the top with the modifier held
					// Modifier bit 2 jumps to the start or end instead of stepping.
					if ((anEvent.mNativeEvent.modifiers & 2) != 0)
						result = ScrollHome();
					else
						result = SmartScroll(anEvent.mData, false);
				break;
				case 5:		// step forward, or jump to the end with the modifier held
					if ((anEvent.mNativeEvent.modifiers & 2) != 0)
						result = ScrollToEnd();
					else
						result = SmartScroll(anEvent.mData, true);
				break;
				case 6:
					result = SmartScroll(anEvent.mData, false);
				break;
				case 7:
					result = SmartScroll(anEvent.mData, true);
				break;
				case 8:		// page back
					result = PageScroll(false);
				break;
				case 9:		// page forward
					result = PageScroll(true);
				break;
			}
		}
		// Redraws only when something handled the event.
		if (result)
			Draw();
		return result;
	}


	private Rect mDirtyRect;		// the area to refresh at the end of all updates
	boolean mScrolled;				// Record whether scrolled since last draw
	
	/**
	 * Origin v is zero at the top of the page and negative once scrolled down. A positive scrollBy
	 * moves toward the top and is clamped so v never goes above 0. For example, v = -25 with
	 * scrollBy 30 becomes 25, which lands exactly on 0.
	 */
	int Scroll(int scrollBy)
	{
	int actualyScrolledBy = 0;
	
		getOrigin(mPointOrigin);

		if (scrollBy > 0) {
			// scrolling down
			if (mPointOrigin.v < 0) {
				if ((mPointOrigin.v + scrollBy) > 0)
					scrollBy = -mPointOrigin.v;
				offsetOrigin(scrollBy);
				actualyScrolledBy = scrollBy;
			}
		} else {
			// scrolling up
			int yPageSize = GetPageHeight();
			int yViewSize = GetWindowHeight();
			if (yPageSize > yViewSize  &&  (mPointOrigin.v + scrollBy + yPageSize) > 0) {
				// Clamp so that v never goes below viewHeight - pageHeight. For example, with page
				// 500, view 200, v = -280 and scrollBy -30, the result is trimmed to -20 and v
				// ends at -300.
				if ((mPointOrigin.v + scrollBy) < (yViewSize - yPageSize))
					scrollBy = (yViewSize - yPageSize) - mPointOrigin.v;	// don't scroll too far down
				offsetOrigin(scrollBy);
				actualyScrolledBy = scrollBy;
			}
		}
		if (actualyScrolledBy != 0) {
			((BrowserWindow)getParent()).UpdateScrollBar();
			InvalidateRect(null);
			mScrolled = true;
		}
		return actualyScrolledBy;
	}
	
	// Used to reset the focus if the current focus chunk is no longer visible
	void ResetFocusIfNotVisible()
	{
		if (mFocus != null)
		{
			getOrigin(mPointOrigin);
			int yViewTop = -mPointOrigin.v;
			int yViewBottom = GetWindowHeight() - mPointOrigin.v;
			
			mFocus.getPageCoordBoundingBox(mTempRect);
			// Strict comparisons, so a box touching a view edge still counts as visible. The
			// shared mTempEvent is reused for event 10.
			if (mTempRect.top > yViewBottom || mTempRect.bottom < yViewTop)
			{ // It's not visible anymore
				mTempEvent.mEventType = 10;
				mFocus.handleEvent(mTempEvent);
				mFocus = null;
				RemoveNativeFormControl();
			}
		}
	}

	// A free-form page scroll
	boolean PageScroll(boolean isForward)
	{
		if (Scroll(GetPageScrollAmount(isForward)) != 0)
		{
			InvalidateRect(null);
			ResetFocusIfNotVisible();
		}
		else
			NotificationManager.notify(1879048202);
		// Always reports handled, even when nothing scrolled and only the notification fires.
		return true;
	}
	
	// Goes to the beginning of the document
	boolean ScrollHome()
	{
		getOrigin(mPointOrigin);
		if (mPointOrigin.v < 0)
		{
			// Scrolls by exactly the current offset, leaving v at 0.
			Scroll(-mPointOrigin.v);
			ResetFocusIfNotVisible();
			((BrowserWindow)getParent()).UpdateScrollBar();
			InvalidateRect(null);
		}
		else
			NotificationManager.notify(1879048202);
		return true;
	}
	
	// Goes to the end of the document
	boolean ScrollToEnd()
	{
		int yPageSize = GetPageHeight();
		int yViewSize = GetWindowHeight();
		
		getOrigin(mPointOrigin);
		if ((mPointOrigin.v + yPageSize) > yViewSize)
		{
			// For example, with view 200, page 510 and v = -100, this scrolls by -210 and v ends
			// at -310.
			Scroll(yViewSize - yPageSize - mPointOrigin.v);
			ResetFocusIfNotVisible();
			((BrowserWindow)getParent()).UpdateScrollBar();
			InvalidateRect(null);
		}
		else
			NotificationManager.notify(1879048202);
		return true;
	}
	
	// Is any of the current focus chunk visible?
	// If none of it is visible, then find a new chunk
	void EnsureFocusOnScreen()
	{
		boolean makeFocusVisible = true;
		boolean isForward = true;
		
		if (mFocus != null)
		{
			getOrigin(mPointOrigin);
			int yViewTop = -mPointOrigin.v;
			int yViewBottom = GetWindowHeight() - mPointOrigin.v;
			
			mFocus.getPageCoordBoundingBox(mTempRect);
			
			// A focus above the view makes the search run up from the bottom. A focus below the
			// view, or no focus, makes it run down from the top. A box whose bottom equals the
			// view top counts as off-screen here.
			if (mTempRect.bottom <= yViewTop) {
				isForward = false;
			} else if (mTempRect.top < yViewBottom) {
				makeFocusVisible = false;		// it's visible
			}
		}
		
		if (makeFocusVisible) {
			SelectFirstSelectableOnScreen(isForward);
		}
	}

	// Changes the selection to the first selectable chunk going down the page
	// or up from the bottom
	boolean SelectFirstSelectableOnScreen(boolean downDirection)
	{
	int y2 = GetWindowHeight();
	Chunk aChunk;
	SetFocusInfo setFocusInfo;
	int xOffset;
	int yOffset;
	
		// Phase 1 - find the new focus
		getOrigin(mPointOrigin);
		setFocusInfo = new SetFocusInfo();
		setFocusInfo.mForward = downDirection;
		setFocusInfo.mOldFocus = null;
		setFocusInfo.mStopSearch = false;
		setFocusInfo.mUseFirstChild = false;
		// The bounds are the visible page range. With v = -120 and height 200, the range is
		// 120..320.
		setFocusInfo.yBound = -mPointOrigin.v;
		setFocusInfo.y2Bound = y2 - mPointOrigin.v;
		// Get the chunk to start searching from
		if (downDirection && mFocus != null)
			aChunk = mFocus.getParentChunk();
		else
			aChunk = mPage;

		while (aChunk != null) {
			// Tell the chunk to find the next chunk to focus
			aChunk.getPageCoordBoundingBox(mTempRect);
			// The bounding box is in page coordinates while getLeft/getTop are local, so the
			// difference is the chunk's parent offset. The same rule applies in paint.
			xOffset = mTempRect.left - aChunk.getLeft();
			yOffset = mTempRect.top - aChunk.getTop();
			Chunk found = aChunk.updateFocus(setFocusInfo, xOffset, yOffset);
			if (found != null || setFocusInfo.mStopSearch) { // Found one or reached a halt, stop here
				mNewFocus = found;
				break;
			}
			aChunk = aChunk.getParentChunk();
		}
		
		if (mNewFocus != null) {
			if (ChangeFocus(false, true))
				return true;
		}
		return false;
	}

	// Get the index into the list of selectable chunks of the currently selected chunk
	// Returns -1 if none selected
	int GetCurrentSelectionIndex()
	{
		if (mFocus == null)
			return -1;
		// mPage must be set whenever a focus exists.
		return mPage.GetSelectionIndex(mFocus);
	}
	
	// Set the current selection to the selectable chunk with the corresponding index
	// Negative indexes are ignored. Returns true if successful.
	boolean SetSelectionByIndex(int index)
	{
		Chunk aChunk;
		
		if (index < 0)
			return false;			// Don't deselect
		else {
			// Returns true whenever a chunk exists at the index, even if ChangeFocus refuses to
			// show it.
			aChunk = mPage.SetSelectionByIndex(index);
			if (aChunk != null) {
				mNewFocus = aChunk;
				ChangeFocus(false, true);
				return true;
			}
		}
		return false;
	}
	
	boolean SmartScroll(int count, boolean isForward)
	{
	int y2 = GetWindowHeight();
	Chunk aChunk;
	Chunk oldFocus;
	SetFocusInfo setFocusInfo = new SetFocusInfo();
	int xOffset;
	int yOffset;
	
		// A wheel count of 0 is treated as a single step.
		if (count == 0) count = 1;

		if (mFocus == null)
		{
			if (SelectFirstSelectableOnScreen(isForward))
				return true;
		}

		for (int i = 0; i < count; i++)
		{
			// Phase 1 - find the new focus
			getOrigin(mPointOrigin);
			// Get the chunk to start searching from
			if (mFocus != null)
				aChunk = mFocus.getParentChunk();
			else
				aChunk = isForward ? mPage : null;
			setFocusInfo.mForward = isForward;
			setFocusInfo.mOldFocus = mFocus;
			setFocusInfo.mStopSearch = false;
			setFocusInfo.mUseFirstChild = false;
			// The search may look one line beyond the visible edge in the direction of travel.
			// With v = -100 and height 200, the forward bound is 310.
			setFocusInfo.yBound = isForward ? (y2 - mPointOrigin.v + kLineScrollHeight) :
									(-mPointOrigin.v - kLineScrollHeight); 
			if (isForward && mFocus != null)
				setFocusInfo.mUseFirstChild = true;

			while (aChunk != null) {
				// Tell the chunk to find the next chunk to focus
				aChunk.getPageCoordBoundingBox(mTempRect);
				xOffset = mTempRect.left - aChunk.getLeft();
				yOffset = mTempRect.top - aChunk.getTop();
				Chunk found = aChunk.findNextFocus(setFocusInfo, xOffset, yOffset);
				if (found != null || setFocusInfo.mStopSearch) { // Found one or reached a halt, stop here
					SetFocusObject(found);
					break;
				}
				oldFocus = aChunk;
				aChunk = aChunk.getParentChunk();
				// After climbing a level, mOldFocus becomes the chunk just left, so the parent
				// resumes after it. Forward searches then take the first child, and backward
				// searches drop any pending candidate.
				if (isForward) {
					setFocusInfo.mUseFirstChild = true;
				} else {
					setFocusInfo.mNewFocus = null;
				}
				setFocusInfo.mOldFocus = oldFocus;
			}
			// If the new focus is off-screen, scroll one line and try again. The notify fires only
			// when nothing scrolled and the focus still did not change.
			boolean changed = ChangeFocus(true, isForward);
			if (!changed)	// If it returns false, then couldn't see new focus, scroll instead
			{
				int scrolledBy = Scroll(isForward ? -kLineScrollHeight : kLineScrollHeight);
				changed = ChangeFocus(true, isForward);
				if (!changed) {
					if (scrolledBy == 0)
						NotificationManager.notify(1879048202);
				}
			}
			// Stepping stops early once focus lands on a text box, so a multi-count step does not
			// skip past it.
			if (changed && AbortFastScroll())
				break;

		}
		return true;
	}
	
	private final boolean AbortFastScroll()
	{
		return (mFocus instanceof FormTextBoxChunk);
	}
	
	private final boolean ChangeFocus(boolean doScrollTo, boolean isForward)
	{
	int viewTop, viewBottom;	// current top, bottom of screen
	int newTop, newBottom;		// top, bottom of new selection we want to show
	int maxTop, minBottom;		// maximum top, minimum bottom values - to make more visible
	int scrollBy;
	BrowserEvent mEvent = mTempEvent;
	
		// Returns false when there is no new focus, when it equals the current one, or when its
		// box lies wholly outside the view. Callers treat false as "scroll instead".
		if (mNewFocus == null || mNewFocus == mFocus) return false;
	
		getOrigin(mPointOrigin);
		viewTop = -mPointOrigin.v;
		int viewHeight = GetWindowHeight();
		viewBottom = viewTop + viewHeight;
		maxTop = viewTop + kHotZoneBorder;
		minBottom = viewBottom - kHotZoneBorder;

		// mTempRect holds the new focus box from here to the final invalidate, so the old focus
		// must use mTempRect2 below. Swapping them would repaint the wrong area.
		mNewFocus.getPageCoordBoundingBox(mTempRect);
		newTop = mTempRect.top;
		newBottom = mTempRect.bottom;
		
		// is the new selection visible?	
		if ((newTop > viewBottom) || (newBottom < viewTop)) {
			return false;
		}

		// The old focus gets event 10 and loses its native control before mFocus changes. The new
		// focus then gets event 11, which may set an active control that is added as a child right
		// after.
		if (mFocus != null) {
			mEvent.mEventType = 10;
			mFocus.handleEvent(mEvent);
			try {
			Control mEventChild = GetActiveNativeControl();
			if(mEventChild!=null) {
				removeChild(mEventChild);
				SetActiveNativeControl(null);
			} }
			catch(UIException e) { e.printStackTrace(); }
			mFocus.getPageCoordBoundingBox(mTempRect2);
			if (mFocus instanceof ImageChunk  ||  mFocus instanceof ImageRegionChunk
				||  mFocus instanceof FormImageSubmitChunk  ||  mFocus instanceof FormMultiselectChunk  ||  mFocus instanceof FormListChunk)
				mTempRect2.inset(-kSelectionRectBorder);
			else if (mFocus instanceof TextChunk)
				mTempRect2.left--;	// include link highlighting
			InvalidateRect(mTempRect2);
		}
		mFocus = mNewFocus;
		mEvent.mEventType = 11;
		mFocus.handleEvent(mEvent);
		try {
		Control mEventChild = GetActiveNativeControl();
		if (mEventChild != null) {
			addChild(mEventChild);			
		} }
		catch(UIException e) {e.printStackTrace();}
		if (mFocus instanceof ImageChunk  ||  mFocus instanceof ImageRegionChunk
			||  mFocus instanceof FormImageSubmitChunk  ||  mFocus instanceof FormMultiselectChunk  ||  mFocus instanceof FormListChunk)
			mTempRect.inset(-kSelectionRectBorder);
		else if (mFocus instanceof TextChunk)
			mTempRect.left--;	// include link highlighting
		InvalidateRect(mTempRect);										// Draw the new focus

		if (doScrollTo) {
			//Scroll to new focus
			scrollBy = 0;
			// The new focus is kept inside the hot zone, but never scrolled so far that its other
			// edge leaves the view, and never by more than kScrollCap. For example, with view
			// 0..200, minBottom 170 and a box at 220..250, the raw value -80 is capped to -30.
			if (isForward) {
				if (newBottom > minBottom) {
					scrollBy = minBottom - newBottom;
					if ((newTop + scrollBy) < viewTop) {
						scrollBy = viewTop - newTop;
						if (scrollBy > 0) scrollBy = 0;
					}
					if (scrollBy < -kScrollCap) scrollBy = -kScrollCap;
				}
			} else {
				if (newTop < maxTop) {
					scrollBy = maxTop - newTop;
					if ((newBottom + scrollBy) > viewBottom) {
						scrollBy = viewBottom - newBottom;
						if (scrollBy < 0) scrollBy = 0;
					}
					if (scrollBy > kScrollCap) scrollBy = kScrollCap;
				}
			}
			if (scrollBy != 0)
				Scroll(scrollBy);
		}
		return true;
	}

	//
	//	Check to see of a scroll is possible
	//
	boolean CanScroll(boolean forward)
	{
		getOrigin(mPointOrigin);
		if (forward) {
			int yPageSize = GetPageHeight();
			int yViewSize = GetWindowHeight();
			if ((mPointOrigin.v + yPageSize) > yViewSize) {
				return true;
			}
		} else {
			if (mPointOrigin.v < 0) {
				return true;
			}
		}
		return false;
	}
	
	private final int GetPageScrollAmount(boolean isForward)
	{
		if (!isForward) {
			return getHeight() - kPageScrollOverlap;
		} else {
			// Forward scrolls are negative. A 200-pixel view moves by -190, keeping 10 pixels of
			// overlap.
			return -getHeight() + kPageScrollOverlap;
		}
	}
	
	void Draw()
	{
		if (mDirtyRect != null) {
			invalidate(mDirtyRect.left, mDirtyRect.top, mDirtyRect.right, mDirtyRect.bottom);
			mDirtyRect = null;
		}
	}

	public void InvalidateRect(Rect paintRect)
	{
		if (paintRect == null) {
			getOrigin(mPointOrigin);
			// The visible area in page coordinates. With origin (0,-120), width 240 and height
			// 200, this gives 0,120,240,320.
			invalidate(-mPointOrigin.h,-mPointOrigin.v,-mPointOrigin.h+getWidth(),-mPointOrigin.v+getHeight());
		} else
			invalidate(paintRect.left, paintRect.top, paintRect.right, paintRect.bottom);
	}
	
	public void InvalidateRect(int left, int top, int right, int bottom)
	{
		invalidate(left, top, right, bottom);
	}

	// Handle native Controls
	Control mActiveNativeControl;
	public Control GetActiveNativeControl()
	{
		return mActiveNativeControl;
	}
	
	public void SetActiveNativeControl(Control inControl)
	{
		mActiveNativeControl = inControl;
	}

	// Data Members
	PageChunk mPage;
	private Chunk mFocus;
	private Chunk mNewFocus;
}
