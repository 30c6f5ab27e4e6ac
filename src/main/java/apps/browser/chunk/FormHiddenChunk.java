/*
 * Holds a hidden form field's name and value and contributes them when the form is submitted. It
 * declines focus, overriding the base class, which accepts it.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class FormHiddenChunk extends FormLayoutableSubChunk
{
    /**
     * Only the one-byte form ID is read; a hidden field carries no bounding box.
     */
    static final int  FIXED_LENGTH_DATA_SIZE = 1;
                
    String formName;
    String formValue;

    public int  getTypeID()
    {
        return 151;
    }

    protected void parseFixedLengthData(CacheEntry theEntry) throws IOException
    {
        formID      =  0xFF & theEntry.readByte();
    }

    public int  getFixedLengthDataSize()   
    {
        return FIXED_LENGTH_DATA_SIZE;
    }
    
    public boolean  acceptFocus()
    {
        return false;
    }
    
    /**
     * Always returns a pair, even when the name or value is null. FormChunk.addNameValuePair turns
     * a null value into an empty string.
     */
    public FormSubmitNameValuePair getSubmitNameValuePair()
    {
        return new FormSubmitNameValuePair(formName, formValue);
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
    
    public  FormHiddenChunk(CacheEntry theEntry) throws IOException
    {
        super(theEntry);
    }    
}
