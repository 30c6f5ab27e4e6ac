package apps.browser;

import danger.SystemStrings;
import danger.app.CategoryDB;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.util.DEBUG;

import java.util.Comparator;

/**
 * Bookmark list kept in the "bookmarks" DataStore in the order Sort produces with sComparator,
 * plus folder names in a CategoryDB. mBookmarks caches parsed records by record index, so every
 * insert or removal has to be followed by FlushCachedBookmarks.
 */
public class Bookmarks extends Listener implements SystemStrings
{
	/**
	 * Single instance, set only by Init.
	 */
	static Bookmarks										sMe;

	// Shared instance of BookmarkComparator for use in
	// binary searching/sorting elements in the bookmark list
	static BookmarkComparator								sComparator				= new BookmarkComparator();

	/**
	 * Bit in a folder's category flags; SetIsFolderOpen leaves all other bits of those flags as
	 * they are.
	 */
	static final int											kIsFolderOpen							= 0x1000;

	// Debugging switches; they should be false in the released product.
	static final boolean									DEBUG_BOOKMARKS		= false;

	static final boolean									DEBUG_SORT				= false;
	static final boolean									DEBUG_AUTO_SYNC		= false;
	static final boolean									DEBUG_PERF				= false;

	static final int											kDBVersion0				= 0;
	static final int											kDBVersion1				= 1;
	static final int											kCurrentDBVersion	= kDBVersion1;

	static final String										kDBName						= "bookmarks";
	static final String										kFolderDBName			= "bkCategory";
	// now holds the Bookmarks list
	DataStore												mBookmarkDB;
	Bookmark[]											mBookmarks;
	boolean												mUseCache;

	// Folder name DB
	CategoryDB mFolderDB;
	boolean												mModified;

	static void Init()
	{
		sMe = new Bookmarks();
	}

	void InitDB()
	{
		// Folder category db that supports autosync
		mFolderDB = new CategoryDB ( kFolderDBName, true );

		mFolderDB.setAutoSyncNotifyee(this);

		mBookmarkDB = DataStore.findDataStore ( kDBName );

		// A new store is stamped with the current version directly; an existing store with another
		// version is converted first and then stamped.
		if ( mBookmarkDB == null )	// do create
		{
			mBookmarkDB = DataStore.createDataStore ( kDBName, true );
			mBookmarkDB.setVersion ( kCurrentDBVersion );
		}
		else	// do test for version
		{
			if ( mBookmarkDB.getVersion() != kCurrentDBVersion )
			{
				ConvertDBToCurrentVersion();
				mBookmarkDB.setVersion ( kCurrentDBVersion );
			}
		}
		// Get notified of autosync messages in the event handler
		mBookmarkDB.setAutoSyncNotifyee ( this );
	}

	/**
	 * Events -31 and -30 are consumed by returning true; every other event goes to Listener. For
	 * -31, event.what is the old folder ID and event.data the new one.
	 */
	public boolean receiveEvent ( Event event ){ // Event event is from the autosync framework
		switch ( event.type ){
			case -31: // change old category ids for records synced from hand in case of deletion
				UpdateFolderIDsForUnsynced ( event.what, event.data );
				return true;
			case -30: // notification that we're done syncing
				// the records may have changed under the cache and the view
				FlushCachedBookmarks();
				ResolveAutoSyncConflicts();
				mModified = true;
				return true;
		}
		return super.receiveEvent ( event );
	}

	int NumBookmarks()
	{
		return mBookmarkDB.getRecordCount();
	}

	/**
	 * The cache length must match the record count. When the count has changed, the array is
	 * dropped and a new all-null array of the new size is made; GetBookmark then fills it lazily.
	 */
	Bookmark[] GetCachedBookmarks ()
	{
		if ( mBookmarks != null && mBookmarks.length != NumBookmarks() )
			FlushCachedBookmarks();

		if ( mBookmarks == null )
			mBookmarks = new Bookmark [NumBookmarks()];
			
		return mBookmarks;
	}

	/**
	 * Any exception, including a null cache before the first GetBookmark, is swallowed, so the
	 * swap is simply skipped and the DataStore change still stands.
	 */
	void SwapCachedBookmarks ( int index1, int index2 )
	{
		try{
			Bookmark bookmark = mBookmarks [index2];

			mBookmarks [index2] = mBookmarks [index1];
			mBookmarks [index1] = bookmark;
		} 
		catch ( Exception throwaway ) { }
	}

	void SetCachedBookmark ( int index, Bookmark bookmark )
	{
		try {
			mBookmarks [index] = bookmark;
		 }
		 catch ( Exception throwaway ) { }
	}

