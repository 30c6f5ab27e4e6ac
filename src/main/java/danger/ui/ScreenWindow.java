package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;

/**
 * A window that fills the screen below the title bar, whose title and icon the title bar shows. The
 * menu button opens its action menu; a key held down is offered to eventKeyHeld.
 */
public abstract class ScreenWindow extends Window {
    protected String mTitle;
    String mSubTitle;
    Font mTitleFont;
    Bitmap mIcon;
    Menu mActionMenu;
    boolean mFullScreen;
    static final int kHeldNone = 0;
    static final int kHeldUsed = 1;
    static final int kHeldDeclined = 2;

    /** The key that went down last, and what eventKeyHeld made of its repeats. */
    char mHeldKey;
    int mHeldState;

    public ScreenWindow() {
	setFullScreen(false);
    }

    /** Unhandled events always go on to the application; the flag is kept for the callers. */
    public ScreenWindow(boolean postToApplication) {
	this();
    }

    public ScreenWindow(String title) {
	this();
	mTitle = title;
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	int icon = n.intAttr("icon", 0);
	if (icon != 0) {
	    setIcon(Decoder.bitmap(db, icon));
	}
	int menu = n.intAttr("menu", 0);
	if (menu != 0) {
	    getActionMenu().addFromResource(db, menu, null, this);
	}
    }

    /* ---- title bar ---- */

    public void setTitle(String title) {
	mTitle = title;
	invalidate();
    }

    /** Sets the title and the font the title bar shows it in. */
    public void setTitle(String title, Font font) {
	mTitleFont = font;
	setTitle(title);
    }

    public String getTitle() {
	return mTitle;
    }

    public void setSubTitle(String subTitle) {
	mSubTitle = subTitle;
	invalidate();
    }

    /** Sets the subtitle; the second argument (an icon) is not shown. */
    public void setSubTitle(String subTitle, Object icon) {
	setSubTitle(subTitle);
    }

    public void setIcon(Bitmap icon) {
	mIcon = icon;
	invalidate();
    }

    /** Covers the whole screen, title bar included, or only the part below it. */
    public void setFullScreen(boolean fullScreen) {
	mFullScreen = fullScreen;
	int top = fullScreen ? 0 : Screen.getTitleBarHeight();
	setPosition(0, top);
	setSize(Screen.getWidth(), Screen.getHeight() - top);
    }

    public boolean isFullScreen() {
	return mFullScreen;
    }

    /** Converts a rectangle from the window's coordinates to the screen's. */
    public Rect localToGlobal(Rect r) {
	r.translate(mLeft, mTop);
	return r;
    }

    /* ---- application ---- */

    public Application getApplication() {
	return app();
    }

    /** The listener the window's events go to: the one set on it, else its application. */
    public Listener getListener() {
	return mListener != null ? mListener : app();
    }

    /* ---- action menu ---- */

    /** The menu the menu button opens; the window fills it. */
    public Menu getActionMenu() {
	if (mActionMenu == null) {
	    mActionMenu = new Menu(mTitle);
	}
	return mActionMenu;
    }

    /** Called before the action menu opens, to enable, disable and mark its items. */
    public void adjustActionMenuState() {
    }

    /** Opens the action menu as a popup on the window; false when it has no items. */
    boolean openActionMenu() {
	adjustActionMenuState();
	Menu m = getActionMenu();
	if (m.itemCount() == 0) {
	    return false;
	}
	m.setWindow(this);
	m.enterMenu(true);
	return true;
    }

    /** Called when a key has been held down until it repeats; true when used. */
    public boolean eventKeyHeld(char c, Event e) {
	return false;
    }

    /* ---- events ---- */

    boolean dispatchInput(Event e) {
	char c = (char) e.what;
	switch (e.type) {
	case -9:
	    mHeldKey = c;
	    mHeldState = kHeldNone;
	    break;
	case -49:
	    if (c == mHeldKey) {
		if (mHeldState == kHeldNone) {
		    mHeldState = eventKeyHeld(c, e) ? kHeldUsed : kHeldDeclined;
		}
		if (mHeldState == kHeldUsed) {
		    return true;
		}
	    }
	    break;
	case -8:
	    if (c == mHeldKey) {
		mHeldKey = 0;
		if (mHeldState == kHeldUsed) {
		    return true;
		}
	    }
	    break;
	}
	return super.dispatchInput(e);
    }

    /** The menu button opens the action menu (its release after a shortcut never comes here: EventManager). */
    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -4 && openActionMenu()) {
	    return true;
	}
	return super.eventWidgetUp(widget, e);
    }

    /**
     * A key pressed with the menu button held picks the action menu item it is the shortcut of. The
     * menu is brought up to date first, which fills it for the windows that fill it only there.
     */
    public boolean eventShortcut(char c) {
	adjustActionMenuState();
	return mActionMenu != null && mActionMenu.eventShortcut(c);
    }
}
