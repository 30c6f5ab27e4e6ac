/*
 * Parses a tree of length-prefixed binary chunks from a cache stream, then walks that tree for
 * painting, focus moves, selection indexes and anchor lookup. The caller reads a chunk's type byte
 * and picks a class in getGlobalChunk. The constructor then reads the flags, the length and the
 * fixed data, and parseVariableLengthData builds the children the same way. Children form a list
 * from mFirstChild through mNext, each pointing back through mParent, and positions are relative
 * to the parent, so traversals add getLeft/getTop as they descend. Static rects, the first page
 * and browserView are shared by all chunks; Init must run before progressiveUpdate uses
 * browserView.
 */
package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.BrowserEvent;
import apps.browser.BrowserView;
import apps.browser.BrowserWindow;
import apps.browser.CacheEntry;
import apps.browser.SetFocusInfo;

import danger.app.Event;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;
import danger.util.IntegerObject;

public abstract class Chunk
{
    static final boolean DEBUG_PAGE_SIZE = false;

    /**
     * Type codes matched against a chunk's first byte in getGlobalChunk and chunkSubChunk.
     */
    static final short TCDE_GC_LAYOUT		= 1;
    static final short TCDE_GC_NAME			= 2;
    static final short TCDE_GC_PAGE			= 3;
    static final short TCDE_GC_BIND			= 4;
    static final short TCDE_GC_PROGRAM		= 5;
    static final short TCDE_GC_APPDATA		= 6;
    static final short TCDE_GC_DELIVERY		= 7;
    static final short TCDE_GC_LINK			= 8;
    static final short TCDE_GC_ANCHOR		= 9;
    static final short TCDE_GC_REFERENCE	= 10;
    static final short TCDE_GC_FORM			= 11;
    static final short TCDE_GC_COMPRESSION  = 13;

    /**
     * Short-form header: type byte, flags byte and a two-byte length.
     */
    static final int  STANDARD_HEADER_SIZE	= 4;
    /**
     * A two-byte length equal to this value means a four-byte length follows.
     */
    static final int  MAX_SHORT_SIZE	= 65535;
    /**
     * Masks the low four bits of the flags byte, which count extra header bytes to skip after the
     * fixed data.
     */
    static final short LOWER_BYTE		= 0x0F;

    /**
     * Low eight bits hold the parsed flags byte; the status bits 0x100 and 0x200 below sit above
     * that byte, so they never clash with it.
     */
    protected short				mFlags;
    /**
     * Bytes before the first child: 4, plus the fixed data size, plus the flag-nibble skip, plus 4
     * for a long length.
     */
    protected int 				mHeaderLength;
    protected int				mLength;
    protected Chunk				mParent;
    protected Chunk				mNext;
    protected Chunk				mFirstChild;

    static final int kDoneParsingVariableLengthData = 0x100;
    static final int kFormDataModifiedByUser        = 0x200;

    /**
     * Scratch rects shared by all chunks; progressiveUpdate overwrites sParserWorkingRect on every
     * call.
     */
    static Rect sWorkingRect;
    static Rect sParserWorkingRect;
    /**
     * Set only by parseChunks, and only when still null, so it keeps the first page parsed.
     */
    public static PageChunk sPageChunk;
    protected static BrowserView browserView = null; 

    /**
     * Creates each rect once; if the view lookup throws, the exception is swallowed and
     * browserView keeps its old value.
     */
    public static void Init()
    {
        if ( sWorkingRect == null )
            sWorkingRect = new Rect();
        if ( sParserWorkingRect == null )
            sParserWorkingRect = new Rect();
        try
        {
            browserView = Browser.mMe.GetBrowseWindow().GetView();
        }
        catch ( Exception e ) {}
    }

	public int getHeaderSize()
	{
		return mHeaderLength;
	}

	public Chunk getFirstChild()
	{
		return mFirstChild;
	}

	public Chunk getNext()
	{
		return mNext;
	}

	public int getLength()
	{
		return mLength;
	}

	public abstract int getTypeID();

	public abstract int getFixedLengthDataSize();

	/**
	 * Appends at the tail by walking the sibling list; a null child is ignored, and the new
	 * chunk's own mNext is kept, so any chain hanging from it is appended too.
	 */
	public void addChildChunk(Chunk newChildChunk)
	{
		if ( newChildChunk == null )
			return;
		if (mFirstChild == null)
		{
			mFirstChild = newChildChunk;
			mFirstChild.setParentChunk(this);
		}
		else
		{
			Chunk currentChunk = mFirstChild;
			while (currentChunk.mNext != null)
				currentChunk = currentChunk.mNext;
			currentChunk.mNext = newChildChunk;
			newChildChunk.setParentChunk(this);
		}
	}

