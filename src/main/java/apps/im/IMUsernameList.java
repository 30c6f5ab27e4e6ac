/*
 * Keeps an ordered list of user names and stores it as a count followed by the names. AddUser,
 * RemoveUser and lookups all go through FindUser, which matches ignoring case and returns the
 * stored spelling. isEqualTo instead compares position by position with exact case.
 */
package apps.im;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.LinkedList;

import java.io.IOException;

public class IMUsernameList implements Storable
{
	// --------------------
	// Storable interface
	// --------------------

	static int kProtocolVersion = 1;

	public int getClassVersion()
	{
		return kProtocolVersion;
	}

	public int getClassID()
	{
		return IM.mClassID;
	}

	public void readFromStream (ObjectInputStream in, int version)
		throws IOException
	{
		// The test is on kProtocolVersion, not on the version argument read from the stream.
		if ( kProtocolVersion == 1 )
		{
			// A new list replaces the old one, so reading discards any entries held before.
			mEntries = new LinkedList();
			int n = in.readInt();
			for ( int i=0;i<n;i++ )
			{
				mEntries.add( in.readString() );
			}
		}
	}

	public void writeToStream( ObjectOutputStream out )
		throws IOException
	{
		if ( kProtocolVersion == 1 )
		{
			// With a null list nothing is written, not even a zero count.
			if ( mEntries == null )
				return;

			int n = mEntries.size();
			out.writeInt( n );
			for ( int i=0;i<n;i++ )
			{
				out.writeString( (String)mEntries.get(i) );
			}
		}
	}

	LinkedList mEntries;

	public int GetSize()
	{ return mEntries.size(); }

	public String FindUser( String buddyname )
	{
		int n = mEntries.size();
		for ( int i=0;i<n;i++ )
		{
			String buddy = (String)mEntries.get( i );
			// FindUser("bob") against a stored "Bob" returns "Bob", so callers get the stored
			// spelling.
			if ( buddy.equalsIgnoreCase( buddyname ) )
			{
				return buddy;
			}
		}
		return null;
	}

	public void AddUser( String buddyname )
	{
		String found = FindUser( buddyname );

		// A name already present in any case is skipped, so adding "BOB" after "Bob" leaves one
		// entry.
		if ( found == null )
		{
			// not found
			mEntries.add( buddyname );
		}
	}

	public String GetUser( int slotNum )
	{
		// An out-of-range slot, negative or at least the size, yields null rather than an
		// exception.
		if ( slotNum < 0 || slotNum >= mEntries.size() )
			return null;
		return (String)mEntries.get( slotNum );
	}

	public void RemoveUser( String buddyname )
	{
		String found = FindUser( buddyname );
		// Removes by the stored spelling that FindUser returned, so a caller's differing case
		// still removes the entry.
		if ( found != null )
			mEntries.remove( found );
	}

	public void RemoveAll()
	{
		mEntries.clear();
	}

	public boolean isEqualTo( IMUsernameList otherList )
	{
		int n = this.mEntries.size();
		LinkedList otherEntries = otherList.mEntries;
		int m = otherEntries.size();
		if ( n != m )
		{
			return false;
		}
		if ( n == 0 )
		{
			return true;
		}
		for ( int i=0;i<n;i++ )
		{
			String myName = (String)this.mEntries.get( i );
			String otherName = (String)otherEntries.get( i );
			// compareTo is case sensitive, so lists holding "Bob" and "bob" differ here, although
			// FindUser treats the two as one name.
			if ( myName.compareTo( otherName ) != 0 )
			{
				return false;
			}
		}

		return true;
	}

	public IMUsernameList()
	{
		// this_ sets mEntries to null, and a fresh empty list then replaces it, so a new object
		// starts empty rather than null.
		this_(); // field initializers
		mEntries = new LinkedList();
	}

	private final void this_()
	{
		mEntries = null;
	}
}
