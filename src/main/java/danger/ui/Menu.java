package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.util.Pasteboard;

/**
 * A list of items to pick from: a screen window's action menu, a context menu or a submenu.
 * Entering the menu shows it in a small window over the screen; the wheel and the d-pad move the
 * hilite, select (or Enter) picks the hilited item or opens its submenu, back closes one level and
 * the menu button closes them all. A picked item sends its event to its listener, or without one
 * to the menu's window and then the application. With the menu key held, an item's shortcut key
 * picks it while the menu is closed (eventShortcut) as well as while it is open.
 */
public class Menu extends Control {
    static final int kMargin = 2;
    static final int kMarkWidth = 10;
    static final int kArrowWidth = 6;
    static final int kDividerHeight = 5;
    static final int kBackKey = 2;

    boolean mShowTitle;
    Bitmap mCheckedIcon;
    boolean mDefaultFirst = true;
    boolean mTruncate;
    boolean mCenterOnParent;
    boolean mPrefixHilite;
    boolean mIgnoreBack;
    /** Set once the menu's maker placed it; otherwise it opens at its default place. */
    boolean mPlaced;
    /** The hilited item while open, and the first item shown (for menus taller than the screen). */
    int mHilite = -1;
    int mFirst;
    /** The letters typed for the prefix hilite. */
    String mPrefix = "";
    /** The window the menu is shown in while open, and the menu it was opened from as a submenu. */
    Popup mPopup;
    Menu mOpener;
    /** The Edit submenu made by addTextEditItems, and its items: cut, copy, paste, select all. */
    MenuItem mEditItem;
    MenuItem[] mEditItems;

    public Menu(String title) {
	setTitle(title);
    }

    /** A menu that shows its title above its items when showTitle. */
    public Menu(String title, boolean showTitle) {
	this(title);
	mShowTitle = showTitle;
    }

    /* ---- building ---- */

    public MenuItem addItem(String title, int type) {
	return addItem(title, type, 0, null, null);
    }

    public void addDivider() {
	addMenuItem((MenuItem) MenuItem.newDivider());
    }

    /** Inserts item at position (at the end when past it). */
    public void addItemAtPosition(MenuItem item, int position) {
	if (position < 0 || position > mItems.size()) {
	    position = mItems.size();
	}
	mItems.insertElementAt(item, position);
	itemsChanged();
    }

    /**
     * Adds the items of the menu resource id: `item "Title" event= data= key= id=`, `divider`, and
     * `submenu "Title" id= [menu=resource]` with its own items. Their events go to listener (or
     * without one to the menu's window, then the application).
     */
    public void addFromResource(ResourceDatabase db, int id, Listener listener) {
	ResourceDatabase.Node n = db == null ? null : db.getNode(id);
	if (n == null) {
	    return;
	}
	if (getTitle() == null) {
	    setTitle(n.attr("title"));
	}
	addNodes(db, n, listener);
    }

    /** As addFromResource(db, id, listener), for the menu of window. */
    public void addFromResource(ResourceDatabase db, int id, Listener listener, ScreenWindow window) {
	if (window != null) {
	    setWindow(window);
	}
	addFromResource(db, id, listener);
    }

    /** Adds the item with the id from the menu resource menuId, with the data, argument and listener. */
    public void addItemFromResource(ResourceDatabase db, int menuId, int itemId, int data, Object argument,
				    Listener listener) {
	ResourceDatabase.Node n = db == null ? null : db.getNode(menuId);
	ResourceDatabase.Node c = n == null ? null : findNode(n, itemId);
	if (c == null) {
	    return;
	}
	String title = c.arg(0) != null ? c.arg(0) : c.attr("title");
	MenuItem item = new MenuItem(title, c.intAttr("event", 0), data, argument, listener);
	item.mId = itemId;
	setShortcut(item, c.attr("key"));
	addMenuItem(item);
    }

