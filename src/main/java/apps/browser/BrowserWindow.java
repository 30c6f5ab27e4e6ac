/*
 * Main browser screen window: it holds the page view, a scrollbar, a hint image and a status bar,
 * and lays them out so the view fills the width minus the side margins and the height minus the
 * visible status bar. Init must run first: it wires the action menu, looks up the child views by
 * ID and adds the hidden status view. Layout then sets mOnePageHeight, which UpdateScrollBar
 * compares against the page height. Keys, shortcuts and widget events route to the view's
 * clipboard methods, full-screen toggling, the recent-pages menu or download handling on
 * Browser.mMe. Menu enablement follows page and network state.
 */
package apps.browser;

import apps.browser.chunk.FormSubChunk;
import apps.browser.chunk.PageChunk;

import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.Scrollbar;
import danger.ui.View;

public class BrowserWindow extends ScreenWindow
    implements		Resources, ResourceIDs
{
	/**
	 * Event type 16 opens the recent-pages menu with incoherent set to false; every other type
	 * goes to ScreenWindow.
	 */
	public boolean
	receiveEvent(danger.app.Event event)
	{
		switch (event.type)
		{
			case 16:
				ViewRecentPages(false);
				return true;
			default:
				return super.receiveEvent(event);
		}
	}
	
    /**
     * Acts only when the superclass left the key unhandled. Key -3 stops the pending download when
     * mGotoURLType is not 1 and the network state is below 10; otherwise it sends event 11 with 0
     * and 1 to the browser. Either way the key counts as handled.
     */
    public boolean eventWidgetUp(int key, danger.app.Event event)
    {
        Browser me = Browser.mMe;
        boolean eventHandled = 
            super.eventWidgetUp(key, event);
    
        if (!eventHandled)
        {
            switch(key)
            {
                case -3:
                    if(me.mGotoURLType != 1 &&
                       me.mNetwork.GetState() < 10)
                    {
						me.StopPendingDownLoad();
                    }
                    else
                    {
                        me.sendEvent(11, 0, 1, null);
                    }
                    eventHandled = true;
                    break;
            }
        }
        return eventHandled;
    }
	
	public boolean 
    eventWidgetDown(int key, danger.app.Event event)
    {
        boolean eventHandled = false;

        switch (key)
	    {
	     	// Key -9 hides a visible open-URL window but reports false and skips the superclass.
	     	case -9:
                OpenURLWindow win = Browser.mMe.mOpenURLWindow;
                if(win != null && win.isVisible()) win.hide();
                eventHandled = false;
	     		break;
	    	default:
	    		eventHandled = super.eventWidgetDown(key, event);
	    		break;
	    }

        return eventHandled;
    }
    
    public boolean 
    eventKeyUp(char c, danger.app.Event event)
    {
        // Characters below 1 are rejected before reaching the superclass.
        if (c < 1) return false;
        else return super.eventKeyUp(c, event);
    }
    
    final static int kViewLeftMargin = 2; 
	final static int kViewRightMargin = 2;
	Menu			mRecentPagesMenu;
	
	public boolean 
    eventShortcut(char ch)
    {
        // Same guard as eventKeyUp; 'T' matches only upper case, while the other shortcuts accept
        // both cases.
        if (ch < 1) return false;

        switch (ch)
		{
			case 'T':
				ToggleFullScreen();
				return true;
			case 'b':
			case 'B':
				ViewRecentPages(false);
				return true;
			case 'c':
			case 'C':
				CopySelection();
				return true;
			case 'x':
			case 'X':
				CutSelection();
				return true;
			case 'v':
			case 'V':
				Paste();
				return true;
			case 'a':
			case 'A':
			    SelectAll();
			    return true;
			default:
				return super.eventShortcut(ch);
		}
	}
	
	void CopySelection()
	{
		mView.CopySelection();
	}
	
	void CutSelection()
	{
		mView.CutSelection();
	}
	
    void Paste()
	{
		mView.Paste();
	}
	
	void SelectAll()
    {
        mView.SelectAll();
    }
    
    BrowserView mView;
	StatusView				mStatus;
	ImageView				mHintImageView;
	int mOnePageHeight;
    Scrollbar mScrollbar;
	
	String  mTitle;
	boolean mDisableRecentMenu;
	static 	private Font mFont;
	
	final static int kRecentPageMenuBorder = 20;
	
	/**
	 * Example: a 240x160 window with a visible 20-pixel status bar gives usableH 140, a 236x140
	 * view and the status bar at y 140. The status bar is positioned even while hidden.
	 */
	public void Layout()
	{
		int w = getWidth();
		int h = getHeight();
		int usableH;
		
		if(mStatus.isVisible())	
		{
			usableH = h - mStatus.getHeight();
		}
		else
		{
			usableH = h;
		}
		
		mScrollbar.setHeight(usableH);
		
		mView.setSize(w - kViewLeftMargin - kViewRightMargin, usableH);
		mStatus.setPosition(0, h - mStatus.getHeight());
		
		// The page height is the usable view height, excluding the status bar when visible.
		// UpdateScrollBar compares against this value.
		mOnePageHeight = usableH;
	}
	
	StatusView GetStatus()
	{
		return mStatus;
	}
	
	/**
	 * No-op when already visible in this mode; Reset runs only when the bar goes from hidden to
	 * shown. The relayout is followed by refocusing the view.
	 */
	void ShowStatus(int mode)
	{
		if (mStatus.GetMode() == mode && mStatus.isVisible()) return;
		
		mStatus.SetMode(mode);
		if(!mStatus.isVisible())
		{
			mStatus.Reset();
			mStatus.show();
		}
		Layout();
		setFocusedChild(mView);
	}
	
	/**
	 * Unlike ShowStatus, this never shows the bar; it only switches the mode of a visible one.
	 */
	void UpdateStatus(int mode)
	{
		if(!mStatus.isVisible()) return;
		 
		if(mStatus.GetMode() == mode) return;
		
		mStatus.SetMode(mode);
		Layout();
		setFocusedChild(mView);
	}
	
	void HideStatus()
	{
	    if(!mStatus.isVisible()) return;
		mStatus.hide();
		Layout();
	}
    
    /**
     * Any exception ends the try silently, so a missing item 4 or 9 skips the remaining listener
     * and event wiring. Home (item 1 of item 4's submenu) is set to send event 12.
     */
    void InitMenu()
    {
        Browser Me = Browser.mMe;
        Me.getResources();
        Menu menu = getActionMenu();
        menu.setListenerForAllItems(Me);
        
        try
        {
            MenuItem gotoItem = menu.getItemFromID(4);
            Menu gotoSubMenu= gotoItem.getSubMenu();
            gotoSubMenu.setListenerForAllItems(Me);
        
            MenuItem homeItem = gotoSubMenu.getItemFromID(1);
            homeItem.setEvent(Me, 12, 1, null);
            
            Menu fontMenu = menu.getItemFromID(9).getSubMenu();
        	fontMenu.setListenerForAllItems(Me);
        }
        catch (Exception e)
        {
        }
    }
    
    void SetPageIcon(Bitmap icon)
    {
    	setIcon(icon);
    }
    
    ///Rect variable for KeepRectInView to avoid excessive allocation.
    private Rect mWorkRect1;
    private Rect mWorkRect2;
	
   	/**
   	 * r is copied into mWorkRect1 so the caller's rect is left unchanged, then shifted by v's
   	 * offset into window coordinates. Example: bounds 0..100 and rect 90..130 give dist -30. When
   	 * the rect sticks out above, the top check wins. Returns true only if it scrolled.
   	 */
   	public boolean keepRectInView(View v, Rect r)
	{
	    if(mView == null) return false;
	    //r is actually in v coords here. so clean r not to mess up the caller.
	    Rect rect = mWorkRect1;
	    rect.left = r.left;
	    rect.top = r.top;
	    rect.right = r.right;
	    rect.bottom = r.bottom;
	    int vLeft = v.getLeft();
		int vTop = v.getTop();

		//get it into our coords.
		rect.translate(vLeft, vTop);
		int dist = 0;
		Rect b = mView.getBounds(mWorkRect2);
		
		if(rect.top < b.top)
		{
			//go top;
			dist = b.top - rect.top;
		}
		else if(rect.bottom > b.bottom)
		{
			//go down.
			dist = b.bottom - rect.bottom;
		}
		
		if(dist != 0)
		{
		mView.Scroll(dist);
		invalidate();
		}
		return dist != 0;
	}
	
	/**
	 * The title font is static, so it is looked up once for all windows; the work rects are reused
	 * by keepRectInView.
	 */
	public BrowserWindow()
	{
		super();

		if(mFont == null) mFont = Font.findOutlineSystemFont();
		mWorkRect1 = new Rect();
		mWorkRect2 = new Rect();
	}
	public BrowserView GetView() { return mView;}
	
	/**
	 * Falls back to resource string 3 until SetPage supplies a title.
	 */
	public String getTitle()
	{
	    if(mTitle != null) return mTitle;
		else return Browser.mMe.getString(3);
	}
	
	protected Font getTitleFont()
	{
		return mFont;
	}
	
	/**
	 * The view gets the page before the scrollbar update, because UpdateScrollBar reads the new
	 * page height and offset.
	 */
	void SetPage(PageChunk page, String title, String url)
	{
		mView.SetPage(page, url);
		mTitle = title;

		setTitle(mTitle, mFont);
		if(mHintImageView.isVisible()) mHintImageView.hide(); 

		UpdateScrollBar();
	}
	
	/**
	 * Marks mDontUpdateStatusText so the status text set here, resource string 30, stays in place.
	 */
	public void SetPendingFormSubmission(FormSubChunk submission)
	{
		mView.mPage.SetPendingFormSubmission(submission);
		if(mStatus.isVisible()) 
		{
			mStatus.mDontUpdateStatusText = true;
		    mStatus.SetStatusText(Browser.mMe.getString(30));
		}
	}
	
	/**
	 * A missing view or page raises NullPointerException, which is turned into null.
	 */
	public FormSubChunk GetPendingFormSubmission()
	{
	    try
	    {
	        return mView.mPage.GetPendingFormSubmission();
	    }
	    catch(NullPointerException npe)
	    {
	        return null;
	    }
	}
	
	/**
	 * Full-screen changes the window size, so Layout must run before repainting; a shown open-URL
	 * window is hidden.
	 */
	void ToggleFullScreen()
	{
	    setFullScreen(!isFullScreen());
	    Layout();
	    if(Browser.mMe.mOpenURLWindow.isVisible())
	        Browser.mMe.mOpenURLWindow.hide();

		invalidate();
	}
	
	/**
	 * InitMenu runs before the child lookups. Layout, ShowStatus and the other methods rely on the
	 * fields set here.
	 */
	void Init()
	{
	    InitMenu();

		mView = (BrowserView)getDescendantWithID(1);
		mView.Init();
		
		mScrollbar = (Scrollbar)getDescendantWithID(2);
		mHintImageView = (ImageView)getDescendantWithID(3);

		mStatus = new StatusView();
		addChild(mStatus);
		mStatus.Layout();
		// Hidden until a page loads: Progress.Show shows it (and starts its timer) only when hidden.
		mStatus.hide();
		
		setFocusedChild(mView);
	}

	/**
	 * Example: with mOnePageHeight 140, a 500-pixel page shows the bar with (offset, 140, 500); a
	 * 140-pixel page hides it.
	 */
	void UpdateScrollBar()
	{
	    int totalHeight = mView.GetPageHeight();
	    
	    //if there's just one page here.
	    if(totalHeight <= mOnePageHeight)
	    {
	        //hide the scrollbar if vis.
	        if(mScrollbar.isVisible()) mScrollbar.hide();
	    }
	    else
	    {
	        //get all the data to compute the where the vertical scrollbar
	        //should be. 
	        if(!mScrollbar.isVisible()) mScrollbar.show();
	         mScrollbar.setData(mView.GetPageYOffset(),
	                                    mOnePageHeight,
	                                    totalHeight);    
	    }
	    
	    mScrollbar.invalidate();
	}
	
    /**
		Convenience method to handle the "Recent Page" menu.
		
	*/
	void ViewRecentPages(boolean incoherent)
	{
		// Does nothing without a back list. The menu is built once and reused, but its items are
		// cleared and refilled on every call.
		Browser Me = Browser.mMe;
		BackList list = Me.mBackList;

		if (list.mBackList == null) return;
		
		if (mRecentPagesMenu == null)
		{
			mRecentPagesMenu = new Menu(Me.getString(4), true);
			mRecentPagesMenu.setDefaultSelectionToFirstMenuItem(false);
			mRecentPagesMenu.setCheckedIcon(Bitmaps.get(-7150));
			mRecentPagesMenu.truncateEllipsizeMenuText(true);
			mRecentPagesMenu.setWindow(this);
			mRecentPagesMenu.centerOnParentWindow(true);
		}
		
		// Fill in the menu with back-list items.
		mRecentPagesMenu.removeAllItems();
		list.FillMenu(mRecentPagesMenu);
		mRecentPagesMenu.enterMenu(incoherent);
	}
	
	/**
	 * The two try blocks are independent, so a failed goto rebuild still lets enablement run.
	 * Items 5, 6 and 8 need a page; item 7 is disabled at network state 10. A missing item skips
	 * the ones after it.
	 */
	public void adjustActionMenuState()
	{
		Browser Me = Browser.mMe;
		PageChunk page = GetView().GetPage();
		Menu menu = getActionMenu();
		int networkState = Me.mNetwork.GetState();

		try
        {
		    Menu submenu = menu.getItemFromID(4).getSubMenu();
		    RebuildGotoSubMenu(submenu); // this is called everytime, whether there is a page or not.
		}
		catch (Exception e) {}
       
		try
		{
			menu.getItemFromID(5)
					.setEnabled(page != null);
			menu.getItemFromID(6)
					.setEnabled(page != null);
			menu.getItemFromID(7)
					.setEnabled(networkState != 10);
			menu.getItemFromID(8)
					.setEnabled(page != null);
		}
		catch (Exception e)	{}
	}

    /**
     * With an empty back list and at most four items there is nothing to change. Otherwise it
     * keeps the first three items, inserts the back-list entries and a divider, and appends the
     * closing item (event 13) at the bottom.
     */
    final private void RebuildGotoSubMenu(Menu submenu)
    {
    	Browser b = Browser.mMe;
        BackList backlist = b.mBackList;
    	int subItemCount = submenu.itemCount();
    	
		//Nothing to rebuild while the backlist is empty and only the fixed
		// items are present.
		if(subItemCount <= 4 && backlist.IsEmpty()) 
		{
		
		    return;
		}
        
		//Remove all but the first three fixed items.
		while(submenu.itemCount() > 3)
		{
		    submenu.removeItem(3);
		}

		//Add the backlist items to the submenu and a divider.
		BuildBacklistSubMenu(submenu);
		
		{
			//Lastly add the closing menu item at the bottom.
			submenu.addItem(b.getString(51),
						13,
						0,
						null,
						b);
		}
    }
	
	/**
	 * An empty back list adds neither entries nor the divider.
	 */
	private final void BuildBacklistSubMenu(Menu parentMenu)
	{ 
	    BackList backlist = Browser.mMe.mBackList;
		if(backlist.IsEmpty()) return;

		parentMenu.truncateEllipsizeMenuText(true);
		backlist.FillSubMenu(parentMenu, 7, 2);
		parentMenu.addDivider();
	}
}