	void FlushCachedBookmarks()
	{
		mBookmarks = null;
	}

	// Linear scan over all bookmarks. A table sorted on URL length could
	// narrow the candidates before running UrlEquals.
	public boolean FindByURL(String str)
	{
		int numBookmarks = mBookmarkDB.getRecordCount();

		for (int i=0; i<numBookmarks; i++)
		{
			Bookmark bookmark = GetBookmark(i);
			// An exception while comparing a record counts as no match, and the scan goes on.
			try
			{
				if (bookmark.UrlEquals(str))
					return true;
			}
			catch (Exception e)
			{
			}
		}
		return false;
	}

	/**
	 * Binary search that needs the list in Sort order, where compare(item, element) < 0 means the
	 * item lies further down. Returns an index that compares equal, or -1. An empty store gives r
	 * = -1 and returns -1 at once.
	 */
	int Find(Bookmark itemToFind)
	{
		int l = 0;
		int r = mBookmarkDB.getRecordCount() - 1;

		while ( l <= r )
		{
			int m = (l+r)/2;
			Bookmark m_bookmark = GetBookmark(m);
			int result = sComparator.compare( itemToFind, m_bookmark );
			if ( result < 0 )
				l = m+1;
			else if ( result > 0 )
				r = m-1;
			else
			{
				return m;
			}
		}
		return -1;

	}

	/**
	 * Invariant: every index <= l holds an element with compare(item, element) <= 0, and every
	 * index >= r one with > 0. Returns the last such l, or -1. Example: with 3 records all giving
	 * <= 0, l ends at 2, so AddBookmark inserts at 3.
	 */
	int BinarySearch2 (Bookmark itemToFind)
	{
		int m;
		int l = -1;
		int r = mBookmarkDB.getRecordCount();

		while ( l+1 != r )
		{
			m = (l+r)/2;
			Bookmark m_bookmark = GetBookmark( m );
			if ( sComparator.compare( itemToFind, m_bookmark ) <= 0 )
				l = m;
			else
				r = m;
		}

		return l;
	}

	// Modified insertion sort
	void Sort (Comparator sorter)
	{
		synchronized (mBookmarkDB)
		{
			// First, move the element the comparator ranks highest to index 0;
			// it acts as the sentinel for the insertion pass below
			int nElems = mBookmarkDB.getRecordCount();

			// After this pass index 0 holds an element that no other compares greater than. The
			// inner while loop below therefore stops at j = 1 without a bounds check, which is
			// also why the insertion pass starts at i = 2.
			for ( int i=1; i < nElems; ++i )
			{
				// Re-read on every step because a swap may have replaced index 0.
				Bookmark temp_bookmark = GetBookmark ( 0 );

				if ( sorter.compare( temp_bookmark, GetBookmark ( i ) ) < 0)
				{
					mBookmarkDB.swapRecords( 0, i );

					// Keep our in-memory list with a sync'ed copy
					SwapCachedBookmarks ( 0, i );
				}
			}
			for ( int i=2; i < nElems; ++i )
			{
				// Starting simple step
				int j = i;

				// Saved before shifting, since the shift loop overwrites slot i.
				Bookmark temp_bookmark = GetBookmark (i);
				// save a copy of the bookmark record, its flags and its UID
				byte[] temp = mBookmarkDB.getRecordData ( i );
				int tempFlags = mBookmarkDB.getRecordFlags( i );
				int tempUID = mBookmarkDB.getRecordUID( i );

				while ( sorter.compare( temp_bookmark, GetBookmark( j-1 ) ) > 0 )
				{
					mBookmarkDB.setRecordData( j, mBookmarkDB.getRecordData( j-1 ), false);
					mBookmarkDB.setRecordFlags( j, mBookmarkDB.getRecordFlags( j-1 ) );
					mBookmarkDB.setRecordUID( j, mBookmarkDB.getRecordUID( j-1 ) );

					// Keep our in-memory list with a sync'ed copy
					SetCachedBookmark ( j, GetBookmark(j-1) );

					j--;
				}

				mBookmarkDB.setRecordData( j, temp, false);
				mBookmarkDB.setRecordFlags( j, tempFlags );
				mBookmarkDB.setRecordUID( j, tempUID );

				// Keep our in-memory list with a sync'ed copy
				SetCachedBookmark ( j, temp_bookmark );
			}
		}
	}