	/**
	 * Children paint in list order with this chunk's origin added, so later siblings draw over
	 * earlier ones.
	 */
	public void paint(Pen pen, Rect clipRegion, int leftPageOffset, int topPageOffset)
	{
		// Bail if we can't see it
		if (!isVisible(leftPageOffset, topPageOffset, clipRegion))
			return;

		leftPageOffset += getLeft();
		topPageOffset += getTop();
		for (Chunk currentChunk = mFirstChild; currentChunk != null; currentChunk = currentChunk.mNext)
			currentChunk.paint(pen, clipRegion, leftPageOffset, topPageOffset);
	}

	public void drawSelection(Pen pen, int leftPageOffset, int topPageOffset)
	{
		return; 
	}

	public boolean handleEvent(BrowserEvent pEvent)
	{
		return false;
	}

	/**
	 * A chunk whose right edge is negative (the default -1) has no extent and counts as visible so
	 * its children are still visited. Example: offsets (10,20) and a box of 5,0,50,30 test the
	 * rect 15,20,60,50.
	 */
	protected boolean isVisible(int leftPageOffset, int topPageOffset, Rect clipRegion)
	{
		if ( getRight() >= 0 )
		{
			return clipRegion.intersects( leftPageOffset + getLeft(),
									(topPageOffset + getTop()),
									leftPageOffset + getRight(),
									(topPageOffset + getBottom()) );
		}
		
		return true;		
	}

