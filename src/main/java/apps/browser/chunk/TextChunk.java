package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FontMgr;
import apps.browser.SetFocusInfo;

import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Style;
import danger.util.DEBUG;

import java.io.IOException;

/**
 * A boxed run of text in one font. It draws as a link only when a LinkChunk child exists.
 */
public class TextChunk extends Chunk
{
	static final short TCDE_C_TEXT_STRING = 128;
	static final int FIXED_LENGTH_DATA_SIZE = 9;
	
	
	/**
	 * Shared style values, loaded by the first constructor that finds fontMgr null.
	 */
	static FontMgr fontMgr = null;
	static int sLinkColor;
	static int sLinkUnderlineColor;
	static int sLinkHasFocusColor;
	static int sHilitedTextColor;
	
	private int left;
	private int top;
	private int right;
	private int bottom;
	byte mFontID;
	String mString;
	private boolean drawAsLink;
	
	public void paint(Pen pmPort, Rect r, int xOffset, int yOffset ) {
		if (!isVisible(xOffset, yOffset, r)) return;

		Font f = fontMgr.GetFont(mFontID);
		final int ascent   = f.getAscent();
		final int offLeft  = xOffset + left;
		final int offTop   = yOffset + top;
		final int offRight = xOffset + right;
		final int offBot   = yOffset + bottom;

		int focusColor, textColor;
		boolean hasFocus;
		
		pmPort.setFont(f);
		if (browserView.GetFocusObject() == this) {
			hasFocus = true;
			focusColor = sLinkHasFocusColor;
			textColor = sHilitedTextColor;
		} else {
			hasFocus = false;
			focusColor = 0xFFFFFF;
			textColor = drawAsLink ? sLinkColor : 0x000000;
		}
		
		this.paint( pmPort, ascent, offLeft, offTop, offRight, offBot, hasFocus, focusColor, textColor );
	}

	private final void paint(final Pen pmPort, final int ascent,
			final int offLeft,  final int offTop,
			final int offRight, final int offBot,
			final boolean hasFocus, final int focusColor, final int textColor) {
		try {
			if (hasFocus) {
				pmPort.setColor(focusColor);
				// Focus fill starts one pixel left of the text box.
				pmPort.fillRect(offLeft - 1, offTop, offRight, offBot);
			}

			if (drawAsLink) {
				pmPort.setColor(sLinkUnderlineColor); // This will be the color used only when drawing an underline
				// The underline sits two pixels above the bottom edge.
				pmPort.drawLine(offLeft, offBot - 2, offRight - 1, offBot - 2);
			} else {
				// Draw an underline if necessary (text style)
				boolean createUnderline = false;
				int underLineColor = 0x06;
				// Bits 7-6 of mFlags pick the underline: 0 none, 1 or 2 grey, 3 the text color.
				// The initial 0x06 is never drawn.
				switch (((mFlags & 0xC0) >> 6)) {
				case 0:
					break;
				case 1:
				case 2:
					createUnderline = true;
					underLineColor = 0xbbbbbb;
					break;
				case 3:
					createUnderline = true;
					underLineColor = textColor;
					break;
				default:
				}
				if ( createUnderline ) {
					pmPort.setColor(underLineColor);
					pmPort.drawLine(offLeft, offBot - 2, offRight - 1, offBot - 2);
				}
			}

			pmPort.setColor(textColor);
			// The baseline is the box top plus the font ascent.
			pmPort.drawText(offLeft, offTop + ascent, mString);
		} catch (ArrayIndexOutOfBoundsException e) { DEBUG.p("FontID out of range!");
		} catch (NullPointerException e) {	DEBUG.p("TextChunk.Paint: caught "+e+", mString = "+mString);		}
	}
	
	protected boolean isVisible( int offsetX, int offsetY, Rect bounds) {
		if ( bounds.intersects( offsetX + left, offsetY + top,
									offsetX + right, offsetY + bottom ) )
			return true;
		return false;
	}
	
	/**
	 * Partial visibility counts. Forward searches compare the top with yBound, backward searches
	 * compare the bottom.
	 */
	protected boolean isVisible( int xOffset, int yOffset, boolean useTopCoordinate, int yBound) {
		if ( useTopCoordinate ) { // used for finding next focus
			// Need intersection only to get any text hidden behind the search bar
			if ( yOffset + top > yBound ) // text below the window
				return false;
		}
		else {// used for finding previous focus (back-up)
			if ( yOffset + bottom < yBound ) // text above the window
				return false;
		}

		return true;
	}

	
	/**
	 * Text never takes focus itself. Going forward, text below the window ends the search, because
	 * later text lies further down.
	 */
	public Chunk findNextFocus(SetFocusInfo sfi, int offsetX, int offsetY) {
		if ( sfi.mForward ) {
			if ( !isVisible( offsetX, offsetY, sfi.mForward, sfi.yBound ) )	// must be visible in window
				sfi.mStopSearch = true;	// since text chunk, flow must be left to right, top to bottom
		}
		return null;
	}

