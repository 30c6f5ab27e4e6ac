package danger.ui;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.util.TextInputFilter;
import danger.util.format.StringFormat;

/**
 * A screen for editing a set of named items (folders, categories, labels): a header view, a list
 * of fixed items that cannot be changed and the list of the user's items. The menu offers New,
 * Rename and Delete (select on an item renames it); the names are asked for in an alert. The
 * editor changes no list itself: it sends its listener the new-item event with the name as the
 * argument, the edit event with {the item's event argument, the new name}, or the delete event
 * with the item's event argument, and the listener updates the lists.
 */
public abstract class FolderEditor extends ScreenWindow {
    /** Private events of the editor's own menu and alerts. */
    static final int kCmdNew = 1;
    static final int kCmdRename = 2;
    static final int kCmdDelete = 3;
    static final int kCmdNewName = 4;
    static final int kCmdRenamed = 5;

    String mItemName;
    ScrollView mBase;
    Container mHeader;
    ListView mStaticList;
    ListView mCustomList;
    int mMaxCustomItems = Integer.MAX_VALUE;
    TextInputFilter mItemFilter;
    int mNewEvent, mEditEvent, mDeleteEvent;
    /** The item being renamed. */
    MenuItem mRenaming;
    Listener mHook = new Listener() {
	public boolean receiveEvent(Event e) {
	    return command(e);
	}
    };

    /** An editor of items called itemName (one of them), with the title and icon of its screen. */
    public FolderEditor(String itemName, String title, Bitmap icon) {
	mItemName = itemName;
	setTitle(title);
	setIcon(icon);
	mBase = new ScrollView();
	mBase.setPosition(0, 0);
	mBase.setSize(getWidth(), getHeight());
	addChild(mBase);
	setFocusedChild(mBase);
	// Made now, so that the menu's shortcuts work before it was first opened.
	getActionMenu();
    }

    /** How many items the user may have; New is off once there are that many. */
    public void setMaxCustomItems(int max) {
	mMaxCustomItems = max;
    }

    /** The filter of the field a name is typed into. */
    public void setItemInputFilter(TextInputFilter filter) {
	mItemFilter = filter;
    }

    public void setHeaderView(Container header) {
	if (mHeader != null) {
	    mBase.removeChild(mHeader);
	}
	mHeader = header;
	header.setPosition(0, 0);
	header.setWidth(mBase.getContentWidth());
	mBase.addChild(header);
	header.show();
	layoutLists();
    }

    public void setStaticList(ListView list) {
	mStaticList = addList(mStaticList, list);
    }

    public void setCustomList(ListView list) {
	mCustomList = addList(mCustomList, list);
	// Select on one of the user's items renames it.
	list.setEvent(mHook, kCmdRename);
	mBase.setFocusedChild(list);
    }

    /** The events for a new item, a renamed item and a deleted item. */
    public void setEvents(int newEvent, int editEvent, int deleteEvent) {
	mNewEvent = newEvent;
	mEditEvent = editEvent;
	mDeleteEvent = deleteEvent;
    }

    ListView addList(ListView old, ListView list) {
	if (old != null) {
	    mBase.removeChild(old);
	}
	list.setHasBorder(false);
	list.setWidth(mBase.getContentWidth() - 8);
	mBase.addChild(list);
	list.show();
	layoutLists();
	return list;
    }

    /** Puts the header, the fixed items and the user's items one below the other. */
    void layoutLists() {
	int y = mHeader != null ? mHeader.getHeight() + 2 : 2;
	if (mStaticList != null) {
	    mStaticList.setPosition(4, y);
	    if (mStaticList.itemCount() > 0) {
		y += mStaticList.getHeight() + 6;
	    }
	}
	if (mCustomList != null) {
	    mCustomList.setPosition(4, y);
	}
    }

    public void reflowChildren(View child, int delta) {
	super.reflowChildren(child, delta);
	layoutLists();
    }

    /** The user's item hilited, or null. */
    MenuItem selectedCustomItem() {
	return mCustomList == null ? null : mCustomList.getSelectedItem();
    }

    public void show() {
	layoutLists();
	super.show();
    }

    public void adjustActionMenuState() {
	Menu menu = getActionMenu();
	menu.removeAllItems();
	MenuItem item = menu.addItem(StringFormat.withFormat(sys(-9500), mItemName), kCmdNew, 0, null, mHook);
	item.setShortcut('n');
	if (mCustomList == null || mCustomList.itemCount() >= mMaxCustomItems) {
	    item.disable();
	}
	boolean selected = selectedCustomItem() != null;
	item = menu.addItem(StringFormat.withFormat(sys(-9501), mItemName), kCmdRename, 0, null, mHook);
	item.setEnabled(selected);
	item = menu.addItem(StringFormat.withFormat(sys(-9502), mItemName), kCmdDelete, 0, null, mHook);
	item.setEnabled(selected);
    }

    static String sys(int id) {
	String s = danger.app.ResourceDatabase.getSysString(id);
	return s != null ? s : "";
    }

    /** Asks for a name in an alert, starting with text; its OK sends the command. */
    void askName(int titleID, String text, int command) {
	TextInputAlertWindow w = new TextInputAlertWindow(null);
	w.setTitle(StringFormat.withFormat(sys(titleID), mItemName));
	w.addTextField(sys(-9505), text, 0, false);
	TextField field = (TextField) w.mFields.elementAt(0);
	if (mItemFilter != null) {
	    field.setInputFilter(mItemFilter);
	}
	field.setInsertionPoint(field.getString().length());
	w.addButton(sys(-9170), command, 0, null, kDefaultShortcut);
	w.setListener(mHook);
	w.show();
    }

    static String typedName(Event e) {
	String name = e.argument instanceof IPCMessage ? ((IPCMessage) e.argument).findString("textfield1") : null;
	return name == null ? "" : name.trim();
    }

    void notifyListener(int type, Object argument) {
	if (type != 0 && mListener != null) {
	    mListener.sendEvent(new Event(mListener, type, 0, 0, argument));
	}
    }

    /** The editor's menu commands and the answers of its alerts. */
    boolean command(Event e) {
	MenuItem item = selectedCustomItem();
	switch (e.type) {
	case kCmdNew:
	    if (mCustomList != null && mCustomList.itemCount() < mMaxCustomItems) {
		askName(-9503, "", kCmdNewName);
	    }
	    return true;
	case kCmdRename:
	    if (item != null) {
		mRenaming = item;
		askName(-9504, item.getTitle(), kCmdRenamed);
	    }
	    return true;
	case kCmdDelete:
	    if (item != null) {
		notifyListener(mDeleteEvent, item.getEvent().argument);
	    }
	    return true;
	case kCmdNewName: {
	    String name = typedName(e);
	    if (name.length() > 0) {
		notifyListener(mNewEvent, name);
	    }
	    return true;
	}
	case kCmdRenamed: {
	    String name = typedName(e);
	    if (name.length() > 0 && mRenaming != null && !name.equals(mRenaming.getTitle())) {
		notifyListener(mEditEvent, new Object[] { mRenaming.getEvent().argument, name });
	    }
	    mRenaming = null;
	    return true;
	}
	}
	return false;
    }

}