	/**
	 * Forward, a chunk whose top lies below yOffset is hidden; backward, one whose bottom lies
	 * above it is hidden; chunks with no extent always pass.
	 */
	protected boolean isVisible( int leftPageOffset, int topPageOffset, boolean isSearchingForward, int yOffset )
	{
		if ( getRight() >= 0 )
		{
			if ( isSearchingForward )
			{
				if ( topPageOffset + getTop() > yOffset )
					return false;
			}
			else
			{
				if ( topPageOffset + getBottom() < yOffset )
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Depth-first search. Forward returns the first focusable chunk from the resume point;
	 * backward records each focusable chunk in mNewFocus until mOldFocus is met. mUseFirstChild
	 * resumes after mOldFocus only at the first level that sees it, then is cleared so deeper
	 * levels start at their first child.
	 */
	public Chunk findNextFocus(SetFocusInfo ioFocusInfo, int leftPageOffset, int topPageOffset)
	{
		Chunk	theChunk = null;
		Chunk	currentChunk = mFirstChild;
		
		if ( !ioFocusInfo.mForward )
		{
			// If going backwards, bail if this chunk lies entirely
			// above the bound.
			
			if ( !isVisible( leftPageOffset, topPageOffset, ioFocusInfo.mForward, ioFocusInfo.yBound ) )
				return null;
		}
		else
		{
			if ( !isVisible( leftPageOffset, topPageOffset, ioFocusInfo.mForward, ioFocusInfo.yBound ) )
			{
				// Once we are beyond the bound, we stop looking.

				ioFocusInfo.mStopSearch = true;
				return null;
			}
			else
				if ( ioFocusInfo.mUseFirstChild )
				{
					// Resume the search right after the old focus.

					currentChunk = ioFocusInfo.mOldFocus.mNext;
					ioFocusInfo.mUseFirstChild = false;
				}
		}

		leftPageOffset += getLeft();
		topPageOffset += getTop();

		while ( currentChunk != null )
		{
			if ( ioFocusInfo.mForward ||
				 ioFocusInfo.mOldFocus != currentChunk )
			{
				// Going forward, the first focusable chunk wins.
				// Going backwards, remember the last focusable chunk
				// seen before the old focus is reached.

				if ( currentChunk.acceptFocus() )
				{
					if ( ioFocusInfo.mForward )
						return currentChunk;
					else        
						ioFocusInfo.mNewFocus = currentChunk;
				}
				else
				{
					// Non-focusable chunks are containers to search; a hit or a deeper mStopSearch
					// ends this level as well.
					theChunk = currentChunk.findNextFocus( ioFocusInfo,
														   leftPageOffset,
														   topPageOffset );

					if ( theChunk != null || ioFocusInfo.mStopSearch )
						break;
				}

				currentChunk = currentChunk.mNext;
			}
			else
			{
				// We've reached the old focus; the last focusable
				// chunk seen before it is the new focus.
					
				if ( ioFocusInfo.mNewFocus != null )
					theChunk = ioFocusInfo.mNewFocus;
					
				break;
			}
		}			

		return theChunk;
	}

	/**
	 * Returns the first focusable chunk whose top is at or below yBound if its bottom fits within
	 * y2Bound, otherwise the last focusable seen above yBound. Example: yBound 100, y2Bound 400,
	 * focusables at 50–80 and 120–450 give the one at 50. mStopSearch then ends every ancestor
	 * loop.
	 */
	public Chunk updateFocus(SetFocusInfo ioFocusInfo, int leftPageOffset, int topPageOffset)
	{
		Chunk	theChunk = null;
		Chunk	currentChunk = mFirstChild;
		
		leftPageOffset += getLeft();
		topPageOffset += getTop();
		
		while ( currentChunk != null )
		{
			if ( currentChunk.acceptFocus() )
			{
				if ( (currentChunk.getTop() + topPageOffset) >= ioFocusInfo.yBound )
				{
					if ( (currentChunk.getBottom() + topPageOffset) <= ioFocusInfo.y2Bound )
						theChunk = currentChunk;
					else
						theChunk = ioFocusInfo.mNewFocus;

					ioFocusInfo.mStopSearch = true;

					return theChunk;
				}
				else
					ioFocusInfo.mNewFocus = currentChunk;
			}
			else
			{
				theChunk = currentChunk.updateFocus ( ioFocusInfo,
													  leftPageOffset,
													  topPageOffset );

				if ( theChunk != null || ioFocusInfo.mStopSearch )
					break;
			}

			currentChunk = currentChunk.mNext;
		}			

		return theChunk;
	}

	/**
	 * Counts focusable chunks in depth-first order; the shared IntegerObject carries the count
	 * across recursion. Example: A and B inside a container, then D, give D index 2. Returns -1
	 * when not found.
	 */
	public int GetSelectionIndex(Chunk pWanted)
	{
		return GetSelectionIndex(new IntegerObject(0), pWanted);
	}

	int GetSelectionIndex(IntegerObject index,
								Chunk pWanted)
	{	
		int         indexFound = -1;
		Chunk       currentChunk = mFirstChild;

		while ( currentChunk != null )
		{
			if ( currentChunk.acceptFocus() )
			{
				if ( currentChunk == pWanted )
					return index.getValue();

				// Focusable chunks are counted but never descended into.
				index.mValue++;
			}
			else
			{
				indexFound = currentChunk.GetSelectionIndex
					( index, pWanted );

				if ( indexFound >= 0 )
					break;
			}

			currentChunk = currentChunk.mNext;
		}

		return indexFound;
	}

	/**
	 * Inverse of GetSelectionIndex, using the same depth-first count.
	 */
	public Chunk SetSelectionByIndex(int setMe)
	{
		return SetSelectionByIndex(new IntegerObject(0), setMe);
	}

	Chunk SetSelectionByIndex(IntegerObject index, int retrieveMe)
	{		
		Chunk	theChunk = null;
		Chunk	currentChunk = mFirstChild;

		while ( currentChunk != null )
		{
			if ( currentChunk.acceptFocus() )
			{
				if ( index.mValue == retrieveMe )
					return currentChunk;

				index.mValue++;
			}
			else
			{
				theChunk = currentChunk.SetSelectionByIndex ( index, retrieveMe );

				if ( theChunk != null )
					break;
			}

			currentChunk = currentChunk.mNext;
		}

		return theChunk;
	}

	protected abstract void parseFixedLengthData(CacheEntry entry)
		throws java.io.IOException;

	/**
	 * Reads children until this chunk's length is used up. It starts at the current tail so
	 * children from an earlier pass are kept. Example: length 20 with header 4 leaves 16; a
	 * 10-byte child leaves 6, and a trailing 1–3 bytes are skipped.
	 */
	protected void parseVariableLengthData(CacheEntry entry)
		throws java.io.IOException
	{
		int	spaceLeftInChunk = getLength() - getHeaderSize();
		short	newID;
		Chunk	newChunk;
		Chunk	last = null;

		if ( mFirstChild != null )
		{
			last = mFirstChild;
			while ( last.mNext != null )
				last = last.mNext;
		}

		while (spaceLeftInChunk > 0)
		{
			// Bail if there's no room for a sub chunk.
			if (spaceLeftInChunk < STANDARD_HEADER_SIZE)
			{
				// Skip remaining bytes in chunk
				int i;
				for (i = 0; i < spaceLeftInChunk; i++)
					entry.readByte();
				return;
			}

			// Get type of next sub chunk.
			newID = (short)(entry.readByte()&0xFF);

			// Try the global chunks
			if ((newChunk = getGlobalChunk(newID, entry)) == null)
			{
				// Try the local chunks
				if ((newChunk = getContextSensitiveChunk(newID, entry)) == null)
				{
					// Unknown chunk type, generic it
					newChunk = new GenericChunk(entry);
					((GenericChunk)newChunk).setTypeID(newID);
				}
			}

			// We have a good chunk
			if ( newChunk != null )
			{
				int childLength = newChunk.getLength();
				// A child shorter than a header or longer than the space left makes the byte count
				// unreliable, so parsing aborts.
				if ( childLength < STANDARD_HEADER_SIZE || childLength > spaceLeftInChunk )
					throw new java.io.IOException();

				if ( mFirstChild == null )
					mFirstChild = newChunk;
				else
					last.mNext = newChunk;

				last = newChunk;

				// Linked before progressiveUpdate so getPageCoordBoundingBox can walk mParent.
				newChunk.setParentChunk(this);

				// PROGRESSIVE DATA PARSING

				newChunk.progressiveUpdate();

				// End PROGRESSIVE DATA PARSING

				// Get the chunk's variable length data
				if ( !newChunk.doneParsingVariableLengthData() )
					newChunk.parseVariableLengthData(entry);

				spaceLeftInChunk -= newChunk.getLength();
			}
		}

		// We've read it all, indicate this.
		doneParsingVariableLengthData( true );
        }

	/**
	 * Chunks with no extent are skipped. Before the initial page completes, event 5 carrying
	 * sPageChunk is posted once the chunk's bottom passes 20. Afterwards, event 4 is posted only
	 * if the chunk overlaps the visible rows. Example: offset 300 and height 200 accept 450–520
	 * but not 520–600.
	 */
	void progressiveUpdate()
		{
        if ( getBottom() < 0 )
			return;

        getPageCoordBoundingBox( sParserWorkingRect );

        if ( !Browser.mMe.InitialPageCompleted() )
        {
            if ( sParserWorkingRect.bottom > 20 )
                Browser.mMe.sendEvent(new Event(5, 0, 0, sPageChunk));
        }
        else
        {
            int yTop = browserView.GetPageYOffset();
            int yBottom = yTop + browserView.GetWindowHeight();
            
            if ( sParserWorkingRect.bottom > yTop &&
                 sParserWorkingRect.top < yBottom )
                Browser.mMe.sendEvent( new Event( 4, 0, 0, null ) );
        }
    }

	/**
	 * Returning null makes parseVariableLengthData fall back to GenericChunk; subclasses add their
	 * own types.
	 */
	public Chunk getContextSensitiveChunk(int chunkID, CacheEntry entry) throws java.io.IOException
	{
		return null;
	}

    public short getFlags()
		{
        return mFlags;
    }

    public void setParentChunk(Chunk parentChunk)
		{
		mParent = parentChunk;
	}

	public Chunk getParentChunk()
        {
		return mParent;
    }

    public boolean acceptFocus()
		{
        return false;
		}
    
    /**
     * Default geometry is origin 0,0 with right and bottom -1, meaning no extent.
     */
    public int getLeft()
		{
		return 0;
		}

    public int getTop()
		{
		return 0;
		}

    public int getRight()
		{
		return -1;
		}

    public int getBottom()
		{
		return -1;
		}

	/**
	 * Sums the origins of all ancestors. Example: parent (10,20), grandparent (5,5) and a box of
	 * 3,4,30,40 give 18,29,45,65.
	 */
	public void getPageCoordBoundingBox(Rect rc)
		{
		int leftPageOffset, topPageOffset;

		leftPageOffset = topPageOffset = 0;

		for (Chunk currentChunk = mParent; currentChunk != null; currentChunk = currentChunk.mParent)
		{
			leftPageOffset += currentChunk.getLeft();
			topPageOffset += currentChunk.getTop();
		}

		rc.left = leftPageOffset + getLeft();
		rc.top = topPageOffset + getTop();
		rc.right = leftPageOffset + getRight();
		rc.bottom = topPageOffset + getBottom();
		}

	/**
	 * Page to window: subtract the scroll offsets, then add the view's origin.
	 */
	public void getWindowCoordBoundingBox(Rect rc)
		{
		BrowserView pView = Browser.mMe.GetBrowseWindow().GetView();
		getPageCoordBoundingBox(rc);
		rc.translate(-pView.GetPageXOffset(), -pView.GetPageYOffset());
		rc.translate(pView.getLeft(), pView.getTop());
		}

	public void getScreenCoordBoundingBox(Rect rc)
			{
		BrowserWindow pView = Browser.mMe.GetBrowseWindow();
		getWindowCoordBoundingBox(rc);
		rc.translate(pView.getLeft(), pView.getTop());
			}

	/**
	 * Checks direct children only and returns the first NameChunk's string, or null.
	 */
	public String getName()
			{
		String name = null;
		Chunk currentChunk = mFirstChild;

		while (currentChunk != null)
			{
			if (currentChunk instanceof NameChunk)
				{
				name = ((NameChunk)currentChunk).getString();
				break;
				}

			currentChunk = currentChunk.mNext;
			}

		return name;
				}

	/**
	 * Depth-first; a matching NamedAnchorChunk's own children are not searched, and targetAnchor
	 * must be non-null because equals is called on it.
	 */
	public NamedAnchorChunk findAnchor(String targetAnchor)
				{
		NamedAnchorChunk anchor = null;
		Chunk currentChunk = mFirstChild;

		while (currentChunk != null)
			{
			if (currentChunk instanceof NamedAnchorChunk)
					{
				NamedAnchorChunk c = (NamedAnchorChunk)currentChunk;
				if ( targetAnchor.equals(c.getAnchorName()) )
					{
					anchor = c;
					break;
					}
				}
			else
				{
				anchor = currentChunk.findAnchor(targetAnchor);
				if ( anchor != null )
					break;
				}

			currentChunk = currentChunk.mNext;
					}

		return anchor;
					}

	/**
	 * Returns null when no bytes remain, the type byte can't be read, or the first chunk is not a
	 * page; fewer than four bytes are skipped and give null.
	 */
	public static PageChunk parseChunks(CacheEntry entry, 
										String theRequestURL, 
										boolean doneParsingVariableLengthData )
		throws java.io.IOException
			{		
	    if ( entry.getEntrySize() - entry.getDataRead() > 0 )
			{
			short	id;
			Chunk	chunk;
			PageChunk	pageChunk = null;

            try
            {
				if ((entry.getEntrySize() - entry.getDataRead()) < STANDARD_HEADER_SIZE)
                {
					DEBUG.p("Warning: less than 4 bytes. Skipping remaining " +
							(entry.getEntrySize()-entry.getDataRead())+" bytes in chunk.");
					// Bail out because header is missing.
					entry.skipBytes(entry.getEntrySize()-entry.getDataRead());
                    return pageChunk;
                }
				id = (short)(entry.readByte()&0xFF);
            }
            catch ( Exception e )
            {
                DEBUG.p( "Invalid TCDE File:" );

                return null;
            }
            
			chunk = getGlobalChunk(id, entry);

            if ( chunk != null )
            {
				if ( !(chunk instanceof PageChunk) )
				{
					DEBUG.p("Chunk.parseChunks() got chunk != PageChunk!!!");
					return null;
				}

				pageChunk = (PageChunk)chunk;
			    pageChunk.mRequestURL = theRequestURL;

			    if ( sPageChunk == null )
					sPageChunk = pageChunk;

			    // If we haven't finished parsing the thing, do so.

                if ( !doneParsingVariableLengthData && !pageChunk.doneParsingVariableLengthData() )
					pageChunk.parseVariableLengthData(entry);
            }

			return pageChunk;
			}

		return null;
			}

	/**
	  *	Accepts a TCDE cache stream and positions the file pointer at the
	  *	first sub chunk within the current chunk.
	  */
	static void chunkSubChunk(CacheEntry entry)
		throws java.io.IOException
	{
		short	type;

		// Only page chunks are entered; for any other type just the type byte is consumed.
		type = (short)((entry.readByte()&0xFF));

		switch (type)
		{
			case TCDE_GC_PAGE:
				PageChunk.toFirstSubChunk(entry);
				break;
		}
	}

	/**
	  *	Accepts a TCDE cache stream and positions the file pointer at the
	  *	next chunk after the current one.
	  */
	static void chunkNext(short type, CacheEntry entry)
		throws java.io.IOException
	{
		int	headerSize = STANDARD_HEADER_SIZE;
		int	skipCount;
		
		entry.skipBytes(1);
		if ((skipCount = entry.readUnsignedShort()) >= MAX_SHORT_SIZE)
		{
			skipCount = entry.readInt();
			headerSize += 4;
		} 
		skipCount -= headerSize;
		if (skipCount < 0)
			throw new java.io.IOException();
		entry.skipBytes(skipCount);
	}

	/**
	  *	Accepts a TCDE cache stream and returns the first chunk of the
	  *	specified type within the current chunk. The file's pointer is
	  *	advanced past the returned chunk.
	  */
	public static Chunk findSubChunk(CacheEntry entry, short wantedType)
		throws java.io.IOException
	{
		short	type;
		Chunk	chunk = null;

		chunkSubChunk(entry);

		while (entry.getEntrySize() - entry.getDataRead() > 0)
		{
			type = (short)(entry.readByte()&0xFF);
			if (wantedType == type)
			{
				// A match is built by its constructor, which also parses its children and leaves
				// the stream after it.
				chunk = getGlobalChunk(type, entry);
				break;
			}
			chunkNext(type, entry);
		}

		return chunk;
		}

	/**
	  *	Is it a standard chunk?
	  *	Requires that the entry point at the chunk header when called.
	  */
	public static final Chunk getGlobalChunk(int id, CacheEntry entry)
		throws java.io.IOException
			{
		// Types that have no class here return null, so callers fall back to context-sensitive or
		// generic chunks.
		switch (id&0xFF)
			{
			case TCDE_GC_PAGE:
				return new PageChunk(entry);
	
			case TCDE_GC_LAYOUT:
				return new LayoutChunk(entry);

			case TCDE_GC_FORM:
				return new FormChunk(entry);

			case TCDE_GC_LINK:
				return new LinkChunk(entry);

			case TCDE_GC_NAME:
				return new NameChunk(entry);

			case TCDE_GC_REFERENCE:
				return new ReferenceChunk(entry);

			case TCDE_GC_ANCHOR:
				return new NamedAnchorChunk(entry);

				case TCDE_GC_COMPRESSION:
				return new CompressionChunk(entry);

			case TCDE_GC_BIND:
			case TCDE_GC_PROGRAM:
            case TCDE_GC_APPDATA:
			case TCDE_GC_DELIVERY:
				return null;
	
			default:
            /* Unknown chunk. */
				return null;
			}
	}


    protected void doneParsingVariableLengthData( boolean doneParsing ) 
    {
        if ( doneParsing )
            mFlags |= kDoneParsingVariableLengthData;
        else
            mFlags &= ~kDoneParsingVariableLengthData;
    }
	
    protected boolean doneParsingVariableLengthData() 
    {
        boolean ret = false;
        
        if (( mFlags & kDoneParsingVariableLengthData ) != 0 )
            ret = true;
        return ret;
    }

    protected void formDataModifiedByUser( boolean modified )
    {
        if ( modified )
            mFlags |= kFormDataModifiedByUser;
        else
            mFlags &= ~kFormDataModifiedByUser;
    }

    protected boolean formDataModifiedByUser()
    {
        if ( (mFlags & kFormDataModifiedByUser) != 0 )
            return true;

        return false;
    }

	public static PageChunk getPageChunk()
	{
		return sPageChunk;
    }

    public Chunk()
	{
	}

	/**
	 * Runs after the caller has read the type byte. Example: flags 0x02 with fixed size 6 give
	 * header 4+6+2 = 12, or 16 with a long length, which must be at least 8.
	 * getFixedLengthDataSize runs before subclass field initializers, so it must not read subclass
	 * fields.
	 */
	public Chunk(CacheEntry entry)
		throws java.io.IOException
	{
        int addFromFlags;
        
		mFlags = (short)(entry.readByte() & 0xFF);

        addFromFlags = mFlags & (int)LOWER_BYTE;
        
        mHeaderLength = STANDARD_HEADER_SIZE +
			getFixedLengthDataSize() + addFromFlags;

        mLength = entry.readUnsignedShort();
        
        if ( mLength >= MAX_SHORT_SIZE )
		{
        mLength = entry.readInt();
		mHeaderLength += 4;
		if ( mLength < STANDARD_HEADER_SIZE + 4 )
			throw new java.io.IOException();
		}
        else if ( mLength < STANDARD_HEADER_SIZE )
			throw new java.io.IOException();

        // Fixed data comes first, then the extra flag bytes, then the children, matching the order
        // in the stream.
        parseFixedLengthData(entry);
        entry.skipBytes(addFromFlags);
        parseVariableLengthData(entry);
        doneParsingVariableLengthData(true);
	}
}