    private static ResourceDatabase.Node findNode(ResourceDatabase.Node n, int id) {
	for (int i = 0; i < n.mChildren.size(); i++) {
	    ResourceDatabase.Node c = (ResourceDatabase.Node) n.mChildren.elementAt(i);
	    if (c.intAttr("id", 0) == id && !"divider".equals(c.mKind)) {
		return c;
	    }
	}
	return null;
    }

    void addNodes(ResourceDatabase db, ResourceDatabase.Node n, Listener listener) {
	for (int i = 0; i < n.mChildren.size(); i++) {
	    ResourceDatabase.Node c = (ResourceDatabase.Node) n.mChildren.elementAt(i);
	    String title = c.arg(0) != null ? c.arg(0) : c.attr("title");
	    MenuItem item;
	    if ("divider".equals(c.mKind)) {
		item = (MenuItem) MenuItem.newDivider();
	    } else if ("submenu".equals(c.mKind)) {
		Menu sub = new Menu(title);
		if (c.intAttr("menu", 0) != 0) {
		    sub.addFromResource(db, c.intAttr("menu", 0), listener);
		}
		sub.addNodes(db, c, listener);
		item = new MenuItem(title);
		item.addSubMenu(sub);
	    } else if ("item".equals(c.mKind)) {
		item = new MenuItem(title, c.intAttr("event", 0), c.intAttr("data", 0), null, listener);
	    } else {
		continue;
	    }
	    item.mId = c.intAttr("id", 0);
	    setShortcut(item, c.attr("key"));
	    addMenuItem(item);
	}
    }

    /** A resource's key: one character, "back" (the back key, 2) or "^X" (a control key). */
    static void setShortcut(MenuItem item, String key) {
	if (key == null || key.length() == 0) {
	    return;
	}
	if (key.length() == 2 && key.charAt(0) == '^') {
	    item.setShortcut((char) (Character.toUpperCase(key.charAt(1)) - '@'), true);
	} else {
	    item.setShortcut((char) Window.shortcut(key), key.length() > 1);
	}
    }

    /** Makes every item of this menu (not of its submenus) send its event to app. */
    public void setListenerForAllItems(Application app) {
	for (int i = 0; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    if (item.mEvent != null) {
		item.mEvent.setListener(app);
	    }
	}
    }

    /* ---- items by index and by id ---- */

    /** The item with the id (from its resource) among this menu's own items, or null. */
    public MenuItem getItemFromID(int id) {
	for (int i = 0; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    if (item.mId == id && !item.mDivider) {
		return item;
	    }
	}
	return null;
    }

    public void removeItemWithID(int id) {
	MenuItem item = getItemFromID(id);
	if (item != null) {
	    mItems.removeElement(item);
	    itemsChanged();
	}
    }

    public void enableItemWithID(int id) {
	MenuItem item = getItemFromID(id);
	if (item != null) {
	    item.enable();
	}
    }

    public void disableItemWithID(int id) {
	MenuItem item = getItemFromID(id);
	if (item != null) {
	    item.disable();
	}
    }

    public void markItemWithID(int id) {
	MenuItem item = getItemFromID(id);
	if (item != null) {
	    item.mark();
	}
    }

    public void unmarkItemWithID(int id) {
	MenuItem item = getItemFromID(id);
	if (item != null) {
	    item.setMarked(false);
	}
    }

    public void enableItem(int index) {
	MenuItem item = getItem(index);
	if (item != null) {
	    item.enable();
	}
    }

    public void disableItem(int index) {
	MenuItem item = getItem(index);
	if (item != null) {
	    item.disable();
	}
    }

    public void markItem(int index) {
	MenuItem item = getItem(index);
	if (item != null) {
	    item.mark();
	}
    }

    public void unmarkItem(int index) {
	MenuItem item = getItem(index);
	if (item != null) {
	    item.setMarked(false);
	}
    }

    /** Takes the marks and checks off every item. */
    public void unmarkAll() {
	for (int i = 0; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    item.mMarked = false;
	    item.mChecked = false;
	}
    }

