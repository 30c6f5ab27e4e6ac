package danger.ui;

import danger.app.Event;
import danger.util.Folder;
import danger.util.VectorUtils;

import java.util.Comparator;
import java.util.Vector;

/**
 * A list of folders: a row for each folder, and below an open folder a row for each of its
 * items. The selection is a folder (mCurrentItem -1) or an item of one (mCurrentFolder -1 when
 * there is none). The wheel and the d-pad move it row by row; select (or Enter) opens or closes
 * a folder, and on an item calls selectItem. Subclasses draw the rows.
 */
public abstract class FolderView extends View {
    protected int mCurrentFolder = -1;
    protected int mCurrentItem = -1;
    protected Font mFontPlain;
    protected Font mFontBold;
    /** Where the text's baseline is below the top of a row. */
    protected int mAscent;
    /** The scrollbar thumb's height as last painted, -1 when no thumb is shown. */
    protected int mThumbHeight = -1;

    Vector mFolders = new Vector();
    /** The first row shown. */
    int mFirstRow;
    /** What recordSelection saw, for restoreSelection. */
    Object mRecorded;
    Folder mRecordedFolder;

    public FolderView() {
	setAcceptFocus(true);
	mFontPlain = Font.findSystemFont();
	mFontBold = Font.findBoldSystemFont();
	mAscent = mFontPlain.getAscent();
    }

    /* ---- folders ---- */

    /** Adds a folder at the end (the first one added is selected); one with that title already there is kept and returned. */
    public Folder addFolder(Folder folder) {
	if (getFolder(folder.getTitle()) != null) {
	    return getFolder(folder.getTitle());
	}
	mFolders.addElement(folder);
	if (mCurrentFolder < 0) {
	    mCurrentFolder = 0;
	    mCurrentItem = -1;
	}
	invalidate();
	return folder;
    }

    /** The folder with that title, or null. */
    public Folder getFolder(String title) {
	for (int i = 0; i < mFolders.size(); i++) {
	    Folder f = (Folder) mFolders.elementAt(i);
	    if (f.getTitle() != null && f.getTitle().equals(title)) {
		return f;
	    }
	}
	return null;
    }

    public int folderCount() {
	return mFolders.size();
    }

    /** The index of the folder with that title, or -1. */
    public int getFolderIndex(String title) {
	return getFolderIndex(getFolder(title));
    }

    public int getFolderIndex(Folder folder) {
	return VectorUtils.eqIndexOf(mFolders, folder);
    }

    public void removeAll() {
	mFolders.removeAllElements();
	mCurrentFolder = -1;
	mCurrentItem = -1;
	mFirstRow = 0;
	invalidate();
    }

    /** Removes the item at index of a folder. */
    public void removeFolderItem(int folder, int item) {
	recordSelection();
	getFolder(folder).removeItemAt(item);
	restoreSelection();
	invalidate();
    }

    /** Removes an item (one equal to it) from the folder with that title. */
    public void removeFolderItem(String title, Integer item) {
	Folder f = getFolder(title);
	if (f != null) {
	    recordSelection();
	    f.mItems.removeElement(item);
	    restoreSelection();
	    invalidate();
	}
    }

    public Folder getFolder(int index) {
	return (Folder) mFolders.elementAt(index);
    }

    /** Orders the folders, keeping the selection on what it was. */
    public void sortFolders(Comparator comparator) {
	recordSelection();
	java.util.Collections.sort(mFolders, comparator);
	restoreSelection();
	invalidate();
    }

    /** Opens a closed folder, closes an open one. */
    protected void toggleFolder(Folder f) {
	if (f.isOpen()) {
	    f.close();
	} else {
	    f.open();
	}
    }

    public void renameFolder(String from, String to) {
	Folder f = getFolder(from);
	if (f != null) {
	    f.mTitle = to;
	    invalidate();
	}
    }

    public void removeFolder(String title) {
	Folder f = getFolder(title);
	if (f != null) {
	    recordSelection();
	    mFolders.removeElement(f);
	    restoreSelection();
	    invalidate();
	}
    }

    public void removeAllFolderItems(String title) {
	Folder f = getFolder(title);
	if (f != null) {
	    f.removeAllItems();
	    invalidate();
	}
    }

    /** The number of rows there are to show: the folders and the items of the open ones. */
    public int getVisibleItemCount() {
	return rows().size();
    }

