package apps.browser;

import danger.net.URL;
import danger.system.Hardware;

/**
 * Singly linked list with the most recent entry first, capped at mSize entries. mCount must always
 * equal the number of nodes.
 */
class History	
{
	static final boolean	DEBUG_HISTORY = false;
	
	HistoryNode	mList; // Linked List of URLs
	int			mCount;
	int			mSize;
	
	// =======================================
	// Constructor
	// =======================================

	public		History(int maxSize)
	{		
		mSize = maxSize;
	}
	
	// =======================================
	// Custom Methods
	// =======================================
	
	HistoryNode GetList()	{ return mList; }
	
	void	Add(String title, String URL)
	{
		final int  todayDate = Hardware.getDate();
		// Revisiting a URL, ignoring its fragment, moves the existing node to the front with a new
		// timestamp and keeps its old title.
		HistoryNode node = this.FindAndRemove(URL);
		
		if (node != null)
		{
			// If node was found update timestamp
			node.SetTimeStamp(todayDate);	        
		}
		else
		{
			// If at capacity delete the least recently visited item
			if (mCount >= mSize)
			{				
				// New nodes always go to the front, so the tail is the least recently visited
				// entry. With mSize 3 and three entries, index 2 is dropped before the push.
				this.Remove(mCount-1);
			}
			
			// Create a new history node
			node = new HistoryNode(title,URL,todayDate);			
		}
		
		Add(node);
	}
	
	// Add a node to the history
	void	Add(HistoryNode nodeToAdd)
	{
		nodeToAdd.mNext = mList;
		mList = nodeToAdd;	
		mCount++;
		PrintStatus();
	}
	
	// Remove an index from the history (if index is valid)
	void	Remove(int index)
	{
		// Indices at or beyond mCount are ignored.
		if (index >= mCount)
		{
			return; // Invalid Index
		}
		
		if (index == 0)
		{
			mList = mList.mNext;
			mCount--;
			return;
		}
		
		HistoryNode node = mList, nodeParent = node;
		
		for (int i = 0; i < index; i++)
		{
			nodeParent = node;
			node = node.mNext;			
		}
		
		nodeParent.mNext = node.mNext;
		mCount--;
	}
	
	// Find and remove the node with the given URL from the history
	HistoryNode FindAndRemove(String url)
	{
		HistoryNode node = mList , nodeParent = node;
		
		while (node != null)
		{
			// Fix the link list when the nodes' URL match
			// Compare the URLs without the #tag
			if (URL.equalURLNoFragment(url,node.mURL))
			{
				if (node == mList)
				{
					mList = node.mNext;
				}
				else
				{
					nodeParent.mNext = node.mNext;
				}
				mCount--;
				return node;
			}
			else
			{
				nodeParent = node;
				node = node.mNext;
			}
		}
		
		return null;    	
	}
	
	// Remove all nodes in the history
	void	ClearAll()
	{
		mList = null;
		mCount = 0;
	}
	
	// Debugging hook, does nothing
	void	PrintStatus()
	{
	}
}
