/*
 * Holds one option of a multi-select form control: its caption, submit value and checked state,
 * which the parent multi-select chunk reads and writes while painting, submitting, resetting and
 * saving. The checked state starts from bit 0x10 of mFlags, and reset returns it there.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.util.BooleanObject;

import java.io.IOException;

public class FormMultiselOptionChunk extends FormSubChunk
{
    /**
     * An option reads no fixed-length fields, so parseFixedLengthData is empty and
     * getFixedLengthDataSize returns 0 to match.
     */
    static final int FIXED_LENGTH_DATA_SIZE = 0;

    public int getTypeID()    {
        return 0x83;
    }

    protected void parseFixedLengthData(CacheEntry cacheentry) throws IOException {
    }

    public int getFixedLengthDataSize() {
        return 0;
    }

    public boolean isSelected() {
        return isSelected;
    }

    boolean isDefaultSelected() {
        return (mFlags & 0x10) != 0;
    }

    public void setSelected(boolean flag) {
        isSelected = flag;
    }

    public String getValue() {
        return formValue;
    }

    public void setValue(String s) {
        formValue = s;
    }

    public String getCaption() {
        return formCaption;
    }

    public void setCaption(String s) {
        formCaption = s;
    }

    void reset() {
        isSelected = isDefaultSelected();
    }

    public void saveFormData(FormData formdata) {
        formdata.addElementData(new BooleanObject(isSelected));
    }

    /**
     * Throws NoFormDataException when FormData has no entry left, and FormDataRestoreException
     * when the entry is not a BooleanObject; neither case changes isSelected. It does not check
     * the user-modified flag itself; the parent chunk decides whether to call it.
     */
    public void restoreFormData(FormData formdata) throws FormDataRestoreException {
        Object obj = formdata.nextFormData();
        if( obj == null )
        {
            throw new NoFormDataException();
        } else
        {
            if( !(obj instanceof BooleanObject) )
                throw new FormDataRestoreException();
            isSelected = ((BooleanObject)obj).getValue();
            return;
        }
    }

    public FormMultiselOptionChunk(CacheEntry cacheentry)
        throws IOException
    {
        super(cacheentry);
        isSelected = isDefaultSelected();
    }

    String formCaption;
    boolean isSelected;
    String formValue;
}
