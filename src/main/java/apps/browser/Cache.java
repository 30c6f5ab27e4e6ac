package apps.browser;

import danger.app.DataStore;
import danger.net.URL;
import danger.system.Hardware;
import danger.util.DEBUG;
import danger.util.StringKeyValuePair;

import java.io.IOException;
import java.util.Vector;

/**
 * Entries form a circular doubly linked list around the sentinel mList. New and moved entries go
 * to the front, and eviction takes from the back.
 */
public class Cache implements Resources
{
	//Cache statics.
	static final String kDBName = "cache";
	static Cache sMe;
	
	static final int kMaxSize = 1024 * 800; //800K by default. 
	final static boolean DEBUG_CACHE = false;
	final static boolean DEBUG_STATUS = true;
	
	public Cache() { this(kMaxSize); }
	
	public Cache(int maxSize)
	{
		sMe = this;
		//create list.
		this.mList = new CacheEntry(0);
		this.mList.mNext = mList;
		SetSize(maxSize);
		mCacheDB = DataStore.findDataStore(kDBName);
		
		//if the database didn't exist, or couldn't be found, make it.
		if (mCacheDB == null)
		{
			mCacheDB = DataStore.createDataStore(kDBName, false);
		}
		//restore the cache from the database.
		else
		{
			try
			{
				// Restored entries are added without a size check, so a restore never evicts
				// anything.
				RestoreCache();
			}
			catch (Exception e)
			{
				// Any exception during restore causes a new "cache" store to be created.
				DEBUG.p("### WB.restoreCache: throw " + e);
				mList.mNext = mList;
				mList.mPrev = mList;
				mCurrentSize = 0;
				mNumEntries = 0;
				mCacheDB = DataStore.createDataStore(kDBName, false);
			}
		}
	}
	
	final static int kInvalidUID = -1;

	///Cache members
	CacheEntry mList;
	int mSize;			/// Total size of the cache
	int mCurrentSize;	/// How much space is currently used.
	
	DataStore 				mCacheDB;
	int						mCacheDBNextUID;
	int						mNumEntries;
	
	//Restores the cache in two stages.
	// 1. Add every readable datastore record to the list.
	// 2. Link each multipart head entry to its children.
	void RestoreCache()
	{
		//get data from the database.
		int numRecords = mCacheDB.getRecordCount();
		for (int i = 0; i < numRecords; i++)
		{
			byte[] 		data = mCacheDB.getRecordData(i);
			int 		dbFlags = mCacheDB.getRecordFlags(i);
			int 		uid = mCacheDB.getRecordUID(i);
			CacheEntry 	nce;
			String 		url = null;
			
			if(data == null || data.length <= 0)
			{
				// Stepping back both i and numRecords keeps the loop on the same index after a
				// record is removed.
				mCacheDB.removeRecord(i);
				//Record's gone.
				i--;
				numRecords--;
				continue;
			}
		
			nce = new CacheEntry(data, uid, dbFlags);

			// attempt to get the url.  
			// if data is corrupted, this will throw.
			try
			{
				url = nce.getURL();
			}
			catch (Exception e) {};
			
			if(url != null)
				Add(nce, false);
			else
			{
				mCacheDB.removeRecord(i);
				//Record's gone.
				i--;
				numRecords--;
			}
			
			// The next UID is kept above every UID read from the store. For example, a highest uid
			// of 41 gives 42, and a uid of -2 makes the next one -1, which is then bumped to 0.
			if (uid >= mCacheDBNextUID)
			{
				mCacheDBNextUID = uid + 1;
				if (mCacheDBNextUID == kInvalidUID) mCacheDBNextUID++;
			}
		}

		// Children are linked only after every record is in the list, so a head can find children
		// stored after it.
		for (CacheEntry cur = mList.mNext; cur != mList; cur = cur.mNext)
			if (cur.isMultiPartHead())
				RestoreMultiPartCacheEntry(cur);
	}
    
