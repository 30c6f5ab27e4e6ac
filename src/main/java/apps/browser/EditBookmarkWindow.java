/*
 * Dialog for editing one existing bookmark, identified by its UID. InitControls binds the title
 * and URL fields, the folder popup and the remove button. Init then loads the bookmark from
 * Bookmarks.sMe into those fields, and UpdateFolders rebuilds the popup and picks mSelectedFolder.
 * Folder picks arrive as kEvent_SelectFolder events and only change mSelectedFolder; nothing is
 * saved until CommitBookmark checks the fields and passes the UID, title, URL and folder to
 * Bookmarks. Removal is handed to the browser's bookmark window as an event carrying the Bookmark
 * object, and then this dialog hides.
 */
package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.DEBUG;
import danger.util.StringUtils;

public class EditBookmarkWindow	extends DialogWindow
								implements Resources, SystemStrings
{
	static final int kEvent_SelectFolder = 100;
	static final int kEvent_RemoveBookmark = 200;
	
	//=====================================
	// Constructor
	//=====================================
	
			public				EditBookmarkWindow()
			{
				super(true);
			}
	
	//=====================================
	// Java Methods
	//=====================================
	
	public boolean	eventWidgetUp(int widgetID, danger.app.Event event)
	{
		switch(widgetID)
		{
			case -3: // Cancel
				hide();	// close the edit bookmark window
				return true;
		}
		
		return super.eventWidgetUp(widgetID, event);
	}
	
	//=====================================
	// Event Handler Methods
	//=====================================
	
	public boolean	receiveEvent(Event event)
	{
		switch(event.type)
		{
			case kEvent_SelectFolder:
				// The data is the folder UID that UpdateFolders attached to the chosen menu item,
				// or -1 for the fallback item added when there are no folders.
				mSelectedFolder = event.data;	// get selected id
				return true;
			case kEvent_RemoveBookmark:
            {
				// The bookmark is looked up again by the UID stored in Init, so the event carries
				// the Bookmark object itself rather than the UID.
				Bookmark	b = Bookmarks.sMe.GetBookmarkByUID(mEditBookmark);
				// ask the bookmark window to remove this bookmark
				Browser.mMe.sendEvent(new Event(Browser.mMe.GetBookmarkWindow(), 31, 0, 0, b));
				hide();
				return true;
            }
		}
		
		return super.receiveEvent(event);
	}

	//=====================================
	// Custom Methods
	//=====================================
	
	void	InitControls()
	{
		// Must run before Init or any setter or getter below, because they all dereference these
		// fields.
		mTitleField = (TextField) getControlWithID(2);
		mURLField = (TextField) getControlWithID(3);
		mFolderMenu = (PopupMenu) getControlWithID(4);

		// "remove bookmark" button
		Button	b = (Button) getControlWithID(1);
		b.setEvent( this, kEvent_RemoveBookmark );
	}
	
	void	Init(int editBookmark)
	{
		// Stored before the try, so removal and commit target this UID even if loading its data
		// below fails.
		mEditBookmark = editBookmark;
		try {
			Bookmarks bookmarks = Bookmarks.sMe;
			Bookmark bookmark = bookmarks.GetBookmarkByUID(editBookmark);
			String selectedFolder = bookmarks.GetFolderByID(bookmark.mFolder);
			SetBookmarkTitle(bookmark.mTitle);
			SetBookmarkURL(bookmark.mURL);
			UpdateFolders(selectedFolder);
		} catch (Exception e) {
			// Any exception from the lookups or setters ends up here and is only logged. Fields
			// filled before the failure keep their new text, and the rest keep what they showed
			// before.
			DEBUG.p("AddBookmarkWindow.Init() threw an exception...");
		}
		
	}
	
	void	SetBookmarkTitle(String title)
	{
		mTitleField.clear();
		mTitleField.insert(title);
	}
	
	String	GetBookmarkTitle()
	{
		return mTitleField.getString();
	}
	
	void	SetBookmarkURL(String url)
	{
		mURLField.clear();
		mURLField.insert(url);
	}

	String	GetBookmarkURL()
	{
		return mURLField.getString();
	}
	
    void	UpdateFolders(String selectedFolder)
    {
        Browser     myBrowser = Browser.mMe;
		Bookmarks   bookmarks = Bookmarks.sMe;
        int         numFolders = bookmarks.NumFolders();
		String      folderTitle;
		// Stays -1 unless a folder title equals selectedFolder. In that case setValue is skipped
		// and the popup keeps its default value.
		int         selectedFolderItem = -1;
		int	        i;
		int	        folderUID;
        
        // reset folderMenu
        mFolderMenu.removeAllItems();

        // if no folders, just add Unfiled
        if (numFolders != 0)
        {
            // Add each folder in the menu
            for (i = 0; i < numFolders; i++)
            {
                folderTitle = bookmarks.GetFolder(i);
                folderUID = bookmarks.GetFolderID(i);
                mFolderMenu.addItem(folderTitle, kEvent_SelectFolder, folderUID, null, this);
                // Only the first title match counts. Example: folders A and B with selectedFolder
                // "B". At i=0 the else branch sets mSelectedFolder to A's UID; at i=1 the match
                // sets selectedFolderItem to 1 and replaces it with B's UID. With no match, the
                // first folder's UID stays.
                if (selectedFolderItem == -1 &&
                    selectedFolder != null && 
                    folderTitle.equals(selectedFolder))
                {
                    // Found the selected folder, match it
                    selectedFolderItem = i;
                    mSelectedFolder = folderUID;
                }
                else
                {
                    // Else select the first folder
                    if (i == 0)
                    {
                        mSelectedFolder = folderUID;
                    }
                }
            }
        }
        else
        {
            // No folders exist, add Unfiled
            mFolderMenu.addItem(myBrowser.getString(7), kEvent_SelectFolder, -1, null, this);
            mSelectedFolder = -1;
        }
		
        // The divider and the next item come after all folders, so folder index i is still item i
        // for setValue. The extra item sends event 21 to the browser, not to this window.
        mFolderMenu.addDivider();
        // "organize bookmarks" item, handled by the browser
        mFolderMenu.addItem(myBrowser.getString(49), 21, 0, null, myBrowser);
        // Select the chosen folder
        if (selectedFolderItem >= 0)
            mFolderMenu.setValue(selectedFolderItem);
        mFolderMenu.show();
        
        // make sure popup menu stays focused
        setFocusedChild(mFolderMenu);
	}
	
	int		GetSelectedFolder()
	{
		return mSelectedFolder;
	}
	
	int		CommitBookmark()
	{
		Bookmarks b = Bookmarks.sMe;
		
		// Make sure title is not empty
		String title = GetBookmarkTitle();
		// Only the trimmed copy is tested for emptiness, but the untrimmed title is what gets
		// saved. A title of spaces alone is rejected, while spaces around a real title are kept.
		String trimmedTitle = title.trim();
		String url = GetBookmarkURL();
		if (StringUtils.isEmpty(trimmedTitle) == false && 
            StringUtils.isEmpty(url) == false)
		{
            return b.EditBookmarkByUID(mEditBookmark, title, url, mSelectedFolder);
        }
		
		// Alert there was a problem
		Browser myBrowser = Browser.mMe;
		boolean isMsgModal = true;
		BrowserStatus.ShowErrorAlert(myBrowser.getString(31),
									 myBrowser.getString(14),
									 Browser.GetAppAlertIcon(),
									 isMsgModal);
		// -1 means the check failed and the modal alert was shown; nothing was saved.
		return -1;
	}
	
	//=====================================
	// Data
	//=====================================
	
	TextField	mTitleField;
	TextField	mURLField;
	
	PopupMenu	mFolderMenu;
	int			mEditBookmark;
	int			mSelectedFolder;
}
