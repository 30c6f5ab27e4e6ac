package danger.ui;

/**
	A device font.
*/

public class OldDeviceFont
	extends DeviceFont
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

        // The low nibble holds columns minus one. For example, nibble 5 with gap 1 gives 5 + 1 + 1
        // = 7. A missing glyph gives 0, with no space fallback.
        int wide = (index != 0) ? (data[index] & 0xf) + 1 + data[7] : 0;

        return wide;
    }
    
    public String getName()
    { return name; }

    // Render one glyph into the point destination.
    public void Render (char which, int atX, int atY, Pen point)
    {
        int index = SeekToGlyph (which);
        if (index == 0)
            return;

        byte wide = data[index++];

        // High nibble is rows minus one and low nibble is columns minus one, so glyphs are at most
        // 16 by 16.
        int rows = ((wide >> 4) & 0x0f) + 1;
        int cols = (wide & 0x0f) + 1;
        int rowBytes;
        // Rounds columns up to whole bytes per row: 9 columns take 2 bytes, 8 columns take 1.
        if (0 != (cols & 7))
            rowBytes = (cols / 8) + 1;
        else
            rowBytes = (cols / 8);

        //  For each row, march left to right, for each byte, print
        // a glyph row.  
        int yThere = atY - data[5];

        for (int r = 0;r < rows;r++)
        {
            for (int c = 0;c < cols;c += 8)
            {
                byte bite = data[index + (r * rowBytes) + (c / 8)];

                if ((bite & 0x80) == 0x80)
                    point.drawPoint(atX+c,yThere+r); 
                if ((bite & 0x40) == 0x40)
                    point.drawPoint(atX+c+1,yThere+r); 
                if ((bite & 0x20) == 0x20)
                    point.drawPoint(atX+c+2,yThere+r); 
                if ((bite & 0x10) == 0x10)
                    point.drawPoint(atX+c+3,yThere+r); 
                if ((bite & 0x08) == 0x08)
                    point.drawPoint(atX+c+4,yThere+r); 
                if ((bite & 0x04) == 0x04)
                    point.drawPoint(atX+c+5,yThere+r); 
                if ((bite & 0x02) == 0x02)
                    point.drawPoint(atX+c+6,yThere+r); 
                if ((bite & 0x01) == 0x01)
                    point.drawPoint(atX+c+7,yThere+r); 
            }

        }
    }

    //  Seek to the glyph the named character, and return the index into the data.
    //  Returns zero if the glyph is not found.
    int SeekToGlyph (char which)
    {  
    	// Characters below 32 wrap to large char values, pass every range, and end at the
    	// zero-size terminator, returning 0.
    	int at = 8;		// Skip the header.

        //  Subtract the start of the character range.
        which -= 32;

        for (;;)
        {
            // Get data size for this range.
            int rangeSize = data[at++] & 0xff;
            if (rangeSize == 0)
                return 0;

            if (which < rangeSize)
            {
                // The offset counts from the start of this range's offset table; the result points
                // at the glyph's size byte.
                int index = at + (data[at + which] & 0xff);
                return index;
            }

            which -= rangeSize;

            at += (rangeSize);

            // Skips the range's glyph data by the length held in the two bytes after its offsets.
            at += ((data[at] & 0xff) | ((data[at + 1] & 0xff) << 8));
        }
    }

    //  Build a font from its raw data.
    OldDeviceFont(byte[] allData, String name)
    {
    	this.data = allData;
        this.name = name;
    }
}
