/*
 * Single-choice list form control whose options are its FormListOptionChunk children. All
 * instances share static list boxes. One box paints unfocused lists and is refilled on every
 * paint. The other is the active box, gListBox: a type-11 event builds it, positions it and hands
 * it to the view, and a type-10 event reads it back into selection and hides it. The selected
 * index drives submission and is saved and restored as one IntegerObject per list.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.internal.ListBox;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Window;
import danger.util.IntegerObject;

import java.io.IOException;

public class FormListChunk extends FormLayoutableSubChunk 
{
    /**
     * Five unsigned shorts (10 bytes) plus the form-ID byte.
     */
    static final int FIXED_LENGTH_DATA_SIZE = 11;
                
    /**
     * These statics are shared by every list. sFont is set by the first constructor and must exist
     * before getListBox builds a box.
     */
    private static ListBox sListBox = null;
    private static ListBox sActiveListBox = null;
    private static Font sFont = null;
    /**
     * Points at the active box between a type-11 event and the following type-10 event; it is null
     * otherwise.
     */
    private static ListBox gListBox = null;

    public static final short TCDE_C_FORM_LIST_OPTION = (short)0x0083;

    String  formName;
    private int selection;
    private int defaultSelection;
    
    public int  getTypeID()
    {
        return 153;
    }

    public boolean isFormItem()
    {
        return true;
    }

    protected void parseFixedLengthData(CacheEntry theEntry) throws IOException
    {
        left        =  theEntry.readUnsignedShort();
        top         =  theEntry.readUnsignedShort();
        right       =  theEntry.readUnsignedShort();
        bottom      =  theEntry.readUnsignedShort();
        // The streamed selection also becomes the target for reset.
        selection   =  theEntry.readUnsignedShort();
        defaultSelection = selection;
        formID      =  0xFF & theEntry.readByte();
    }

    public int  getFixedLengthDataSize()   
    {
        return FIXED_LENGTH_DATA_SIZE;
    }
    
    /**
     * Lazily creates one of two shared boxes, so the active box never replaces the one used for
     * plain painting.
     */
    private final ListBox  getListBox(boolean useActiveObject) 
    {
        if (useActiveObject) {
            if (sActiveListBox == null) {
                sActiveListBox = new ListBox();
                sActiveListBox.setStyleFont(70,sFont);
            }
            return sActiveListBox;
        }
        else {
            if (sListBox == null) {
                sListBox = new ListBox();
                sListBox.setStyleFont(70,sFont);
            }
            return sListBox;
        }
    }
    
    /**
     * Adds captions in child order, so list-box index i matches the i-th option child, the same
     * counting that getSubmitNameValuePair uses. It then checks and shows the current selection.
     */
    void  InitListBoxEntries(ListBox theListBox)
    {
        theListBox.removeAllItems();
        Chunk c = mFirstChild;
        while (c != null) {
            if (c instanceof FormListOptionChunk) {
                FormListOptionChunk listOption = (FormListOptionChunk)c;
                theListBox.addItem(listOption.getCaption());
            }
            c = c.mNext;
        }
        theListBox.checkItem(selection);
        theListBox.setValue(selection);
    }
    
    /**
     * Counts only option children and skips any others. For example, children [option A, text,
     * option B] with selection 1 pair formName with B's value. Returns null when selection is past
     * the last option.
     */
    public FormSubmitNameValuePair getSubmitNameValuePair()
    {
        FormSubmitNameValuePair pair = null;
        
        int index = 0;
        Chunk c = mFirstChild;
        
        while (c != null) {
            if (c instanceof FormListOptionChunk) {
                if (index == selection) {
                    FormListOptionChunk listOption = (FormListOptionChunk)c;
                    pair = new FormSubmitNameValuePair(formName, listOption.getValue());
                    break;
                }
                else {            
                    index++;
                }
            }    
            c = c.mNext;
        } 
        return pair;
    }

    public void paint(Pen thePen, Rect thePaintRect, int x, int y)
    {
        ListBox listBox;
        
        if (!IsVisible(x, y, thePaintRect)) {
            return;
        }
        
        x = x + left;  y = y + top;

        // Unfocused lists reuse the shared box, resized and refilled each time because another
        // list may have used it last. The focused list paints the live gListBox.
        if(browserView.GetFocusObject() != this)
        {
            listBox = getListBox(false);
            listBox.setSize(right - left, bottom - top);
            InitListBoxEntries(listBox);
            Window  pView = (Window) browserView.getParent();
        }
        else {
            listBox = gListBox;
        }
        
        // The pen is shifted to the element origin so the box paints there, then shifted back so
        // later chunks are unaffected.
        thePen.offset (x, y);
        listBox.paint(thePen);
        thePen.offset (-x, -y);
    }
    
    protected boolean  IsVisible(int x, int y, Rect theRect)
    {
        if (!theRect.intersects(x + left, y + top, x + right, y + bottom)) {
            return false;
        }
        return true;
    }

    public boolean handleEvent(BrowserEvent event)
    {
        boolean ret = false;
        Rect rect = sWorkingRect;
        
        // Every case except 11 and the default uses gListBox. Those events rely on a type-11 event
        // having set it since the last type-10 event.
        switch (event.mEventType) {
            case 1:
                if (event.mChar == '\r') {
                    gListBox.eventKeyDown(event.mChar,event.mNativeEvent);
                    if (!formDataModifiedByUser()) {
                        formDataModifiedByUser(true);
                    }
                    ret = true;
                }
                break;

            case 2:
                if (event.mChar == '\r') {
                    gListBox.eventKeyUp(event.mChar,event.mNativeEvent);
                    ret = true;
                }
                break;

            case 3:
                gListBox.eventWidgetUp(event.mNativeEvent.what,event.mNativeEvent);
                if (!formDataModifiedByUser()) {
                    formDataModifiedByUser(true);
                }
                ret = true;
                break;
                
            case 4:
                switch (event.mNativeEvent.what) {
                    case -10:
                    case -1:
                        if (gListBox.eventWidgetUp(event.mNativeEvent.what,event.mNativeEvent)) {
                            ret = true;
                        }
                        break;
                    case -6:
                        if (gListBox.eventWidgetDown(event.mNativeEvent.what,event.mNativeEvent)) {
                            ret = true;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 5:
            case 6:
            case 7:
                if (gListBox.eventWidgetDown(event.mNativeEvent.what,event.mNativeEvent)) {
                    ret = true;
                }
                break;

            case 8:
                if (gListBox.eventWidgetUp(event.mNativeEvent.what,event.mNativeEvent)) {
                    ret = true;
                }
                break;

            case 10:
                // Takes the first checked item; if none is checked, selection keeps its old value.
                for (int i = 0; i < gListBox.itemCount(); i++) {
                    if (gListBox.isItemChecked(i)) {
                        selection = i;
                        break;
                    }
                }
                browserView.SetActiveNativeControl(gListBox);
                gListBox.hide();
                // Because gListBox is cleared here, a later type-11 event must rebuild and
                // position it.
                gListBox = null;
                ret = true;
                break;
                
            case 11:
                gListBox = getListBox(true);
                gListBox.setMultiSelect(false);
                gListBox.setSize(right - left, bottom - top);
                InitListBoxEntries(gListBox);
                gListBox.show();
                gListBox.takeFocus(true);
                // The page-coordinate bounding box is written into the shared sWorkingRect and
                // used to place the box.
                getPageCoordBoundingBox(rect);
                gListBox.setPosition(rect.left,rect.top);
                browserView.SetActiveNativeControl(gListBox);
                ret = true;
                break;
                
            case 12:
                if (gListBox.eventWidgetUp(event.mNativeEvent.what,event.mNativeEvent)) {
                    ret = true;
                }
                break;
                
            default:
                break;
        }
        return ret;
    }
    
    public boolean  acceptFocus()
    {
        return true;
    }
    
    public String   getName()
    {
        return formName;
    }

    public void setName(String val)
    {
        formName = val;
    }    
    
    public int      getSelection()
    {
        return selection;
    }
    
    /**
     * Returns to the selection parsed from the stream, not to zero.
     */
    void reset()
    {
        selection = defaultSelection;
    }
    
    public int  getRestorableControlCount()
    {
        return 1;
    }
    
    /**
     * Writes exactly one entry, matching getRestorableControlCount and the single entry that
     * restoreFormData reads.
     */
    public void saveFormData(FormData theFormData)
    {
        theFormData.addElementData(new IntegerObject(selection));
    }
    
    public void restoreFormData(FormData theFormData) throws FormDataRestoreException
    {
        // The entry is consumed before the modified check so that later controls still read their
        // own entries.
        Object element = theFormData.nextFormData();
        if (formDataModifiedByUser()) {
            return;
        }
        
        if (element == null) {
            // FormChunk.restoreFormData catches this and stops restoring the remaining controls.
            // The FormDataRestoreException thrown for a wrong type is not caught there.
            throw new NoFormDataException();
        }
        else {
            if (element instanceof IntegerObject) {
                selection = ((IntegerObject)element).getValue();
            }
            else {
                throw new FormDataRestoreException();
            }
        }
    }

    public Chunk    getContextSensitiveChunk(int theTypeID, CacheEntry theEntry) throws IOException
    {
        Chunk c = null;
    
        // Low byte 0x83 creates an option chunk; other types go to the superclass.
        switch (theTypeID & 0x00FF)
        {
            case TCDE_C_FORM_LIST_OPTION:
                c = new FormListOptionChunk(theEntry);
                break;
            default:
                c = super.getContextSensitiveChunk(theTypeID,theEntry);
                break;
        }
        return c;
    }
    
    public FormListChunk(CacheEntry theEntry) throws IOException
    {
        super(theEntry);
        if (sFont == null) {
            sFont = Font.findSystemFont();
        }
    }
}