    void itemsChanged() {
	if (mHilite >= mItems.size()) {
	    mHilite = mItems.size() - 1;
	}
	if (mFirst >= mItems.size()) {
	    mFirst = 0;
	}
	if (mEditItem != null && !mItems.contains(mEditItem)) {
	    mEditItem = null;
	    mEditItems = null;
	}
	if (mPopup != null) {
	    if (mItems.isEmpty()) {
		close();
	    } else {
		layoutPopup();
	    }
	}
	invalidate();
    }

    /* ---- text editing items ---- */

    /**
     * Adds an Edit item whose submenu cuts, copies and pastes in the text view that has the focus in
     * window, and selects all of its text; returns the Edit item.
     */
    public MenuItem addTextEditItems(ScreenWindow window) {
	Menu sub = new Menu("Edit");
	TextEditTarget target = new TextEditTarget(window);
	mEditItems = new MenuItem[] {
	    sub.addItem("Cut", 1, TextEditTarget.kCut, null, target),
	    sub.addItem("Copy", 1, TextEditTarget.kCopy, null, target),
	    sub.addItem("Paste", 1, TextEditTarget.kPaste, null, target),
	    sub.addItem("Select All", 1, TextEditTarget.kSelectAll, null, target),
	};
	mEditItems[0].setShortcut('x');
	mEditItems[1].setShortcut('c');
	mEditItems[2].setShortcut('v');
	mEditItems[3].setShortcut('a');
	MenuItem item = new MenuItem("Edit");
	item.addSubMenu(sub);
	addMenuItem(item);
	mEditItem = item;
	updateTextEditItems(window);
	return item;
    }

    /** Enables the Edit items that can act on the text view with the focus in window. */
    public void updateTextEditItems(ScreenWindow window) {
	if (mEditItems == null) {
	    return;
	}
	EditText t = TextEditTarget.focusedText(window);
	boolean sel = t != null && t.hasSelection();
	String clip = Pasteboard.getString();
	mEditItems[0].setEnabled(sel && t.isEditable());
	mEditItems[1].setEnabled(sel);
	mEditItems[2].setEnabled(t != null && t.isEditable() && clip != null && clip.length() > 0);
	mEditItems[3].setEnabled(t != null && t.numChars() > 0);
	mEditItem.setEnabled(t != null);
    }

    /** Where the Edit items send their events: it acts on the focused text view of a window. */
    static class TextEditTarget extends Listener {
	static final int kCut = 1;
	static final int kCopy = 2;
	static final int kPaste = 3;
	static final int kSelectAll = 4;

	ScreenWindow mWindow;

	TextEditTarget(ScreenWindow window) {
	    mWindow = window;
	}

	/** The deepest text view on the focus path of v, or null. */
	static EditText focusedText(View v) {
	    EditText found = null;
	    while (v != null) {
		if (v instanceof EditText) {
		    found = (EditText) v;
		}
		View c = v.mFocusedChild;
		v = c != null && c.mParent == v ? c : null;
	    }
	    return found;
	}

	public boolean receiveEvent(Event e) {
	    EditText t = focusedText(mWindow);
	    if (t == null) {
		return false;
	    }
	    switch (e.data) {
	    case kCut:
		t.cutSelection();
		break;
	    case kCopy:
		t.copySelection();
		break;
	    case kPaste:
		t.paste();
		break;
	    case kSelectAll:
		t.selectAll();
		break;
	    }
	    return true;
	}
    }

    /* ---- options ---- */

    public void setShowTitle(boolean show) {
	mShowTitle = show;
    }

    /** The icon drawn beside checked items (a check mark without one). */
    public void setCheckedIcon(Bitmap icon) {
	mCheckedIcon = icon;
    }

    /** Whether the menu opens on its first item (true) or on its checked or marked one. */
    public void setDefaultSelectionToFirstMenuItem(boolean first) {
	mDefaultFirst = first;
    }

    /** Whether titles too wide for the screen end in "...". */
    public void truncateEllipsizeMenuText(boolean truncate) {
	mTruncate = truncate;
    }

    /** Whether the menu opens centred on its window. */
    public void centerOnParentWindow(boolean center) {
	mCenterOnParent = center;
    }