    /** Sorts the items of every folder, keeping the selected one selected. */
    public void sortAllFolderItems(Comparator comparator) {
	recordSelection();
	for (int i = 0; i < mFolders.size(); i++) {
	    java.util.Collections.sort(((Folder) mFolders.elementAt(i)).mItems, comparator);
	}
	restoreSelection();
	invalidate();
    }

    /* ---- selection ---- */

    /** The selected item, or folder when a folder row is selected; null when nothing is. */
    public Object getSelection() {
	if (mCurrentFolder < 0 || mCurrentFolder >= mFolders.size()) {
	    return null;
	}
	Folder f = (Folder) mFolders.elementAt(mCurrentFolder);
	if (mCurrentItem < 0) {
	    return f;
	}
	return mCurrentItem < f.numItems() ? f.getItem(mCurrentItem) : null;
    }

    public int getCurrentFolderIndex() {
	return mCurrentFolder;
    }

    public int getCurrentItemIndex() {
	return mCurrentItem;
    }

    /** Selects item of the folder (-1 the folder's own row); showing an item opens its folder. */
    public void setSelection(int folder, int item) {
	if (folder < 0 || folder >= mFolders.size()) {
	    mCurrentFolder = -1;
	    mCurrentItem = -1;
	} else {
	    Folder f = (Folder) mFolders.elementAt(folder);
	    if (item >= f.numItems()) {
		item = f.numItems() - 1;
	    }
	    if (item >= 0 && !f.isOpen()) {
		f.open();
	    }
	    mCurrentFolder = folder;
	    mCurrentItem = Math.max(-1, item);
	}
	scrollToSelection();
	invalidate();
    }

    /** Remembers the selection, to find it again after items are added, removed or sorted. */
    public void recordSelection() {
	mRecorded = getSelection();
	mRecordedFolder = mCurrentFolder >= 0 && mCurrentFolder < mFolders.size()
	    ? (Folder) mFolders.elementAt(mCurrentFolder) : null;
    }

    /**
     * Selects what recordSelection saw where it is now; when that item is gone, the selection
     * stays at its index in the folder (or the folder's last item, or the folder).
     */
    public void restoreSelection() {
	if (mRecordedFolder == null) {
	    return;
	}
	int folder = VectorUtils.eqIndexOf(mFolders, mRecordedFolder);
	if (folder < 0) {
	    mCurrentFolder = mFolders.isEmpty() ? -1 : 0;
	    mCurrentItem = -1;
	} else if (mRecorded == mRecordedFolder) {
	    mCurrentFolder = folder;
	    mCurrentItem = -1;
	} else {
	    int item = VectorUtils.eqIndexOf(mRecordedFolder.mItems, mRecorded);
	    if (item < 0) {
		item = Math.min(mCurrentItem, mRecordedFolder.numItems() - 1);
	    }
	    mCurrentFolder = folder;
	    mCurrentItem = item;
	}
	mRecorded = null;
	mRecordedFolder = null;
	scrollToSelection();
    }

    /* ---- rows ---- */

    int rowHeight() {
	return mFontPlain.getAscent() + mFontPlain.getDescent() + 3;
    }

    int visibleRows() {
	return Math.max(1, mHeight / Math.max(1, rowHeight()));
    }

    /** All rows as {folder, item}, item -1 for a folder's own row. */
    Vector rows() {
	Vector rows = new Vector();
	for (int f = 0; f < mFolders.size(); f++) {
	    Folder folder = (Folder) mFolders.elementAt(f);
	    rows.addElement(new int[] { f, -1 });
	    if (folder.isOpen()) {
		for (int i = 0; i < folder.numItems(); i++) {
		    rows.addElement(new int[] { f, i });
		}
	    }
	}
	return rows;
    }

    int selectedRow(Vector rows) {
	for (int r = 0; r < rows.size(); r++) {
	    int[] row = (int[]) rows.elementAt(r);
	    if (row[0] == mCurrentFolder && row[1] == mCurrentItem) {
		return r;
	    }
	}
	return -1;
    }

    void scrollToSelection() {
	int sel = selectedRow(rows());
	if (sel < 0) {
	    return;
	}
	if (sel < mFirstRow) {
	    mFirstRow = sel;
	} else if (sel >= mFirstRow + visibleRows()) {
	    mFirstRow = sel - visibleRows() + 1;
	}
    }

