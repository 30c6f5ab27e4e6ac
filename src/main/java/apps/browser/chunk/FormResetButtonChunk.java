/*
 * Paints a form reset button with the button widget from FormSubmitButtonChunk, titled with this
 * chunk's caption, and on event type 3 resets the whole owning form.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;

import danger.ui.Button;
import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

public class FormResetButtonChunk extends FormGenericDimensionChunk
{
    public int getTypeID()    {
        return 0x96;
    }

    public void paint(Pen pen, Rect rect, int i, int j) {
        if(!isVisible(i, j, rect))
            return;
        i += left;
        j += top;
        // The widget is retitled, resized and focus-set on each paint because it is shared rather
        // than owned by this chunk.
        Button button = FormSubmitButtonChunk.getButton();
        button.setTitle(formCaption);
        button.setSize(right - left, bottom - top);
        if(browserView.GetFocusObject() == this)
            button.takeFocus(true);
        else
            button.loseFocus();
        pen.offset(i, j);
        button.paint(pen);
        pen.offset(-i, -j);
    }

    public boolean handleEvent(BrowserEvent be) {
        boolean flag = false;
        switch(be.mEventType) {
        case 3:
            try
            {
                // Any exception from finding or resetting the form is swallowed, and the event is
                // still reported as handled.
                FormChunk formchunk = getForm();
                formchunk.reset();
            } catch(java.lang.Exception e) { }
            flag = true;
            break;

        // Event types 11 and 10 are reported as handled with no other action.
        case 11:
            flag = true;
            break;

        case 10:
            flag = true;
            break;
        }
        return flag;
    }

    public String getCaption()    {
        return formCaption;
    }

    public void setCaption(String s) {
        formCaption = s;
    }

    public FormResetButtonChunk(CacheEntry cacheentry) throws IOException {
        super(cacheentry);
    }

    String formCaption;
}