	void RestoreMultiPartCacheEntry(CacheEntry ce)
	{
		if (!ce.beginUse()) return;
		
		// mData[0] holds the child count. Missing children are skipped, and a head listing itself
		// as a child gets expiration 0.
		if (ce.mData[0] > 0)
		{
			///Tell each child about its parent.
			int nkids = ce.mData[0];
			for (int i = 0; i < nkids; i++)
			{
				//get the table entry.
				CacheEntry 			child = GetCacheEntryByUID(ce.getNthChildUID(i));
				
				if(child != null)
				{
					if(child == ce)
					{    
						//$ ### KLUDGE.  This implies DB corruption or a bug in
						//   the code.
						ce.setExpiration(0);
					}
					else
					{
						//Set the child's parent.
						ce.setNthChild(i, child, false);
					}
				}
			}
		}

		ce.endUse();
	}
    
	int GetNextUID()
	{ 
		// kInvalidUID is never handed out. When the counter is at -1, this returns 0 and leaves
		// the counter at 1.
		int uid = mCacheDBNextUID++;
		if (uid == kInvalidUID)
			uid = mCacheDBNextUID++;
		return uid;
	}
    
	void SetSize(int size)
	{
		synchronized (this)
		{
			// The size is capped at kMaxSize (1024 * 800 = 819200). For example, SetSize(2000000)
			// gives 819200, and the cache is pruned right away.
			if(size < kMaxSize)
				mSize = size;
			else 
				mSize = kMaxSize;

			EnsureSizeLimit();
		}
	}
	
	void EnsureSizeLimit()
	{
		synchronized (this)
		{
			///If we're still using less space than the total available.
			if (mCurrentSize <= mSize)
				return;
			else
			{
				///If we're using too much room, prune the expired entries first.
				RemoveExpiredEntries();
        
				//until the cache fits its size limit
				//	or we're out of entries.
				//take entries off the back of the list.
				while (mCurrentSize > mSize)
					RemoveLastEntry();           
			}
		}
	}
    
	private final void Add(CacheEntry ce)
	{
		Add(ce, true);
	}
	
	//Add an element to the front of the list.
	private final void Add(CacheEntry ce, boolean limit)
	{
		synchronized (this)
		{
			ce.mNext = mList.mNext;
			ce.mPrev = mList;
			mList.mNext.mPrev = ce;
			mList.mNext = ce;

			mCurrentSize += ce.getEntrySize();
			mNumEntries++;

			if (limit) EnsureSizeLimit();
		}
	}
	
	/**
		Add the entry to the front of the cache, replacing any entry
		with the same url. Only TCDE entries are cached.
	*/
	
	public boolean AddEntry(CacheEntry entry) throws IOException
	{
        if(entry.getDataType() != 2)
		{
			DEBUG.p("Cache.AddEntry: not TCDE, don't add!");
            return false;
		}
		///Don't add duplicate entries.
		
		CacheEntry existing = FindDuplicate(entry);
		
		if (existing != null)
            RemoveEntry(existing);

		Add(entry);
		
		return true;
	}
	
	void MoveToFront(CacheEntry item)
	{
		synchronized (this)
		{
			CacheEntry it = mList.mNext;
			while (it != mList && it != item)
				it = it.mNext;
			
			if (it != mList)
			{
				//pull item out of current position.
				it.mPrev.mNext = it.mNext;
				it.mNext.mPrev = it.mPrev;
				//link into the first spot in the list.
				it.mNext = mList.mNext;
				it.mPrev = mList;
				mList.mNext.mPrev = it;
				mList.mNext = it;
			}
		}
	}
	
	CacheEntry FindDuplicate(CacheEntry it) throws IOException
	{
		return Lookup(it.getURL(), false);
	}
	
	public CacheEntry Lookup(String url) throws IOException
	{
		return Lookup(url, false);
	}
	
