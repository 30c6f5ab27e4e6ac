/*
 * Shows the bookmark store as a list of folders with their bookmarks and turns the user's menu and
 * dialog actions into changes to both the store and the list. Init and paint rebuild the list from
 * the shared Bookmarks store; paint does so only when the store's modified flag is set. Editing
 * and adding work in two steps: a Show method opens a dialog, and a second method later reads what
 * the dialog holds and updates the store and the view. Removals first show an alert whose confirm
 * control posts event type 31 or 32 back to this window, and receiveEvent routes those to the
 * remove methods. The folder list and the empty-state message are shown one at a time.
 */
package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticText;
import danger.util.Folder;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Comparator;

public class BookmarkWindow extends ScreenWindow implements Resources, SystemStrings, ResourceIDs {

	/**
	 * Hooks every action menu item to the Browser, takes the list and the message from the layout
	 * by ids 1 and 2, and fills the list.
	 */
	void Init() {
	    Browser browser = Browser.mMe;
	    Menu menu = getActionMenu();
	    
	    menu.setListenerForAllItems(browser);
	    
	    mFolderView = (BookmarkFolderView) getDescendantWithID(1);
	    mNoBookmarkMessageField = (StaticText) getDescendantWithID(2);

	    ReBuildFolderView();

	    // The list was just rebuilt from the current store, so clearing the flag keeps the next
	    // paint from rebuilding it again.
	    if (Bookmarks.sMe.IsModified()) {
            Bookmarks.sMe.SetModified(false);
	    }
	}
    
    
    /**
     * Clears the list and fills it again: first one folder per store folder, with its open state,
     * then each bookmark by record UID under its folder ID.
     */
    void ReBuildFolderView() {
        Bookmarks bookmarks = Bookmarks.sMe;
        int nBookmarks = bookmarks.NumBookmarks();
        int nFolders = bookmarks.NumFolders();

        mFolderView.removeAll();

        int i = 0;
        for (i=0; i<nFolders; i++) {
            String folderTitle = bookmarks.GetFolder(i);
            // A folder with a null title is still created, with an empty title, so the folder
            // indexes stay in step with the store's.
            if (folderTitle == null) {
                folderTitle = "";
            }
            mFolderView.CreateFolder(folderTitle, bookmarks.IsFolderOpen(i));
        }

        for (i=0; i<nBookmarks; i++) {
            int uid = bookmarks.GetRecordUID(i);
            Bookmark bm = bookmarks.GetBookmark(i);
            AddBookmark(uid, bm.mFolder);
        }

        // The message replaces the list only when the store has neither folders nor bookmarks.
        if ((nFolders <= 0) && (nBookmarks <= 0)) {
            mFolderView.hide();
            mNoBookmarkMessageField.show();
        } else {
            mFolderView.show();
            mNoBookmarkMessageField.hide();
        }
    }

    /**
     * Every event, handled here or not, is still passed on to ScreenWindow.
     */
    public boolean receiveEvent(Event anEvent) {
        Bookmark bookmark;
        Folder folder;
        
        switch (anEvent.type) {
        case kEvent_BookmarkGotoURL:
            BookmarkGotoURL((String) anEvent.argument);
            break;

        // remove bookmark; data 0 asks for confirmation first
        case 31:
            bookmark = (Bookmark) anEvent.argument;
            RemoveBookmark(bookmark, (anEvent.data == 0));
            break;
            
        // remove folder; data 0 asks for confirmation first
        case 32:
            folder = (Folder) anEvent.argument;
            RemoveFolder(folder, (anEvent.data == 0));
            break;

        default:
            break;
        }

        return super.receiveEvent(anEvent);
    }
    
    /**
     * Shows the list again if it was hidden, as it is after the store was empty, and returns
     * AddItem's result.
     */
    boolean AddBookmark(int uid, int folderID) {
        if (mFolderView.isVisible() == false) {
            mFolderView.show();
            mNoBookmarkMessageField.hide();
        }
        return mFolderView.AddItem(uid, folderID);
    }
    