	public Chunk updateFocus(SetFocusInfo sfi, int offsetX, int offsetY) {
		return null;	// don't have to worry about updating text chunk's
	}

	///////////////////////////////////////////
	
	public int getTypeID()	{ return 0x81; }

	public int getLeft() 	{ return left; }
	public int getRight() 	{ return right; }
	public int getTop() 	{ return top; }
	public int getBottom() 	{ return bottom; }
	public byte getFont()	{ return mFontID; }//These two to be accessed by getAttributes
	
	/**
	 * 9 bytes: four 2-byte coordinates and a font byte.
	 */
	protected void parseFixedLengthData(CacheEntry entry) throws IOException {
		
		left = entry.readUnsignedShort();
		top = entry.readUnsignedShort();
		right = entry.readUnsignedShort();
		bottom = entry.readUnsignedShort();
		mFontID = entry.readByte();
	}
	
	public int getFixedLengthDataSize() {
		return FIXED_LENGTH_DATA_SIZE;
	}
	
	/**
	 * If drawAsLink is true, this Chunk it is being drawn as a link, then this method is called and a LinkChunk
	 * exists as a child chunk of this text chunk, that LinkChunk should get the event, not this chunk.  This
	 * Chunk is a container and only the LinkChunk is drawn to the screen.  If drawAsLink is false, we assume
	 * naively that this Text chunk is not a link.
	 */
	public boolean handleEvent(BrowserEvent bEvt) {
		// Only the first LinkChunk child receives the event.
		if (drawAsLink) {
			Chunk potentialLink = mFirstChild;
			while( potentialLink != null ) {
				if (potentialLink instanceof LinkChunk)	return potentialLink.handleEvent( bEvt );
				potentialLink = potentialLink.mNext;
			}
		}
		return false;
	}
	
	public boolean acceptFocus() { return drawAsLink; }
	
	//////////////////////////

	protected void parseVariableLengthData(CacheEntry entry) throws IOException 
	{
		// Fewer than 4 remaining bytes cannot hold a subchunk header and are discarded.
		int remaining = (getLength() - getHeaderSize());
		while(remaining > 0) {
			if(remaining < 4) {
				for(int i = 0; i < remaining; i++)
					entry.readByte();
				remaining = 0;
				break;				
			}
	
			short subChunkType = (short) (entry.readByte() & 0xFF);
			
			switch((subChunkType & 0x00FF)){
			case TCDE_C_TEXT_STRING:
				remaining -= readStream(entry);
				break;
				
			default:
				if(subChunkType != 8)
					DEBUG.p("TextChunk contains unknown data type");

				Chunk chunk = getGlobalChunk(subChunkType, entry);
				if( null == chunk ) {
					DEBUG.p("TextChunk: unknown type");
					throw new IOException();
				}
				// Each subchunk's full length is subtracted. mFirstChild is overwritten, so only
				// the last non-string subchunk stays attached.
				remaining -= chunk.getLength();
				mFirstChild = chunk;
				chunk.setParentChunk(this);
				break;
			}
		}
	}
	
	/**
	 * Reads one text-string subchunk after its type byte and returns its total length. For
	 * example, length 20 with no optional headers hands 16 bytes to parseString, which keeps 15.
	 */
	private final int readStream(CacheEntry entry) throws IOException {
		int optionalHeaders = entry.readByte() & 0x000F;
		int mLengthOfHeaders = 4 + optionalHeaders;
		int mLength = entry.readUnsignedShort();
		if ( mLength == 0xFFFF ) {				// length == 0xFFFF ==> Read next4 bytes for length
			mLength = entry.readInt();
			mLengthOfHeaders += 4;
		}
		entry.skipBytes(optionalHeaders);	// skip the optional variable headers
		mString = TextStringUtil.parseString(entry, mLength - mLengthOfHeaders);
		return mLength;
	}
	
	private final void initLinkState() {
		drawAsLink = false;
	}
	
	public TextChunk(CacheEntry entry) throws IOException 
	{
		super( entry );
		initLinkState();
		
		if( null == fontMgr ){
			fontMgr = Browser.mMe.GetFontMgr();

			Style mStyle = browserView.getStyle();
			sLinkUnderlineColor 	= mStyle.getTitleBarPillColor( false );
			sLinkColor				= mStyle.getColor( 30 );
			sLinkHasFocusColor		= sLinkColor;
			sHilitedTextColor		= mStyle.getTextColor( true );

		}

		
		// Looks at children attached while super(entry) ran. drawAsLink was reset just before
		// this.
		Chunk potentialLink = mFirstChild;
		while( potentialLink != null ) 
		{
			if (potentialLink instanceof LinkChunk)
			{
				drawAsLink = true;
				break;
			}
			
			potentialLink = potentialLink.mNext;
		}
	}
}
