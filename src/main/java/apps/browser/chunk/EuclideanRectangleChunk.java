/*
 * A rectangle read as four unsigned 16-bit edges: left, top, right, bottom.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class EuclideanRectangleChunk extends EuclideanChunk
{
	/* Chunk Methods */

	public int getTypeID()
	{
		return 129;
	}

	//Chunk overrides
	protected void parseFixedLengthData(CacheEntry p) throws IOException
	{
		left = p.readUnsignedShort();
		top = p.readUnsignedShort();
		right = p.readUnsignedShort();
		bottom = p.readUnsignedShort();
		// An inverted rectangle gets height 1; e.g. top 20, bottom 10 becomes top 9.
		if ( top > bottom ) { top = bottom-1; }
	}
	public int getFixedLengthDataSize()
	{
		return FIXED_LENGTH_DATA_SIZE;
	}

	/* Class Constructors */
	public EuclideanRectangleChunk(CacheEntry p) throws IOException
	{
		super(p);
	}

	/* Class Constants */

	static final int FIXED_LENGTH_DATA_SIZE = 8;

}
