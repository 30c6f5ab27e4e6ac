/*
 * A form submit button chunk that keeps the name, value and caption read from the stream and
 * paints itself through one shared button widget. It submits its enclosing form on a carriage
 * return or newline in event type 2, and on event type 3.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;

import danger.ui.Button;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

public class FormSubmitButtonChunk extends FormGenericDimensionChunk {
    String formName;
    String formValue;
    String formCaption;

    private static Font sFont = null;

    public int getTypeID() {
        return 149;
    }

    /**
     * One Button and its font are shared by every instance and created lazily; each paint resets
     * title, size and focus before drawing, so no per-instance state stays in the widget.
     */
    private static Button sButton;
    static Button getButton() {
        if (sButton == null) {
            if (sFont == null) {
                sFont = Font.findSystemFont();
            }

            sButton = new Button("");
            sButton.setStyleFont(68, sFont);
        }
        return sButton;
    }

    public void paint(Pen p,Rect paintRect,int xOrigin,int yOrigin) {
	if (!isVisible(xOrigin,yOrigin,paintRect)) {
	    return;
	}
	// Despite the names these are the control's absolute left and top; the pen is offset there and
	// restored after painting.
	int absRight =  xOrigin + left;
	int absBottom = yOrigin + top;
        Button button = getButton();
        button.setTitle(formCaption);
        button.setSize(right - left,bottom - top);
        if (browserView.GetFocusObject() == this) {
            button.takeFocus(true);
        } else {
            button.loseFocus();
        }
        p.offset(absRight,absBottom);
        button.paint(p);
        p.offset(-absRight,-absBottom);
    }

    public boolean handleEvent(BrowserEvent event) {
	boolean eventHandled = false;

	switch (event.mEventType) {
	case 2:
	    if (event.mChar == '\r' || (event.mChar == '\n')) {
		submitForm(this);
		eventHandled = true;
	    }
	    break;

	case 3:
	    submitForm(this);
	    eventHandled = true;
	    break;

        // Types 10 and 11 are reported as handled with no further work; the focus look is read
        // from the browser view at paint time.
        case 10:
            eventHandled = true;
            break;

	case 11:
	    eventHandled = true;
	    break;

        default:
            break;
	}
	return eventHandled;
    }

    public String getName() {
        return formName;
    }

    public void setName(String name) {
        formName = name;
    }

    public String getValue() {
        return formValue;
    }

    public void setValue(String value) {
        formValue = value;
    }

    public String getCaption() {
        return formCaption;
    }

    public void setCaption(String caption) {
        formCaption = caption;
    }

    public FormSubmitNameValuePair getSubmitNameValuePair() {
        // Without a name the button contributes nothing to the submission.
        return (formName == null ? null : new FormSubmitNameValuePair(formName, formValue));
    }

    public FormSubmitButtonChunk(CacheEntry dc) throws IOException
    {
        super(dc);
    }
}
