/*
 * Abstract base for form elements whose fixed data is a bounding box plus a form ID. Painting
 * draws only a grey outline of that box.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

public abstract class FormGenericDimensionChunk extends FormLayoutableSubChunk
{
    /**
     * Four unsigned shorts (8 bytes) plus one form-ID byte.
     */
    static final int  FIXED_LENGTH_DATA_SIZE = 9;
                


    protected void parseFixedLengthData(CacheEntry theEntry) throws IOException
    {
        left        =  theEntry.readUnsignedShort();
        top         =  theEntry.readUnsignedShort();
        right       =  theEntry.readUnsignedShort();
        bottom      =  theEntry.readUnsignedShort();
        formID      =  0xFF & theEntry.readByte();
    }

    public int  getFixedLengthDataSize()   
    {
        return FIXED_LENGTH_DATA_SIZE;
    }
    
    public void paint(Pen thePen, Rect theRect, int x, int y)
    {
        // debug: display a rect so that we can see where
        // the form element should be.

        if (!isVisible(x, y,theRect)) return;
        
        // The outline is drawn only after the visibility check, and it is offset by x and y
        // because the box coordinates are relative to them.
        thePen.setColor(0x777777);
        thePen.drawRect(x + left, y + top, x + right, y + bottom);
    }

    public  FormGenericDimensionChunk(CacheEntry theEntry) throws IOException
    {
        super(theEntry);
    }    
}
