/*
 * A polygon reduced to the bounding box of its vertices, read as signed 16-bit x, y pairs filling
 * the variable data.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class EuclideanPolygonChunk extends EuclideanChunk
{
	/* Chunk Methods */

	public int getTypeID()
	{
		return 130;
	}

	//Chunk overrides
	public int getFixedLengthDataSize()
	{
		return FIXED_LENGTH_DATA_SIZE;
	}
	protected void parseFixedLengthData(CacheEntry p) throws IOException
	{
	}

	protected void parseVariableLengthData(CacheEntry p) throws IOException
	{
		int length = getLength() - getHeaderSize();
		int xnow, ynow;

		// 65535 exceeds any signed 16-bit vertex, so the first vertex always lowers left and top.
		left = (char)-1;
		top = (char)-1;

		while(length > 0)
		{
			// A trailing remainder under four bytes is read and dropped so the chunk is fully
			// consumed.
			if (length < 4)
			{
				for (int i = 0; i < length; i++)
					p.readByte();
				length = 0;
				continue;
			}

			xnow = p.readShort();
			ynow = p.readShort();

			if (xnow < left)
				left = xnow;
			if (xnow > right)
				right = xnow;
			if (ynow < top)
				top = ynow;
			if (ynow > bottom)
				bottom = ynow;

			length -= 4;
		}
	}


	/* Class Constructors */
	public EuclideanPolygonChunk(CacheEntry p) throws IOException
	{
		super(p);
	}

	/* Class Constants */

	static final int FIXED_LENGTH_DATA_SIZE = 0;

}
