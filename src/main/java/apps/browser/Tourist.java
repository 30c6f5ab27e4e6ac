package apps.browser;

import apps.browser.chunk.Chunk;
import apps.browser.chunk.LinkChunk;
import apps.browser.chunk.PageChunk;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.Random;
import danger.net.URL;
import danger.system.Hardware;
import danger.util.DEBUG;
import danger.util.LinkedList;
import danger.util.ListIterator;
import danger.util.StringKeyValuePair;

import java.util.Vector;

// Tourist: a very rudimentary page-browsing test.
// Visits pages one after another, following the links found on each page.
class Tourist implements SystemStrings {
    /**
     * The running instance. Null means no tour is running.
     */
    static Tourist mSelf;
    TouristThread mTouristThread;

    static final short kDefaultDepth = 10;	// default depth of tour to make at any site
    static final int kDefaultSize = 300;	// size of site list to store
    static final int kPageLoadTime = 25;	// how many secs to wait for a load?
    static final int kPageShowTime = 3;		// how many secs to display a page?

    static final int kTouristStateInactive = 1;
    static final int kTouristStateInitialize = 2;
    static final int kTouristStateAboutToLoad = 3;
    static final int kTouristStateWaitingForPage = 4;
    static final int kTouristStateGotNewPage = 5;
    static final int kTouristStateShowPage = 6;
    static final int kTouristStateScrollThru = 7;
    static final int kTouristStateFail = 8;
    static final int kTouristStateFinalize = 9;

    static final String kTouristBookmarkFolderName = "Tourist Folder";

    static final String kDefaultURL = "www.spies.com";

    // site list: linked list of TourSite objects:
    LinkedList mSiteList;
    int mListSize;		// size of link list
    int mListCurrentIndex;	// index of current site in the list

    BrowserView mBrowserView;

    int mPagePassed;
    int mPageFailed;
    
    volatile int mState;
    int mTimeStamp;

    volatile boolean mAbort;

    boolean mDoScroll;
    boolean mScrollForward;

    boolean mAddBookmark;

    Random mRandom;

    static final boolean RUN_TOURIST = true;

    /**
     * A null url aborts the whole start, so the arguments are not parsed either.
     */
    void StartWithURL(Vector vec, String url, short depth)
    {
	if (url == null) return;

	ParseArgs(vec);

	AddSiteToSiteList(url, depth);

	SetTouristState(kTouristStateInitialize);
    }

    /**
     * Seeds the tour from the links on the page being shown.
     */
    void Start(Vector vec, short depth)
    {
	ParseArgs(vec);

	AddPageToSiteList(depth);

	SetTouristState(kTouristStateInitialize);
    }

    /**
     * Only the keys "scroll" and "addbk" are recognised. Flags are only ever set, never cleared.
     */
    void ParseArgs(Vector vec)
    {
	if (vec == null) return;

	int size = vec.size();
	StringKeyValuePair kv;
	for (int i=0; i<size; i++) {
	    // Every element must be a StringKeyValuePair, or the cast throws.
	    kv = (StringKeyValuePair)vec.elementAt(i);
	    if (kv.getKey().equals("scroll")) {
		mDoScroll = true;
	    } else if (kv.getKey().equals("addbk")) {
		mAddBookmark = true;
	    }
	}
    }

    /**
     * The loop in Start() notices mAbort only after its current Idle step and sleep.
     */
    void Stop()
    {
	mAbort = true;
	mTouristThread = null;
    }

    /**
     * State 0, its initial value, and kTouristStateInactive do nothing here.
     */
    void Idle()
    {
	switch(mState) {
	case kTouristStateInitialize:DoInitialize();break;
	case kTouristStateAboutToLoad:DoAboutToLoad();break;
	case kTouristStateWaitingForPage:DoWaitingForPage();break;
	case kTouristStateGotNewPage:DoGotNewPage();break;
	case kTouristStateShowPage:DoShowPage();break;
	case kTouristStateScrollThru:DoScrollThru();break;
	case kTouristStateFail:DoFail();break;
	case kTouristStateFinalize:DoFinalize();break;
	}
    }

