package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * One entry of a menu or a list: a title with the event it sends, or a divider, or the holder of
 * a submenu. An item can be disabled, marked (a bullet) or checked, and can carry an icon, a
 * shortcut key, an id (from a resource) and user data.
 */
public class MenuItem {
    String mTitle;
    Event mEvent;
    int mId;
    Menu mSubMenu;
    Bitmap mIcon;
    char mShortcut;
    /** Shortcut drawn as a special key (no menu-key diamond). */
    boolean mShortcutSpecial;
    /** What is shown for the shortcut, when not the key itself. */
    String mShortcutLabel;
    boolean mEnabled = true;
    boolean mMarked;
    boolean mChecked;
    boolean mDivider;
    Object mUserData;

    private static Bitmap sDiamond;

    public MenuItem(String title) {
	mTitle = title;
	mEvent = new Event((Listener) null, 0);
    }

    /** An item that sends an event of the type, with the data and the argument, to listener. */
    public MenuItem(String title, int type, int data, Object argument, Listener listener) {
	mTitle = title;
	mEvent = new Event(listener, type, 0, data, argument);
    }

    /** A line between groups of items. */
    public static Object newDivider() {
	MenuItem item = new MenuItem(null);
	item.mDivider = true;
	item.mEnabled = false;
	return item;
    }

    public String getTitle() {
	return mTitle;
    }

    public void setTitle(String title) {
	mTitle = title;
    }

    /** The event the item sends; its argument and data are what the item was made with. */
    public Event getEvent() {
	return mEvent;
    }

    public void setEvent(Listener listener, int type, int data, Object argument) {
	mEvent = new Event(listener, type, 0, data, argument);
    }

    public Menu getSubMenu() {
	return mSubMenu;
    }

    /** Makes the item open menu instead of sending its event. */
    public void addSubMenu(Menu menu) {
	mSubMenu = menu;
    }

    public void setIcon(Bitmap icon) {
	mIcon = icon;
    }

    public void setUserData(String data) {
	mUserData = data;
    }

    public Object getUserData() {
	return mUserData;
    }

    public void enable() {
	mEnabled = true;
    }

    public void disable() {
	mEnabled = false;
    }

    public void setEnabled(boolean enabled) {
	mEnabled = enabled;
    }

    /** Puts a bullet beside the item. */
    public void mark() {
	mMarked = true;
    }

    public void setMarked(boolean marked) {
	mMarked = marked;
    }

    /** Puts a check mark (the menu's checked icon, if it has one) beside the item. */
    public void check() {
	mChecked = true;
    }

    /** The key that picks the item with the menu key held, or 0 for none. */
    public void setShortcut(char c) {
	mShortcut = c;
	mShortcutSpecial = false;
	mShortcutLabel = null;
    }

    /** A shortcut that is a special key (such as backspace), shown without the menu-key diamond. */
    public void setShortcut(char c, boolean special) {
	setShortcut(c);
	mShortcutSpecial = special;
    }

    /** A shortcut shown as label rather than as the key itself. */
    public void setShortcut(char c, String label) {
	setShortcut(c);
	mShortcutLabel = label;
    }

    /** True when c picks the item: its own shortcut, in either case for letters. */
    boolean matchesShortcut(char c) {
	if (mShortcut == 0 || mDivider) {
	    return false;
	}
	return mShortcut == c
	    || Character.isLetter(c) && Character.toLowerCase(mShortcut) == Character.toLowerCase(c);
    }

    /** What the menu shows at the right of the item for its shortcut, or null. */
    String shortcutText() {
	if (mShortcutLabel != null) {
	    return mShortcutLabel.length() > 0 ? mShortcutLabel : null;
	}
	if (mShortcut == 8) {
	    return "Del";
	}
	return mShortcut > ' ' ? String.valueOf(mShortcut) : null;
    }

    /** Draws the menu-key diamond, 7 pixels square, with its top left at x, y in the pen's colour. */
    static void drawDiamond(Pen p, int x, int y) {
	for (int r = 0; r < 7; r++) {
	    int half = 3 - Math.abs(r - 3);
	    p.fillRect(x + 3 - half, y + r, x + 4 + half, y + r + 1);
	}
    }

    /** The mark drawn before a shortcut key: a small diamond, 7 pixels square. */
    public static Bitmap getShortcutDiamondBitmap() {
	if (sDiamond == null) {
	    Bitmap b = new Bitmap(7, 7);
	    Pen p = b.createPen();
	    p.setColor(0xffffff);
	    p.fillRect(0, 0, 7, 7);
	    p.setColor(0x000000);
	    drawDiamond(p, 0, 0);
	    sDiamond = b;
	}
	return sDiamond;
    }

    /** A bitmap showing the shortcut c: the diamond followed by the key (for 2, the back key, "Back"). */
    public static Object getShortcutBitmap(char c) {
	Font f = Font.findSystemFont();
	String s = c == 2 ? "Back" : c == 8 ? "Del" : String.valueOf(c);
	int h = Math.max(7, f.getAscent() + f.getDescent());
	Bitmap b = new Bitmap(7 + 2 + f.getWidth(s), h);
	Pen p = b.createPen();
	p.setColor(0xffffff);
	p.fillRect(0, 0, b.getWidth(), h);
	p.setColor(0x000000);
	drawDiamond(p, 0, (h - 7) / 2);
	p.setFont(f);
	p.drawText(9, f.getAscent(), s);
	return b;
    }
}