    /**
     * Same as AddBookmark, but the item is placed by sorted position.
     */
    boolean AddBookmarkSorted(int uid, int folderID) {
        if (mFolderView.isVisible() == false) {
            mFolderView.show();
            mNoBookmarkMessageField.hide();
        }
        return mFolderView.AddItemSorted(uid, folderID);
    }

    /**
     * Does nothing while the dialog is already open. Otherwise it stores the selected UID for
     * EditBookmark, or -1 when a folder is selected.
     */
    void ShowEditBookmarkWindow() {
        EditBookmarkWindow editBookmarkWindow = Browser.mMe.GetEditBookmarkWindow();
        if (editBookmarkWindow.isVisible() == false) {
            mEditBookmarkID = GetSelectedBookmark();
            editBookmarkWindow.Init(mEditBookmarkID);
            editBookmarkWindow.show();
        }
    }
    
    /**
     * Applies the open edit dialog to the bookmark in mEditBookmarkID, then selects that bookmark
     * in the list when its folder is open. Title and folder are read before the commit because the
     * commit changes the stored bookmark. If CommitBookmark returns -1, the method returns at once
     * and the dialog stays open.
     */
    void EditBookmark() {
        Folder changedFolderView = null;
        
        EditBookmarkWindow editBookmarkWindow = Browser.mMe.GetEditBookmarkWindow();
        Bookmarks bookmarks = Bookmarks.sMe;
        
        Bookmark orgBookmark = bookmarks.GetBookmarkByUID(mEditBookmarkID);
        String orgTitle = orgBookmark.GetTitle();
        int orgFolderID = orgBookmark.GetFolder();
        
        if (editBookmarkWindow.CommitBookmark() == -1) {
            return;
        }
        
        Bookmark bookmark = bookmarks.GetBookmarkByUID(mEditBookmarkID);
        
        // A changed title re-sorts the store. Only when the title is unchanged does a changed
        // folder move the item in the view. If both change, just the sort runs, and the folder is
        // then found by title below.
        if (orgTitle.equals(bookmark.mTitle) == false) {
            bookmarks.Sort();
        } else if (orgFolderID != bookmark.mFolder) {
            changedFolderView = mFolderView.ChangeFolder(mEditBookmarkID);
        }
        
        // Find the bookmark's folder
        if (changedFolderView == null) {
            String folderTitle = bookmarks.GetFolderByID(bookmark.mFolder);
            changedFolderView = mFolderView.getFolder(folderTitle);
        }
        
        // For example, if UID 7 is the third item of the second folder, the selection becomes (1,
        // 2). A closed folder gets no selection.
        if (changedFolderView.isOpen()) {
            int folderIndex = mFolderView.getFolderIndex(changedFolderView.getTitle());
            int bookmarkIndex = -1;
            int nFolderItems = changedFolderView.numItems();
            for (int i=0; i<nFolderItems; i++) {
                int uid = ((Integer) changedFolderView.getItem(i)).intValue();
                if (uid == mEditBookmarkID) {
                    bookmarkIndex = i;
                    break;
                }
            }
            if (bookmarkIndex != -1) {
                mFolderView.setSelection(folderIndex, bookmarkIndex);
            }
        }

        editBookmarkWindow.hide();
    }

