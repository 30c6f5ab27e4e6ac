/*
 * Runs the browser application: it builds the cache, back list, history, fonts, bookmarks and
 * network objects, then turns incoming events into navigation, bookmark, history, settings and
 * clipboard actions. A navigation starts in GotoURL, which sorts the URL by protocol and
 * normalizes it. GotoURLNoAddBack then either reuses the current page, parses a cached entry at
 * once, or posts event 24 to a network dispatcher thread. Results come back as events 5 and 6 to
 * InitialPageLoaded and LoadPage, which drop any page whose URLs no longer match mPendingURL. They
 * then install the page through SetPage and update the back list and history. Most of this runs
 * through shared fields: mPendingURL, mPendingBackURL, mInitialPageCompleted, mReloadPage and
 * mSavedFormData, plus the current cache entry, which is read and written under the lock of mMe.
 */
package apps.browser;

import apps.browser.chunk.Chunk;
import apps.browser.chunk.FormSubChunk;
import apps.browser.chunk.PageChunk;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.RingToneObject;
import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.net.URL;
import danger.net.URLConnection;
import danger.net.URLException;
import danger.system.NetworkStatus;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.ui.StandardAlertWindow;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.Pasteboard;
import danger.util.StringUtils;
import danger.util.TextFinder;
import danger.util.format.StringFormat;