	/**
	 * The cache is dropped after sorting so that every entry is rebuilt from the reordered
	 * records.
	 */
	void Sort ()
	{
		Sort (sComparator);

		FlushCachedBookmarks();
		mModified = true;
	}

	/**
	 * The sign is dropped: a negative UID (unsynced, see UpdateFolderIDsForUnsynced) and the
	 * positive UID of the same size give the same value. An out-of-range index gives 0.
	 */
	int GetRecordUID( int  index_ )
	{
		if (index_ >= 0 && index_ < NumBookmarks())
			return Math.abs ( mBookmarkDB.getRecordUID(index_) );
		else
			return 0;
	}

	/**
	 * Matches on the absolute UID and returns the first hit in record order, or -1 when there is
	 * none.
	 */
	int GetBookmarkIndexByUID(int uid)
	{
		int foundIndex = -1;

		for (int i=0, count=NumBookmarks(); i < count; i++)
		{
			if (uid == Math.abs ( mBookmarkDB.getRecordUID(i)))
			{
				foundIndex = i;
				break;
			}
		}

		return foundIndex;
	}

	Bookmark GetBookmarkByUID (int uid)
	{
		int index = GetBookmarkIndexByUID (uid);

		if (index < 0)
			return null;

		return GetBookmark (index);
	}

	/**
	 * Returns null outside 0..count-1. With the cache on, the returned object is shared, so
	 * changes made to it (as EditBookmark makes) show in later calls until the cache is flushed.
	 */
	Bookmark GetBookmark(int index)
	{
		if ( index >= 0 && index < NumBookmarks() )
		{
			if ( mUseCache )
			{
				// Get the cached change buffer
				Bookmark[] bookmarks = GetCachedBookmarks();

				// If index is too big for the current cache size, cached buffer
				// hasn't yet been refreshed for the new indexes
				if (index >= bookmarks.length)
				{
					FlushCachedBookmarks();

					bookmarks = GetCachedBookmarks();
				}

				// If bookmark in cache doesn't yet exist, then create it
				if ( bookmarks[index] == null )
					bookmarks[index] = new Bookmark (mBookmarkDB.getRecordData(index));

				return bookmarks[index];
			}
			else
			{
				return new Bookmark(mBookmarkDB.getRecordData(index));
			}
		}
		else
			return null;
	}


	/**
	 * Returns -1 when the URL is found at the search position, or among adjoining records whose
	 * title compares equal. Otherwise it returns the new record index. The folder is not compared.
	 */
	int AddBookmark (String title, String url, int folder)
	{
		Bookmark newBookmark = new Bookmark( title, url, folder );

		int index = BinarySearch2 (newBookmark);

		Bookmark foundBookmark = null;
		
		// index is -1 when the store is empty or the item sorts first; then only the forward scan
		// runs, starting at 0.
		if (index >= 0)
			foundBookmark = new Bookmark (mBookmarkDB.getRecordData(index));

		// URL match, do nothing (no test for matching folder!!)
		if (foundBookmark != null && foundBookmark.UrlEquals (newBookmark))
			return -1;
		else
		{
			// Check the neighbours with the same title for a matching URL
			int numRecords = NumBookmarks ();

			for (int i=index-1; i >= 0; i--)
			{
				Bookmark tempBookmark = new Bookmark (mBookmarkDB.getRecordData(i));
				if (tempBookmark.CompareTitleTo (newBookmark) != 0)
					break;
				else
					if (tempBookmark.UrlEquals (newBookmark))
						return -1;
			}

			for (int i=index+1; i < numRecords; i++)
			{
				Bookmark tempBookmark = new Bookmark (mBookmarkDB.getRecordData(i));
				if (tempBookmark.CompareTitleTo (newBookmark) != 0)
					break;
				else
					if (tempBookmark.UrlEquals (newBookmark))
						return -1;
			}
		}

		// No exact match: insert right after the position found by the binary search
		int recordNum = mBookmarkDB.insertRecord (newBookmark.ToBytes(), index+1);
		// Records after the insert point have shifted, so cached entries would be misaligned.
		FlushCachedBookmarks();
		return (recordNum);
	}

	int EditBookmarkByUID ( int uid, String sTitle, String sURL, int folder ){
		int index = GetBookmarkIndexByUID (uid);
		if (index < 0) return -1;
		return EditBookmark ( index, sTitle, sURL, folder );
	}

