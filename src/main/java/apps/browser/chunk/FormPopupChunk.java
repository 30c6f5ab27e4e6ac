/*
 * Draws and drives a single-choice popup menu whose entries are its FormListOptionChunk children,
 * keeping the chosen index in selection. Popups without focus paint through a shared inactive menu
 * holding only the current caption. Event type 11 fills a shared active menu with every caption,
 * stores it in gPopupMenu and forwards later events to it, and event type 10 reads the menu's
 * value back into selection. The submitted pair, save and restore all work from that index.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.util.IntegerObject;

import java.io.IOException;

public class FormPopupChunk extends FormLayoutableSubChunk
{
    /**
     * Eleven bytes: four unsigned shorts for bounds, one unsigned short for the default selection
     * and one byte for formID.
     */
    static final int FIXED_LENGTH_DATA_SIZE = 11;

    public int getTypeID()    {
        return 0x92;
    }

    protected void parseFixedLengthData(CacheEntry cacheentry) throws IOException {
        left = cacheentry.readUnsignedShort();
        top = cacheentry.readUnsignedShort();
        right = cacheentry.readUnsignedShort();
        bottom = cacheentry.readUnsignedShort();
        // selection and defaultSelection start equal; reset copies the default back.
        selection = defaultSelection = cacheentry.readUnsignedShort();
        formID = cacheentry.readByte() & 0xff;
    }

    public int getFixedLengthDataSize() {
        return 11;
    }

    /**
     * Lazily created menus shared by all popup chunks; true returns the one used while editing,
     * false the one used only for painting.
     */
    private final PopupMenu getPopupMenu(boolean flag)
    {
        if(flag)
        {
            if(sActivePopupMenu == null)
            {
                sActivePopupMenu = new PopupMenu("");
                sActivePopupMenu.setStyleFont(70, sFont);
            }
            return sActivePopupMenu;
        }
        if(sPopupMenu == null)
        {
            sPopupMenu = new PopupMenu("");
            sPopupMenu.setStyleFont(70, sFont);
        }
        return sPopupMenu;
    }

    /**
     * With flag true every caption is added and the value set to selection; with flag false only
     * the option at index selection is added, and the method returns before setValue. Example:
     * options A, B, C with selection 1 give an inactive menu holding just B and an active menu
     * holding A, B, C with value 1. If selection is past the last option, the inactive menu ends
     * empty.
     */
    void InitPopupEntries(PopupMenu popupmenu, boolean flag)
    {
        int i = 0;
        popupmenu.removeAllItems();
        Chunk chunk = mFirstChild;
        while(chunk != null)
        {
            if(chunk instanceof FormListOptionChunk)
            {
                // an inactive menu only holds the current selection
                if(flag || i == selection)
                {
                    FormListOptionChunk listoptionchunk = (FormListOptionChunk)chunk;
                    popupmenu.addItem(listoptionchunk.getCaption());
                    if(!flag)
                        return;
                }
                i++;
            }
            chunk = chunk.mNext;
        }
        popupmenu.setValue(selection);
    }

    /**
     * Counts only list options while walking children and stops at index selection; returns null
     * if no option has that index.
     */
    public FormSubmitNameValuePair getSubmitNameValuePair()
    {
        FormSubmitNameValuePair formsubmitnamevaluepair = null;
        int i = 0;
        Chunk chunk = mFirstChild;
        while(chunk != null)
        {
            if(chunk instanceof FormListOptionChunk)
            {
                if(i == selection)
                {
                    FormListOptionChunk listoptionchunk = (FormListOptionChunk)chunk;
                    formsubmitnamevaluepair = new FormSubmitNameValuePair(formName, listoptionchunk.getValue());
                    break;
                }
                i++;
            }
            chunk = chunk.mNext;
        }
        return formsubmitnamevaluepair;
    }

    public void paint(Pen pen, Rect rect, int i, int j)
    {
        if(!isVisible(i, j, rect))
            return;
        i += left;
        j += top;
        PopupMenu popupmenu;
        if(browserView.GetFocusObject() == this)
        {
            popupmenu = gPopupMenu;
        } else
        {
            popupmenu = getPopupMenu(false);
            popupmenu.setSize(right - left, bottom - top);
            InitPopupEntries(popupmenu, false);
        }
        pen.offset(i, j);
        popupmenu.paint(pen);
        pen.offset(-i, -j);
    }

    public boolean handleEvent(BrowserEvent be) {
        boolean flag = false;
        Rect rect = sWorkingRect;
        switch(be.mEventType) {
        case 2:
            if(be.mChar == '\r')
            {
                gPopupMenu.eventKeyUp(be.mChar, be.mNativeEvent);
                flag = true;
            }
            break;

        case 1:
            if(be.mChar == '\r')
            {
                gPopupMenu.eventKeyDown(be.mChar, be.mNativeEvent);
                if(!formDataModifiedByUser())
                    formDataModifiedByUser(true);
                flag = true;
            }
            break;

        case 3:
            gPopupMenu.eventWidgetUp(be.mNativeEvent.what, be.mNativeEvent);
            if(!formDataModifiedByUser())
                formDataModifiedByUser(true);
            flag = true;
            break;

        // The menu is first placed at the screen-coordinate box, then filled, shown and focused,
        // and finally moved to the page-coordinate box before being registered as the active
        // native control.
        case 11:
            getScreenCoordBoundingBox(rect);
            gPopupMenu = getPopupMenu(true);
            gPopupMenu.setPosition(rect.left, rect.top);
            gPopupMenu.setSize(right - left, bottom - top);
            InitPopupEntries(gPopupMenu, true);
            gPopupMenu.show();
            gPopupMenu.takeFocus(true);
            getPageCoordBoundingBox(rect);
            gPopupMenu.setPosition(rect.left, rect.top);
            browserView.SetActiveNativeControl(gPopupMenu);
            flag = true;
            break;

        case 10:
            // The chosen index is copied out before the shared menu is hidden and gPopupMenu
            // cleared.
            selection = gPopupMenu.getValue();
            browserView.SetActiveNativeControl(gPopupMenu);
            gPopupMenu.hide();
            gPopupMenu = null;
            flag = true;
            break;
        }
        return flag;
    }

    public String getName()    {
        return formName;
    }

    public void setName(String s) {
        formName = s;
    }

    void reset() {
        selection = defaultSelection;
    }

    public int getSelection() {
        return selection;
    }

    public int getRestorableControlCount() {
        return 1;
    }

    public void saveFormData(FormData formData) {
        formData.addElementData(new IntegerObject(selection));
    }

    /**
     * The entry is read before the user-modified check, so exactly one entry is consumed either
     * way; a modified control keeps its current selection. Missing or non-IntegerObject data
     * throws.
     */
    public void restoreFormData(FormData formData) throws FormDataRestoreException {
        Object restoredData = formData.nextFormData();
        if( formDataModifiedByUser() )
            return;

        if( restoredData == null )
            throw new NoFormDataException();
        if( !(restoredData instanceof IntegerObject) )
            throw new FormDataRestoreException();
        selection = ((IntegerObject)restoredData).getValue();
    }

    public Chunk getContextSensitiveChunk(int i, CacheEntry cacheEntry)
        throws IOException
    {
        // Code 131 here yields a FormListOptionChunk, while the multi-select chunk maps the same
        // code to its own option type, so the parent decides how a child code is read.
        switch(i & 0xff)
        {
            case 131:
                return new FormListOptionChunk(cacheEntry);
        }
        return super.getContextSensitiveChunk(i, cacheEntry);
    }

    public FormPopupChunk(CacheEntry entry)
        throws IOException
    {
        super(entry);
        if(sFont == null)
            sFont = Font.findSystemFont();
    }

    private static PopupMenu sPopupMenu = null;
    private static PopupMenu sActivePopupMenu = null;
    private static Font sFont = null;
    private static PopupMenu gPopupMenu = null;
    String formName;
    private int selection;
    private int defaultSelection;
}
