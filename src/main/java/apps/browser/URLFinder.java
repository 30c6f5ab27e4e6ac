package apps.browser;

import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.StringSearcher;
import danger.util.TextFinder;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

public class URLFinder
	implements TextFinder, BrowserStrings, Resources, ResourceIDs
{
	/**
	 * ContainsPatterns tests whether the key starts with one of these; a key that does gets no
	 * search item.
	 */
	static final String []kPatterns =
	{
		"http://",
		"https://",
		"www.",
	};
	
	/**
	 * ContainedInPatterns tests whether the key is a prefix of one of these; keys such as "ht",
	 * "https:" or "ww" clear the menu and search nothing.
	 */
	static final String []kPatterns2 =
	{
		"http://www.",
		"https://www.",
		"www.",
	};
	
	/**
	 * Keys shorter than this clear the menu without searching.
	 */
	static final int kMinNumOfCharsToMatch = 2;
	static final boolean DEBUG_PERF = false;
	
	/**
	 * Matches and key from the previous search, reused only when the new key extends the old one.
	 */
	Vector mLastSearchList;
	String mLastSearchKey;
	/**
	 * Replaced wholesale by BuildMasterSearchList on every rescan.
	 */
	Vector mMasterSearchList;
			
	StringSearcher mSearcher = new StringSearcher(false);
	Bitmap mPencilIcon = Bitmaps.get(-3040);
	
	public void search(ListSelectMenu listMenu, String key)
	{
		Browser me = Browser.mMe;
		
		// do not search for patterns in the list. 
		
		if (key.length() < kMinNumOfCharsToMatch)
		{
			listMenu.updateMenuContents((MenuItem [])null);
			return;
		}

		if (ContainedInPatterns(key))
		{
			listMenu.updateMenuContents((MenuItem [])null);
			return;
		}

		mSearcher.setSearchString(key);
		Vector items = new Vector();
		Vector matchList = new Vector();
		// Typing "yah" then "yaho" filters the old matches; going to "ya", "yab" or the same "yah"
		// again rescans the master list. This relies on every match of the longer key already
		// being among the matches of the shorter one.
		boolean doRescan = (mLastSearchKey == null ||
                                mLastSearchKey.length() >= key.length() ||
                                !key.startsWith(mLastSearchKey));
		if (!doRescan)
		{
			// rescan only the old results list for a new match

			int n = mLastSearchList.size();
			
			for (int i = 0; i < n; i++)
			{
				String pat = (String)mLastSearchList.elementAt(i);
				
				try
				{
					// An exception from the searcher drops only that entry.
					if (mSearcher.searchIn(pat) != -1)
						matchList.addElement(pat);
				}
				catch(Exception e)
				{	}
			}
		}
		else
		{
			// rescan the master list for the first time or if keyword
                        // has been shortened since the last scan

			BuildMasterSearchList();

			int n = mMasterSearchList.size();
			
			for (int i = 0; i < n; i++)
			{
				String pat = (String)mMasterSearchList.elementAt(i);

				try
				{
					if (mSearcher.searchIn(pat) != -1)
						matchList.addElement(pat);
				}
				catch(Exception e)
				{	}
			}
		}

		int n = matchList.size();
		
		for (int i = 0; i < n; i++)
		{
			String pat = (String)matchList.elementAt(i);
			
			items.addElement(new MenuItem(pat));
		}
		
		// matchList is kept, not items, so dividers and the search and edit items are never fed
		// back into a later filter.
		mLastSearchList = matchList;
		mLastSearchKey = key;	
		
		if (!ContainsPatterns(key))
		{
			// add search option at the end of the list
			
			String searchTitle = StringFormat.fromRsrc(24, key);
			// Plain match items carry no user data; the search and edit items carry the key or URL
			// behind a prefix.
			String userData = "search:" + key;
			
			// The divider appears only when match items come before it.
			if (items.size() > 0)
				items.addElement(MenuItem.newDivider());
	
			MenuItem searchMI = new MenuItem(searchTitle);
			searchMI.setIcon(Bitmaps.get(-7460));
			searchMI.setUserData(userData);
			items.addElement(searchMI);
		}		

		// If we have a current URL, display
		// a edit option at the bottom of the list.
		String currentURL = me.mPendingURL;

		// Plain case-sensitive substring test against the URL typed in the edit field.
		if (currentURL != null && currentURL.indexOf(key) != -1)
		{
			String editTitle = StringFormat.fromRsrc(25, currentURL);
			String userData = "edit:" + currentURL;

			MenuItem editMI = new MenuItem(editTitle);
			editMI.setIcon(mPencilIcon);
			editMI.setUserData(userData);

			items.addElement(editMI);

		}		

		listMenu.updateMenuContents(items);
	}
	
	public int ResultWidth()
	{
		return 0;
	}
	
	/**
	 * True when the key is a prefix of any kPatterns2 entry, the reverse direction of
	 * ContainsPatterns.
	 */
	boolean ContainedInPatterns(String key)
	{
		boolean contains = false;
		int n = kPatterns2.length;
		
		for (int i = 0; i < n; i++)
		{
			if (kPatterns2[i].startsWith(key))
			{
				contains = true;
				break;
			}
		}
		
		return contains;
	}
	boolean ContainsPatterns(String key)
	{
		boolean contains = false;
		int n = kPatterns.length;
		
		for (int i = 0; i < n; i++)
		{
			if (key.startsWith(kPatterns[i]))
			{
				contains = true;
				break;
			}
		}
		
		return contains;
	}
	/**
	 * insertUniqueSorted keeps the list sorted and without duplicates, so a URL found in history
	 * and in bookmarks appears once.
	 */
	void BuildMasterSearchList()
	{
		mMasterSearchList = new Vector();

		Browser me = Browser.mMe;
		Bookmarks mBookmarks  = Bookmarks.sMe;		
		int nBookmarks = mBookmarks.NumBookmarks();
		
		// add current URL from the edit field

		String currentURL = me.mPendingURL;
		String loadedURL = Browser.mMe.GetCurrentURL();

		// The typed URL is added only when no page is loaded or the loaded URL does not contain
		// it.
		if (currentURL != null &&
		    (loadedURL == null ||
		     loadedURL.indexOf(currentURL) == -1))
		{
			currentURL = me.TrimURL(currentURL, true); // name only
			VectorUtils.insertUniqueSorted(mMasterSearchList, currentURL);
		}

		// add history

		for (HistoryNode node = me.GetHistory().GetList();
		     node!=null;
		     node = node.mNext)
		{
			String url = me.TrimURL(node.mURL, true); // name only
			
			// Entries that trim to null are skipped.
			if (url != null)
				VectorUtils.insertUniqueSorted(mMasterSearchList, url);
		}
		
		// add bookmarks
		
		try
		{
			// An exception here ends the bookmark pass but keeps the names already added.
			for (int i = 0; i < nBookmarks; i++)
			{
				Bookmark book = mBookmarks.GetBookmark(i);
				String pat = me.TrimURL(book.mURL, true); // name only
				
				if (pat == null)
					continue;
				
				VectorUtils.insertUniqueSorted(mMasterSearchList, pat);
			}
		}
		catch (Exception e)
		{	}
	}
}