	/*    Lookup searches cache for an entry with the given URL, and
		returns it if it is found and has not expired. (If 'force' is
		true, return entries even if they have expired).  
	*/
    
	
	public CacheEntry Lookup(String url, boolean force)
	{
		//If there's no URL there's no entry
		if(url == null) return null;
		String noRef;

		//Look for a '#'.  IF there is one, split the string, and make
		//noRef a reference to the substring to the left of the #.
		//this will allow us to find the url in the cache even if
		//it has a target appended to it.
		int index = url.indexOf('#');
		// For example, "a.html#top" is looked up as "a.html".
		if(index == -1) noRef = url;
		else
		{
			noRef = url.substring(0, index);
		}
		

		//Find the entry in the cache.
		CacheEntry it;

		//Bad things could happen if another thread
		//were removing list entries.
		synchronized (this)
		{
			it = mList.mNext;
        
			while (it != mList)
			{
				try
				{
					if(URL.equalURLNoFragment(noRef, it.getURL())) break;
				} 
				catch(Exception e)
				{
					//I think it's safe to just ignore this here.
				}
				it = it.mNext;
			}
			//if the url was not found in the list.
			if (it == mList)
                it = null;
            
			//if the entry has expired, clean house.
            
			if(!force && it != null && !it.isMultiPartChild() && it.hasExpired())
			{   
	            RemoveEntry(it);

                return null;
            }

			return it;
		}
	}
	
	boolean RemoveEntry(CacheEntry it)
	{
		synchronized (this)
		{
			CacheEntry cur = mList.mNext;
			while (cur != mList && cur != it)
				cur = cur.mNext;
        
			if (cur != mList)
			{
				cur.mPrev.mNext = cur.mNext;
				cur.mNext.mPrev = cur.mPrev;
			
				cur.free();
				mCurrentSize -= cur.getEntrySize();
				mNumEntries--;
            
				// Removing a head also removes every child in its vector.
				if (cur.isMultiPartHead())
				{
					///It's a multi-part head.
					Vector v = cur.mList;
					int vsize = v.size();
					for (int i = 0; i < vsize; i++)
						RemoveEntry((CacheEntry)v.elementAt(i));
				}

				return true;
			}
			else return false;
		}
	}
    
	///Remove the last standalone entry, or the last entry if only
	///multipart children are left.

	private final void RemoveLastEntry()
	{
		synchronized (this)
		{
			CacheEntry cur = mList.mPrev;
        
			///Start cur at the end of the list, look for the first
			//standalone object.
			if (cur != mList)
			{
				// Children are skipped from the back. A child is removed only when nothing else is
				// left.
				while (cur != mList && cur.isMultiPartChild())
					cur = cur.mPrev;
            
				//if existing standalone, remove it
				if (cur != mList) RemoveEntry(cur);
				else
				{       
					//switch to using 'cur' as the next entry to
					//remove from the list.
					cur = mList.mPrev;
					if (cur != mList) RemoveEntry(cur);
				}
			}
			//the list is empty, do nothing.
		}
	}

	//function to walk the list and find all the
	//expired entries, and delete them.
	private final void RemoveExpiredEntries()
	{  
		synchronized (this)
		{
			while (true)
			{
				CacheEntry cur = mList.mNext;
				// The scan restarts from the front after each removal. The browser's current cache
				// entry is never removed here.
				while (cur != mList && 
						(cur.isMultiPartChild() || 
							!cur.hasExpired() ||
							cur == Browser.mMe.GetCurrentCacheEntry()))//Don't ever kill the one you're looking at.
                    cur = cur.mNext;
				
				if (cur == mList) return;
				else RemoveEntry(cur);
			}
		}
	}
	
	///Return the entry in the cache with the given UID.
	CacheEntry GetCacheEntryByUID(int uid)
	{
		CacheEntry ce;
		for (ce = mList.mNext; ce != mList && ce.mUID != uid; ce = ce.mNext);

		// Returns null when no entry has this UID.
		if (ce == mList) return null;
		else return ce;
	}
	
	// empties the list and removes every record from the database.
	void ClearAll()
	{
		synchronized (this)
		{
			// Every entry is unlinked at once by pointing the sentinel back at itself.
			mList.mNext = mList;
			mList.mPrev = mList;
        
			mCacheDB.removeAllRecords();
        
			mCurrentSize = 0;
			mNumEntries = 0;
		}
	}

    
//////////////////////////////////////////////////
// Debugging stuff.                             //
//////////////////////////////////////////////////
    