    /**
     * A null bookmark means the selected one. With confirmation, it shows alert 48 with the title
     * and attaches event 31 to control 1. Without confirmation, it removes the view item, then
     * removes the store record by UID.
     */
    void RemoveBookmark(Bookmark bookmark, boolean needConfirm) {
        Bookmarks bookmarks = Bookmarks.sMe;
        
        if (needConfirm) {
            Browser browser = Browser.mMe;
            Bookmark alertBookmark = bookmark;
            if (alertBookmark == null) {
                int uid = ((Integer) mFolderView.getSelection()).intValue();
                alertBookmark = bookmarks.GetBookmarkByUID(uid);
            }

            StandardAlertWindow bmAlert = browser.getAlert(48, this);
            bmAlert.setMessageFormatText(alertBookmark.GetTitle());
            // The event carries the argument as it was passed, so a null here again stands for the
            // selection when the event comes back.
            Event argEvent = new Event(this, 31, 0, 1, bookmark);
            bmAlert.setEventForControlWithID(1, argEvent);
            bmAlert.show();
        } else {
            String folderName = null;
            
            int uid = 0;
            if (bookmark != null) {
                // The UID is found through the bookmark's index in the store. The folder's items
                // are then scanned for that UID, and only the first match is removed.
                uid = bookmarks.GetRecordUID(bookmarks.Find(bookmark));
                folderName = bookmarks.GetFolderByID(bookmark.mFolder);
                
                int folderIndex = mFolderView.getFolderIndex(folderName);
                Folder folderView = mFolderView.getFolder(folderIndex);
                int nItems = folderView.numItems();
                for (int i=0; i<nItems; i++) {
                    int itemUID = ((Integer) folderView.getItem(i)).intValue();
                    if (itemUID == uid) {
                        mFolderView.removeFolderItem(folderIndex, i);
                        break;
                    }
                }
            } else {
                // Here the selection must be a bookmark UID, because it is cast to Integer.
                Integer selection = (Integer) mFolderView.getSelection();
                uid = selection.intValue();
                bookmark = bookmarks.GetBookmarkByUID(uid);
                folderName = bookmarks.GetFolderByID(bookmark.mFolder);
                
                if (folderName != null) {
                    mFolderView.removeFolderItem(folderName, selection);
                }
            }
            
            bookmarks.RemoveBookmarkByUID(uid);
        }
    }

    /**
     * Refuses to open the dialog once the folder count has reached the limit. For example, with a
     * limit of 20 and 20 folders, it shows an error with "20" filled into string resource 22.
     */
    void ShowAddFolderWindow() {
        Browser browser = Browser.mMe;
        Bookmarks bookmarks = Bookmarks.sMe;
        
        AddFolderWindow addFolderWindow = browser.GetAddFolderWindow();
        
        int nFolders = bookmarks.NumFolders();
        int maxFolders = BrowserInfo.getMaxBookmarkFoldersCount();
        if (nFolders >= maxFolders) {
            String maxStr = String.valueOf(maxFolders);
            String errStr = StringFormat.fromRsrc(22, maxStr);
            BrowserStatus.ShowErrorAlert(browser.getString(21), errStr, 
                    Browser.GetAppAlertIcon(), true);
            return;
        }
        
        if (addFolderWindow.isVisible() == false) {
            addFolderWindow.Init();
            addFolderWindow.show();
        }
    }
    
    /**
     * Checks the limit again when the dialog is committed, then rejects a title that is blank
     * after trimming or that is already used by a folder.
     */
    void AddFolder() {
        Browser browser = Browser.mMe;
        Bookmarks bookmarks = Bookmarks.sMe;
        AddFolderWindow addFolderWindow = browser.GetAddFolderWindow();
        
        int nFolders = bookmarks.NumFolders();
        int maxFolders = BrowserInfo.getMaxBookmarkFoldersCount();
        if (nFolders >= maxFolders) {
            String maxStr = String.valueOf(maxFolders);
            String errStr = StringFormat.fromRsrc(22, maxStr);
            BrowserStatus.ShowErrorAlert(browser.getString(21), errStr, 
                    Browser.GetAppAlertIcon(), true);
            return;
        }

        String folderTitle = addFolderWindow.GetFolderTitle();
        if (StringUtils.isEmpty(folderTitle.trim())) {
            BrowserStatus.ShowErrorAlert(browser.getString(31), browser.getString(13), 
                    Browser.GetAppAlertIcon(), true);
            return;
        }
        // A duplicate title keeps the dialog open and puts focus back in it for another try.
        if (bookmarks.FindFolder(folderTitle) >= 0) {
            String errorStr = StringFormat.fromRsrc(9, browser.getString(11));
            BrowserStatus.ShowErrorAlert(browser.getString(31), errorStr, Browser.GetAppAlertIcon(), true);
            addFolderWindow.ResetFocus();
        } else {
            // The new folder is marked open both in the store and in the view.
            int folderID = bookmarks.AddFolder(folderTitle);
            bookmarks.SetIsFolderOpen(bookmarks.GetFolderIndexByID(folderID), true);
            Folder newFolder = mFolderView.CreateFolder(folderTitle, true);
            addFolderWindow.hide();
            
            // When the view made no folder, all view updates below are skipped.
            if (newFolder != null) {
                if (bookmarks.GetSortFolders()) {
                    mFolderView.sortFolders(sFolderComparator);
                }
                
                // Only one open bookmark dialog gets the new folder title, and the edit dialog is
                // checked first.
                EditBookmarkWindow editBookmarkWindow = browser.GetEditBookmarkWindow();
                if (editBookmarkWindow.isVisible()) {
                    editBookmarkWindow.UpdateFolders(folderTitle);
                } else {
                    AddBookmarkWindow addBookmarkWindow = browser.GetAddBookmarkWindow();
                    if (addBookmarkWindow.isVisible()) {
                        addBookmarkWindow.UpdateFolders(folderTitle);
                    }
                }
                
                if (mFolderView.isVisible() == false) {
                    mFolderView.show();
                    mNoBookmarkMessageField.hide();
                }
                
                // The new folder is selected with item index -1, which means the folder itself,
                // and only while this window is shown.
                if (isVisible()) {
                    int folderIndex = mFolderView.getFolderIndex(newFolder);
                    mFolderView.setSelection(folderIndex, -1);
                }
            }
        }
    }
    
