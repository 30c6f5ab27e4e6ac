package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.Cache;
import apps.browser.CacheEntry;
import apps.browser.Network;

import danger.io.DataNotAvailableException;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Entry points that parse cache entries into chunks. Every path after a successful beginUse() must
 * reach endUse().
 */
public final class TcdeParser {
	public static final int kMinimumDataToParse = 512;
	public static final int kTcdeVersion1 = 1;
	public static final int kTcdeVersion2 = 2;

	public static final int kTcdeCurrentVersion = kTcdeVersion2;

	static final boolean IS_DEBUG = false;

	/**
	 * Returns null when the entry cannot be claimed, holds fewer than 4 bytes, or yields no chunk.
	 */
	public static final PageChunk parse(CacheEntry entry, String name) throws IOException {
		PageChunk parsedPage = null;

		// I want to beginUse() of the CacheEntry so that other threads will
		// not
		// .remove(this), .recycle() or do anything that could invalidate this
		// object while I am working on it here. See comments in
		// CacheEntry.class
		if (!entry.beginUse())
			return null;

		PageChunk chunk = null;

		entry.reset();

		entry.readFully(true);

		// At least 4 bytes are needed for a chunk header. This return is outside the try, so it
		// releases the entry itself.
		if (entry.getEntrySize() - entry.getDataRead() < 4) {
			entry.endUse();
			return null;
		}
		try {
			chunk = Chunk.parseChunks(entry, name, false);// To parse variable chunk-data.
			if (chunk == null) {
				parsedPage = null;
			} else {
				// Locate all reference chunks to make sure that all page data are available
				if (entry.isMultiPartHead()) // Don't do this unless the entry is multi-part
					lookForReferenceChunks(chunk);
				parsedPage = chunk;
			}
		} finally {
			entry.endUse(); // we're done working with it, so others can
							// remove() or recycle() or whatever.
		}
		return parsedPage;

	}

	// Parse out the reference chunks that will not go through parse method
	private static final PageChunk parseReferenceChunks(Chunk parentChunk, CacheEntry entry) throws IOException {
		PageChunk chunk = null;

		if (!entry.beginUse()) {// Make sure the entry is not used
			return null;
		}

		entry.reset();
		entry.readFully(true);
		if (entry.getEntrySize() - entry.getDataRead() < 4) {
			entry.endUse();
			return null;
		}

		try {
			chunk = Chunk.parseChunks(entry, null, true);// To parse variable chunk-data.
			if (chunk != null) {
				parentChunk.addChildChunk(chunk);

				// see if the var-data for this chunk has already been parsed
				if (!chunk.doneParsingVariableLengthData())
					chunk.parseVariableLengthData(entry);

			}

			if (chunk != null) {
				if (entry.isMultiPartHead()) // Don't do this unless the entry
												// is multi-part
					lookForReferenceChunks(chunk);
			}

		} finally {
			entry.endUse(); // we're done working with it, so others can
							// remove() or recycle() or whatever.
		}

		return chunk;
	}

	/**
	 * Walks children depth first. A reference child is resolved through the cache and is not
	 * descended here. While the entry is missing and the network state is below 7, this blocks the
	 * thread, retrying every 300 ms with no limit. Interrupts are ignored.
	 */
	public final static void lookForReferenceChunks(Chunk chunk) throws IOException
	{
		Network mNetwork = Browser.mMe.GetNetwork();
		Cache mCache = Browser.mMe.GetCache();
		Chunk currentChild = chunk.getFirstChild();
		while(currentChild != null)
		{
			if(currentChild instanceof ReferenceChunk)
			{
				String mName = currentChild.getName();
				
				CacheEntry cacheEntry = null;
				boolean waitForPage = true;
				while( waitForPage )
				{
					waitForPage = false;
					cacheEntry = mCache.Lookup( mName, true );
					if( null != cacheEntry )
					{
						// the parsed chunk is added to currentChild, so the return value is not needed
						parseReferenceChunks(currentChild, cacheEntry);
					}
					else if (mNetwork.GetState() < 7) { // network not ready yet: wait and retry
						waitForPage = true;
						try { Thread.sleep( 300 ); }
						catch( InterruptedException e ){ 
						}
					} else {
						DEBUG.p("@@@ Can't find reference chunk: name = " + mName);
					}					
				}

			} else {
				lookForReferenceChunks(currentChild);
			}

			currentChild = currentChild.getNext(); 
		}

		return;
	}

	// Returns the Error String if the CacheEntry is a TCDE Error Message
	// returns null otherwise
	public static final String parseErrorMsg(CacheEntry entry) {
		String errorString = null;

		// Data type 3 marks an error message, and its whole data length is read as one string. A
		// parse failure yields null.
		if (entry.getDataType() == 3) {
			if (entry.beginUse()) {
				entry.reset();

				try {
					errorString = TextStringUtil.parseString(entry, entry.getDataLength());
				} catch (IOException e) {
					DEBUG.p("TCDE Parse Error: Invalid error message from server");
				}
				entry.endUse(); // we're done working with it, so others can
								// remove() or recycle() or whatever.
			}
		}
		return errorString;
	}

	/**
	 * Returns the string of the first subchunk of type 2, or null. These two exceptions are caught
	 * before IOException so they reach the caller. Other IO errors are logged and give null.
	 */
	public static final String findURL(CacheEntry entry) throws IOException {
		String mUrl = null;

		if (!entry.beginUse()) {
			return null;
		}
		entry.reset();
		try {
			if (entry.getEntrySize() - entry.getDataRead() >= 4) {

				NameChunk nameChunk = (NameChunk) Chunk.findSubChunk(entry, (short) 2);
				if (nameChunk != null) {
					mUrl = nameChunk.getString();
				}

			} else {
				return null; // TODO: should return a type of
								// Chunk.INVALID_CHUNK
			}
		} catch (DataNotAvailableException e) {
			throw e;
		} catch (InterruptedIOException e) {
			throw e;
		} catch (IOException e) {
			DEBUG.p("TcdeParser.fineName() threw an IOException");
			e.printStackTrace();
		} finally {
			entry.endUse(); // we're done working with it, so others can
							// remove() or recycle() or whatever.
		}
		return mUrl;
	}

	/**
	 * Only a type 3 page chunk carries an expiration. Other types, short entries and IO errors
	 * give 0. As a side effect, a relative time is rewritten as absolute inside the entry.
	 */
	public static final int findExpiration(CacheEntry entry) throws IOException {
		int result = 0;
		if (!entry.beginUse()) {
			return result;
		}
		entry.reset();
		try {
			if (entry.getEntrySize() - entry.getDataRead() >= 4) { // need at
																	// least 4
																	// bytes for
																	// a chunk
				short chunkType = (short) (entry.readByte() & 0xFF);

				switch (chunkType) {
				case 3:
					result = PageChunk.getExpiration(entry);
					break;
				default:
					result = 0;
					break;
				}
			} else {
				return result; // TODO: should return a type of
								// Chunk.INVALID_CHUNK
			}
		} catch (DataNotAvailableException e) {
			throw e;
		} catch (InterruptedIOException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			entry.endUse(); // we're done working with it, so others can
							// remove() or recycle() or whatever.
		}
		return result;
	}

}
