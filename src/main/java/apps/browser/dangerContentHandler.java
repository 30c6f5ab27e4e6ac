/*
 * Reads the browser's binary response stream into CacheEntry objects. getContent first fills a
 * 12-byte buffer with a header, and readHeader parses it into a new entry. The body bytes are then
 * read straight into that entry until its announced size is reached. This repeats while each
 * header sets the multi-chunk flag, and later chunks are attached as children of the first
 * completed entry, which is returned. The parse state, announced size, chunk count and chunk
 * number fields are shared between the two methods. getContent resets the count and number at the
 * start of each call.
 */
package apps.browser;

import danger.app.Event;
import danger.io.DataTruncatedException;
import danger.io.SimpleIOBuffer;
import danger.net.ContentHandler;
import danger.net.URLConnection;
import danger.system.Config;
import danger.util.BooleanObject;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;

public class dangerContentHandler extends ContentHandler
{

	static final boolean DEBUG_ERR = true;
	static final boolean DEBUG_INFO = true;
	static final boolean DEBUG_NETWORK_PROGRESS = true;

	public static void debugError(String msg)
	{
		if( DEBUG_ERR )
			DEBUG.p( "net err: "+msg );
	}
	public static void debugInfo(String msg)
	{
		if( DEBUG_INFO )
			DEBUG.p( "net: "+msg );
	}
	public static void debugNetProg(String msg)
	{
		if( DEBUG_NETWORK_PROGRESS )
			DEBUG.p( "net: "+msg );
	}

	/**
	 * Each flag helper tests one bit of the header's flags short against the response constants in
	 * dangerProtocol.
	 */
	private final boolean isMultiChunkData( short flags )
	{
		if( (flags & dangerProtocol.kResponseFlag_MultiChunkData) != 0 )
			return true;
		return false;
	}
	private final boolean checkTotalSize( short flags )
	{
		if( (flags & dangerProtocol.kResponseFlag_CheckTotalSize) != 0 )
			return true;
		return false;
	}
	private final boolean isErrorPage( short flags )
	{
		if( (flags & dangerProtocol.kResponseFlag_ServerError) != 0 )
			return true;
		return false;
	}
	private final boolean noCaching( short flags )
	{
		if( (flags & dangerProtocol.kResponseFlag_NoCaching) != 0 )
			return true;
		return false;
	}
	private final boolean authenticationFailed( short flags )
	{
		if( (flags & dangerProtocol.kResponseFlag_AuthFailed) != 0 )
			return true;
		return false;
	}
	
	/**
	 * 12 bytes in all; the chunk count is read only when both the multi-chunk and check-total-size
	 * flags are set. Without it, the last 4 buffered bytes are the start of the body.
	 */
	static final int kHeaderLength = 
		1 // proto
		+1 // tcde
		+2 // flags
		+4 // size
		+4 // chunk count
		;

	/**
	 * kParseDone is set only for a header announcing a size of zero or less, and getContent then
	 * stops reading that chunk.
	 */
	static final int  kParseHeader = 0;
	static final int  kParseDone	= 1;

	int mParseState;
	int mDataSize;
	int mNumChunks;
	int mCurrentChunkNumber;
	