    /**
     * Re-entering the same state keeps the old timestamp. Entering ScrollThru always scrolls up
     * first.
     */
    void SetTouristState(int s)
    {
	if (mState == s) return;

	switch (s) {
	case kTouristStateScrollThru:
	    mScrollForward = false;
	    break;
	}

	mState = s;

	mTimeStamp = Hardware.getAbsoluteTime();
    }

    void DoInitialize()
    {
	SetTouristState(kTouristStateAboutToLoad);
    }

    void DoAboutToLoad()
    {
	TourSite site = GetCurrentSite();
	if (site == null) {
	    SetTouristState(kTouristStateFinalize);
	    return;
	}

	Browser mMe = Browser.mMe;

	// check and see if we're already at site.mURL.
	String currURL = mMe.GetCurrentURL();
	String newURL = site.mURL;
	if ((currURL == null) || (!URL.equalURL(currURL, newURL))) {
	    DEBUG.p("Tourist: Loading url " + newURL + '\u2026');
	    mMe.GotoURL(newURL, false, false);
	}

	SetTouristState(kTouristStateWaitingForPage);
    }

    void DoWaitingForPage()
    {
	// Until the network state reaches 8, keep waiting; after kPageLoadTime the page counts as
	// failed.
	if (Browser.mMe.mNetwork.GetState() < 8)
	{
	    if (mTimeStamp + kPageLoadTime < Hardware.getAbsoluteTime()) {
		SetTouristState(kTouristStateFail);
	    }
	} else {
	    if (BrowserStatus.HasError()) {
		SetTouristState(kTouristStateFail);
	    } else {
		SetTouristState(kTouristStateGotNewPage);
	    }
	}
    }

    void DoGotNewPage()
    {
	// got a new page: count the current site as passed.

	SetTouristState(kTouristStateShowPage);

	PassCurrSite();

	if (mAddBookmark)
	    AddToBookmark();
    }

    void AddToBookmark()
    {
	Browser mMe = Browser.mMe;
	Bookmarks sMe = Bookmarks.sMe;
	
	// get a name for new bookmark:
	String url = mMe.GetCurrentURL();
	// Skips URLs that are already bookmarked, stops adding at 250 bookmarks, and adds only pages
	// where mRandom.next(2) returns 0.
	if (sMe.FindByURL(url))
	    return;
	
	if (sMe.NumBookmarks() >= 250) {
	    return;
	}
	    
	// add only some of the pages, chosen at random:
	if (mRandom.next(2) != 0) {
	    return;
	}
	    
	DEBUG.p("Tourist: add bookmark, url = " + url);
	    
	BookmarkWindow bmWnd = mMe.GetBookmarkWindow();
	    
	// get the title
	String title = mMe.GetBrowseWindow().GetView().GetPage().getPageTitle();
	
	// see if we have a Tourist folder:
	int folderDBIndex = sMe.FindFolder(kTouristBookmarkFolderName);
	int folderID;
	    
	// The folder is created both in the database and in the window's folder view, which is then
	// re-sorted.
	if (folderDBIndex == -1) {
	    // we don't have Tourist's folder yet. Create
	    // a new one:
	    folderID = sMe.AddFolder(kTouristBookmarkFolderName);
	    sMe.SetIsFolderOpen(sMe.GetFolderIndexByID(folderID), true);

	    if (bmWnd.mFolderView.CreateFolder(kTouristBookmarkFolderName, true) != null)
		bmWnd.mFolderView.sortFolders(BookmarkWindow.sFolderComparator);
	} else {
	    // we already have Tourist's folder:
	    folderID = sMe.GetFolderID(folderDBIndex);
	}
	    
	// add a new bookmark using the page's title. If that's empty,
	// use the URL:
	if (title == null)
	    title = url;
	
	// A negative index means the add failed, and then the window is not told.
	int bookmarkDBIndex = sMe.AddBookmark(title, url, folderID);
	
	// We need to reflect the changes in the Bookmark folder's
	// internal data structures. Tell the BookmarkWindow:
	if (bookmarkDBIndex >= 0) {
	    bmWnd.AddBookmarkSorted(sMe.GetRecordUID(bookmarkDBIndex), folderID);
	}
    }