	/**
	 * sTitle must not be null. The record is rewritten in place at the same index and is not
	 * re-sorted here.
	 */
	int EditBookmark(int index, String sTitle, String sURL, int folder )
	{
		if(index < 0 || index >= NumBookmarks()){ return -1; }

		Bookmark theBookmark = GetBookmark ( index );

		int result = index;

		if(!sTitle.equals(theBookmark.mTitle))
		{
			// Get here if the strings didn't match - i.e., new title
			theBookmark.mTitle = sTitle;
		}

		theBookmark.mURL = sURL;

		theBookmark.mFolder = folder;

		// Write the changes to the DB
		mBookmarkDB.setRecordData(index, theBookmark.ToBytes());

		// Return the record index of the edited bookmark
		return (result);
	}

	boolean RemoveBookmarkByUID (int uid){
		int index = GetBookmarkIndexByUID (uid);
		if (index < 0) return false;
		return RemoveBookmark ( index );
	}

	boolean RemoveBookmark (int index)
	{
		if(index < 0 || index >= NumBookmarks()){ return false; }

		mBookmarkDB.removeRecord(index); FlushCachedBookmarks();
		return true;
	}

	/**
	 * The argument is matched against each bookmark's mFolder. With the cache off, every
	 * GetBookmark parses the record now at i.
	 */
	void RemoveBookmarksOfFolder (int index)
	{
		// Linear pass over the list, removing every bookmark in the folder;
		// the cache is bypassed while records are being removed.
		mUseCache = false;
		// Find the elements
		int numElements = NumBookmarks();

		for (int i=0; i<numElements; i++)
			if (GetBookmark (i).mFolder == index)
			{
				// Removal shifts later records up by one; stepping i back re-examines slot i.
				RemoveBookmark (i);
				i--;
				numElements--;
			}
		mUseCache = true;
	}

	boolean GetSortFolders()
	{
		return mFolderDB.getSortCategories();
	}

	int NumFolders()
	{
		return mFolderDB.numCategories();
	}

	int FindFolder(String name)
	{
		return mFolderDB.find(name);
	}
	
	int GetFolderIndexByID ( int id ) {
		return mFolderDB.getCategoryIndexByID ( id );
	}

	String GetFolderByID ( int id ) {
		return mFolderDB.getCategoryByID ( id );
	}

	String GetFolder(int index){
		return mFolderDB.getCategory(index);
	}

	int GetFolderID(int index){
		return mFolderDB.getCategoryID(index);
	}

	int AddFolder (String name)
	{
		return mFolderDB.addCategory(name);
	}

	boolean EditFolder (int index, String name)
	{
		return mFolderDB.editCategory(index,name);
	}

	boolean RemoveFolder ( int index ){
		return mFolderDB.removeCategory ( index );
	}

	boolean IsFolderOpen(int index)
	{
		if ((mFolderDB.getCategoryFlags(index) & kIsFolderOpen) != 0)
			return true;
		return false;
	}

	void SetIsFolderOpen (int index, boolean bIsOpen )
	{
		int dwFolderInfo = mFolderDB.getCategoryFlags (index);

		dwFolderInfo = (bIsOpen ? (dwFolderInfo | kIsFolderOpen) :
								  (dwFolderInfo & ~kIsFolderOpen));

		mFolderDB.setCategoryFlags (index, dwFolderInfo);
	}

	public boolean IsModified()
	{
		if (mModified)
			return true;

		return false;
	}

	public void SetModified (boolean nowIsModified)
	{
		mModified = nowIsModified;
	}

	/**
	 * Only records with a negative UID (not yet synced) move to newFolderID; synced records keep
	 * oldFolderID. mModified is set even when nothing matched.
	 */
	void UpdateFolderIDsForUnsynced ( int oldFolderID, int newFolderID ){
	// when autosync runs, changes the oldCatID to newCatID for unsynced records with category = oldCatID
		for (int i=0, count=NumBookmarks(); i < count; i++){
			Bookmark bmkToXLate = GetBookmark ( i );
			if (bmkToXLate.mFolder == oldFolderID){ // matching category id
				// if unsynced, fix category id
				if ( mBookmarkDB.getRecordUID( i ) < 0 ){
					bmkToXLate.mFolder = newFolderID;
					mBookmarkDB.setRecordData( i, bmkToXLate.ToBytes() );
				}
			}
		}
		mModified = true;
	}

	/**
	 * Only version 0 records are rewritten; a null from ConvertBookmarkFormat leaves that record
	 * unchanged. Callers stamp the current version afterwards, whatever the starting version was.
	 */
	private final void ConvertDBToCurrentVersion()
	{

		if ( mBookmarkDB.getVersion() == kDBVersion0 )
		{
			int recordCount = mBookmarkDB.getRecordCount();
			if ( recordCount > 0 )
			{
				Bookmark bookmarkConverter = new Bookmark();

				Object replach = null;
				int i = 0;

				while (i < recordCount)
				{
					byte[] bytes = bookmarkConverter.ConvertBookmarkFormat ( mBookmarkDB.getRecordData( i ), kDBVersion0);

					if ( bytes != null )
						mBookmarkDB.setRecordData ( i,  bytes);

					i++;
				}
			}
		}
	}

