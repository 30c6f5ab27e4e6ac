/*
 * Folder list of bookmarks where each item is an Integer bookmark UID and each folder is keyed by
 * its title. Items are drawn and selected by looking the UID up in the shared Bookmarks store, and
 * folder open states are written back to that store when toggled. AddItem and AddItemSorted file a
 * UID under the folder named by a folder ID, creating the view folder on demand, while
 * ChangeFolder moves an existing UID after its folder changes.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.FolderView;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.Folder;
import danger.util.StringUtils;

public class BookmarkFolderView extends FolderView
	implements Resources
{

    static BookmarkIdComparator sComparator = new BookmarkIdComparator();

    private final void sendEventToWindow(int type, int data, int extra, Object obj)
    {
        sendEventToWindow(new Event(getWindow(), type, data, extra, obj));
    }

    static final int kIconIndent = 8;

 // Need to override to trap backspace to use for returning to Browse view
    public boolean eventKeyUp(char ch, Event cEvent)
    {
    	boolean retVal = false;
    	
    	// Backspace is taken only while a folder is current: event 31 goes out if an item is also
    	// current, else event 32; other keys go to FolderView.
    	if (('\b' == ch) && (-1 != mCurrentFolder))
        {
        	if ( -1 != mCurrentItem )
        		sendEventToWindow(31, 0, 0, null);
        	else
        		sendEventToWindow(32, 0, 0, null);
        	retVal = true;
        }
        else
			retVal = super.eventKeyUp(ch,cEvent);

		return retVal;
    }

//
// Folder Managment
//
	public Folder CreateFolder(String str, boolean open)
	{
		Folder folder;
		folder = new Folder(str);
		if (open)
			folder.open();
		return addFolder(folder);
	} 

//
// FolderView plumbing
//
    public void drawItemLine(Pen pen, Object item, Rect rect, boolean highlight)
    {
		Integer key = (Integer)item;
        // Text starts kIconIndent pixels right of the row's left edge and is truncated to the
        // remaining width; a UID with no bookmark draws the text "null".
        int left = rect.left+kIconIndent;

		String str;
		Bookmark bookmark = Bookmarks.sMe.GetBookmarkByUID(key);
		if ( bookmark != null )
        {
        	str = bookmark.mTitle;
        	str = StringUtils.truncate(str, rect.right - left, mFontPlain, 2);
        }
        else
       		str = "null";
        pen.setFont(mFontPlain);
        pen.drawText(left, rect.top+mAscent, str);
    }

    public void selectItem(Object item)
    {
		Integer key = (Integer)item;
        // Posts event 100 with the bookmark's URL as its object; the UID must resolve to a
        // bookmark.
        sendEventToWindow(100, 0, 0, Bookmarks.sMe.GetBookmarkByUID(key.intValue()).GetURL());
    }

	public boolean AddItem(int key, int folderID)
	{
		boolean ret = false;
        String str = null;
        Bookmarks bookmarks = Bookmarks.sMe;

		str = bookmarks.GetFolderByID(folderID);
		// A folder ID with no folder moves the bookmark into the unfiled folder and files it under
		// that title; if the move fails, nothing is added and false is returned.
		if ( str == null )
		{
			if( AddToUnfiledFolder(key) )
				str = Browser.mMe.getString(8);  // if add folder to list
		}
		
		if ( str != null )
		{
		  	Integer integerKey = new Integer(key);
			Folder folder = getFolder(str);

		    // The view folder is created on first use with the open state recorded in Bookmarks,
		    // then looked up again by title.
		    if (folder == null) {
		     	int folderIndex = bookmarks.FindFolder(str);
		    	boolean isOpen = bookmarks.IsFolderOpen(folderIndex);
		    	CreateFolder(str, isOpen);
		    	folder = getFolder(str);
				ret = true;
		    }
		   	folder.addItem(integerKey);
		    invalidate();

            ret = true;
        }
		return ret;
	}

	public boolean AddItemSorted(int key, int folderID)
	{
		boolean ret = false;
        String str = null;
        Bookmarks bookmarks = Bookmarks.sMe;

		str = bookmarks.GetFolderByID(folderID);
		// Unlike AddItem, an unknown folder ID adds nothing and returns false.
		if ( str != null )
		{
		  	Integer integerKey = new Integer(key);
			Folder folder = getFolder(str);

		    if (folder == null) {
		     	int folderIndex = bookmarks.FindFolder(str);
		    	boolean isOpen = bookmarks.IsFolderOpen(folderIndex);
		    	CreateFolder(str, isOpen);
		    	folder = getFolder(str);
				ret = true;
		    }

			// sort list using sort compartor
		   	folder.addItemSorted(sComparator, integerKey);

		    invalidate();

            ret = true;
        }
		return ret;
	}

	boolean AddToUnfiledFolder(int key)
	{
		boolean ret = false;

        Bookmarks bookmarks = Bookmarks.sMe;
		Bookmark bookmark = bookmarks.GetBookmarkByUID(key);
		String unfiledStr = Browser.mMe.getString(8);
		int folderIndex = bookmarks.FindFolder(unfiledStr);
		
		try {
			int folderID;

			// The unfiled folder is created on demand and starts open; the bookmark keeps its
			// title and URL, and only its folder ID changes.
			if ( folderIndex < 0 )
			{
				folderID = bookmarks.AddFolder(unfiledStr);
				folderIndex = bookmarks.GetFolderIndexByID(folderID);
				bookmarks.SetIsFolderOpen(folderIndex, true);
			}
	    	else
	    		folderID = bookmarks.GetFolderID(folderIndex);	

			int index = bookmarks.EditBookmarkByUID(key, bookmark.GetTitle(), bookmark.GetURL(), folderID);
			if (index >= 0)
		 		ret = true;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	Folder ChangeFolder(int key)
	{
		Bookmarks bookmarks = Bookmarks.sMe;
		Bookmark bookmark = bookmarks.GetBookmarkByUID(key);
        String folderStr = bookmarks.GetFolderByID(bookmark.mFolder);
		Folder folder;
		Folder folderFound = null;
		boolean removedItem = false;
		boolean addedItem = false;
		int numFolders = folderCount();
		
		// Scanning ends once the key is both removed and re-added. Returns the folder it was added
		// to, or null if it already sits in its target folder or no view folder has the target
		// title.
		for (int folderIndex = 0; folderIndex < numFolders && ( false == removedItem || false == addedItem ); folderIndex++)
		{
			folder = getFolder(folderIndex);
			int  numItems = folder.numItems();
			for( int itemIndex = 0; itemIndex < numItems; itemIndex++)
			{
				int intKey = ((Integer)folder.getItem(itemIndex)).intValue();
				if( intKey == key )
				{
					if (folderStr.equals(folder.getTitle()))
						return null; // no change, will not add
					removeFolderItem(folderIndex, itemIndex);
					removedItem = true;
					// The break is needed because numItems was read before the removal shortened
					// the folder.
					break;
				}
			}
			if (false == addedItem)
			{
				if ( folderStr.equals(folder.getTitle()))		
		    	{
			   		Integer integerKey = new Integer(key);
		   			folder.addItemSorted(sComparator, integerKey);  // selection view must always be sorted
		   			addedItem = true;
		   			folderFound = folder;
		    	}					
			}
		}
		return folderFound;
	}

	protected void toggleFolder(Folder folder) 
	{
		Bookmarks bookmarks = Bookmarks.sMe;
		
		// The base toggle runs first so isOpen reports the new state that gets stored; a title not
		// found in Bookmarks stores nothing.
		super.toggleFolder(folder);
		
		if( folder != null ) 
		{
			int folderIndex = bookmarks.FindFolder(folder.getTitle());
			if ( folderIndex >= 0 )
				bookmarks.SetIsFolderOpen(folderIndex, folder.isOpen());
			// we should ALWAYS find this
		} 
	}
	public BookmarkFolderView()
	{
		mFontPlain = Font.findSystemFont();
		mFontBold = Font.findBoldSystemFont();
		// The plain font's ascent is the baseline offset that drawItemLine adds to each row's top.
		mAscent = mFontPlain.getAscent();
		setHasBorder(false);
		setBackgroundColor( mStyle.getBackgroundColor(true, false ) );
        setHasScrollbar(true);
	}
}
