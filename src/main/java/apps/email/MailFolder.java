/*
 * Holds MailBody items and keeps a running unread count and total size, which every add and remove
 * path updates. Adding links the body to this folder and skips any body whose current index
 * already appears in the folder. Size changes go through SetSize, which clamps at zero and asks
 * the app's folder list to refresh. Opening and closing notify DataManager of folder flag changes.
 */
package apps.email;

import danger.internal.Date;
import danger.util.Collections;
import danger.util.Folder;

import java.util.Comparator;

public
class MailFolder  extends Folder  
{

    public final MailBody
GetMessage( int i )
	{
	return (MailBody)getItem(i);
	}
	
	public final int NumUnread() { return mNumUnread; }  
	public final int Size() { return mSize; }
	
	public final int
SizeForRecentDays( int numDays )
	{
		int numMessages = numItems();
		
		if ( numMessages == 0 )
			return 0;
		
		Date today = new Date();
		today.setToday();
		// The cutoff is now in Unix GMT seconds minus numDays times 86400; for example, numDays 7
		// subtracts 604800.
		int cutoffDate = today.getUnixTimeGMT() - numDays * 24 * 60 * 60;
		int sizeSoFar = 0;
		
		for ( int i = 0; i < numMessages; i++ )
		{
			MailBody body = GetMessage( i );
			
			if ( body.mData.GetDate() >= cutoffDate )
				sizeSoFar += body.mData.GetSize();
		}
		
		return sizeSoFar;
	}
	
	public final void
addItem( Object item )
    {
		MailBody body = (MailBody) item;
		
		body.mFolder = this;
		
		int currentItemIndex = body.mData.GetCurrentIndex();
		// The folder title is written before the duplicate check, so a body rejected as a
		// duplicate still gets this folder's name.
		body.mData.SetCurrentFolder(mTitle);
		
		// don't add 'duplicate' mail
		if ( IsDuplicate( currentItemIndex ) )
			return;
		
		if ( body.IsUnread() )
			mNumUnread++;
		
		SetSize( mSize + body.mData.GetSize() );
		
		DataManager.TouchMail(body);
		
		super.addItem(item);
    }

	public final void
addItemSorted( Comparator comp, Object item )
    {
		MailBody body = (MailBody) item;
		
		body.mFolder = this;
		
		// Unlike addItem, this path writes no folder name and does not touch the mail in
		// DataManager.
		int currentItemIndex = body.mData.GetCurrentIndex();
		
		// don't add 'duplicate' mail
		if ( IsDuplicate( currentItemIndex ) )
			return;
		
		if ( body.IsUnread() )
			mNumUnread++;
		
		SetSize( mSize + body.mData.GetSize() );
		
		super.addItemSorted( comp, item );
    }

	private final boolean
IsDuplicate( int uid )
	{
		// A linear scan of current indexes; any body whose index matches an existing item counts
		// as already present.
		int n = numItems();

		for ( int i = 0; i < n; i++ )
		{
			MailBody body = GetMessage( i );
			if ( uid == body.mData.GetCurrentIndex() )
				return true;
		}

		return false;
	}
	
	
	public final int
GetHighestIndex()
    {
		synchronized(this)
		{
		int n = mItems.size();
		int i;
		// Starts at 0, so an empty folder, or one where every index is zero or negative, returns
		// 0.
		int highest = 0;
		int idx;
		
		for (i = 0; i < n; i++)
			{
			idx =  GetMessage(i).mData.GetCurrentIndex();
			if (idx > highest)
			    highest = idx;
			}
		
		return( highest );
		}
    }
	public final boolean
IsCustomFolder() { return mIsCustom; };

	public final void
SetCustomFolder( boolean tf ) { mIsCustom = tf; };

	public final void
removeAllItems()
    {
		super.removeAllItems();
		
		mNumUnread = 0;
		SetSize( 0 );
    }
	public final void
removeItem( Object item )
    {
		// Matches by reference identity and removes only the first occurrence; an item that is not
		// present is ignored.
		for ( int i = 0, n = numItems(); i < n; i++ )
		{
			if ( item == mItems.elementAt( i ) )
			{
				removeItemAt( i );
				return;
			}
		}
    }
	public final void
removeItemAt( int at )
    {
		// The body is read before removal so that its unread state and size can be subtracted
		// afterwards.
		MailBody body = (MailBody) mItems.elementAt( at );
		
		super.removeItemAt( at );
		
		if ( body.IsUnread() )
			mNumUnread--;
		
		SetSize( mSize - body.mData.GetSize() );
    }
	private final void
SetSize( int size )
    {
		if ( size < 0 )
			size = 0;
		
		mSize = size;
		
		Email.GetInstance().mFolders.RefreshSize();
    }
	public final void
CalcSize()
    {
		// Assigns mSize directly instead of calling SetSize, so no clamping and no folder-list
		// refresh happen here.
		mSize = 0;
		synchronized(mItems)
		{
		int n = mItems.size();
		for ( int i = 0; i < n; i++ )
		{
			MailBody body = (MailBody) mItems.elementAt( i );
			
			mSize += body.mData.GetSize();
		}
		}
    }
	/**
	 * Callers adjust the count when a body's read state changes; no lower bound is enforced.
	 */
	public final void DecrementNumUnread() { mNumUnread--; }
	public final void IncrementNumUnread() { mNumUnread++; }

	public final void Dump()
	{
		EmailUtils.Println( 1, "Folder: " + mTitle );
		int n = numItems();
		for ( int i = 0; i < n; i++ )
		{
		MailBody body = (MailBody) mItems.elementAt(i);
		EmailUtils.Println( 1, "   " + body.mData.GetCurrentIndex() + " : " + body.mData.GetSubject() );
		}
	}
	
	public void sort(Comparator c)
	{
		 Collections.sort(mItems, c);
	}

    public MailFolder( String name ) { super(name); }
    
    public final void SetIndex(int i) { mIndex = i; }
    public final int GetIndex() { return mIndex; }
    
    public final void open()
    {
    	super.open();
    	DataManager.TouchFolderFlags(this);
    }
    
    public final void close()
    {
    	super.close();
    	DataManager.TouchFolderFlags(this);
    }
	
	private int mNumUnread = 0;
	private int mSize = 0;
	
	private int mIndex;
	
	private boolean		mIsCustom = true;
		
};