	/**
	 * Runs when autosync reports it is done (event -30). A copy of the raw signed UIDs is sorted
	 * so equal values sit side by side. Each duplicated value then gets one
	 * removeBookmarkWithDuplicateUid call.
	 */
	public void ResolveAutoSyncConflicts(){
		int i;
		// make sure we're at the right version for resolving conflicts
		if ( mBookmarkDB.getVersion() != kCurrentDBVersion )
		{
			
			ConvertDBToCurrentVersion();
			mBookmarkDB.setVersion ( kCurrentDBVersion );

		}
		int 	nEntries = mBookmarkDB.getRecordCount();
		int 	UIDs[] = new int [ nEntries ];

		// build up a list of UIDs
		for(i = 0;i < nEntries;i++)
			UIDs[i] = mBookmarkDB.getRecordUID ( i );
		// sort list of UIDs
		sortUidArray ( UIDs );
		// check for duplicate Uids
		for(i = 0;i < nEntries - 1;i++){
			if ( UIDs[i] == UIDs[i+1] ){
				removeBookmarkWithDuplicateUid( UIDs[i]);
				int oldUid = UIDs[i];
				// skip over any other duplicates of this UID - they've all been thinned down to one record already
				while ( i + 1 < nEntries && oldUid == UIDs[i+1] )
					// when we exit this loop, UIDs[i+1] is a new uid, which the
					// outer for loop then processes
					i++;
			}
		}
		// Reached on every path, including when no duplicates were found.
		mBookmarkDB.doneResolvingConflict();
	}

	/**
	 * Sorts ascending in place; arrays of length 0 or 1 pass through untouched. The first pass
	 * puts the minimum at 0, so the while loop below stops at j = 1.
	 */
	void sortUidArray ( int UIDs[]) 
	{
		int lastUnique = 0;
		int size = UIDs.length;
		// First, put smallest value first; it acts as the sentinel
		// for the insertion pass below
		for ( int i=1; i < size; ++i )
		{
			if ( UIDs [ 0 ] > UIDs [ i ] ) {
				int tmp;
				tmp = UIDs[ 0 ];
				UIDs[ 0 ] = UIDs[ i ];
				UIDs[ i ] = tmp;
			}
		}
		// use a basic insertion sort
		for ( int i = 2; i < size; ++i )
		{
			// Starting simple step
			int j = i;
			int tmpUID = UIDs[ i ];
			while ( tmpUID < UIDs[ j-1 ] )
			{
				UIDs[ j ] = UIDs[ j-1 ];
				j--;
			}
			UIDs[ j ] = tmpUID;
		}
	}

/**
 * Keeps the lowest-index record with this UID and removes the rest without autosync. i and
 * recordCount step back after each removal because later records shift up.
 */
void removeBookmarkWithDuplicateUid( int UID ) 
	{
		int recordCount = mBookmarkDB.getRecordCount ( );
		int recordsIterated = 0;
		for(int i = 0;i < recordCount; i++ ){
			if ( mBookmarkDB.getRecordUID ( i ) == UID ){ // same id - delete all but first
				if ( recordsIterated++ == 0 )
					continue 	; // keep the first, it's the only one we want
				else{
					mBookmarkDB.removeRecordWithoutAutoSync ( i );
						i--;  // back up as a record was deleted
						recordCount--;
					}
			}
		}
		
	}

	void DumpStats(){
		int n = mBookmarkDB.getRecordCount();
		DEBUG.p(">>> BOOKMARK STATS <<<");
		DEBUG.p("----------------------");
		for(int i = 0;i < n;i++){
			Bookmark bm = new Bookmark(mBookmarkDB.getRecordData( i ));
			DEBUG.p("("+i+") title= " + bm.mTitle + ",  Folder=" + bm.mFolder);
			DEBUG.p("    url= " + bm.mURL);
		}
		DEBUG.p("");
		mFolderDB.dumpStats();
	}

	/**
	 * Instances come from Init. InitDB runs while mUseCache is still false.
	 */
	protected Bookmarks ()
	{
		// Init the database and the folders
		InitDB();

		mModified = false;
		mUseCache = true;
	}
}