    /**
     * Waits at least kPageShowTime, unless the browser status reaches 3 first.
     */
    void DoShowPage()
    {
	// wait as if the user is showing it:
	if ((BrowserStatus.GetStatus() < 3) &&
	    (mTimeStamp+kPageShowTime >= Hardware.getAbsoluteTime()))
	    {
		return;
	    }

	TourSite site = GetCurrentSite();
	if (site != null) {
	    // Links from this page get a depth one lower, e.g. 10 gives 9. A site at depth 0 adds no
	    // links.
	    if (site.mDepth > 0) {
		site.mDepth--;
		AddPageToSiteList(site.mDepth);
	    }
		
	    int height = mBrowserView.GetPageHeight();
	    int width = mBrowserView.GetPageWidth();
	    DEBUG.p("Tourist: Page URL = " + site.mURL);
	    DEBUG.p("\t      Dimensions = " + '(' + width + ", " + height + ')');
	}

	// and scroll through it?
	SetTouristState(kTouristStateScrollThru);
    }


    /**
     * One scroll step per Idle call: up to the top, then down to the bottom, then the next site.
     */
    void DoScrollThru()
    {
	if (mDoScroll) {
	    Browser.mMe.GetBrowseWindow().GetView();
			
	    Event kev = null;
	    if (!mScrollForward) {
		// scroll up until unable to go more:
		kev = new Event(-10, -1, 0);
		mBrowserView.eventWidgetUp(kev.what, kev);

		if (!mBrowserView.CanScroll(false/* up */)) {
		    mScrollForward = true;
		}
	    } else {
		// scroll down until unable to go more:
		kev = new Event(-11, -1, 0);
		mBrowserView.eventWidgetDown(kev.what, kev);

		if (!mBrowserView.CanScroll(true/* down */))
		    {
			// failed to scroll down more.
			// load next site:			
			AdvanceCurrSite();
			SetTouristState(kTouristStateAboutToLoad);
		    }
	    }
	} else {
	    // load next site:			
	    AdvanceCurrSite();
	    SetTouristState(kTouristStateAboutToLoad);
	}
    }

    /**
     * Skips the failed site so the tour continues.
     */
    void DoFail()
    {
	FailCurrSite();

	SetTouristState(kTouristStateAboutToLoad);
    }

    void DoFinalize()
    {
	DEBUG.p("Tourist Done!");

	PrintStatus();

	// The tour is running, so this stops it and clears mSelf.
	Tourist.ToggleTourist(null);
    }

    // ---- link management and roaming:

    void AddPageToSiteList(short depth)
    {
	PageChunk page = Browser.mMe.GetBrowseWindow().GetView().GetPage();
	// A null page, or a null anywhere in the walk, falls back to kDefaultURL.
	try {
	    AddLinkChunksToSiteList(page, depth);
	} catch (NullPointerException npe) {
	    AddSiteToSiteList(kDefaultURL, depth);
	}
    }

    /**
     * Depth-first walk over the chunk tree. URLs already listed, compared without fragment, are
     * skipped. Returns false once the list is full, which stops every level of the walk.
     */
    boolean AddLinkChunksToSiteList(Chunk chunk, short depth)
    {
	boolean bAdded = true;
	Chunk child = chunk.getFirstChild();

	while (child != null) {
	    if (child instanceof LinkChunk) {
		String url = ((LinkChunk)child).getURL();

		if (url != null) {
		    // check if we have this url in site list:
		    TourSite site = FindURLInSiteList(url);
		    if (site == null) {
			// we don't have it. Add it:
			bAdded = AddSiteToSiteList(url, depth);
		    }
		}
	    } else {
		bAdded = AddLinkChunksToSiteList(child, depth);
	    }

	    if (bAdded == false) {
		// ran out of space. 
		// no more additions:
		break;
	    }

	    child = child.getNext();
	}

	return bAdded;
    }

    /**
     * Empty and mailto links return true, so the walk goes on.
     */
    boolean AddSiteToSiteList(String url, short depth)
    {
	// PRE: url is guaranteed to be non-null

	// ignore empty links:
	if (url.equals(""))
	    return true;

	// we don't support mailto:
	if (url.startsWith("mailto:")) {
	    return true;
	}

	// if we have too many sites in the list, then 
	// we need to remove the top few
	if (mSiteList.size() >= mListSize) {
	    // Tries up to 10 removals of already-visited entries. If none were visited, nothing is
	    // freed and false is returned.
	    int x = 0;
	    while ((x < 10) && RemoveSiteFromList(x)) {
		x++;
	    }

	    if (mSiteList.size() >= mListSize) {
		// still too many in the list:
		return false;
	    }
	}

	// add it:
	TourSite site = new TourSite(url, depth);
	mSiteList.add(site);

	return true;
    }

