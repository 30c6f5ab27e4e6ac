/*
 * Image-based submit button: it reads its box, its original image size and its form ID, draws a
 * selection frame when focused, and submits its form when activated. On submit, FormChunk.submit
 * asks it for two pairs, one per axis. That method skips this element when a different submitter
 * was given.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;

import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

public class FormImageSubmitChunk extends FormLayoutableSubChunk 
{
    /**
     * Six unsigned shorts (12 bytes) plus the form-ID byte.
     */
    static final int FIXED_LENGTH_DATA_SIZE = 13;

    static final int kSubmitX = 0;
    static final int kSubmitY = 1;
    
    String formName;
    String formValue;
    
    private int originalHeight, originalWidth;

    public int  getTypeID()
    {
        return 147;
    }

    protected void parseFixedLengthData(CacheEntry theEntry) throws IOException
    {
        left         = theEntry.readUnsignedShort();
        top          = theEntry.readUnsignedShort();
        right        = theEntry.readUnsignedShort();
        bottom       = theEntry.readUnsignedShort();
        // Height is read before width, so this order must match the stream.
        originalHeight      = theEntry.readUnsignedShort();
        originalWidth       = theEntry.readUnsignedShort();
        formID       = 0xFF & theEntry.readByte();
    }

    public int  getFixedLengthDataSize()   
    {
        return FIXED_LENGTH_DATA_SIZE;
    }
    
    public void paint(Pen thePen, Rect theRect, int x, int y)
    {
        if (!isVisible(x, y,theRect)) return;
        
        // Nothing of the image itself is drawn here, only the focus frame in a style color with a
        // white second color.
        if (browserView.GetFocusObject() == this) {
            //draw a selection rectangle
            ImageChunk.drawSelection(thePen, 
                                     x + left,  y + top,
                                     x + right, y + bottom,
                                     browserView.getStyle().getColor(30),
                                     0xffffff);
        }
    }
    
    public boolean handleEvent(BrowserEvent event)
    {
        boolean ret = false;
        
        switch (event.mEventType) {
        // Type 2 submits only for a carriage return or line feed; any other character leaves ret
        // false.
        case 2:
            if ((event.mChar == '\r') || 
                (event.mChar == '\n')) {
                ret = true;
                submitForm(this);
            }
            break;
        case 3:
            ret = true;
            submitForm(this);
            break;
        // Types 10 and 11 are consumed with no action.
        case 10:
            ret = true;
            break;
        case 11:
            ret = true;
            break;
        default:
            break;
        }
        return ret;
    }
    
    public String getName()
    {
        return formName;
    }

    public void    setName(String val)
    {
        formName = val;
    }

    public String  getValue()
    {
        return formValue;
    }

    public void    setValue(String val)
    {
        formValue = val;
    }
    
    public int getOriginalHeight()
    {
        return originalHeight;
    }

    public int getOriginalWidth()
    {
        return originalWidth;
    }

    /**
     * Returns null when there is no name. Otherwise it appends ".x" for kSubmitX and ".y" for any
     * other axis value. For example, the name "go" gives "go.x" and "go.y", each paired with the
     * value. The value defaults to "0", which is stored back into formValue.
     */
    public FormSubmitNameValuePair getSubmitNameValuePair(int whichAxis)
    {
        FormSubmitNameValuePair pair = null;

        if (formName != null) {
            if (formValue == null) {
                formValue = "0";
            }

            String s;
            if (whichAxis == kSubmitX) {
                s = formName + ".x";
            }
            else {
                s = formName + ".y";
            }
            pair = new FormSubmitNameValuePair(s,formValue);
        }
        return pair;
    }
    
    public FormImageSubmitChunk(CacheEntry theEntry) throws IOException
    {
        super(theEntry);
    }
}
