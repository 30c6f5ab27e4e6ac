/*
 * Represents one radio button of a form, painted through a single shared RadioButton widget and
 * tied to the group whose id is read from its fixed data. A click, or Enter on event type 2, asks
 * the owning FormChunk to record this button as checked, then checks it and repaints its box; this
 * code never unchecks a button. On submit it pairs the group's name, found through the form, with
 * its own value.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.ui.Pen;
import danger.ui.RadioButton;
import danger.ui.Rect;
import danger.util.BooleanObject;

import java.io.IOException;

public class FormRadioButtonChunk extends FormGenericDimensionChunk
{
    /**
     * Ten bytes: four unsigned shorts for bounds, a signed group id byte and an unsigned formID
     * byte.
     */
    static final int FIXED_LENGTH_DATA_SIZE = 10;

    public int getFixedLengthDataSize()    {
        return 10;
    }

    protected void parseFixedLengthData(CacheEntry cacheentry) throws IOException {
        left = cacheentry.readUnsignedShort();
        top = cacheentry.readUnsignedShort();
        right = cacheentry.readUnsignedShort();
        bottom = cacheentry.readUnsignedShort();
        radioGroupId = cacheentry.readByte();
        formID = cacheentry.readByte() & 0xff;
    }

    public int getTypeID()    {
        return 0x8a;
    }

    private final RadioButton getRadioButton() {
        if(sRadioButton == null)
        {
            sRadioButton = new RadioButton("");
        }
        return sRadioButton;
    }

    /**
     * The shared widget is resized, set to this button's state and given or denied focus on every
     * paint, since each radio chunk paints through it.
     */
    public void paint(Pen pen, Rect rect, int i, int j) {
        if(!isVisible(i, j, rect))
            return;
        i += left;
        j += top;
        RadioButton radiobutton = getRadioButton();
        radiobutton.setSize(right - left, bottom - top);
        radiobutton.setValue(mIsChecked ? 1 : 0);
        if(browserView.GetFocusObject() == this)
            radiobutton.takeFocus(true);
        else
            radiobutton.loseFocus();
        pen.offset(i, j);
        radiobutton.paint(pen);
        pen.offset(-i, -j);
    }

    public boolean handleEvent(BrowserEvent be) {
        boolean flag = false;
        switch(be.mEventType) {
        case 2:
            // Both carriage return and line feed check the button.
            if(be.mChar == '\r' || be.mChar == '\n')
            {
                handledChecked();
                flag = true;
            }
            break;

        case 3:
            handledChecked();
            flag = true;
            break;

        case 11:
            flag = true;
            break;

        case 10:
            flag = true;
            break;
        }
        return flag;
    }

    /**
     * Does nothing when the button is already checked. Otherwise the form is told first through
     * setRadioButtonChecked, then this button is checked, marked user-modified and its
     * page-coordinate box invalidated. Any exception ends the method silently.
     */
    private final void handledChecked() {
        try {
            if(!mIsChecked)
            {
                FormChunk formchunk = getForm();
                formchunk.setRadioButtonChecked(this);
                setChecked(true);
                if(!formDataModifiedByUser())
                    formDataModifiedByUser(true);
                Rect rect = sWorkingRect;
                getPageCoordBoundingBox(rect);
                browserView.InvalidateRect(rect);
            }
        } catch(java.lang.Exception e) {
            return;
        }
    }

    public void setChecked(boolean flag)    {
        mIsChecked = flag;
    }

    public boolean isChecked()    {
        return mIsChecked;
    }

    /**
     * The default checked state is bit 0x10 of mFlags, used at construction and by reset.
     */
    boolean isDefaultChecked() {
        return (mFlags & 0x10) != 0;
    }

    public byte getGroupId()    {
        return radioGroupId;
    }

    /**
     * Unchecked buttons submit nothing. The name comes from the group chunk matching radioGroupId;
     * if the lookup throws, null is returned.
     */
    public FormSubmitNameValuePair getSubmitNameValuePair()
    {
        try
        {
            if(!mIsChecked)
                return null;
            FormChunk formchunk = getForm();
            FormRadioButtonGroupChunk radiobuttongroupchunk = formchunk.getRadioButtonGroupChunk(radioGroupId);
            String s = radiobuttongroupchunk.getName();
            return new FormSubmitNameValuePair(s, formValue);
        } catch(java.lang.Exception e) {
            return null;
        }
    }

    void reset() {
        mIsChecked = isDefaultChecked();
    }

    public String getValue()    {
        return formValue;
    }

    public void setValue(String s)    {
        formValue = s;
    }

    public String getCaption()    {
        return formCaption;
    }

    public void setCaption(String s)    {
        formCaption = s;
    }

    public int getRestorableControlCount() {
        return 1;
    }

    public void saveFormData(FormData formdata) {
        formdata.addElementData(new BooleanObject(mIsChecked));
    }

    /**
     * The entry is read before the user-modified check, so one entry is consumed either way;
     * missing data or a non-BooleanObject throws.
     */
    public void restoreFormData(FormData formdata) throws FormDataRestoreException {
        Object obj = formdata.nextFormData();
        if( formDataModifiedByUser() )
            return; 
        if( obj == null )
            throw new NoFormDataException();
        if( !(obj instanceof BooleanObject) )
        {
            throw new FormDataRestoreException();
        } else {
            mIsChecked = ((BooleanObject)obj).getValue();
            return;
        }
    }

    public FormRadioButtonChunk(CacheEntry cacheentry)
        throws IOException
    {
        super(cacheentry);
        mIsChecked = isDefaultChecked();
    }

    String formCaption;
    String formValue;
    byte radioGroupId;
    boolean mIsChecked;
    static private RadioButton sRadioButton;
}