    /** Whether letters typed in the open menu move the hilite to the item starting with them. */
    public void enablePrefixHilite(boolean enable) {
	mPrefixHilite = enable;
    }

    /** Whether the back key stays out of the items' shortcuts. */
    public void setIgnoreBackButtonShortcut(boolean ignore) {
	mIgnoreBack = ignore;
    }

    /* ---- opening and closing ---- */

    /** Opens the menu over the screen; with reset the hilite starts on its default item. */
    public void enterMenu(boolean reset) {
	open(reset);
    }

    public void enterMenu() {
	enterMenu(true);
    }

    /** Hilites the item at index (in the open menu). */
    public void selectItem(int index) {
	if (selectable(getItem(index))) {
	    mHilite = index;
	    scrollToHilite();
	    invalidate();
	}
    }

    /** Picks the hilited item, as select does. */
    public void select() {
	pick(mHilite);
    }

    public void setPosition(int left, int top) {
	mPlaced = true;
	super.setPosition(left, top);
	if (mPopup != null) {
	    layoutPopup();
	}
    }

    boolean isOpen() {
	return mPopup != null;
    }

    void open(boolean reset) {
	if (mItems.isEmpty()) {
	    return;
	}
	if (reset || !selectable(getItem(mHilite))) {
	    mHilite = defaultHilite();
	    mFirst = 0;
	}
	mPrefix = "";
	if (mPopup == null) {
	    mPopup = new Popup(this);
	}
	layoutPopup();
	mPopup.show();
    }

    /** Closes this menu (and the submenu open from it). */
    void close() {
	if (mPopup == null) {
	    return;
	}
	MenuItem item = getItem(mHilite);
	if (item != null && item.mSubMenu != null && item.mSubMenu.mOpener == this) {
	    item.mSubMenu.close();
	}
	Popup p = mPopup;
	mPopup = null;
	mOpener = null;
	p.hide();
	invalidate();
    }

    /** Closes this menu and the menus it was opened from. */
    void closeAll() {
	Menu m = this;
	while (m != null) {
	    Menu next = m.mOpener;
	    m.close();
	    m = next;
	}
    }

    /** The menu this one was opened from, through all levels. */
    Menu root() {
	Menu m = this;
	while (m.mOpener != null) {
	    m = m.mOpener;
	}
	return m;
    }

    int defaultHilite() {
	if (!mDefaultFirst) {
	    for (int i = 0; i < mItems.size(); i++) {
		MenuItem item = (MenuItem) mItems.elementAt(i);
		if ((item.mChecked || item.mMarked) && selectable(item)) {
		    return i;
		}
	    }
	}
	for (int i = 0; i < mItems.size(); i++) {
	    if (selectable((MenuItem) mItems.elementAt(i))) {
		return i;
	    }
	}
	return -1;
    }

    static boolean selectable(MenuItem item) {
	return item != null && !item.mDivider && item.mEnabled;
    }

    /* ---- picking ---- */

    /** Picks the item at index: opens its submenu, or closes the menus and sends its event. */
    void pick(int index) {
	MenuItem item = getItem(index);
	if (!selectable(item)) {
	    return;
	}
	if (item.mSubMenu != null) {
	    openSubMenu(index);
	    return;
	}
	Menu root = root();
	choose(index);
	closeAll();
	sendItemEvent(item, root);
    }

    /** Called when the item at index was picked, before the menus close. */
    void choose(int index) {
	mHilite = index;
    }

    /** Sends the item's event; one without a listener goes to root's window, then the application. */
    void sendItemEvent(MenuItem item, Menu root) {
	// an item's event of type 0 is none, unless the item addresses it to a listener
	if (item.mEvent == null || item.mEvent.type == 0 && item.mEvent.getListener() == null) {
	    return;
	}
	Event e = new Event(item.mEvent);
	root.sendToWindow(e);
    }