    /** Moves the selection by delta rows; false at either end. */
    boolean moveSelection(int delta) {
	Vector rows = rows();
	int to = selectedRow(rows) + delta;
	if (to < 0 || to >= rows.size()) {
	    return false;
	}
	int[] row = (int[]) rows.elementAt(to);
	setSelection(row[0], row[1]);
	return true;
    }

    /** Select on a folder row opens or closes it; on an item row it calls selectItem. */
    boolean activate() {
	Object o = getSelection();
	if (o == null) {
	    return false;
	}
	if (mCurrentItem < 0) {
	    toggleFolder((Folder) o);
	    scrollToSelection();
	    invalidate();
	} else {
	    selectItem(o);
	}
	return true;
    }

    /** Called when an item is chosen with select. */
    public void selectItem(Object item) {
    }

    public boolean eventWidgetDown(int widget, Event e) {
	switch (widget) {
	case -1:
	case -8:
	    return moveSelection(1);
	case -6:
	    return moveSelection(-1);
	case -12:
	    return moveSelection(visibleRows());
	case -11:
	    return moveSelection(-visibleRows());
	}
	return super.eventWidgetDown(widget, e);
    }

    public boolean eventWidgetUp(int widget, Event e) {
	switch (widget) {
	case -1:
	    return moveSelection(-1);
	case -2:
	    return activate();
	}
	return super.eventWidgetUp(widget, e);
    }

    public boolean eventKeyDown(char c, Event e) {
	if (c == '\n' || c == '\r') {
	    return activate();
	}
	return super.eventKeyDown(c, e);
    }

    /* ---- painting ---- */

    /** Draws a folder's row: its icon and title. */
    public void drawFolderLine(Pen p, Object folder, Rect bounds, boolean hilited) {
	Folder f = (Folder) folder;
	Bitmap icon = f.isOpen() ? f.getOpenIcon() : f.getClosedIcon();
	int x = bounds.left + 2;
	if (icon != null) {
	    p.drawBitmap(x, (bounds.top + bounds.bottom - icon.getHeight()) / 2, icon, hilited);
	    x += icon.getWidth() + 2;
	}
	p.setFont(mFontPlain);
	p.drawText(x, bounds.top + mAscent, f.getTitle() == null ? "" : f.getTitle());
    }

    /** Draws an item's row: its text. */
    public void drawItemLine(Pen p, Object item, Rect bounds, boolean hilited) {
	p.setFont(mFontPlain);
	p.drawText(bounds.left + 14, bounds.top + mAscent, String.valueOf(item));
    }

    public void paint(Pen p) {
	clear(p);
	Vector rows = rows();
	int sel = selectedRow(rows);
	int h = rowHeight();
	int lines = visibleRows();
	if (mFirstRow > Math.max(0, rows.size() - lines)) {
	    mFirstRow = Math.max(0, rows.size() - lines);
	}
	boolean scroll = rows.size() > lines;
	mThumbHeight = -1;
	int right = mWidth - (scroll ? 4 : 0);
	boolean focused = isFocused();
	int y = 0;
	for (int r = mFirstRow; r < rows.size() && r < mFirstRow + lines; r++) {
	    int[] row = (int[]) rows.elementAt(r);
	    Folder f = (Folder) mFolders.elementAt(row[0]);
	    Rect bounds = new Rect(0, y, right, y + h);
	    boolean hilite = r == sel && focused;
	    if (hilite) {
		p.setColor(mStyle.getBackgroundColor(true, true));
		p.fillRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
	    }
	    p.setColor(mStyle.getLabelColor(true, hilite));
	    p.push();
	    if (row[1] < 0) {
		drawFolderLine(p, f, bounds, hilite);
	    } else {
		drawItemLine(p, f.getItem(row[1]), bounds, hilite);
	    }
	    p.pop();
	    if (r == sel && !focused) {
		p.setColor(mStyle.getFrameColor(true));
		p.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
	    }
	    y += h;
	}
	if (scroll) {
	    int top = mHeight * mFirstRow / rows.size();
	    int len = Math.max(3, mHeight * lines / rows.size());
	    mThumbHeight = len;
	    p.setColor(mStyle.getFrameColor(true));
	    p.fillRect(mWidth - 3, top, mWidth - 1, Math.min(top + len, mHeight));
	}
    }
}