    /**
     * Assumes a folder is selected and passes its store index, found by its title, to the dialog.
     */
    void ShowEditFolderWindow() {
        EditFolderWindow editFolderWindow = Browser.mMe.GetEditFolderWindow();
        if (editFolderWindow.isVisible() == false) {
            Folder folderView = (Folder) mFolderView.getSelection();
            int folderIndex = Bookmarks.sMe.FindFolder(folderView.getTitle());
            editFolderWindow.Init(folderIndex, folderView);
            editFolderWindow.show();
        }
    }
    
    /**
     * A blank title leaves the dialog open. Once committed, the dialog is closed whether the
     * change worked or not, and a failure shows error resource 10.
     */
    void EditFolder() {
        Browser browser = Browser.mMe;
        EditFolderWindow editFolderWindow = browser.GetEditFolderWindow();
        
        String folderTitle = editFolderWindow.GetFolderTitle();
        if (StringUtils.isEmpty(folderTitle.trim())) {
            BrowserStatus.ShowErrorAlert(browser.getString(31), browser.getString(13), 
                    Browser.GetAppAlertIcon(), true);
            return;
        }
        
        boolean result = editFolderWindow.CommitChange();
        editFolderWindow.hide();
        if (result == false) {
            String errorStr = StringFormat.fromRsrc(10, browser.getString(11));
            BrowserStatus.ShowErrorAlert(browser.getString(31), errorStr, Browser.GetAppAlertIcon(), true);
        } else {
            if (Bookmarks.sMe.GetSortFolders()) {
                mFolderView.sortFolders(sFolderComparator);        
            }
        }
    }
    
    /**
     * A null folder means the selected one. If nothing is selected, the method does nothing. With
     * confirmation, it shows alert 73 and attaches event 32 to the confirm control.
     */
    void RemoveFolder(Folder folderToRemove, boolean needConfirm) {
    	Folder folderView = folderToRemove;
        if (folderView == null) {
            folderView = (Folder) mFolderView.getSelection();
        }

        if (folderView == null) return;
        
        if (needConfirm) {
            Browser browser = Browser.mMe;
            
            StandardAlertWindow rfAlert = browser.getAlert(73, this);
            rfAlert.setMessageFormatText(folderView.getTitle());

            Event argEvent = new Event(this, 32, 0, 1, folderView);
            rfAlert.setEventForControlWithID(1, argEvent);
            rfAlert.show();
        } else {
            Bookmarks bookmarks = Bookmarks.sMe;
            
            String folderName = folderView.getTitle();
            int folderIndex = bookmarks.FindFolder(folderName);
            if (folderIndex != -1) {
                // The folder ID is read before RemoveFolder drops the folder, because
                // RemoveBookmarksOfFolder then needs that ID to remove the folder's bookmarks.
                int folderID = bookmarks.GetFolderID(folderIndex);
                bookmarks.RemoveFolder(folderIndex);
                bookmarks.RemoveBookmarksOfFolder(folderID);
            }
            
            // The view folder is removed by name even when the store had no folder with that
            // title.
            mFolderView.removeFolder(folderName);
            
            if (mFolderView.folderCount() == 0) {
                mFolderView.hide();
                mNoBookmarkMessageField.show();
            }
        }
    }
    
