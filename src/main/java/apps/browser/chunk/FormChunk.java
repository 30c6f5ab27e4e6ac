package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.app.Event;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Vector;

public class FormChunk extends Chunk
{
    static final int  FIXED_LENGTH_DATA_SIZE = 9;

    public static final short TCDE_C_FORM_RADIOGROUP = 0x0081;

    private int left, top, right, bottom;
    private int formID;

    private Vector mElements;

    public int  getTypeID()
    {
        return 11;
    }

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

    public int  getLeft()   {return left;}
    public int  getRight()  {return right;}
    public int  getTop()    {return top;}
    public int  getBottom() {return bottom;}

    public Chunk    getContextSensitiveChunk(int theTypeID, CacheEntry theEntry) throws IOException
    {
        Chunk c = null;

        switch (theTypeID & 0x00FF) {
            case TCDE_C_FORM_RADIOGROUP:
                c = new FormRadioButtonGroupChunk(theEntry);
                break;

            default:
                break;
        }
        return c;
    }
    
    void progressiveUpdate()
    {
        // does nothing
    }

    public void paint(Pen thePen, Rect theRect, int x, int y)
    {
        // does nothing
    }

    boolean isGetMethod()
    {
        boolean ret = false;
        if ((mFlags & 0x10) != 0) {
            ret = true;
        } 
        return ret;
    }
    
    String  addNameValuePair(FormSubmitNameValuePair p, boolean isFirst, boolean isGET)
    {
        String str = "";
        
        if (p.mValue == null) {
            p.mValue = "";
        }
        if (!isFirst) {
            str += isGET ? "&" : "\u0001";
        }
        str += isGET ? StringUtils.urlEncode(p.mName) : p.mName;
        str += isGET ? "=" : "\u0001";
        str += isGET ? StringUtils.urlEncode(p.mValue) : p.mValue;
        return str;
    }
    
    public boolean  submit(FormSubChunk submitter)
    {
        String  actionURL = null;
        boolean isGETMethod = isGetMethod();

        // get the action
        Chunk c = mFirstChild;
        while (c != null) {
            if (c instanceof NameChunk) {
                actionURL = ((NameChunk)c).getString();
                break;
            }
            c = c.mNext;
        }

        if (actionURL == null) {
            return false;
        }
        
        actionURL += isGETMethod ? "?" : "\u0001";
        
        int count = mElements.size();
        boolean firstPairdone = true;
        for (int i = 0; i < count; i++) {
            FormSubChunk fc = (FormSubChunk)mElements.elementAt(i);
            switch (fc.getTypeID())
            {
                case 152:
                    Vector v = ((FormMultiselectChunk)fc).getSubmitNameValuePairList();
                    for (int j = 0; j < v.size(); j++) {
                        FormSubmitNameValuePair p = (FormSubmitNameValuePair)v.elementAt(j);
                        actionURL += addNameValuePair(p,firstPairdone,isGETMethod);
                        firstPairdone = false;
                    }
                    break;
                    
                case 147:
                case 149:
                    if (submitter != null && submitter != fc) {
                        break;
                    } 
                    if (fc.getTypeID() == 147) {
                        FormImageSubmitChunk fisc = (FormImageSubmitChunk)fc;
                        FormSubmitNameValuePair p = fisc.getSubmitNameValuePair(fisc.kSubmitX);
                        if (p != null) {
                            actionURL += addNameValuePair(p, firstPairdone, isGETMethod);
                            firstPairdone = false;
                        }

                        p = fisc.getSubmitNameValuePair(fisc.kSubmitY);
                        if (p != null) {
                            actionURL += addNameValuePair(p, firstPairdone, isGETMethod);
                            firstPairdone = false;
                        }
                        break;
                    }
                    // other submit buttons fall through to the default handling
                
                default:
                    FormSubmitNameValuePair p = fc.getSubmitNameValuePair();
                    if (p != null) {
                        actionURL += addNameValuePair(p, firstPairdone, isGETMethod);
                        firstPairdone = false;
                    }
                    break;
            }
        }

        DEBUG.p("Submit form(id=" + formID + "):");
        DEBUG.p("Submit url = " + actionURL);
        Browser me = Browser.mMe;
        if (isGETMethod) {
            me.sendEvent( new Event(me, 1, 0, 0, actionURL));                    
        }
        else {
            me.sendEvent( new Event(me, 2, 0, 0, actionURL));                    
        }
        return true;
    }