	void PrintStatus()
	{
		DEBUG.p("");
		DEBUG.p("Current time = " + Hardware.getDate());
		DEBUG.p("");

		DEBUG.p("Current cache status");
		DEBUG.p("--------------------");
		DEBUG.p("Total cache size = " + mSize);
		DEBUG.p("Cache used = " + mCurrentSize);
		// For example, 409600 bytes used of 819200 prints 50.
		DEBUG.p("% full = " + ((100 * mCurrentSize) / mSize));
		DEBUG.p("# entries = " + mNumEntries);	
		DEBUG.p(" ");
	}
    
	void PrintDBInfo()
	{
		//get data from the database.
		int numRecords = mCacheDB.getRecordCount();
		DEBUG.p("Cache DB");
		DEBUG.p("--------");
                                                                   
		for (int i = 0; i < numRecords; i++)
		{
			byte[] data = mCacheDB.getRecordData(i);
			int uid = mCacheDB.getRecordUID(i);
        
			if (data != null)
				DEBUG.p(i +": size = " + data.length + ", uid = " + uid);
			else
				DEBUG.p(i +": data = null, uid = " + uid) ;
		}
		DEBUG.p("");
	}
    
	void PrintList()
	{
		CacheEntry cur = mList.mNext;
		int i = 1;
        
		DEBUG.p("Cache Entries");
		DEBUG.p("-------------");
        
		while (cur !=  mList)
		{ 
			try
			{
				int recID = mCacheDB.getRecordIndexByUID(cur.mUID);
				int dbFlags = mCacheDB.getRecordFlags(recID);
				DEBUG.p("CacheEntry[" + i + "]: ");
				DEBUG.p("    size = " + cur.getEntrySize());
				DEBUG.p("    url = " + cur.getURL());
				DEBUG.p("    uid = " + cur.mUID);
				DEBUG.p("    flags = " + cur.mFlags +", dbFlags = " + dbFlags);
				DEBUG.p("    mRefCount = " + cur.mRefCount);
            
				if (cur.isMultiPartHead())
				{
					DEBUG.p("    MultiPartHead:");
					int num = cur.getNumChildEntries();
					for (int j = 0; j < num; j++)
						DEBUG.p("      child (" + j + "), uid=" + cur.getNthChildUID(j));
				}
				else if (cur.isMultiPartChild())
					DEBUG.p("    MultiPartChild");
            
				DEBUG.p("    expiration = " + cur.getExpiration());
            
				if (cur.isTruncated())
					DEBUG.p("    (truncated!)");
            
				if (cur.hasExpired())
					DEBUG.p("    (cache entry EXPIRED!)");
			}
			catch (Exception e)
			{
			}
			cur = cur.mNext;
			i++;
		}
		DEBUG.p(" ");
	}
	
	/**
	 * Works on sMe, the most recently constructed cache. Keys must match exactly, and unknown keys
	 * are ignored.
	 */
	static void DoClientFunction(Vector args)
	{
		if(args == null) return;
		
		for(int j = 0; j < args.size(); j++)
		{
			StringKeyValuePair pair = (StringKeyValuePair)args.elementAt(j);
			if(pair.getKey().equals("status"))
			{
				sMe.PrintStatus();
				sMe.PrintList();
			}
			else if(pair.getKey().equals("db"))
			{
				sMe.PrintDBInfo();
			}
			else if(pair.getKey().equals("flush"))
			{
				sMe.ClearAll();
				BrowserStatus.ShowFlashAlert(
									Browser.mMe.getString(66), 
					   				Browser.mMe.getString(41), 
					   				2000);
			}
		}
	}
	
	static void PrintClientFunctionHelp()
	{
		DEBUG.p("Cache usage:");
		DEBUG.p("   client:cache?[args]");
		DEBUG.p("Args:");
		DEBUG.p("   [status]: print the cache status, and each cache entry.");
		DEBUG.p("   [flush] : flush the cache.");
	}	
}//end class.
