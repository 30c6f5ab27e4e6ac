/*
 * A circle given by centre and radius, kept only as its bounding box, drawn as a white oval with a
 * black outline.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

public class EuclideanCircleChunk extends EuclideanChunk
{
	/* Chunk Methods */

	public int getTypeID()
	{
		return 128;
	}

	//Chunk overrides
	protected void parseFixedLengthData(CacheEntry p) throws IOException
	{
		int center_x = p.readUnsignedShort();
		int center_y = p.readUnsignedShort();
		int radius = p.readUnsignedShort();

		// E.g. centre (50, 40) and radius 10 give left 40, top 30, right 60, bottom 50.
		left = center_x - radius;
		top = center_y - radius;
		right = center_x + radius;
		bottom = center_y + radius;
	}
	public int getFixedLengthDataSize()
	{
		return FIXED_LENGTH_DATA_SIZE;
	}

	public void paint(Pen pen, Rect rect, int xOffset, int yOffset)
	{
		int paint_left = left+xOffset;
		int paint_top = top+yOffset;
		int paint_right = right + xOffset;
		int paint_bottom = bottom+yOffset;

		pen.setColor(0x000000);
		// The black oval is one pixel larger on each side so it shows as a border around the white
		// one.
		pen.drawOval(paint_left-1, paint_top-1, paint_right+1, paint_bottom+1);

		pen.setColor(0xffffff);
		pen.drawOval(paint_left, paint_top, paint_right, paint_bottom);
	}

	/* Class Constructors */
	public EuclideanCircleChunk(CacheEntry p) throws IOException
	{
		super(p);
	}

	/* Class Constants */

	static final int FIXED_LENGTH_DATA_SIZE = 8;

}