	private final void resetParseState()
	{
		mParseState = kParseHeader;
	}
	public dangerContentHandler()
	{
		resetParseState();
		mNumChunks = 1;
		mCurrentChunkNumber = 0;
	}
	public Object getContent(URLConnection conn) throws IOException
	{
		Browser me = Browser.mMe;
		InputStream inStream = conn.getInputStream();
		
		BooleanObject isMultiChunk = new BooleanObject(false);
		CacheEntry parentEntry = null;

		SimpleIOBuffer buf = new SimpleIOBuffer( kHeaderLength );
		int readBytes;
		Progress progress = me.GetProgress();
	
		// Chunk numbering restarts so the first header parsed becomes chunk 1.
		mNumChunks = 1;
		mCurrentChunkNumber = 0;
		do
		{
			CacheEntry request = null;
			boolean done = false;
			boolean partialDrawn = false;
			// Cleared per chunk; the outer loop repeats only if this chunk's header sets the flag
			// again.
			isMultiChunk.setValue(false);
			readBytes = 0;

			buf.reset();
			
			try
			{
				// While request is null the loop gathers header bytes; once readHeader returns an
				// entry, it reads body bytes into that entry.
				while( readBytes != -1 && !done )
				{
					int ofs, len, olen, toRead;
					if( request != null )
					{
						
						int chunkLength = request.getEntrySize();
						len = request.getDataLength();
						// Offset plus bytes already stored, so each read appends after the
						// previous one.
						ofs = len + request.getDataOffset();
						if( Config.SIMULATOR() )
						{
							// this is to slow down reads to the simulator..
							for (int i=0; i<20000000; i++);
							
							// On the simulator each read is capped at 500 bytes.
							if( ((chunkLength-len) > 500) )
								toRead = 500;
							else
								toRead = (chunkLength - len);
							readBytes = inStream.read( request.getData(), ofs, toRead );
						}
						else
							readBytes = inStream.read( request.getData(), ofs, chunkLength-len );
						
						// End of stream before the entry is full marks it truncated.
						if( readBytes == -1 )
						{
							request.setTruncated(true);
							debugError( "socket returns -1 (end of stream)!" );
							olen = chunkLength - len; // save for debugging
							debugError( "buffer "+olen+" short!" );
							throw new DataTruncatedException();
						}

						len += readBytes;
						request.setDataLength( len );

						// update to progress. 90% for data transfer
						{
							// Transfer takes 90% of the bar. With 4 chunks, halfway through chunk
							// 2 gives 45, then (1*90)/4 + 45/4 = 22 + 11 = 33 in integer division.
							int progressPercent = ( len * 90 )/chunkLength;
							if( mNumChunks > 1 )
							{
								// divide it by chunk numbers.
								progressPercent = ((mCurrentChunkNumber-1)*90)/mNumChunks + (progressPercent/mNumChunks);

							}
							
							progress.SetNetworkProgress( progressPercent );
						}

						// The partial page is drawn only for the first entry, only once, and only
						// when it is of type 2 (HTML) and has more than 512 bytes or is complete.
						if( parentEntry == null )
						{
							// draw the partial page once enough HTML has arrived
							if( !partialDrawn )
							{
								if(( len > 512 || len >= chunkLength ) )
								{
									if( request.getDataType() == 2 ) // HTML
									{
										partialDrawn = true;
										me.SetCurrentCacheEntry(request);
										me.sendEvent(new Event(8,0,0, me.GetNetwork().GetRequestURL())); // draw partial page

									}
								}
							}
						}
						// The first completed entry becomes parentEntry, the value getContent
						// returns.
						if( len >= chunkLength )
						{
							done = true;
							if( parentEntry == null )
								parentEntry = request;
							request.endUse();
						}
						
					}
					else
					{
						// Header bytes may arrive in pieces; the write offset accumulates them,
						// and readHeader returns null until all 12 are present.
						ofs = buf.getWriteOffset();
						readBytes = inStream.read( buf.getData(), ofs, buf.size()-ofs );
						if( readBytes == -1 )
							throw new DataTruncatedException();
						buf.setWriteOffset( ofs+readBytes );
						request = readHeader( buf, isMultiChunk );

						if( request != null && parentEntry != null )
						{
							// readHeader has already incremented the chunk number, so chunk 2 goes
							// to child slot 0.
							parentEntry.setNthChild(mCurrentChunkNumber-2, request, true );
							request.setMultiPartChild(true);
						}

						// A header announcing no body ends this chunk with no entry.
						if( mParseState > kParseHeader )
							done = true;
					}
				}
			}
			catch( IOException ioe )
			{
				debugInfo( "caught"+ioe );
				// A failure with an entry in progress is turned into a DataTruncatedException
				// after the entry is marked, compacted and released; with no entry, the original
				// exception is rethrown.
				if( request != null )
				{
					debugInfo( "set cache entry truncated, compact entry" );
					request.setTruncated(true);
					request.compact();
					request.endUse();
					throw new DataTruncatedException();

				}
				else
					throw ioe;
			}
			finally
			{
				// add data entry to cache..
				if( request != null )
				{
					debugNetProg( "add data to CACHE" );
					// Runs on truncation too, so whatever data arrived is still cached.
					me.GetCache().AddEntry(request);
				}
			}

		}
		while( isMultiChunk.getValue() );
		
	
		Network network = me.GetNetwork();
		synchronized( network ) // the parser may end the page meanwhile (kIdle)
		{
		// The state is only raised to 7, never lowered, so a higher state set meanwhile is kept.
		if( network.GetState() < 7 ) // page ready
		{
			debugNetProg( "download done" );
			network.SetState( 7 );
		}
		}
		// Null when no entry completed, for example when the first header announces size zero.
		return parentEntry;
	}