    public void reset()
    { 
        int count = mElements.size();
        for (int i = 0; i < count; i++) {
            FormSubChunk fc = (FormSubChunk)mElements.elementAt(i);
            fc.reset();
        }
        browserView.InvalidateRect(null);
    }
    
    public int  getFormId()
    {
        return formID;
    }

    public void  setRadioButtonChecked(FormRadioButtonChunk checked)
    {
        byte groupId = checked.getGroupId();
        int  count = mElements.size();

        for (int i = 0; i < count; i++) {
            FormSubChunk fc = (FormSubChunk)mElements.elementAt(i);
            if (fc instanceof FormRadioButtonChunk) {
                FormRadioButtonChunk c = (FormRadioButtonChunk)fc;
                if ((c != checked) &&
                    (c.getGroupId() == groupId) &&
                    c.isChecked()) {

                    c.setChecked(false);
                    if (!c.formDataModifiedByUser()) {
                        c.formDataModifiedByUser(true);
                    }
                    c.getPageCoordBoundingBox(sWorkingRect);
                    browserView.InvalidateRect(sWorkingRect);
                }
            }
        }
    }

    public FormRadioButtonGroupChunk getRadioButtonGroupChunk(byte radioGroupId)
    {
        FormRadioButtonGroupChunk ret = null;
        Chunk c = mFirstChild;
        while (c != null) {
            if (c instanceof FormRadioButtonGroupChunk) {
                FormRadioButtonGroupChunk rgc = (FormRadioButtonGroupChunk)c;
                if (rgc.getGroupId() == radioGroupId) {
                    ret = rgc;
                    break;
                }
            }
            c = c.mNext;
        }
        return ret;
    }
    
    public int  getRestorableControlCount()
    {
        int ret = 0;
        int count = mElements.size();
        for (int i = 0; i < count; i++) {
            FormSubChunk fc = (FormSubChunk)mElements.elementAt(i);
            ret += fc.getRestorableControlCount();
        }
        return ret;
    }
    
    public void saveFormData(FormData theFormData)
    {
        int count = mElements.size();
        for (int i = 0; i < count; i++) {
            FormSubChunk fc = (FormSubChunk)mElements.elementAt(i);
            fc.saveFormData(theFormData);
        }
    }
    
    public void restoreFormData(FormData theFormData) throws FormDataRestoreException
    {
        int count = mElements.size();
        try {
            for (int i = 0; i < count; i++) {
                FormSubChunk fc = (FormSubChunk)mElements.elementAt(i);
                fc.restoreFormData(theFormData);
            }
        }
        catch (NoFormDataException nex) {
            DEBUG.p("FormChunk.restoreFormData: caught " + nex);
        }
    }
    
    void addElement(FormSubChunk e)
    {
        mElements.addElement(e);
    }
    
    void copyElements(TempForm src)
    {
        int count = src.size();
        for (int i = 0; i < count; i++) {
            FormSubChunk fsc = src.getFormElementAt(i);
            mElements.addElement(fsc);
        }
    }
    
    void dump()
    {
        int count = mElements.size();
        DEBUG.p("Form(" + formID + "): count = " + count);
        for (int i = 0; i < count; i++) {
            FormSubChunk fsc = (FormSubChunk)mElements.elementAt(i);
            DEBUG.p("  elem[" + i + "]: " + fsc.getClass().getName());
        }
        DEBUG.p("");
    }
    
    public FormChunk(CacheEntry theEntry) throws IOException    
    {
        //basic description parsing
        mFlags = (short)(theEntry.readByte() & 0xFF);
        int variable_size_count = mFlags & 0x0F;
        mHeaderLength = 4 + getFixedLengthDataSize() + variable_size_count;
        mLength = theEntry.readUnsignedShort();
        
        if (mLength >= 0xFFFF)
        {
            // length is really a 4-byte unsigned int
            mLength = theEntry.readInt();
            mHeaderLength += 4;
        }
        parseFixedLengthData(theEntry);
        
        //skip variable size data
        theEntry.skipBytes(variable_size_count);

        mElements = new Vector();
        
        Chunk.sPageChunk.addForm(this);
    }
}