    void openSubMenu(int index) {
	Menu sub = getItem(index).mSubMenu;
	if (sub.mItems.isEmpty() || sub.mPopup != null) {
	    return;
	}
	mHilite = index;
	sub.mOpener = this;
	if (sub.mWindow == null) {
	    sub.mWindow = root().getWindow();
	}
	sub.open(true);
    }

    /**
     * With the menu key held: picks the enabled item (here or in a submenu) whose shortcut is c; an
     * item with a submenu opens it.
     */
    public boolean eventShortcut(char c) {
	return dispatchShortcut(c, this);
    }

    boolean dispatchShortcut(char c, Menu root) {
	if (c == kBackKey && root.mIgnoreBack) {
	    return false;
	}
	for (int i = 0; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    if (selectable(item) && item.matchesShortcut(c)) {
		if (mPopup != null || item.mSubMenu != null) {
		    pick(i);
		} else {
		    choose(i);
		    sendItemEvent(item, root);
		}
		return true;
	    }
	}
	for (int i = 0; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    if (selectable(item) && item.mSubMenu != null && item.mSubMenu.dispatchShortcut(c, root)) {
		if (mPopup != null) {
		    closeAll();
		}
		return true;
	    }
	}
	return false;
    }

    /* ---- the open menu ---- */

    /** Handles a key or widget event while the menu is open and in front. */
    void menuInput(Event e) {
	switch (e.type) {
	case -11:
	    switch (e.what) {
	    case -1:
	    case -8:
		move(1);
		break;
	    case -6:
		move(-1);
		break;
	    case -12:
		page(1);
		break;
	    case -11:
		page(-1);
		break;
	    case -7: {
		MenuItem item = getItem(mHilite);
		if (selectable(item) && item.mSubMenu != null) {
		    openSubMenu(mHilite);
		}
		break;
	    }
	    case -5:
		if (mOpener != null) {
		    close();
		}
		break;
	    }
	    break;
	case -10:
	    switch (e.what) {
	    case -1:
		move(-1);
		break;
	    case -2:
		pick(mHilite);
		break;
	    case -3:
		close();
		break;
	    case -4:
		closeAll();
		break;
	    }
	    break;
	case -9:
	case -49:
	    keyInput((char) e.what, (e.modifiers & 0x10) != 0);
	    break;
	}
	invalidate();
    }

    void keyInput(char c, boolean menuKey) {
	if (c == '\n' || c == '\r') {
	    pick(mHilite);
	    return;
	}
	if (dispatchShortcut(c, root())) {
	    return;
	}
	if (mPrefixHilite && !menuKey && c > ' ') {
	    if (!prefixHilite(mPrefix + c)) {
		prefixHilite(String.valueOf(c));
	    }
	}
    }

    /** Hilites the first item whose title starts with prefix; false when there is none. */
    boolean prefixHilite(String prefix) {
	String p = prefix.toLowerCase();
	for (int i = 0; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    if (selectable(item) && item.mTitle != null && item.mTitle.toLowerCase().startsWith(p)) {
		mPrefix = prefix;
		selectItem(i);
		return true;
	    }
	}
	mPrefix = "";
	return false;
    }

    /** Moves the hilite to the next (step 1) or previous (-1) item that can be picked. */
    void move(int step) {
	for (int i = mHilite + step; i >= 0 && i < mItems.size(); i += step) {
	    if (selectable(getItem(i))) {
		mHilite = i;
		mPrefix = "";
		scrollToHilite();
		return;
	    }
	}
    }

    void page(int direction) {
	int rows = Math.max(1, listHeight() / lineHeight());
	for (int i = 0; i < rows; i++) {
	    move(direction);
	}
    }

    /* ---- layout ---- */

    int lineHeight() {
	Font f = font();
	return f.getAscent() + f.getDescent() + 2;
    }

    int rowHeight(MenuItem item) {
	return item.mDivider ? kDividerHeight : lineHeight();
    }

    int titleHeight() {
	return mShowTitle && getTitle() != null && getTitle().length() > 0 ? lineHeight() + 1 : 0;
    }