    /**
     * A null URL means the URL of the selected bookmark. The window hides itself before the
     * Browser navigates.
     */
    void BookmarkGotoURL(String url) {
        if (url == null) {
            int uid = GetSelectedBookmark();
            Bookmark bookmark = Bookmarks.sMe.GetBookmarkByUID(uid);
            if (bookmark != null) {
                url = bookmark.GetURL();
            }
        }
        hide();
        Browser.mMe.GotoURL(url, false, false);
    }
    
    /**
     * Returns the UID when a bookmark is selected, and -1 for a folder or no selection.
     */
    int GetSelectedBookmark() {
        Object obj = mFolderView.getSelection();
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        return -1;
    }
    
    /**
     * Rebuilds the list when the store was changed elsewhere, before the window draws.
     */
    public void paint(Pen gc) {
        if (Bookmarks.sMe.IsModified()) {
            Bookmarks.sMe.SetModified(false);
            ReBuildFolderView();
        }
        super.paint(gc);
    }
    
    /**
     * Swaps menu items 2 to 5 to fit the selection, all loaded from menu resource 50. Items 2 and
     * 3 are used for a folder or no selection, and items 4 and 5 for a bookmark. The first of each
     * pair reports to the Browser and the second to this window.
     */
    public void adjustActionMenuState() {
        Browser browser = Browser.mMe;
        ResourceDatabase resDB = browser.getResources();
        
        Object o = mFolderView.getSelection();
        Menu actionMenu = getActionMenu();
        
        actionMenu.removeItemWithID(2);
        actionMenu.removeItemWithID(3);
        actionMenu.removeItemWithID(4);
        actionMenu.removeItemWithID(5);

        // folder or nothing selected: folder commands, otherwise bookmark commands
        if (o == null || o instanceof Folder) {
            actionMenu.addItemFromResource(resDB, 50, 2, 
                    0, null, browser);
            actionMenu.addItemFromResource(resDB, 50, 3, 
                    0, null, this);
        } else {
            actionMenu.addItemFromResource(resDB, 50, 4, 
                    0, null, browser);
            actionMenu.addItemFromResource(resDB, 50, 5, 
                    0, null, this);
            
        }
    }

    public boolean eventWidgetUp(int id, Event e) {
        switch (id) {
            // When ScreenWindow does not handle widget -3, the window hides itself. The event
            // counts as handled either way.
            case -3:
                if (super.eventWidgetUp(id, e) == false) {
                    hide();
                }
                return true;
                
            default:
                return super.eventWidgetUp(id, e);
        }
    }
    
    /**
     * Holds folders as Folder objects and bookmarks as Integer record UIDs. It is shown only while
     * mNoBookmarkMessageField is hidden.
     */
    BookmarkFolderView mFolderView;
    StaticText        mNoBookmarkMessageField;

    /**
     * Written by ShowEditBookmarkWindow and read by EditBookmark once the dialog commits.
     */
    int mEditBookmarkID;

    /**
     * Sorts the view's folders by title, ignoring case, when the store's folder-sort setting is
     * on.
     */
    static final Comparator sFolderComparator = Folder.CASE_INSENSITIVE_TITLE_COMPARATOR;
    
    static final boolean _DEBUG = false;
    
    /**
     * Event type whose argument is a URL string, or null to use the selected bookmark.
     */
    static final int kEvent_BookmarkGotoURL = 100;
}
