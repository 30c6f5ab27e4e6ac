/*
 * Holds one cached resource as a byte buffer that a writer fills with write calls while a reader
 * drains it with read, readInt, skipBytes and so on, keeping separate written and read counts
 * under the object's monitor. When backed by the cache DataStore, the record begins with a
 * child-count byte followed by four bytes per child UID, and mData is only present while the
 * beginUse/endUse count is above zero. A reader that runs short either waits until write,
 * setDataLength, setTruncated or interruptRead notifies it, or throws DataNotAvailableException,
 * depending on the read-fully flag. Multi-part heads keep child entries in mList, and the
 * interrupt, read-fully and reset calls recurse through it.
 */
package apps.browser;

import apps.browser.chunk.TcdeParser;

import danger.app.DataStore;
import danger.io.DataNotAvailableException;
import danger.io.DataTruncatedException;
import danger.system.Hardware;
import danger.util.DEBUG;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Vector;

public class CacheEntry
{
	final static boolean IS_DEBUG = false;
	final static boolean DEBUG_THREAD = IS_DEBUG && false;
	final static boolean DEBUG_REFCOUNT = IS_DEBUG && false;
	final static boolean DEBUG_EXPIRE = IS_DEBUG && false;

	final static int kDefaultCacheEntrySize = 1024;
	/**
	 * Sentinel meaning the expiration has not been parsed yet; getExpiration parses lazily while
	 * it still holds this value.
	 */
	final static int kInvalidExpiration = -999;	
	final static int kMaxPositiveInt = 0x7FFFFFFF;

	// flags
	final static int kInterruptRead = 1 << 0;
	final static int kReadFully = 1 << 1;
	final static int kReadBlocked = 1 << 2;
	final static int kIsMultiPartHead = 1 << 5;
	final static int kIsMultiPartChild = 1 << 6;
	final static int kTruncated = 1 << 7;
	final static int kHasAbsoluteExpireTime = 1 << 8;

	public final static int kDataTypeTCDE = 2;
	public final static int kDataTypeError = 3;

	// data
	byte mData[];
	/**
	 * Null for a purely in-memory entry: beginUse, endUse and free then do nothing, and mData is
	 * the array allocated once by the constructor.
	 */
	DataStore mCacheDB;
	/**
	 * Child entries of a multi-part head; stays null for entries without children, which every
	 * recursive helper checks before walking it.
	 */
	Vector mList;
	int mUID;
	/**
	 * Number of open beginUse calls; the record bytes are loaded when it rises from 0 and dropped
	 * when it falls back to 0.
	 */
	int mRefCount;
	
	/**
	 * Index in mData where the payload starts: 0 in memory, 1 + 4 * children when backed, so three
	 * children give 13.
	 */
	int mDataOffset;
	/**
	 * Read cursor and fill count, both counted from mDataOffset; the bytes available to a reader
	 * are mBytesWritten - mBytesRead.
	 */
	int mBytesRead;
	int mBytesWritten;

	/**
	 * Payload capacity; read treats reaching it as the end of data, and compact shrinks it to the
	 * written length.
	 */
	int mSize;
	int mExpiration;
	int mCreationDate;
	int mDataType;

	/**
	 * The low four bits (interrupt, read-fully, read-blocked and bit 3) are run-time state that
	 * the loading constructor masks off, while the higher bits are saved to the record.
	 */
	int mFlags;

	String mURL;

	CacheEntry mNext;
	CacheEntry mPrev;

