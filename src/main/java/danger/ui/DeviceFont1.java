package danger.ui;

/**
	A device font.
*/

public class DeviceFont1 extends DeviceFont
{
    public int getAscent ()
    { return data[5]; }
    
    public int getDescent()
    { return data[6]; }

    public int getGap()
    { return data[7]; }

    public int charWidth (int which)
    {   
        int index = SeekToGlyph ((char) which);
        // A missing glyph falls back to the space glyph. If space is missing too, the width is 0.
        if (index == 0)
            index = SeekToGlyph (' ');

        int wide = (index != 0) ? data[index] + data[7] : 0;

        return wide;
    }
    
    public String getName()
    { return name; }

    // Render one glyph into the point destination.
    public void Render (char which, int atX, int atY, Pen point)
    {
        byte bite = 0;

        int yThere = atY - data[5];

		int index = SeekToGlyph (which);
		if (index == 0)
			index = SeekToGlyph (' ');

		// The glyph starts with its width, its pixel-row count, and the offset of its first row
		// below yThere, in that order.
		byte wide = data[index++];
        byte cols = data[index++];
        byte rows = data[index++];

        for (int c = yThere + rows; c < (yThere + cols + rows); c++)
        {
            for (int r = 0; r < wide; r++)
            {
                // A new byte is read every 8 pixels and at the start of each row, so every row
                // starts byte-aligned. The shift moves the next pixel into bit 7.
                if ((r & 7) == 0)
                    bite = data[index++];
                if ((bite & 0x80) != 0)
                    point.drawPoint (atX+r, c); 
                bite <<= 1;
            }
        }
    }
   
    /**
     * at is a word index: this reads bytes 2*at and 2*at+1 as a little-endian 16-bit value.
     */
    int u16 (byte[] arr, int at)
    {   int val;
		val = (((int)arr[(at * 2)] & 0xff));
        val |= ((arr[(at * 2) + 1] & 0xff) << 8);  
        return val;
    }

    //  Seek to the glyph the named character, and return the index into the data.
    //  Returns zero if the glyph is not found.
    int SeekToGlyph (char which)
    {  
        int count, table;
        int at = 4;					  // skip the header
        // Word 4 holds the range count. Each range is three words: first char, last char, and
        // table offset.
        count = u16 (data, at++);

        while (count-- > 0)
        {
            if (which >= u16 (data, at) && which <= u16 (data, at + 1))
            {   
                int index = which - u16 (data, at);
                // The table offset is in bytes and is halved to words. Each table entry is a byte
                // offset from the table start, so the result is a byte index into data.
                table = at + u16 (data, at + 2) / 2;
                return ((table * 2) + u16 (data, table + index));
            }
            
            // Ranges are in ascending order, so a character below this range's first falls in a
            // gap and has no glyph.
            if (which < u16 (data, at))		// Between two ranges?
                return 0;

            at += 3;
        }
        return 0;
    }

    //  Build a font from its raw data.
    DeviceFont1 (byte[] allData, String name)
    {   
    	this.data = allData;
        this.name = name;
    }
}