    /** The height the rows have in the open menu. */
    int listHeight() {
	return (mPopup != null ? mPopup.mHeight : mHeight) - 2 - 2 * kMargin - titleHeight();
    }

    /** Width of the column left of the titles: marks and icons. */
    int iconColumn() {
	int w = kMarkWidth;
	int icon = 0;
	for (int i = 0; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    if (item.mIcon != null) {
		icon = Math.max(icon, item.mIcon.getWidth() + 2);
	    }
	}
	return w + icon;
    }

    int shortcutWidth(MenuItem item) {
	String s = item.shortcutText();
	if (s == null) {
	    return item.mSubMenu != null ? kArrowWidth + 2 : 0;
	}
	return (item.mShortcutSpecial || item.mShortcutLabel != null ? 0 : 9) + font().getWidth(s) + 4;
    }

    int measureWidth() {
	Font f = font();
	int text = 30, right = 0;
	for (int i = 0; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    if (!item.mDivider) {
		text = Math.max(text, item.mTitle == null ? 0 : f.getWidth(item.mTitle));
		right = Math.max(right, shortcutWidth(item));
	    }
	}
	int w = 2 + 2 * kMargin + iconColumn() + text + 4 + right;
	if (titleHeight() > 0) {
	    w = Math.max(w, Font.findBoldSystemFont().getWidth(getTitle()) + 2 + 4 * kMargin);
	}
	return Math.min(w, Screen.getWidth());
    }

    int measureHeight() {
	int h = 2 + 2 * kMargin + titleHeight();
	for (int i = 0; i < mItems.size(); i++) {
	    h += rowHeight((MenuItem) mItems.elementAt(i));
	}
	return Math.min(h, Screen.getHeight() - Screen.getTitleBarHeight());
    }

    /** The rectangle on the screen the open menu takes. */
    Rect listRect() {
	int w = measureWidth(), h = measureHeight();
	super.setSize(w, h);
	int x, y;
	if (mOpener != null && mOpener.mPopup != null) {
	    Popup o = mOpener.mPopup;
	    x = o.mLeft + o.mWidth - 4;
	    y = o.mTop + mOpener.titleHeight() + mOpener.rowsHeight(mOpener.mFirst, mOpener.mHilite);
	    if (x + w > Screen.getWidth()) {
		x = Math.max(0, o.mLeft + 8);
	    }
	} else if (mPlaced) {
	    x = mLeft;
	    y = mTop;
	} else if (mCenterOnParent && getWindow() != null) {
	    Window win = getWindow();
	    x = win.mLeft + (win.mWidth - w) / 2;
	    y = win.mTop + (win.mHeight - h) / 2;
	} else {
	    x = 0;
	    y = Screen.getTitleBarHeight();
	}
	x = Math.max(0, Math.min(x, Screen.getWidth() - w));
	y = Math.max(Screen.getTitleBarHeight(), Math.min(y, Screen.getHeight() - h));
	return new Rect(x, y, x + w, y + h);
    }

    void layoutPopup() {
	Rect r = listRect();
	if (!mPlaced || mOpener != null) {
	    super.setPosition(r.left, r.top);
	}
	mPopup.setPosition(r.left, r.top);
	mPopup.setSize(r.getWidth(), r.getHeight());
	scrollToHilite();
	mPopup.invalidate();
    }

    /** The height of the rows from index from up to (not including) to. */
    int rowsHeight(int from, int to) {
	int h = 0;
	for (int i = Math.max(0, from); i < to && i < mItems.size(); i++) {
	    h += rowHeight((MenuItem) mItems.elementAt(i));
	}
	return h;
    }

    void scrollToHilite() {
	if (mHilite < 0) {
	    return;
	}
	if (mHilite < mFirst) {
	    mFirst = mHilite;
	}
	int avail = listHeight();
	while (mFirst < mHilite && rowsHeight(mFirst, mHilite + 1) > avail) {
	    mFirst++;
	}
    }

    /* ---- painting the open menu ---- */

