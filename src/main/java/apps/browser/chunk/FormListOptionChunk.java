/*
 * One option of a FormListChunk. Its caption is what the list box shows, and its value is what is
 * submitted when this option is selected. Both strings are set from outside.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class FormListOptionChunk extends FormSubChunk 
{
    /**
     * There are no fixed-length fields, so parseFixedLengthData reads nothing.
     */
    static final int FIXED_LENGTH_DATA_SIZE = 0;

    String  formValue;
    String  formCaption;
    
    public int  getTypeID()
    {
        return 131;
    }
    
    protected void parseFixedLengthData(CacheEntry theEntry) throws IOException
    {    
    }

    public int  getFixedLengthDataSize()   
    {
        return FIXED_LENGTH_DATA_SIZE;
    }
    
    public String  getValue()
    {
        return formValue;
    }
    
    public void    setValue(String val)
    {
        formValue = val;
    }
    
    public String  getCaption()
    {
        return formCaption;
    }

    public void    setCaption(String val)
    {
        formCaption = val;
    }    
    
    public FormListOptionChunk(CacheEntry theEntry) throws IOException
    {
        super(theEntry);
    }
}