	/**
	 * Returns null until a full header is buffered. For a version-2 header with a positive size,
	 * it allocates and opens an entry and copies the bytes left after the header fields into it.
	 * It throws AuthenticationException when the auth-failed flag is set and UnknownDataException
	 * when either version byte is wrong.
	 */
	public CacheEntry readHeader( SimpleIOBuffer buf, BooleanObject isMultiChunk ) throws IOException
	{
		CacheEntry result = null;

		switch( mParseState )
		{
			case kParseHeader:
				{
					// Returning early here leaves the parse state untouched for the next attempt.
					if( buf.dataSize() >= kHeaderLength )
					{
						short	flags;
						byte    version, tcde;
						Network network = Browser.mMe.GetNetwork();
						network.SetState( 6 ); // reading header
                                		// read data header
                                		version = buf.readByte();
                                		tcde = buf.readByte();
                                		flags = buf.readShort();

						{
							
							if(  authenticationFailed( flags ) )
							{
								debugInfo( "authentication failed!" );
								throw new AuthenticationException();
							}		
									
							boolean isMultiPartChild = isMultiChunkData( flags );
							isMultiChunk.setValue( isMultiPartChild );
						
							mDataSize = buf.readInt();
						
							debugInfo( "proto="+version+", tcde="+tcde+", flags="+flags+", size="+mDataSize );

							// Both the version byte and the tcde byte must equal 2.
							if( version == dangerProtocol.kVersion2 && tcde == dangerProtocol.kVersion2 )
							{
					
								if( isMultiPartChild )
								{
									if( checkTotalSize(flags) )
									{
										// Without check-total-size, mNumChunks keeps its current
										// value, 1 after getContent's reset.
										mNumChunks= buf.readInt();
										debugInfo( "#chunks="+mNumChunks );
									}
								}
								// Counts every valid header, including ones with no body.
								mCurrentChunkNumber++;


                                                                // allocate the cache entry for this chunk

								if( mDataSize > 0 )
								{
									if( isMultiPartChild &&
									    mCurrentChunkNumber == 1 )
									{
									    // The first chunk of a multi-chunk response reserves room
									    // for mNumChunks-1 children.
									    result = new CacheEntry(
									         mDataSize,
									         true,
									         (byte) (mNumChunks-1)
									    );
									}
									else
									{
									    result = new CacheEntry( mDataSize, true );
									}

									// Balanced by endUse when the entry fills or when the read
									// fails.
									result.beginUse();

									if( isErrorPage( flags ) )
										result.setDataType( 3 ); // error page
									else
										result.setDataType( 2 ); // HTML

									if( noCaching( flags ) )
									{
										result.setExpiration(0); // very old..
									}

									
									// Whatever remains after the parsed fields is body data: 4
									// bytes when no chunk count was read.
									int dataSize = buf.dataSize();
									if( dataSize > 0 ) // should be..
									{

										result.write( buf.getData(), buf.getReadOffset(), dataSize );
									}

						    		}
								else
								{
									// No entry is returned, and the parse state is not reset on
									// this path.
									mParseState = kParseDone;
									return result;
								}
							}
							else
							{
								debugError( "WRONG PROTOCOL VERSIONS!" );
								throw new UnknownDataException();
							}
						}
					}
					else
					{
						debugNetProg( "buf.dataSize < headerLength" );
						return result;
					}
				}
				break;
			default:
				break;
		}
		// Resetting here makes the next call parse a header again.
		resetParseState();
		return result;
	}


}