    /** Paints the open menu into its window, w by h. */
    void paintList(Pen p, int w, int h) {
	Font f = font();
	p.setColor(mStyle.getBackgroundColor(true));
	p.fillRect(0, 0, w, h);
	p.setColor(mStyle.getFrameColor(true));
	p.drawRect(0, 0, w, h);
	int y = 1 + kMargin;
	if (titleHeight() > 0) {
	    Font bold = Font.findBoldSystemFont();
	    p.setColor(mStyle.getLabelColor(false));
	    drawTextCentredV(p, bold, 1 + 2 * kMargin, y, y + lineHeight(), getTitle());
	    y += lineHeight();
	    p.drawLine(1, y, w - 1, y);
	    y += 1;
	}
	int bottom = h - 1 - kMargin;
	int textLeft = 1 + kMargin + iconColumn();
	for (int i = mFirst; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    int rh = rowHeight(item);
	    if (y + rh > bottom) {
		break;
	    }
	    if (item.mDivider) {
		p.setColor(mStyle.getFrameColor(false));
		p.drawLine(1 + kMargin, y + rh / 2, w - 1 - kMargin, y + rh / 2);
		y += rh;
		continue;
	    }
	    boolean hilite = i == mHilite;
	    if (hilite) {
		p.setColor(mStyle.getBackgroundColor(true, true));
		p.fillRect(1, y, w - 1, y + rh);
	    }
	    p.setColor(mStyle.getLabelColor(item.mEnabled, hilite));
	    int x = 1 + kMargin;
	    if (item.mChecked) {
		if (mCheckedIcon != null) {
		    p.drawBitmap(x, y + (rh - mCheckedIcon.getHeight()) / 2, mCheckedIcon, hilite);
		} else {
		    int cy = y + rh / 2;
		    p.drawLine(x + 1, cy, x + 3, cy + 3);
		    p.drawLine(x + 3, cy + 3, x + 7, cy - 3);
		}
	    } else if (item.mMarked) {
		int cy = y + rh / 2;
		p.fillOval(x + 1, cy - 2, x + 6, cy + 3);
	    }
	    if (item.mIcon != null) {
		p.drawBitmap(x + kMarkWidth, y + (rh - item.mIcon.getHeight()) / 2, item.mIcon, hilite);
	    }
	    int right = w - 1 - kMargin;
	    int sw = shortcutWidth(item);
	    String title = item.mTitle == null ? "" : item.mTitle;
	    if (mTruncate || f.getWidth(title) > right - sw - textLeft) {
		title = ellipsize(f, title, right - sw - textLeft);
	    }
	    drawTextCentredV(p, f, textLeft, y, y + rh, title);
	    String sc = item.shortcutText();
	    if (sc != null) {
		int sx = right - f.getWidth(sc) - 1;
		drawTextCentredV(p, f, sx, y, y + rh, sc);
		if (!item.mShortcutSpecial && item.mShortcutLabel == null) {
		    MenuItem.drawDiamond(p, sx - 9, y + (rh - 7) / 2);
		}
	    } else if (item.mSubMenu != null) {
		arrowRight(p, right - kArrowWidth, y + rh / 2 - 4, 8);
	    }
	    y += rh;
	}
	p.setColor(mStyle.getFrameColor(true));
	if (mFirst > 0) {
	    arrowUp(p, w / 2 - 3, 1, 6);
	}
	if (y < h && rowsHeight(mFirst, mItems.size()) > listHeight()) {
	    arrowDown(p, w / 2 - 3, h - 4, 6);
	}
    }

    /** The small window an open menu is shown in; it takes all keys while it is in front. */
    static class Popup extends Window {
	Menu mMenu;

	Popup(Menu menu) {
	    mMenu = menu;
	}

	public void paint(Pen p) {
	    mMenu.paintList(p, mWidth, mHeight);
	}

	public boolean receiveEvent(Event e) {
	    if (EventManager.isInputEvent(e)) {
		mMenu.menuInput(e);
		return true;
	    }
	    return super.receiveEvent(e);
	}

	public String getTitle() {
	    return mMenu.getTitle();
	}
    }
}
