/*
 * Parses a chunk whose payload is compressed into a linked list of child chunks. The constructor
 * reads the flags byte and the length. For compression mode 1, parseVariableLengthData reads the
 * decompressed size and allocates an output CacheEntry of that size. It then starts a
 * DecompressionThread that inflates the input into that entry, while the calling thread parses
 * children out of the same entry. Children hang off mFirstChild through mNext, and the focus, form
 * and title lookups walk that list.
 */
package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.CacheEntry;
import apps.browser.Parser;
import apps.browser.SetFocusInfo;

import danger.util.DEBUG;
import danger.util.Decompressor;
import danger.util.IntegerObject;

import java.io.IOException;

public class CompressionChunk extends Chunk
{
	/* Chunk Methods */

	public int getTypeID()
	{
		return 13;
	}

	//Chunk overrides
	protected void parseFixedLengthData(CacheEntry p) throws IOException
	{

	}
	public int getFixedLengthDataSize()
	{
		return FIXED_LENGTH_DATA_SIZE;
	}

	protected void parseVariableLengthData(CacheEntry p) throws IOException
	{
			//get the compression mode.
		int mode = (mFlags >> 4) & 0x03;
		// The mode is bits 4 and 5 of the flags; only mode 1 builds children here.
		switch(mode)
		{
			case 1:
				//get decompression size
				int size = p.readInt();
				if (size < 0)
					throw new IOException("invalid decompression size: " + size);
				// The declared size bounds both how much decompress writes and how far
				// parseDecompressedChunks reads.
				CacheEntry compressedData = new CacheEntry(size);
				compressedData.readFully(true);
				Parser.GetInstance().AddCacheEntryToParse(compressedData);
				(new DecompressionThread(this, p, compressedData)).start();
				// Parsing runs on this thread while the decompression thread is still filling
				// compressedData.
				parseDecompressedChunks(compressedData);
				break;
		}
	}

	final static boolean IS_DEBUG = false;

	/**
	 * Feeds the compressed bytes to a Decompressor in whatever slices inputEntry has buffered.
	 * Output is appended after blockCacheEntry's current data length until the input is used up or
	 * the output entry is full.
	 */
	void decompress(CacheEntry inputEntry, CacheEntry blockCacheEntry)
	{
		Decompressor dcp = null;
		try {
			boolean allDataRead = false; // set once the input is known to be truncated
			boolean bufferFull = false;
			// The chunk length less its header and the four-byte size just read; e.g. length 1000
			// with a 9-byte header leaves 987.
			int bytesLeft = getLength() - getHeaderSize() - 4;
			int decompressionBufferAvailable;
			dcp = new Decompressor();
			blockCacheEntry.beginUse();

			while (!bufferFull && bytesLeft > 0)
			{
				int available;
				synchronized (inputEntry)
				{
					if (inputEntry.isReadInterrupted())
					{
						break;
					}
					available = inputEntry.available();
					// With nothing buffered, stop if the input is truncated or the network state
					// is above 7; otherwise mark the entry blocked and wait on its monitor.
					if (available == 0)
					{
						allDataRead = inputEntry.isTruncated();

						if (allDataRead)
							break;

						//If we're waiting on packets, lets check to
						//see if we are still connected to the network
						if(Browser.mMe.GetNetwork().GetState() > 7)
						{
							inputEntry.setTruncated(true);
							allDataRead = true;
							break;
						}

						inputEntry.blockRead(true);
						inputEntry.wait();
						continue;
					}
				}

				//if we have more than we need
				//then over-ride the available amount
				if (available > bytesLeft)
					available = bytesLeft;

				dcp.setInput(inputEntry.getData(), inputEntry.getDataOffset()
					+ inputEntry.getDataRead(), available);
				inputEntry.skipBytes(available);
				bytesLeft -= available;

				while (true)
				{
					// Inflate into the free tail of the output entry; a zero count with needsInput
					// goes back for more input, and reaching the entry size ends the work.
					decompressionBufferAvailable = blockCacheEntry.getDataLength();
					int count = dcp.inflate(blockCacheEntry.getData(),
						blockCacheEntry.getDataOffset() + decompressionBufferAvailable,
						blockCacheEntry.getEntrySize() - decompressionBufferAvailable);

					if (count <= 0)
					{
						if (dcp.needsInput())
							break;
					}
					else
					{
						blockCacheEntry.setDataLength(decompressionBufferAvailable + count);
						if (blockCacheEntry.getEntrySize() <= decompressionBufferAvailable + count)
						{
							bufferFull = true;
							break;
						}
					}
				}
			}

			if (allDataRead)
				blockCacheEntry.setTruncated(true);
		}

		catch (Exception e)
		{
		}

		finally {
			// Runs on every exit, exceptions included, so beginUse is always balanced by endUse.
			if (dcp != null)
				dcp.end();
			blockCacheEntry.endUse();
		}
	}

	void progressiveUpdate()
	{
	}

	public Chunk getContextSensitiveChunk(int context, CacheEntry p)
	{
		return null;
	}