    boolean RemoveSiteFromList(int i)
    {
	// remove from the list base on index
	// useful for clearing space.

	if (i >= mListCurrentIndex)
	    return false;

	// Decremented with each removal so the index stays on the same site.
	mListCurrentIndex--;
	mSiteList.remove(i);

	return true;
    }

    TourSite FindURLInSiteList(String url)
    {
	// finds URL in site list, and returns
	// the TourSite corresponding to it.
	// returns null if not found.
	ListIterator iter = mSiteList.listIterator(0);
	TourSite site;
	while (iter.hasNext()) {
	    site = (TourSite) iter.next();
	    if (URL.equalURLNoFragment(url, site.mURL)) {
		return site;
	    }
	}

	return null;
    }

    void PassCurrSite()
    {
	TourSite site = GetCurrentSite();
	if (site != null) {
	    DEBUG.p("Tourist: site " + site.mURL + " passed.");
	    mPagePassed++;
	}
    }

    void FailCurrSite()
    {
	TourSite site = GetCurrentSite();
	if (site != null) {
	    DEBUG.p("Tourist: site " + site.mURL + " failed.");
	    mPageFailed++;
	}
	AdvanceCurrSite();
    }

    void AdvanceCurrSite()
    {
	mListCurrentIndex++;
    }

    TourSite GetCurrentSite()
    {
	// Past the end of the list there is no site, and DoAboutToLoad then finalizes.
	if (mListCurrentIndex >= mSiteList.size()) {
	    return null;
	} else {
	    return (TourSite)mSiteList.get(mListCurrentIndex);
	}
    }

    void PrintStatus()
    {
	int total = mPagePassed + mPageFailed;
	int passrate = 0;

	if (total != 0) {
	    // Truncated percent, e.g. 2 passed and 1 failed gives 66. With no pages the rate is 0.
	    passrate = (mPagePassed * 100) / total;
	}

	DEBUG.p("Tourist stats:");
	DEBUG.p("--------------");
	DEBUG.p("Page passed = " + mPagePassed);
	DEBUG.p("Page failed = " + mPageFailed);
	DEBUG.p("pass percentage = " + passrate);
    }

    /**
     * All state work runs on the tourist thread, once per 100 ms. Interrupts are ignored.
     */
    void Start()
    {
	while (!mAbort) {
	    Idle();
	    try {
		Thread.sleep(100);
	    } catch (InterruptedException ie) {
	    }
	}

	DEBUG.p("Tourist: abort!");
	PrintStatus();
    }
    
    // ---- static methods:

    static boolean IsRunning()
    {
	return (mSelf != null);
    }

    static void ToggleTourist(Vector vec)
    {
	if (!IsRunning()) {
	    mSelf = new Tourist();
	    mSelf.Start(vec, kDefaultDepth);
	} else {
	    mSelf.Stop();

	    mSelf = null;
	}
    }

    static void PrintClientFunctionHelp()
    {
	DEBUG.p("Tourist usage:");
	DEBUG.p("   client:tourist?[args]");
	DEBUG.p("Args:");
	DEBUG.p("   [scroll]: scroll through the page after visiting each site.");
    }

    // ---- constructors:

    Tourist()
    {
	this(kDefaultSize);
    }

    Tourist(int listSize)
    {
	// Set before the thread starts, so TouristThread.run finds this instance.
	mSelf = this;
	mListSize = listSize;
	mSiteList = new LinkedList();
	mBrowserView = Browser.mMe.GetBrowseWindow().GetView();

	mPagePassed = 0;
	mPageFailed = 0;

	// Seeded from system time, so the bookmark choice varies between runs.
	mRandom = new Random(Hardware.getSystemTime());

	mTouristThread = new TouristThread();
	mTouristThread.start();
    }
}