public class Browser extends Application implements BrowserStrings,
        Resources, SystemStrings {
    /**
     * Set by the constructor before Init runs, so code that reaches Browser.mMe during start-up
     * already sees this instance; its monitor also guards mCurrentCacheEntry.
     */
    public static Browser mMe;

    static Bitmap sBrowserIconSmall;

    static Bitmap sBrowserIconLarge;

    static Bitmap sBrowserSecureIcon;

    /**
     * Stored in mGotoURLType: GotoURL and GoForward write kGotoURL, GoBack writes kGoBack.
     */
    static final int kGotoURL = 0;

    static final int kGoBack = 1;

    public static boolean DO_COMPRESSION = true;

    public static final boolean IS_DEBUG = true;

    public static final boolean DEBUG_PROGRESSIVE_RENDERING = false;

    public static final boolean DEBUG_REQUEST_PERF = false;

    static final boolean ENABLE_CLIENT_FUNCTION = true;

    BrowserWindow mBrowserWindow;

    OpenURLWindow mOpenURLWindow;

    SettingsWindow mSettingsWindow;

    AddBookmarkWindow mAddBookmarkWindow;

    EditBookmarkWindow mEditBookmarkWindow;

    AddFolderWindow mAddFolderWindow;

    EditFolderWindow mEditFolderWindow;

    BookmarkWindow mBookmarkWindow;

    HistoryWindow mHistoryWindow;

    FontMgr mFontMgr;

    BackList mBackList;

    History mHistory;

    Cache mCache;

    ClientFunctions mClientFunction;

    /**
     * URL of the page that is committed on screen; null until the first page is committed by
     * LoadPage or InitialPageLoaded, or by the same-page shortcut in GotoURLNoAddBack.
     */
    String mCurrentURL;

    /**
     * URL of the navigation in progress; page events whose request URL and location both differ
     * from it are ignored as stale, and it is replaced by the cache entry's URL when a page is
     * committed.
     */
    String mPendingURL;

    /**
     * Fragment taken from a typed http, https or protocol-less URL and passed to
     * BrowserWindow.SetPage; each GotoURL, GoBack and GoForward resets it.
     */
    String mPendingUrlAnchor;

    /**
     * Back-list entry being revisited; while non-null, SetPage moves the back list to it instead
     * of adding a new entry, and LoadPage restores its form data, scroll offset and selection.
     */
    BackURL mPendingBackURL;

    URLFinder mURLFinder;

    /**
     * Form data captured by event 51 just before a reload; LoadPage restores it only when
     * mReloadPage is set and discards it after every committed page.
     */
    FormDataList mSavedFormData;

    RingToneObject mRingTone;

    MarqueeAlert mMarquee;

    int mGotoURLType;

    /**
     * Set by openURL so that the following resume does not start the home page on top of the
     * external request.
     */
    boolean mExternalURL;

    boolean mReloadPage;

    /**
     * When false, LoadPage installs the page itself and records history; when true,
     * InitialPageLoaded has already done that for the current navigation.
     */
    boolean mInitialPageCompleted;

    /**
     * Tracks whether the last ConnectionStatus was 2, so networkEvent wakes the network only on
     * the change into that status and not on repeats.
     */
    boolean mDispatcherConnectionDown;

    Progress mProgress;

    /**
     * Runs on its own thread with mNetwork as its default listener; GotoURLNoAddBack replaces it
     * whenever Network.GetNetwork returns a different object.
     */
    Dispatcher mNetworkDispatcher;

    CacheEntry mCurrentCacheEntry;

    Network mNetwork;

    /**
     * Called only from the constructor, once mMe is set; the network dispatcher thread and the
     * network and status listeners are started last, after the cache, back list, history and
     * preferences they depend on exist.
     */
    void Init() {
        sBrowserIconSmall = getBitmap(-1005);
        sBrowserIconLarge = getBitmap(-1004);
        sBrowserSecureIcon = getBitmap(1);

        // Capacity of 800 * 1024 = 819,200 passed to the cache; the back list and history below
        // both get a limit argument of 100.
        mCache = new Cache(800 * 1024);
        mBackList = new BackList(100);
        mHistory = new History(100);
        mFontMgr = new FontMgr();
        mRingTone = new RingToneObject();
        Parser.Init();
        mProgress = new Progress();
        Bookmarks.Init();
        mClientFunction = new ClientFunctions();

        // Installs the stream and content handler factories used by danger.net URL and
        // URLConnection, then registers http: and https: with the Registrar.
        URL.setURLStreamHandlerFactory(new MyStreamHandlerFactory());
        URLConnection.setContentHandlerFactory(new MyContentHandlerFactory());
        Registrar.registerURLSchemeHandler("http:");
        Registrar.registerURLSchemeHandler("https:");

        Pref.Init();

        // Load search engine info
        BrowserInfo.RequestSearchInfo();

        mNetwork = Network.GetNetwork();
        mNetworkDispatcher = new Dispatcher();
        mNetworkDispatcher.setDefaultListener(mNetwork);
        new Thread(mNetworkDispatcher, "Browser:NetworkDispatcher").start();
        // Registers this object for network objects under handler id 0x3c; networkEvent handles
        // the BrowserInfo and ConnectionStatus objects it receives.
        NetworkObject.registerHandler(0x3c, this, this);
        NetworkStatus.instance().registerListener(this);
    }

    /**
     * Shows the existing front window, or builds and shows the main window, then loads the home
     * page only when no page is current or pending and the resume did not come from openURL.
     */
    public void resume() {
        Window front = getFrontWindow();
        if (front != null) {
            front.invalidate();
        } else {
            InitBrowserWindow();
            mBrowserWindow.show();
        }
        // openURL has already started its own navigation, so the flag is consumed here and the
        // home page is skipped just this once.
        if (mExternalURL) {
            mExternalURL = false;
            return;
        }

        if (mPendingURL == null && mCurrentURL == null)
            try {
                // Any exception from the home-page navigation is swallowed so resuming always
                // completes.
                GotoURL(Pref.GetHomeURL(), false, false);
            } catch (Exception x) {
                // ignore the error
            }
    }

    public void suspend() {
    }

    /**
     * The main window, the open-URL window and Chunk.Init are all set up together on the first
     * call only; later calls do nothing, so callers may invoke it freely before using
     * mBrowserWindow.
     */
    void InitBrowserWindow() {
        if (mBrowserWindow == null) {
            mBrowserWindow = (BrowserWindow) getResources().getScreen(65);
            mBrowserWindow.Init();
            mOpenURLWindow = new OpenURLWindow();
            Chunk.Init();
        }
    }

    /**
     * Each event type listed here is handled and returns true; every other type goes to
     * Application.receiveEvent. Events 5 and 6 carry the PageChunk results of a load.
     */
    public boolean receiveEvent(Event e) {
        switch (e.type) {
        case -41:
            // Posts event 29 to the dispatcher thread only when e.data is at least 8 and the
            // network has a request pending.
            if (e.data >= 8 && GetNetwork().HasPendingRequest())
                mNetworkDispatcher.sendEvent(new Event(29));
            return true;

        case -33:
            // Progress is only checked when the event argument is a StatusView.
            if (e.argument instanceof StatusView)
                mProgress.CheckProgress();
            return true;

        case -30: {
            String name = (String) e.argument;
            // A name ending in "pref" reloads the settings window only if it is visible, and a
            // name ending in "bkCategory" marks the bookmarks modified; any other name is ignored.
            if (name != null) {
                if (name.endsWith("pref")) {
                    SettingsWindow sw = GetSettingsWindow();
                    if (sw.isVisible())
                        sw.LoadPref();
                } else if (name.endsWith("bkCategory")) {
                    Bookmarks.sMe.SetModified(true);
                }
            }
            return true;
        }

        // Events 1 and 2 differ only in bNewPage, which is false for 1 and true for 2.
        case 1:
            GotoURL((String) e.argument, false, false);
            return true;

        case 2:
            GotoURL((String) e.argument, false, true);
            return true;

        case 3:
            BrowserStatus.ShowAlert();
            return true;

        case 4:
            mBrowserWindow.invalidate();
            return true;

        case 5:
            InitialPageLoaded((PageChunk) e.argument);
            return true;

        case 6:
            LoadPage((PageChunk) e.argument);
            return true;

        case 7:
            ShowPageInfo();
            return true;

        // Parses the current cache entry only if the event's URL is still the pending one, so a
        // notice for an abandoned navigation has no effect.
        case 8: {
            String url = (String) e.argument;
            CacheEntry entry = GetCurrentCacheEntry();
            if (mPendingURL.equals(url))
                Parser.Parse(url, entry);
            return true;
        }

        // Reload: bReload is true, so GotoURLNoAddBack drops the cached copy and fetches from the
        // network.
        case 9:
            if (mCurrentURL != null)
                GotoURL(mCurrentURL, true, false);
            return true;

        case 10:
            StopPendingDownLoad();
            return true;

        // An e.data of 0 does nothing when no tour is running; otherwise mBackList.GoBack(e.data)
        // is tried and a false result sends the user to the launcher.
        case 11:
            if (Tourist.IsRunning()) {
                // going back from the favorites
                Tourist.ToggleTourist(null);
            } else if (e.data != 0 && mBackList.GoBack(e.data) == false) {
                // the back list has only one page
                returnToLauncher();
            }
            return true;

        // Passes the negated count to the same mBackList.GoBack used by event 11.
        case 12:
            mBackList.GoBack(-e.data);
            return true;

        case 13:
            ViewHistory();
            return true;

        case 14:
            OpenURL((char) e.data);
            return true;

        case 15:
            GotoURL(Pref.GetHomeURL(), false, false);
            return true;

        case 17:
            ViewSettings();
            return true;

        case 18:
            ShowAddBookmarkWindow();
            return true;

        case 19:
            GetBookmarkWindow().ShowEditBookmarkWindow();
            return true;

        case 20:
            ViewBookmarks();
            return true;

        case 21:
            GetBookmarkWindow().ShowAddFolderWindow();
            return true;

        case 22:
            GetBookmarkWindow().ShowEditFolderWindow();
            return true;

        // Mails the current URL with the page title as subject, or string 47 when the title is
        // empty.
        case 25:
            if (mCurrentURL != null) {
                String str = mBrowserWindow.mView.mPage.getPageTitle();
                if (StringUtils.isEmpty(str))
                    str = getString(47);
                MailURL(str, mCurrentURL);
            }
            return true;

        case 26:
            mCache.ClearAll();
            BrowserStatus.ShowFlashAlert(getString(66),
                                         getString(41),
                                         2000);
            return true;

        // After history and back list are wiped, the current page is added back so the back list
        // starts with it; if no page or cache entry exists, the exception is ignored and the list
        // stays empty.
        case 27:
            mHistory.ClearAll();
            mBackList.RemoveAll();
            try {
                String pTitle = mBrowserWindow.GetView().GetPage().getPageTitle();
                String uri = GetCurrentCacheEntry().getURL();
                mBackList.AddURL(uri, pTitle);
            } catch (Exception x) {
                // ignore
            }
            BrowserStatus.ShowFlashAlert(getString(67),
                                         getString(42),
                                         2000);
            return true;

        case 28:
            BrowserInfo.RequestPurgeCookies();
            return true;

        case 30:
            mProgress.CheckProgress();
            return true;

        case 34:
            AddBookmarks();
            return true;

        case 35:
            GetBookmarkWindow().EditBookmark();
            return true;

        case 36:
            GetBookmarkWindow().AddFolder();
            return true;

        case 37:
            GetBookmarkWindow().EditFolder();
            return true;

        case 40:
            mBrowserWindow.CutSelection();
            return true;

        case 41:
            mBrowserWindow.CopySelection();
            return true;

        case 42:
            if (mCurrentURL != null)
                Pasteboard.setString(mCurrentURL);
            return true;

        case 43:
            mBrowserWindow.Paste();
            return true;

        case 44:
            mBrowserWindow.SelectAll();
            return true;

        // A positive e.data shows alert 71, whose control 1 posts event 52 carrying the
        // FormSubChunk; otherwise alert 72 is shown with no follow-up event.
        case 50: {
            StandardAlertWindow win;
            if (e.data > 0) {
                win = getAlert(71, this);
                win.setEventForControlWithID(1, new Event(this,
                                                          52,
                                                          0, 0,
                                                          (FormSubChunk) e.argument));
            } else {
                win = getAlert(72, this);
            }
            win.show();
            return true;
        }

        // Captures the page's form fields before reloading; the reload sets mReloadPage, so
        // LoadPage later restores this data into the new page.
        case 51:
            if (mCurrentURL != null) {
                FormDataList formdata = new FormDataList();
                mBrowserWindow.GetView().GetPage().saveFormData(formdata);
                // An empty capture is not stored, leaving any earlier mSavedFormData in place.
                if (formdata.getCount() > 0)
                    mSavedFormData = formdata;
                GotoURL(mCurrentURL, true, false);
            }
            return true;

        // Submits the form carried by event 50's alert, passing true as the second argument; a
        // null argument is ignored.
        case 52: {
            FormSubChunk form = (FormSubChunk) e.argument;
            if (form != null) {
                form.submitForm(form, true);
            }
            return true;
        }

        case 100:
            Cache.sMe.PrintStatus();
            Cache.sMe.PrintDBInfo();
            Cache.sMe.PrintList();
            return true;

        default:
            return super.receiveEvent(e);
        }
    }

    /**
     * A BrowserInfo with mCommand -1 wakes a thread waiting on the Network.sMe monitor. A
     * ConnectionStatus of 2 wakes it only the first time and only if it is waiting for connection
     * info. notify must be called while holding that monitor, hence the synchronized blocks.
     */
    public void networkEvent(Object obj) {
        if (obj instanceof BrowserInfo) {
            BrowserInfo bi = (BrowserInfo) obj;
            if (bi.mCommand == -1) {
                Network net = Network.sMe;
                if (net != null) {
                    synchronized (net) {
                        net.notify();
                    }
                }
            }
        } else if (obj instanceof ConnectionStatus) {
            int status = ((ConnectionStatus) obj).mConnectionStatus;
            if (2 == status) {
                if (!mDispatcherConnectionDown) {
                    mDispatcherConnectionDown = true;
                    Network net = Network.sMe;
                    if (net != null) {
                        synchronized (net) {
                            if (net.WaitingForConnectionInfo())
                                net.notify();
                        }
                    }
                }
            } else
                mDispatcherConnectionDown = false;
        }
    }

    void MailURL(String emailSubject, String url) {
        if (URL.getProtocol(url).equals(""))
            url = new StringBuffer("http://").append(url).toString();

        IPCMessage msg = new IPCMessage();
        msg.addItem("action", "send");
        msg.addItem("subject", emailSubject);
        msg.addItem("body", url);
        Registrar.sendMessage("Email", msg, null);
    }

    // open url from external
    public void openURL(URL u) {
        mExternalURL = true;
        InitBrowserWindow();
        bringToForeground();
        mBrowserWindow.show();
        GotoURL(u.getSpec(), false, false);
    }

    /**
     * Builds server + "?engine=" + encoded engine + "&key=" + encoded query; with server S, engine
     * E and query cats the result is "S?engine=E&key=cats". Returns null for a null or empty
     * query, and GotoURL then abandons the navigation.
     */
    String GetSearchURL(String query) {
        String url = null;
        if (query != null && query.length() != 0) {
            String server = BrowserInfo.GetSearchURL();
            url = new StringBuffer().append(server).append("?engine=")
                    .toString();
            url = new StringBuffer().append(url)
                    .append(StringUtils.urlEncode(Pref.GetSearchEngine()))
                    .append("&key=").toString();
            url = new StringBuffer().append(url)
                    .append(StringUtils.urlEncode(query)).toString();
        }
        return url;

    }

    public BrowserWindow GetBrowseWindow() {
        return mBrowserWindow;
    }

    /**
     * Each dialog getter below creates its window from a resource on the first call, runs its
     * InitControls once, and returns that same instance afterwards.
     */
    AddBookmarkWindow GetAddBookmarkWindow() {
        if (mAddBookmarkWindow == null) {
            mAddBookmarkWindow = (AddBookmarkWindow) getResources().getDialog(
                    60, this);
            mAddBookmarkWindow.InitControls();
        }
        return mAddBookmarkWindow;
    }

    EditBookmarkWindow GetEditBookmarkWindow() {
        if (mEditBookmarkWindow == null) {
            mEditBookmarkWindow = (EditBookmarkWindow) getResources()
                    .getDialog(61, this);
            mEditBookmarkWindow.InitControls();
        }
        return mEditBookmarkWindow;
    }

    AddFolderWindow GetAddFolderWindow() {
        if (mAddFolderWindow == null) {
            mAddFolderWindow = (AddFolderWindow) getResources().getDialog(
                    62, this);
            mAddFolderWindow.InitControls();
        }
        return mAddFolderWindow;
    }

    EditFolderWindow GetEditFolderWindow() {
        if (mEditFolderWindow == null) {
            mEditFolderWindow = (EditFolderWindow) getResources().getDialog(
                    63, this);
            mEditFolderWindow.InitControls();
        }
        return mEditFolderWindow;
    }

    HistoryWindow GetHistoryWindow() {
        if (mHistoryWindow == null) {
            mHistoryWindow = (HistoryWindow) getResources().getScreen(
                    70, this);
            mHistoryWindow.Init();
        }
        return mHistoryWindow;
    }

    /**
     * Shows an alert holding the page title and URL, using empty strings when either cannot be
     * read; any other failure silently skips the alert.
     */
    void ShowPageInfo() {
        try {
            String title = mBrowserWindow.GetView().GetPage().getPageTitle();
            if (title == null)
                title = "";
            String uri = "";
            try {
                uri = GetCurrentCacheEntry().getURL();
            } catch (Exception x) {
                // ignore
            }
            StandardAlertWindow alert = new StandardAlertWindow(title, uri);
            alert.setListener(this);
            alert.show();
        } catch (Exception x) {
            // ignore
        }
    }

    public Network GetNetwork() {
        return mNetwork;
    }

    public FontMgr GetFontMgr() {
        return mFontMgr;
    }

    public Cache GetCache() {
        return mCache;
    }

    History GetHistory() {
        return mHistory;
    }

    public String GetCurrentURL() {
        return mCurrentURL;
    }

    public boolean IsPageReload() {
        return mReloadPage;
    }

    TextFinder GetURLFinder() {
        if (mURLFinder == null)
            mURLFinder = new URLFinder();
        return mURLFinder;
    }

    // Normalizes the protocol's case; a URL without protocol whose host
    // has no dot is expanded to www.<host>.com
    String PreprocessURL(URL url) {
        // With a protocol, the first characters of the string are overwritten with getProtocol()'s
        // characters, one for one, and only when one of them is upper case. Without a protocol, an
        // empty host yields null, which GotoURL reports as an error.
        String actualURL = url.toString();
        String urlProtocol = url.getProtocol();

        if (urlProtocol.length() != 0) {
            boolean bUrlHasUpperCase = false;
            int nprotocollen = urlProtocol.length();
            for (int i = 0; i < nprotocollen; i++) {
                if (Character.isUpperCase(actualURL.charAt(i))) {
                    bUrlHasUpperCase = true;
                    break;
                }
            }
            if (bUrlHasUpperCase) {
                StringBuffer url2 = new StringBuffer(actualURL);
                for (int i = 0; i < nprotocollen; i++)
                    url2.setCharAt(i, urlProtocol.charAt(i));
                actualURL = url2.toString();
            }
        } else {
            String host = url.getHost();
            if (StringUtils.isEmpty(host))
                return null;
            if (host.indexOf(".") == -1) {
                // need to add www. prefix
                int index = actualURL.indexOf(host);
                int end = index + host.length();
                String rest = actualURL.substring(end);
                host = new StringBuffer("www.").append(host).append(".com")
                        .toString();
                actualURL = new StringBuffer(host).append(rest).toString();
            }
        }

        return actualURL;
    }

    /**
     * Every navigation first stops the current download. javascript: only raises a status alert,
     * client: runs a client function, and mailto: and aim: are handed to URL.gotoURL with errors
     * ignored. search: becomes a search URL; http, https and protocol-less URLs are normalized;
     * any other protocol shows an error. Only the web cases reach the pending-state setup at the
     * end.
     */
    public void GotoURL(String url, boolean bReload, boolean bNewPage) {
        StopPendingDownLoad();
        String strURL;
        mPendingUrlAnchor = null;
        strURL = url.trim();
        if (strURL.length() == 0)
            return;
        String urlProtocol = URL.getProtocol(strURL);
        if (urlProtocol.equalsIgnoreCase("javascript:")) {
            BrowserStatus.SetStatus(-9);
            sendEvent(3, 0, 0, null);
            return;
        } else if (ENABLE_CLIENT_FUNCTION
                && urlProtocol.equalsIgnoreCase("client:")) {
            mClientFunction.ExecuteURL(strURL);
            return;
        } else if (urlProtocol.equalsIgnoreCase("mailto:")) {
            try {
                URL.gotoURL(strURL);
            } catch (URLException e) {
            }
            return;
        } else if (urlProtocol.equalsIgnoreCase("aim:")) {
            try {
                URL.gotoURL(strURL);
            } catch (URLException e) {
            }
            return;
        } else {
            // The search: prefix is matched case-sensitively on the trimmed text, unlike the
            // protocol checks above.
            if (strURL.startsWith("search:")) {
                String query = strURL.substring("search:".length());
                strURL = GetSearchURL(query);
                if (strURL == null)
                    return;
            } else if (urlProtocol.equalsIgnoreCase("http:")
                    || urlProtocol.equalsIgnoreCase("https:")
                    || (urlProtocol.equals(""))) {
                URL url0 = new URL(strURL);
                strURL = PreprocessURL(url0);
                if (strURL == null) {
                    String msg = StringFormat.fromRsrc(
                            35, url.trim());
                    BrowserStatus.ShowErrorAlert(
                            getString(31), msg,
                            GetAppAlertIcon(), true);
                    return;
                } else {
                    // get the anchor
                    mPendingUrlAnchor = url0.getRef();
                }
            } else {
                String msg = StringFormat.fromRsrc(
                        37, urlProtocol);
                BrowserStatus.ShowErrorAlert(
                        getString(31), msg,
                        GetAppAlertIcon(), true);
                return;
            }
        }

        // Saves the current back-list entry's page data before leaving it, but only while the
        // network reports state 10.
        if (mNetwork.GetState() == 10) {
            BackURL backURL = mBackList.GetCurrentURL();
            if (backURL != null)
                backURL.SavePageData();
        }

        mGotoURLType = kGotoURL;
        mPendingBackURL = null;
        mPendingURL = strURL;
        GotoURLNoAddBack(strURL, bReload, bNewPage, false);
    }

    /**
     * GoBack and GoForward differ only in mGotoURLType. Both skip GotoURL's URL checks and pass
     * bFromBackList true to the cache lookup.
     */
    void GoBack(BackURL backURL) {
        StopPendingDownLoad();
        mPendingBackURL = backURL;
        mGotoURLType = kGoBack;
        mPendingURL = mPendingBackURL.GetURL();
        mPendingUrlAnchor = null;
        GotoURLNoAddBack( mPendingURL , false, false, true);
    }

    void GoForward (BackURL backURL)
    {
        StopPendingDownLoad ();
        mPendingBackURL = backURL;
        mGotoURLType = kGotoURL;
        mPendingURL = mPendingBackURL.GetURL();
        mPendingUrlAnchor = null;
        GotoURLNoAddBack( mPendingURL , false, false, true);
    }

    /**
     * Picks one of three paths. A plain visit to a URL containing '?' that URL.equalURLNoFragment
     * matches with the current one reuses the page already shown. A cache hit is parsed at once.
     * Anything else, including every reload, is sent to the network thread as event 24 with data 1
     * for a new page.
     */
    void GotoURLNoAddBack(String url, boolean bReload, boolean bNewPage,
            boolean bFromBackList) {
        CacheEntry entry = null;
        if (bReload == false) {
            if (bNewPage == false) {
                // The shortcut clears mInitialPageCompleted so LoadPage treats the reused page as
                // a fresh display and calls SetPage again.
                if (mCurrentURL != null && url.indexOf('?') != -1
                        && URL.equalURLNoFragment(url, mCurrentURL)) {
                    mInitialPageCompleted = false;
                    // reuse the current page, need to update the status view
                    LoadPage(mBrowserWindow.GetView().GetPage(), true);
                    mCurrentURL = url;
                    return;
                }

                try {
                    entry = mCache.Lookup(url, bFromBackList);
                } catch (Exception x) {
                    // ignore the error
                }
            }
            // On a cache hit no network request is made: the entry becomes most recent and
            // current, and Parser.Parse renders it directly.
            if (entry != null) {
                mCache.MoveToFront(entry);
                SetCurrentCacheEntry(entry);
                mProgress.SetURL(url, false);
                mProgress.Show();
                Parser.Parse(url, entry);
                return;
            }

        } else {
            // A reload removes any cached copy first, so the lookup above cannot satisfy it and
            // the page is fetched again.
            mReloadPage = true;
            try {
                entry = mCache.Lookup(url);
                if (entry != null)
                    mCache.RemoveEntry(entry);
            } catch (Exception x) {
                // ignore the error
            }
        }

        mProgress.SetURL(url, bNewPage);
        mProgress.Show();
        Network net = Network.GetNetwork();
        // If Network.GetNetwork now returns a different object, the old dispatcher is aborted and
        // a new thread is started, so event 24 reaches the current network.
        if (net != mNetwork) {
            mNetwork = net;
            mNetworkDispatcher.abort();
            mNetworkDispatcher = new Dispatcher();
            mNetworkDispatcher.setDefaultListener(mNetwork);
            new Thread(mNetworkDispatcher, "Browser:NetworkDispatcher").start();
        }
        Event e = new Event(24, 0, bNewPage ? 1 : 0, url);
        mNetworkDispatcher.sendEvent(e);
        // Keeps the recent menu disabled until SetPage commits the next page and enables it again.
        mBrowserWindow.mDisableRecentMenu = true;
    }

    /**
     * Clearing mPendingBackURL stops an abandoned back navigation from later restoring its form,
     * scroll or selection state onto another page.
     */
    void StopPendingDownLoad() {
        mNetwork.StopDownLoad();
        mPendingBackURL = null;
    }

    public boolean InitialPageCompleted() {
        return mInitialPageCompleted;
    }

    public CacheEntry GetCurrentCacheEntry() {
        synchronized (mMe) {
            return mCurrentCacheEntry;
        }
    }

    public void SetCurrentCacheEntry(CacheEntry ce) {
        synchronized (mMe) {
            mCurrentCacheEntry = ce;
        }
    }

    void SetPage(PageChunk pageChunk) {
        String strPageTitle = pageChunk.getPageTitle();
        if (StringUtils.isEmpty(strPageTitle))
            strPageTitle = mPendingURL;
        mBrowserWindow.SetPage(pageChunk, strPageTitle, mPendingUrlAnchor);
        if (mPendingURL.startsWith("https://"))
            mBrowserWindow.SetPageIcon(sBrowserSecureIcon);
        else
            mBrowserWindow.SetPageIcon(sBrowserIconSmall);

        if (mPendingBackURL != null) {
            mBackList.SetCurrentURL(mPendingBackURL);
        } else {
            String uri = GetCurrentURL();
            // if it's not the latest page, put it in the backlist
            if (uri == null || !URL.equalURL(uri, mPendingURL))
                mBackList.AddURL(mPendingURL, strPageTitle);
        }
        mBrowserWindow.mDisableRecentMenu = false;
        mBrowserWindow.GetView().mScrolled = false;
    }

    // Displays the loaded page, restoring saved form data and, for pages
    // from the back list, the scroll position and selection.
    void LoadPage(PageChunk pageChunk, boolean initFormData) {
        // restore the saved form data
        if (initFormData) {
            // Back-list form data takes precedence; saved reload data is used only when no back
            // entry is pending and mReloadPage is set.
            if (mPendingBackURL != null
                    || (mReloadPage && mSavedFormData != null)) {
                FormDataList formdata = (mPendingBackURL != null ? mPendingBackURL
                        .GetFormData()
                        : mSavedFormData);
                if (formdata != null)
                    pageChunk.restoreFormData(formdata);
            }
        }

        // Only a page not already shown by InitialPageLoaded is installed here.
        if (!mInitialPageCompleted) {
            // initial loaded page, display it
            SetPage(pageChunk);
        }

        // Restore Y-offset if this is a page visited from Back List
        if (mPendingBackURL != null) {
            // Scroll and selection are restored only if the user has not scrolled since SetPage
            // reset mScrolled, so a late load does not undo the user's scrolling; if the saved
            // selection cannot be applied, the first selectable item on screen is chosen.
            BrowserView view = mBrowserWindow.GetView();
            if (view.mScrolled == false) {
                view.SetPageYOffset(mPendingBackURL.GetScrollPosition());
                if (!view.SetSelectionByIndex(mPendingBackURL
                        .GetSelection())) {
                    view.SelectFirstSelectableOnScreen(true);
                }
                view.InvalidateRect(null);
            }
            mPendingBackURL = null;
        }

        // Hides progress and posts event 4, which invalidates the browser window.
        mProgress.Hide();
        // request a repaint of the browser window
        sendEvent(new Event(4));
    }

    /**
     * Handles event 6. A stale page is ignored, and a pending form submission is sent instead of
     * showing the page. Otherwise the page is shown with the cache entry's URL as the pending URL.
     * A failure there is swallowed, so the reload, completion and form-data state below is still
     * reset.
     */
    void LoadPage(PageChunk pageChunk) {
        String requestURL = pageChunk.GetRequestURL();
        String location = pageChunk.getName();

        if (!mPendingURL.equals(requestURL) && !mPendingURL.equals(location)) {
            // It's late, user navigated to a new url already.
            return;
        }

        FormSubChunk form = mBrowserWindow.GetPendingFormSubmission();
        if (form != null) {
            // a form submission is pending, submit it instead of showing
            // this page
            form.submitForm(form);
            mBrowserWindow.SetPendingFormSubmission(null);
            return;
        }

        try {
            mPendingURL = GetCurrentCacheEntry().getURL();
            LoadPage(pageChunk, true);
        } catch (Exception x) {

        }

        // History and mCurrentURL are updated here only when InitialPageLoaded did not already
        // commit this navigation.
        if (!mInitialPageCompleted) {
            mHistory.Add(pageChunk.getPageTitle(), mPendingURL);
            mCurrentURL = mPendingURL;
        }
        mReloadPage = false;
        mInitialPageCompleted = true;
        mSavedFormData = null;
        NotifyPageLoad(pageChunk.getPageTitle());
    }

    /**
     * Handles event 5. A stale page is ignored. Otherwise the navigation is marked complete, and
     * if the view does not already hold this chunk it is installed and recorded in history. A
     * failure while doing so returns without repainting.
     */
    void InitialPageLoaded(PageChunk pageInfo) {
        BrowserView view = mBrowserWindow.GetView();

        String requestURL = pageInfo.GetRequestURL();
        String location = pageInfo.getName();
        if (!mPendingURL.equals(requestURL) && !mPendingURL.equals(location)) {
            // Browser already loaded another url
            return;
        }
        mInitialPageCompleted = true;
        if (view.GetPage() != pageInfo) {
            try {
                mPendingURL = GetCurrentCacheEntry().getURL();
                SetPage(pageInfo);
                mHistory.Add(pageInfo.getPageTitle(), mPendingURL);
                mCurrentURL = mPendingURL;
            } catch (Exception x) {
                return;
            }
        }

        mBrowserWindow.invalidate();
    }

    void CheckPendingFormSubmission() {
        FormSubChunk form = mBrowserWindow.GetPendingFormSubmission();
        if (form != null) {
            form.submitForm(form);
            mBrowserWindow.SetPendingFormSubmission(null);
        }
    }

    /**
     * Does nothing when the ring tone preference is 0 or the browser window is the active screen.
     * Otherwise it plays the tone and, if the tone is enabled, scrolls a one-loop marquee naming
     * the page. The marquee object is created once and reused.
     */
    void NotifyPageLoad(String title) {
        int tone;

        if ((tone = Pref.GetRingToneID()) != 0) {
            if (!WindowManager.isScreenWindowActive(mBrowserWindow)) {
                // We are running in the background, notify user the page is
                // loaded.
                mRingTone.setID(tone);

                mRingTone.setFilterFlags(Pref.GetRingToneFilter());
                NotificationManager.notify(mRingTone);
                if (!mRingTone.isEnabled())
                    return;

                String msg;

                if (title != null) {
                    msg = StringFormat.fromRsrc(45,
                            title);
                } else {
                    msg = getString(46);
                }
                if (mMarquee == null) {
                    mMarquee = new MarqueeAlert(msg, sBrowserIconSmall,
                            1);
                } else {
                    mMarquee.setText(msg);
                    mMarquee.setLoop(1);
                }
                NotificationManager.marqueeAlertNotify(mMarquee);
            }
        }
    }

    /**
     * Acts only when the open-URL window is hidden. A key above zero is replayed as a key-down
     * event of type -9 to start the typed text, and 0 pre-fills the current URL instead.
     */
    void OpenURL(char key) {
        if (mOpenURLWindow.isVisible() == false) {
            mOpenURLWindow.ClearURL();
            mOpenURLWindow.show();

            if (key > 0) {
                mOpenURLWindow.eventKeyDown(key,
                        new Event(-9, key, 0));
            } else {
                if (mCurrentURL != null)
                    mOpenURLWindow.SetURL(mCurrentURL, true);
            }
        }
    }

    String TrimURL(String uri, boolean addingBookmark) {
        String uriFrag;

        int length = uri.length();

        boolean cutPrefix = false;
        boolean cutSuffix = false;

        if (addingBookmark == true && uri.startsWith("http://") == true)
            cutPrefix = true;

        if (uri.charAt(length - 1) == '/')
            cutSuffix = true;

        if (cutPrefix && cutSuffix)
            uriFrag = uri.substring(7, length - 1);
        else if (cutPrefix)
            uriFrag = uri.substring(7);
        else if (cutSuffix)
            uriFrag = uri.substring(0, length - 1);
        else
            uriFrag = uri;
        return uriFrag;
    }

    /**
     * Refuses when the bookmark count has reached the limit from BrowserInfo. Otherwise it opens
     * the add dialog pre-filled with the current page, or with a null title and URL when no page
     * is current.
     */
    void ShowAddBookmarkWindow() {
        Bookmarks bookmarks = Bookmarks.sMe;
        AddBookmarkWindow addBkWindow = GetAddBookmarkWindow();
        int nbookmarks = bookmarks.NumBookmarks();
        int max_nbookmarks = BrowserInfo.getMaxBookmarksCount();

        if (nbookmarks >= max_nbookmarks) {
            String errorMsg = StringFormat.fromRsrc(
                    20, String
                            .valueOf(max_nbookmarks));
            BrowserStatus.ShowErrorAlert(
                    getString(19), errorMsg,
                    GetAppAlertIcon(), true);
            return;
        }

        if (addBkWindow.isVisible() == false) {
            String bkTitle = null;
            String url = GetCurrentURL();
            if (false == StringUtils.isEmpty(url)) {

                url = TrimURL(url, false);
                if (bookmarks.FindByURL(url)) {
                    BrowserStatus.ShowErrorAlert(
                            getString(31), getString(12),
                            GetAppAlertIcon(), true);
                    return;
                }
                bkTitle = mBrowserWindow.GetView().GetPage().getPageTitle();
                if (StringUtils.isEmpty(bkTitle)) {
                    bkTitle = url;
                }
            }
            addBkWindow.Init(bkTitle, url);
            addBkWindow.show();
        }
    }

    /**
     * Title and URL are checked after trimming, but the title is stored untrimmed. The dialog is
     * hidden before the result is known, and a negative slot from AddBookmark shows the same
     * string 12 error used for duplicates.
     */
    void AddBookmarks() {
        Bookmarks bookmarks = Bookmarks.sMe;
        AddBookmarkWindow addBkWindow = GetAddBookmarkWindow();
        BookmarkWindow bookmarkWin = GetBookmarkWindow();
        String title = addBkWindow.GetBookmarkTitle();
        String trimed_title = title.trim();
        String url = addBkWindow.GetBookmarkURL();
        if (StringUtils.isEmpty(trimed_title) || StringUtils.isEmpty(url)) {
            BrowserStatus.ShowErrorAlert(getString(31),
                    getString(14),
                    GetAppAlertIcon(), true);
            return;
        }

        // A selection of -1 creates a folder named by string 7 in both the data and the panel,
        // then files the bookmark under the ID that GetFolderID returns for index 0.
        int i = addBkWindow.GetSelectedFolder();
        if (i == -1) {
            final int kDefaultFolderId = 0;
            bookmarks.AddFolder(getString(7));
            bookmarkWin.mFolderView.CreateFolder(getString(7), true);
            i = bookmarks.GetFolderID(kDefaultFolderId);
        }

        int bookmarkslot = bookmarks.AddBookmark(title, url, i);
        addBkWindow.hide();
        if (bookmarkslot >= 0) {            
            // bookmark added, add bookmark in the panel
            bookmarkWin.AddBookmarkSorted(bookmarks.GetRecordUID(bookmarkslot),
                    i);
        } else
            BrowserStatus.ShowErrorAlert(getString(31),
                    getString(12),
                    GetAppAlertIcon(), true);

    }

    /**
     * Created from screen resource 64 on first use and initialized once; later calls return the
     * same window.
     */
    BookmarkWindow GetBookmarkWindow() {
        if (mBookmarkWindow == null) {
            mBookmarkWindow = (BookmarkWindow) getResources().getScreen(
                    64);
            mBookmarkWindow.Init();
        }
        return mBookmarkWindow;
    }

    void ViewBookmarks() {
        BookmarkWindow bookmarkWin = GetBookmarkWindow();
        bookmarkWin.show();
    }

    void ViewHistory() {
        HistoryWindow hw = GetHistoryWindow();
        if (!hw.isVisible())
            hw.show();
    }

    SettingsWindow GetSettingsWindow() {
        if (mSettingsWindow == null) {
            mSettingsWindow = (SettingsWindow) getResources().getScreen(
                    69);
            mSettingsWindow.Init();
        }
        return mSettingsWindow;
    }

    /**
     * Preferences are reloaded into the settings window before each show, but not while it is
     * already visible.
     */
    void ViewSettings() {
        SettingsWindow sw = GetSettingsWindow();
        if (!sw.isVisible()) {
            sw.LoadPref();
            sw.show();
        }
    }

    public Progress GetProgress() {
        return mProgress;
    }

    public static Bitmap GetAppAlertIcon() {
        return sBrowserIconLarge;
    }

    /**
     * mMe must be assigned before Init, because Init and the objects it creates may reach the
     * application through Browser.mMe.
     */
    public Browser() {
        mMe = this;
        Init();
    }
}