	static final boolean DEBUG_THREAD = false;
	static final boolean DEBUG_PROGRESS = false;
	static final boolean DEBUG_FIRSTCHILD_NULL = false;
	/**
	 * Reads children from p until its entry size is reached. Each child is a type byte resolved by
	 * getChunkByType; the child is linked, given this chunk as parent, and has its variable data
	 * parsed unless already done.
	 */
	public Chunk parseDecompressedChunks(CacheEntry p) throws IOException
	{
		Chunk rtnChunk;
		Chunk mLastChild = null;
		mFirstChild = null;
		int chunkType;

		while ((p.getEntrySize() - p.getDataRead()) > 0) {
			rtnChunk = null;
			try {
				// Fewer than four leftover bytes are skipped and null returned, though children
				// already linked stay on mFirstChild.
				if (p.getEntrySize()-p.getDataRead() < 4) {
					DEBUG.p("Warning: less than 4 bytes. Skipping remaining " + (p.getEntrySize()-p.getDataRead()) + " bytes in chunk." );
					p.skipBytes(p.getEntrySize()-p.getDataRead());
					return null;
				}
				chunkType = p.readByte() & 0xff;
			} catch (Exception e) {
				DEBUG.p("CompressChunk: invalid TCDE File");
				return null;
			}
			rtnChunk = getChunkByType((short)chunkType, p);

			if (rtnChunk!=null) {
				if (mLastChild==null) {
					mFirstChild = rtnChunk;
					mLastChild = mFirstChild;
				}
				else {
					mLastChild.mNext = rtnChunk;
					mLastChild = rtnChunk;
				}
				rtnChunk.setParentChunk(this);

				if (rtnChunk instanceof PageChunk && sPageChunk==null) {
					DEBUG.p("CompressChunk.parse: found PageChunk!");
					sPageChunk = (PageChunk)rtnChunk;
				}
				if (!rtnChunk.doneParsingVariableLengthData())
				rtnChunk.parseVariableLengthData(p);
			}
		}

		return mFirstChild;
	}

	/**
	 * Searching forward from an old focus starts at its next sibling, once only. The first
	 * LayoutChunk then searches with offsets shifted by this chunk's left and top.
	 */
	public Chunk findNextFocus(SetFocusInfo sfi, int xOffset, int yOffset)
	{
		// This Chunk may have children that we must search.
		//	Delegate to the first LayoutChunk child.
		Chunk rtnChunk = null;
		Chunk currChild = mFirstChild;
		if (sfi.mForward && sfi.mUseFirstChild) {
			currChild = sfi.mOldFocus.mNext;
			sfi.mUseFirstChild = false;
		}
		while (currChild != null) {
			if (currChild instanceof LayoutChunk) {
				rtnChunk = currChild.findNextFocus(sfi, xOffset+getLeft(), yOffset+getTop());
				break;
			}
			currChild = currChild.mNext;
		}
		return rtnChunk;
	}

	public Chunk updateFocus(SetFocusInfo sfi, int xOffset, int yOffset)
	{
		// This Chunk may have children that we must search.
		//	Delegate to the first LayoutChunk child.
		Chunk rtnChunk = null;
		Chunk currChild = mFirstChild;
		while (currChild != null) {
			if (currChild instanceof LayoutChunk) {
				rtnChunk = currChild.updateFocus(sfi, xOffset+getLeft(), yOffset+getTop());
				break;
			}
			currChild = currChild.mNext;
		}
		return rtnChunk;
	}

	/**
	 * Type 0x80 becomes a TitleChunk here; all other types use the global lookup.
	 */
	public Chunk getChunkByType(int type, CacheEntry p) throws IOException {
		switch (type & 0xff) {
			case TCDE_GC_TITLE: return new TitleChunk(p);
		}
		return Chunk.getGlobalChunk(type, p);
	}

	public FormChunk getFormByID(int id)
	{
		FormChunk rtnChunk = null;
		Chunk currChild = mFirstChild;
		while (currChild != null) {
			if (currChild instanceof FormChunk)
				if (((FormChunk)currChild).getFormId() == id) {
					rtnChunk = (FormChunk)currChild;
					break;
				}
			currChild = currChild.mNext;
		}
		return rtnChunk;
	}

	/**
	 * currentIndex is compared before each form and raised after a miss. E.g. searchIndex 2 from 0
	 * over forms A, B, C returns C; with no match it ends raised by the form count.
	 */
	public FormChunk getFormByIndex(int searchIndex, IntegerObject currentIndex)
	{
		FormChunk rtnChunk = null;
		Chunk currChild = mFirstChild;
		while (currChild != null) {
			if (currChild instanceof FormChunk) {
				if (currentIndex.getValue() == searchIndex) {
					rtnChunk = (FormChunk)currChild;
					break;
				}
				currentIndex.setValue( currentIndex.getValue()+1 );
			}
			currChild = currChild.mNext;
		}
		return rtnChunk;
	}

	/* CompressionChunk Property Methods */

	public String getPageTitle()
	{
		String rtnStr = null;
		TitleChunk titleChunk;
		Chunk currChild = mFirstChild;
		while (currChild != null) {
			if (currChild instanceof TitleChunk) {
				titleChunk = (TitleChunk)currChild;
				rtnStr = titleChunk.getString();
				break;
			}
			currChild = currChild.mNext;
		}
		return rtnStr;
	}

	/* Class Constructors */

	public CompressionChunk(CacheEntry p) throws IOException {
		// The low nibble counts extra header bytes skipped after the length; flags 0x15 give mode
		// 1 and header length 4 + 0 + 5 = 9.
		mFlags = (short)(p.readByte() & 0xFF);
		int size = mFlags & 0x0f;
		mHeaderLength = 4 + getFixedLengthDataSize() + size;
		//get under normal conditions, the first two
		//bytes of the length of this chunk
		mLength = p.readUnsignedShort();
		//if the size is greater or equal to 0xffff
		//then read the size again
		if (mLength >= 0xffff)
		{
			// A 16-bit length of 0xffff escapes to a 32-bit length, making that header 13.
			mLength = p.readInt();
			//extend the header length to 4 bytes
			mHeaderLength += 4;
		}
		parseFixedLengthData(p);
		p.skipBytes(size);
	}

	/* Class Constants */

	static final int FIXED_LENGTH_DATA_SIZE = 0;

	static final short TCDE_GC_TITLE = 0x80;

}
