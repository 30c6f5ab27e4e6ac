package danger.ui;

/**
	A double bit per pixel font.
*/

public class DeviceFont2 extends DeviceFont
{
    public int getAscent ()
    { return data[5]; }
    
    public int getDescent()
    { return data[6]; }

    public int getGap()
    { return data[7]; }

    public int charWidth (int which)
    {   
        int index = SeekToGlyph((char) which);
        if (index == 0)
            index = SeekToGlyph (' ');

        // Width is the glyph's width byte plus the gap from header byte 7. If neither the glyph
        // nor space is found, the width is 0.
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
            index = SeekToGlyph(' ');

        byte wide = data[index++];
        byte cols = data[index++];
        byte rows = data[index++];

        // setColor changes per pixel, so both colours are saved. The main colour is restored at
        // the end, leaving the caller's pen as it was.
        int savedColor  = point.getColor();
        int savedTOColor= point.getTextOutlineColor();
        for (int c = yThere + rows; c < (yThere + cols + rows); c++)
        {
            for (int r = 0; r < wide; r++)
            {
                // Two bits per pixel, four pixels per byte. Each row starts on a fresh byte, and
                // the shift by 2 brings the next pixel into the top pair.
                if ((r & 3) == 0)
                    bite = data[index++];
                // Bit 0x40 takes precedence: pair 01 or 11 draws the outline colour, 10 draws the
                // main colour, and 00 leaves the pixel untouched.
                if ((bite & 0x40) != 0)
                {
                    point.setColor (savedTOColor);
                    point.drawPoint (atX + r, c); 
                }
                else if ((bite & 0x80) != 0)
                {
                    point.setColor (savedColor);
                    point.drawPoint (atX + r, c); 
                }
                bite <<= 2;
            }
        }
        point.setColor (savedColor);
    }
   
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
        // table offset in bytes.
        count = u16 (data, at++);

        while (count-- > 0)
        {
            // Ranges are in ascending order, so a character before the current range has no glyph.
            if (which < u16 (data, at))		// Before a range?
                return 0;

            if (which > u16 (data, at + 1))	// After a range?
            {   at += 3;
                continue;
            }

            char index = (char) (which - u16 (data, at));
            // Halving turns the byte offset into words. The entry found is a byte offset from the
            // table start, so the result is a byte index into data.
            table = at + u16 (data, at + 2) / 2;

            return ((table * 2) + u16 (data, table + index));
        }
        
        return 0;
    }

    //  Build a font from its raw data.
    DeviceFont2 (byte[] allData, String name)
    {   
    	this.data = allData;
        this.name = name;
    }
}