	/**
	 * Stores child's UID big-endian in header slot nth, so UID 0x01020304 at nth 2 fills bytes 9
	 * to 12. Out-of-range slots are ignored, and mList simply appends, so its order follows call
	 * order rather than nth. With add_to_db false only the in-memory list grows.
	 */
	public void setNthChild( int nth, CacheEntry child, boolean add_to_db )
	{
		if( child == this )
			return;

		if( false == beginUse() )
			return;
		
		try
		{
			int length = mData[0];
			if( nth < length )
			{
				if( add_to_db )
				{
					int childID = child.mUID;
					
					mData[ nth * 4 + 1] = (byte)(childID >> 24);
					mData[ nth * 4 + 2] = (byte)(childID >> 16);
					mData[ nth * 4 + 3] = (byte)(childID >> 8);
					mData[ nth * 4 + 4] = (byte)(childID);
				}
				mList.addElement(child);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			endUse();
		}
	}
	
	/**
	 * Rebuilds the big-endian UID from header slot nth; masking each byte with 0xff stops sign
	 * extension. Returns -1 when the record cannot be loaded or nth is not below the stored count.
	 */
	int getNthChildUID( int nth )
	{
		int uid = -1;
	
		if( false == beginUse() )
			return uid;

		if( nth < mData[0] )
		{
			uid =	((mData[ nth * 4 + 1] & 0xff) << 24) | 
					((mData[ nth * 4 + 2] & 0xff) << 16) | 
					((mData[ nth * 4 + 3] & 0xff) << 8) | 
					((mData[ nth * 4 + 4] & 0xff));	
		}
		
		endUse();
		
		return uid;
	}
	
	public int getNumChildEntries()
	{
		int num = 0;
		if( false == beginUse() )
			return num;
			
		num = mData[ 0 ];
		endUse();
		
		return num;
	}
	
	public Vector getChildList()
	{
		return mList;
	}
	
	public int getDataType()
	{
		return mDataType;
	}
	
	public void setDataType( int t )
	{
		mDataType = t;
	}
	
	/**
	 * The first user loads the record by UID and later users share that array. On failure it
	 * returns false without counting, so the caller must not call endUse.
	 */
	public boolean beginUse()
	{
		synchronized( this )
		{
			if( mCacheDB == null )
				return true;
	
			if( 0 == mRefCount )
			{
				mData = mCacheDB.getRecordDataByUID( mUID );
				if( null == mData )
					return false;
			}
			mRefCount++;
		}
		
		return true;
	}
	
	/**
	 * Must balance a successful beginUse; the last release sets mData to null so the array can be
	 * collected and must be reloaded.
	 */
	public void endUse()
	{
		synchronized( this )
		{
			if( mCacheDB == null )
				return;
				
			mRefCount--;
			
			if( 0 == mRefCount )
			{
				mData = null;
			}
		}
	}
	
	/**
	 * Deletes the backing record, after which beginUse can no longer load it and returns false.
	 */
	void free()
	{
		if( mCacheDB == null )
			return;
			
		mCacheDB.removeRecordByUID( mUID );
	}

	/**
	 * Sets the flag, wakes a reader waiting in read or skipBytes, which then throws
	 * InterruptedIOException, and repeats this for every child.
	 */
	public void interruptRead()
	{
		mFlags |= kInterruptRead;
			
		if( isReadBlocked() )
		{
			synchronized( this )
 			{
				//stop thread which is blocked
				blockRead( false );
				notify();
			}			
		}
		try
		{
			if( mList != null )
			{
				int end = mList.size();
				for( int i = 0; i < end; i++ )
				{
					CacheEntry child = (CacheEntry) mList.elementAt( i );
					child.interruptRead();
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Needed before reading again, since read and skipBytes throw at once while the flag is set;
	 * clears it on every child too.
	 */
	public void resetReadInterrupt()
	{
		mFlags &= ~kInterruptRead;
		try
		{
			if( mList != null )
			{
				int end = mList.size();
				for( int i = 0; i < end; i++ )
				{
					CacheEntry child = (CacheEntry) mList.elementAt( i );
					child.resetReadInterrupt();
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	public boolean isReadInterrupted()
	{
		if( (mFlags & kInterruptRead) != 0 )
			return true;
		
		return false;
	}

	/**
	 * Chooses how a starved read behaves: with the flag set it waits for more data, without it
	 * DataNotAvailableException is thrown.
	 */
	public void readFully( boolean readFully )
	{
		if( readFully )
		{			
			mFlags |= kReadFully;
		}
		else
		{
			mFlags &= ~kReadFully;
		}
		try
		{
			if( mList != null )
			{
				int end = mList.size();
				for( int i = 0; i < end; i++ )
				{
					CacheEntry child = (CacheEntry) mList.elementAt( i );
					child.readFully( readFully );
				}				
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}		
	}

	public boolean readFully()
	{
		if( (mFlags & kReadFully) != 0 )
			return true;

		return false;
	}

	/**
	 * Marks that a reader is waiting; writers only call notify when they see this bit and data
	 * beyond the read cursor.
	 */
	public void blockRead( boolean block )
	{
		if( block )
			mFlags |= kReadBlocked;
		else
			mFlags &= ~kReadBlocked;
	}
	
	public boolean isReadBlocked()
	{
		if( (mFlags & kReadBlocked) != 0 )
			return true;
		
		return false;
	}

	// this entry is incomplete, nothing more to be read
	public void setTruncated( boolean truncated )
	{
		if( truncated )
		{
			mFlags |= kTruncated;
			// Wakes a waiting reader so it sees the truncation and throws DataTruncatedException
			// instead of waiting for bytes that will not come.
			if( isReadBlocked() )
			{
				synchronized( this )
				{
					blockRead( false );
					notify();
				}
			}
		}
		else
		{
			mFlags &= ~kTruncated; 
		}
		
		// Saving the flags lets a reloaded entry keep them; bit 7 lies above the four bits the
		// loading constructor clears.
		if( mCacheDB != null )
			mCacheDB.setRecordFlagsByUID( mUID, mFlags );
	}

	// a multi-part entry counts as truncated if any of its children is
	public boolean isTruncated()
	{
		boolean truncated = false;

		// A head counts as truncated if its own bit is set or any child reports truncation; an
		// entry without children only checks its own bit.
		if( mList != null )
		{
			if( (mFlags & kTruncated) != 0 )
				truncated = true;
		
			if( false == truncated )
			{
				try
				{
					int end = mList.size();
					for( int i = 0; i < end; i++ )
					{
						CacheEntry child = (CacheEntry) mList.elementAt( i );
						truncated = truncated | child.isTruncated();
					}
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
			return truncated;
		}
		else
		{
			if( (mFlags & kTruncated) != 0 )
				return true;
		}
		
		return false;
	}

	public void setMultiPartHead( boolean bool )
	{
		if( bool )
			mFlags |= kIsMultiPartHead;
		else
			mFlags &= ~kIsMultiPartHead;
		
		if( mCacheDB != null )
			mCacheDB.setRecordFlagsByUID( mUID, mFlags );
	}

	public boolean isMultiPartHead()
	{
		if( (mFlags & kIsMultiPartHead) != 0 )
			return true;

		return false;
	}

	public void setMultiPartChild( boolean bool )
	{
		if( bool )
			mFlags |= kIsMultiPartChild;
		else
			mFlags &= ~kIsMultiPartChild;
		
		if( mCacheDB != null )
			mCacheDB.setRecordFlagsByUID( mUID, mFlags );
	}

	public boolean isMultiPartChild()
	{
		if( (mFlags & kIsMultiPartChild) != 0 )
			return true;

		return false;
	}

	// set or get the absolute expire time flag of this cache entry
	public void hasAbsoluteExpireTime( boolean bool )
	{
		if( bool )
			mFlags |= kHasAbsoluteExpireTime;
		else
			mFlags &= ~kHasAbsoluteExpireTime;

		if( mCacheDB != null )
			mCacheDB.setRecordFlagsByUID( mUID, mFlags );
	}

	public boolean hasAbsoluteExpireTime()
	{
		if( (mFlags & kHasAbsoluteExpireTime) != 0 )
			return true;

		return false;
	}

	public String getURL()
		throws IOException
	{
		try
		{
			// a real URL is only parsed once
			if( null == mURL )
			{	
				// The read cursor is saved and restored around the parse, so the lookup leaves the
				// caller's reading position unchanged.
				synchronized( this )
				{		
					int startPos = mBytesRead;
					mURL = TcdeParser.findURL( this );
					mBytesRead = startPos;		
				} // end synchronize
			} // end if
			
			return mURL;
		}
		catch( DataNotAvailableException d )
		{
			throw d;
		}
		catch( InterruptedIOException i)
		{
			throw i;
		}
		catch( Exception e )
		{
		}
	
		return null;
	}

	public boolean hasExpired()
	{
		try
		{
			// Subtracting before comparing: expiration 100 and now 150 give -50, so the entry is
			// expired.
			int now = Hardware.getDate();

			if( getExpiration() - now < 0 )
				return true;
			
			// an entry whose record can no longer be loaded counts as expired
			if( beginUse() )
				endUse();
			else
				return true;

			return false;
		}
		catch( IOException e )
		{
			return false;
		}
	}

	public void setExpiration( int expirationTime )
	{
		mExpiration = expirationTime;
	}

	public int getExpiration()
		throws IOException
	{
		// Parsed lazily like the URL; an exception leaves the sentinel in place so a later call
		// tries again.
		if( mExpiration == kInvalidExpiration )
		{
			synchronized( this )
			{		
				int startPos = mBytesRead;
				mExpiration = TcdeParser.findExpiration( this );
				mBytesRead = startPos;
			} // end synch	
		} // end if
		
		return mExpiration;
	}

	public byte[] getData()
	{
		return mData;
	}
	
	public int getDataOffset()
	{
		return mDataOffset;
	}
	
	public int getDataLength()
	{
		return mBytesWritten;
	}
	
	/**
	 * Sets the fill count directly, for data placed in mData by other means, then wakes a waiting
	 * reader if bytes now lie past its cursor.
	 */
	public void setDataLength( int length )
	{
		synchronized( this )
		{
			mBytesWritten = length;
		}
		
		if( isReadBlocked() )
		{
			if( mBytesWritten > mBytesRead )
			{
				synchronized( this )
 				{
 					blockRead( false );
 					notify();
				}
			}
		}		
	}
	
	public int getDataRead()
	{
		int len = 0;
		synchronized( this )
		{
			len = mBytesRead;
		}
		
		return len;
	}

	public int getPercentRead()
	{
		if( mList != null )
		{
			// Sums the head and all children: head 100 written and 50 read, plus one child with
			// 300 and 150, gives 200 * 100 / 400 = 50.
			int totalSize = mBytesWritten;
			int totalRead = mBytesRead;
			try
			{
				int n = mList.size();
				for( int i = 0; i < n; i++ )
				{
					CacheEntry ce = (CacheEntry)mList.elementAt( i );
					totalSize += ce.getDataLength();
					totalRead += ce.getDataRead();
				}
			}
			catch( Throwable e )
			{
				e.printStackTrace();
			}
			return ( totalRead * 100 ) / totalSize;
		}
		else
		{
			return ( mBytesRead * 100 ) / mBytesWritten;
		}
	}

	public int getEntrySize()
	{
		return mSize;
	}	
	
	/**
	 * Overwrites bytes already written from index pos, copying at most mBytesWritten - pos of
	 * them: 10 written, pos 4 and an 8-byte input copy 6. Returns the count, 0 when pos is at or
	 * past the end.
	 */
	final public int replaceBytes( byte inbuf[], int pos )
	{		 
		if( null == inbuf )
			return 0;
	
		int maxSize = 0;
		
		int len = 0;
		
		synchronized( this )
		{			
			maxSize = inbuf.length;
			
			if( maxSize > (mBytesWritten - pos) )
				maxSize = (mBytesWritten - pos);
				
			if( maxSize > 0 )
				System.arraycopy( inbuf, 0, mData, pos, maxSize );
			else
				maxSize = 0;
				
			len = maxSize;	
		}
		return len;
	}

	final public void write( byte b )
		throws IOException
	{	
		// The byte is stored before the count grows, so a reader never sees a count covering an
		// unwritten byte; the caller must stay within mSize or the array store fails.
		mData[ mDataOffset + mBytesWritten ] = b;
		synchronized( this )
		{
			mBytesWritten++;
		}
		
		if( isReadBlocked() )
		{
			if( mBytesWritten > mBytesRead )
			{
				synchronized( this )
 				{
					blockRead( false );
	 				notify();
				}
			}
		}
	}
	
	final public void write( byte b[], int off, int len )
		throws IOException
	{
		System.arraycopy( b, off, mData, mDataOffset + mBytesWritten, len );
		synchronized( this )
		{
			mBytesWritten += len;
		}
		
		if( isReadBlocked() )
		{
			if( mBytesWritten > mBytesRead )
			{
				synchronized( this )
 				{
					blockRead( false );
	 				notify();
				}
			}
		}		
	}
	
	final public void write( byte b[] )
		throws IOException
	{
		write( b, 0, b.length );
	}

	/**
	 * When starved, checks in order: truncated ends with DataTruncatedException, a full mSize with
	 * IOException, read-fully waits for notify, and otherwise DataNotAvailableException. The
	 * signed byte is returned as 0 to 255, so -1 becomes 255.
	 */
	final public int read()
		throws IOException
	{
		if( true == isReadInterrupted() )
			throw new InterruptedIOException();
			
		int b = 0;

		synchronized( this )
		{
			int readAvail = mBytesWritten - mBytesRead;
			int readNeed = 1;
			
			if( readAvail < readNeed )
			{
				if( isTruncated() )
				{
					DEBUG.p( "%%% WB.CE: truncated! throw ex" );
					throw new DataTruncatedException();
				}

				if( mBytesWritten >= mSize )
				{
					DEBUG.p( "%%% WB.CE: throw IOEx" );
					DEBUG.p( "CE.Read: read = " + mBytesRead + ", write = " + mBytesWritten + ", size = " + mSize );
					throw new IOException();
				}

				if( readFully() )
				{					
					try
					{
						blockRead( true );
						wait();

						//interrupted?
						if( true == isReadInterrupted() )
							throw new InterruptedIOException();

						if( isTruncated())
						{
							throw new DataTruncatedException();
						}
					}
					catch( InterruptedException e )
					{
					}
				}
				else
				{
					throw new DataNotAvailableException();
				}
			}

			b = mData[ mDataOffset + mBytesRead ];
			mBytesRead += 1;
		} // end synchronized
			
		b = ( b < 0 ) ? 0x100 + b : b;

		return b;
	}

	final public byte readByte()
		throws IOException
	{
		return (byte)read();
	}
	
	final public short readShort()
		throws IOException
	{
		// Java evaluates operands left to right, so the first byte read becomes the high byte.
		return (short)(( read() << 8) + read());
	}

	final public int readUnsignedShort()
		throws IOException
	{
		return ( read() << 8) + read();
	}

	final public int readInt()
		throws IOException
	{
		// Addition binds tighter than shift, so bytes 01 02 03 04 build ((1<<8)+2<<8)+3<<8)+4 =
		// 0x01020304.
		return (((read() << 8) + read() << 8) + read() << 8) + read();
	}

	final public int read( byte b[] )
		throws IOException
	{
		return read( b, 0, b.length );
	}

	/**
	 * Never waits: copies at most what is available and can return fewer than len bytes, including
	 * 0.
	 */
	final public int read( byte b[], int off, int len )
		throws IOException
	{
		int readAvail;
		synchronized( this )
		{
			readAvail = mBytesWritten - mBytesRead;

			if( readAvail < len )
			{
				len = readAvail;
			}
		
			if( len > 0 )
			{
				System.arraycopy( mData, mDataOffset + mBytesRead, b, off, len);
				mBytesRead += len;
			}
		}		
		return len;
	}

	final public void readFully( byte b[] )
		throws IOException
	{
		readFully( b, 0, b.length );
	}

	/**
	 * Calls read repeatedly, advancing off and shrinking len until all bytes are copied; only a
	 * negative count gives EOFException.
	 */
	final public void readFully( byte b[], int off, int len )
		throws IOException
	{
		int scan;
		while( len > 0 )
		{
			scan = read( b, off, len );
			if( scan < 0 )
				throw new EOFException();
			off += scan;
			len -= scan;
		}
	}

	/**
	 * Fails at once when the skip would pass mSize; otherwise, with read-fully set, it loops
	 * waiting for writers, checking interruption and truncation before each wait so it cannot wait
	 * forever on a stream that ended early.
	 */
	final public int skipBytes( int n )
		throws IOException
	{
		if( true == isReadInterrupted() )
			throw new InterruptedIOException();

		synchronized( this )
		{
			// Skipping past the declared size fails at once instead of waiting; past the end of a
			// truncated entry it ends as truncated, as read() does.
			if( mBytesRead + n > mSize )
			{
				if( isTruncated() )
					throw new DataTruncatedException();
				throw new IOException();
			}

			if( mBytesWritten - mBytesRead < n )
			{
				if( readFully() )
				{
					while( mBytesWritten - mBytesRead < n )
					{											
						//interrupted?
						if( true == isReadInterrupted() )
							throw new InterruptedIOException();

						//check truncation of contexts
						//if we dont check truncation there is a deadlock caused by n being > the amount of bytes
						//remaining of the stream
						if( isTruncated() )
						{
							DEBUG.p( "%%% WB.CE: truncated! throw ex" );
							throw new DataTruncatedException();
						}
						
						blockRead( true );
						try
						{
							wait();
						}
						catch( Exception e )
						{
						}
					}
				}
				else
				{
					throw new DataNotAvailableException();
				}
			}
			// end if want to read

			mBytesRead += n;
		}		
		return n;
	}

	final public int available()
	{	
		int avail;
		synchronized( this )
		{
			avail = mBytesWritten - mBytesRead;
		}	
		return avail;	
	}

	/**
	 * Rewinds the read cursor to 0 on this entry and every child; written data and counts are
	 * kept.
	 */
	public void reset()
	{
		synchronized( this )
		{
			mBytesRead = 0;
			try
			{
				if( mList != null )
				{
					int end = mList.size();
					for( int i = 0; i < end; i++ )
					{
						CacheEntry child = (CacheEntry) mList.elementAt( i );
						child.reset();
					}
				}
			}
			catch( Throwable e )
			{
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Only for a truncated entry that stopped short of mSize: the record is rewritten to header
	 * plus written bytes, so offset 5, size 1024 and 300 written give a 305-byte array and mSize
	 * 300.
	 */
	public boolean compact()
	{
		DEBUG.p( "CacheEntry.compact" );
		//check if entry is truncated and has some size wasted
		if( false == isTruncated() || mBytesWritten >= mSize )
		{
			DEBUG.p( "CacheEntry.compact: bail, stream not truncated" );
			return false;
		}
		
		boolean success = false;
		try
		{		
			if( false == beginUse() )
				return false;
			
			synchronized( this )
			{
				//allocate a new properly sized array
				byte data[] = new byte[ mDataOffset + mBytesWritten ];
				
				//copy entry data into new array
				System.arraycopy( mData, 0, data, 0, mDataOffset + mBytesWritten );
				
				//replace current data array
				mData = data;
				
				//save new data into the database and update the indexed size attribute
				mCacheDB.setRecordDataByUID( mUID, mData );
				mSize = mBytesWritten;
				DEBUG.p( "CacheEntry.compact: new mSize=" + mSize );
				success = true;
			}
		}
		catch( Exception e )
		{
			DEBUG.p( "compact failed, caught " + e );
			success = false;
		}
		finally
		{
			endUse();
		}
		
		return success;
	}
	
	public CacheEntry()
	{
		this( kDefaultCacheEntrySize );		
	}
	
	public CacheEntry( int size )
	{
		this( size, false );
	}

	public CacheEntry( int size, boolean useCache )
	{
		this( size, useCache, (byte)0 );
	}
	
	/**
	 * A backed entry writes the child count into byte 0 and adds a record of header plus size
	 * under a new UID, but mData stays null until beginUse loads it. A size of 0 or less allocates
	 * nothing.
	 */
	public CacheEntry( int size, boolean useCache, byte numChildEntries )
	{
		mSize = size;
		mExpiration = kInvalidExpiration;
		
		Cache cache = null;
		
		// no cache?
		if( useCache )
		{
			cache = Cache.sMe;
			mCacheDB = cache.mCacheDB;
		}
		else
		{
			mCacheDB = null;
		}
		
		if( mSize > 0 )
		{
			if( mCacheDB != null )
			{
				mDataOffset = 1 + ( numChildEntries * 4 );
								
				byte newData[] = new byte[ mDataOffset + mSize ];
				newData[ 0 ] = numChildEntries;
				mUID = cache.GetNextUID();
				mCacheDB.addRecord( newData, 0, mUID );
		
				if( numChildEntries > 0 )
				{
					setMultiPartHead( true );
					mList = new Vector( numChildEntries );			
				}
			}
			else
			{
				mDataOffset = 0;
				mData = new byte[ mSize ];
			}
		}
	}

	/**
	 * Rebuilds an entry from a stored record: the whole payload counts as written, so mSize equals
	 * mBytesWritten, and mData stays null until beginUse. The child list starts empty.
	 */
	public CacheEntry( byte data[], int uID, int flags )
	{
		mCacheDB = Cache.sMe.mCacheDB;			
		mUID = uID;
		mFlags = flags & ~0xf;

		byte numChildEntries = data[0];
		if( numChildEntries > 0 )
		{
			mList = new Vector( numChildEntries );			
		}
		
		mDataOffset = 1 + ( numChildEntries * 4 );
		mSize = data.length - mDataOffset;
		mBytesWritten = mSize;
		
		mDataType = kDataTypeTCDE;
		mExpiration = kInvalidExpiration;
	}
}
