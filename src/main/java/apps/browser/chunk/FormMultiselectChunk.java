/*
 * Renders and drives a multi-select list box for a form, built from its FormMultiselOptionChunk
 * children, and turns their checked states into submit pairs. Chunks without focus paint through
 * one shared inactive ListBox that is refilled from the options on every paint. Event type 11
 * fills a separate shared active ListBox, shows it and stores it in gListBox, and later events are
 * forwarded to it until event type 10 copies its checks back into the options and clears gListBox.
 * Order in the child list defines list indexes, so every walk over children counts only option
 * chunks.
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

import java.io.IOException;
import java.util.Vector;

public class FormMultiselectChunk extends FormGenericDimensionChunk
{
    public int getTypeID() {
        return 152;
    }

    public Chunk getContextSensitiveChunk(int i, CacheEntry cacheentry) throws IOException {
        switch(i & 0xff) {
        // The child code is masked to its low byte before matching; 131 equals the option chunk's
        // own type ID, and any other code goes to the superclass.
        case TCDE_C_FORM_MULTISELECT_OPTION:
            return new FormMultiselOptionChunk(cacheentry);
        }
        return super.getContextSensitiveChunk(i, cacheentry);
    }

    /**
     * Returns one of two lazily created ListBoxes shared by all multi-select chunks: true gives
     * the one used while a chunk is being edited, false the one used only for painting. Both get
     * the font found when the first chunk was constructed.
     */
    private final ListBox getListBox(boolean flag)
    {
        if(flag)
        {
            if(sActiveListBox == null)
            {
                sActiveListBox = new ListBox();
                sActiveListBox.setStyleFont(70, sFont);
            }
            return sActiveListBox;
        }
        if(sListBox == null)
        {
            sListBox = new ListBox();
            sListBox.setStyleFont(70, sFont);
        }
        return sListBox;
    }

    /**
     * Rebuilds the items from scratch, with i counting option children only so it matches the list
     * index. Example: options A (unchecked), B (checked), C (checked) give items 0 to 2, checks on
     * 1 and 2, and a current value of 1.
     */
    void InitListBoxEntries(ListBox listbox) {
        int i = 0;
        boolean flag = false;
        listbox.removeAllItems();
        Chunk chunk = mFirstChild;
        while (chunk != null) {
            if (chunk instanceof FormMultiselOptionChunk) {
                FormMultiselOptionChunk multiselOptionChunk = (FormMultiselOptionChunk)chunk;
                listbox.addItem(multiselOptionChunk.getCaption());
                if (multiselOptionChunk.isSelected()) {
                    listbox.checkItem(i);
                    // the first checked item becomes the current one
                    if (!flag) {
                        listbox.setValue(i);
                        flag = true;
                    }
                }
                i++;
            }
            chunk = chunk.mNext;
        }
    }

    /**
     * Always null; this control's pairs come from getSubmitNameValuePairList, one per selected
     * option.
     */
    public FormSubmitNameValuePair getSubmitNameValuePair() {
        return null;
    }

    /**
     * Produces one pair per selected option, all sharing formName, in child order; with nothing
     * selected the vector is empty.
     */
    public Vector getSubmitNameValuePairList() {
        Vector vector = new Vector();
        Chunk chunk = mFirstChild;
        while(chunk != null) {
            if (chunk instanceof FormMultiselOptionChunk) {
                FormMultiselOptionChunk multiselOptionChunk = (FormMultiselOptionChunk)chunk;
                if (multiselOptionChunk.isSelected()) {
                    vector.addElement(new FormSubmitNameValuePair(formName, multiselOptionChunk.getValue()));
                }
            }
            chunk = chunk.mNext;
        }
        return vector;
    }

    /**
     * Copies the checked state of item i in gListBox to the i-th option; the indexes line up only
     * because InitListBoxEntries numbered the same children in the same order.
     */
    void ExtractListBoxEntryValues(ListBox listbox) {
        int i = 0;
        Chunk chunk = mFirstChild;
        while(chunk != null)
        {
            if(chunk instanceof FormMultiselOptionChunk)
            {
                FormMultiselOptionChunk multiselOptionChunk = (FormMultiselOptionChunk)chunk;
                multiselOptionChunk.setSelected(gListBox.isItemChecked(i));
                i++;
            }
            chunk = chunk.mNext;
        }
    }

    public void paint(Pen pen, Rect rect, int i, int j)
    {
        if(!isVisible(i, j, rect))
            return;
        i += left;
        j += top;
        // The parent of browserView is cast to Window so the inactive list box can be attached to
        // it before painting.
        Window window = (Window)browserView.getParent();
        ListBox listbox;
        // The focused chunk paints the live gListBox unchanged so edits in progress show; any
        // other chunk first reloads the shared inactive box with its own size and options.
        if(browserView.GetFocusObject() == this)
        {
            listbox = gListBox;
        } else
        {
            listbox = getListBox(false);
            listbox.setMultiSelect(true);
            listbox.setSize(right - left, bottom - top);
            InitListBoxEntries(listbox);
            listbox.setWindow(window);
        }
        // The pen is shifted to the chunk's page position for the widget's paint and shifted back,
        // so later painting keeps the original origin.
        pen.offset(i, j);
        listbox.paint(pen);
        pen.offset(-i, -j);
    }

    public boolean handleEvent(BrowserEvent be) {
        boolean flag = false;
        Rect rect = sWorkingRect;
        switch(be.mEventType) {
        case 2:
            if(be.mChar == '\r')
            {
                gListBox.eventKeyUp(be.mChar, be.mNativeEvent);
                flag = true;
            }
            break;

        case 1:
            if(be.mChar == '\r')
            {
                gListBox.eventKeyDown(be.mChar, be.mNativeEvent);
                // Interactions that can change checks mark the form data as user-modified, which
                // makes restoreFormData leave the options alone.
                if(!formDataModifiedByUser())
                    formDataModifiedByUser(true);
                flag = true;
            }
            break;

        case 3:
            gListBox.eventWidgetUp(be.mNativeEvent.what, be.mNativeEvent);
            if(!formDataModifiedByUser())
                formDataModifiedByUser(true);
            flag = true;
            break;

        case 4:
            switch(be.mNativeEvent.what) {
            case -10:
            case -1:
                if(gListBox.eventWidgetUp(be.mNativeEvent.what, be.mNativeEvent))
                    flag = true;
                break;

            case -6:
                if(gListBox.eventWidgetDown(be.mNativeEvent.what, be.mNativeEvent))
                    flag = true;
                break;

            default:
                break;
            }
            break;

        case 5:
        case 6:
        case 7:
            if(gListBox.eventWidgetDown(be.mNativeEvent.what, be.mNativeEvent))
                flag = true;
            break;

        case 8:
            if(gListBox.eventWidgetUp(be.mNativeEvent.what, be.mNativeEvent))
                flag = true;
            break;

        // Builds the active list box for this chunk, focuses it, places it at the page-coordinate
        // box and registers it as the active native control; gListBox must be set here before
        // other event types are forwarded to it.
        case 11:
            gListBox = getListBox(true);
            gListBox.setMultiSelect(true);
            gListBox.setSize(right - left, bottom - top);
            InitListBoxEntries(gListBox);
            gListBox.show();
            gListBox.takeFocus(true);
            getPageCoordBoundingBox(rect);
            gListBox.setPosition(rect.left, rect.top);
            browserView.SetActiveNativeControl(gListBox);
            flag = true;
            break;

        // Writes the edited checks back before hiding the box and clearing gListBox, so nothing is
        // lost when another chunk reuses the shared box.
        case 10:
            ExtractListBoxEntryValues(gListBox);
            browserView.SetActiveNativeControl(gListBox);
            gListBox.hide();
            gListBox = null;
            flag = true;
            break;

        case 12:
            if(gListBox.eventWidgetUp(be.mNativeEvent.what, be.mNativeEvent))
                flag = true;
            break;
        }
        return flag;
    }

    void reset()
    {
        Chunk chunk = mFirstChild;
        while(chunk != null)
        {
            if(chunk instanceof FormMultiselOptionChunk)
            {
                FormMultiselOptionChunk multiselOptionChunk = (FormMultiselOptionChunk)chunk;
                multiselOptionChunk.reset();
            }
            chunk = chunk.mNext;
        }
    }

    /**
     * Counts option children, which equals the number of entries saveFormData writes and
     * restoreFormData reads.
     */
    public int getRestorableControlCount() {
        int i = 0;
        Chunk chunk = mFirstChild;
        while(chunk != null) {
            if(chunk instanceof FormMultiselOptionChunk)
                i++;
            chunk = chunk.mNext;
        }
        return i;
    }

    public void saveFormData(FormData formData) {
        Chunk chunk = mFirstChild;
        while(chunk != null) {
            if(chunk instanceof FormMultiselOptionChunk) {
                FormMultiselOptionChunk multiselOptionChunk = (FormMultiselOptionChunk)chunk;
                multiselOptionChunk.saveFormData(formData);
            }
            chunk = chunk.mNext;
        }
    }

    /**
     * When the user already changed this control, entries are still read and discarded, one per
     * option, so the number consumed matches getRestorableControlCount whether or not the values
     * are applied.
     */
    public void restoreFormData(FormData formData) throws FormDataRestoreException {
        boolean flag = false;
        if(formDataModifiedByUser())
            flag = true;

        Chunk chunk = mFirstChild;
        while(chunk != null) {
            if(chunk instanceof FormMultiselOptionChunk) {
                if(flag)
                    formData.nextFormData();
                else {
                    FormMultiselOptionChunk multiselOptionChunk = (FormMultiselOptionChunk)chunk;
                    multiselOptionChunk.restoreFormData(formData);
                }
            }
            chunk = chunk.mNext;
        }
    }

    public String getName() {
        return formName;
    }

    public void setName(String s) {
        formName = s;
    }

    public FormMultiselectChunk(CacheEntry cacheEntry) throws IOException {
        super(cacheEntry);
        // The font is looked up once and kept in a static shared by all instances.
        if(sFont == null)
            sFont = Font.findSystemFont();
    }

    private static ListBox sListBox = null;
    private static ListBox sActiveListBox = null;
    private static Font sFont = null;
    private static ListBox gListBox = null;

    String formName;

    public static final short TCDE_C_FORM_MULTISELECT_OPTION = 131;
}
