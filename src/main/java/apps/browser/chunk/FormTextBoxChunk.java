package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.ui.EditText;
import danger.ui.PasswordTextField;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.TextField;
import danger.ui.UIException;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

import java.io.IOException;

public class FormTextBoxChunk extends FormLayoutableSubChunk {
    // Calculate fixed length by:
    // Adding up the sizes before being read
    static final int FIXED_LENGTH_DATA_SIZE = 11;

    // Shared widgets; the active ones are used while the control has focus.
    // If we are talking to the native control gEditTextBox is non-null
    private static PasswordTextField sPasswordTextField = null;
    private static PasswordTextField sActivePasswordTextField = null;
    private static TextField sTextField = null;
    private static TextField sActiveTextField = null;
    private static EditText sEditText = null;
    private static EditText sActiveEditText = null;

    static EditText gEditTextBox = null;

    public int getTypeID() {
	return 144;
    }

    // begin fixed data members
    private int maxLen; // max number of characters to fit in box
    // end fixed data items
    // begin var data members
    String formName; // name of form item
    String formValue; // the contents of the form item
    String defaultFormValue; // default form value
    // end var data items
    int mSavedCursorPos; // cursor position

    public int getMaxLength() {
	return maxLen;
    }

    protected void parseFixedLengthData(CacheEntry dc) throws IOException {
	left = dc.readUnsignedShort();
	top = dc.readUnsignedShort();
	right = dc.readUnsignedShort();
	bottom = dc.readUnsignedShort();
	maxLen = dc.readUnsignedShort();
	formID = (int) dc.readByte() & 0x00FF;
    }

    public int getFixedLengthDataSize() {
	return FIXED_LENGTH_DATA_SIZE;
    }

    public FormSubmitNameValuePair getSubmitNameValuePair() {
        String val = StringUtils.toStringCRLF(formValue);
	return new FormSubmitNameValuePair(formName, val);
    }

    private final EditText getTextBox(boolean focused) {
	EditText eb;
	if (isPasswordField()) {
	    if (focused) {
		if (sActivePasswordTextField == null)
		    sActivePasswordTextField = new PasswordTextField("");
		eb = (EditText) sActivePasswordTextField;
	    } else {
		if (sPasswordTextField == null)
		    sPasswordTextField = new PasswordTextField("");
		eb = (EditText) sPasswordTextField;
	    }
	} else if (!isMultiLine()) {
	    if (focused) {
		if (sActiveTextField == null)
		    sActiveTextField = new TextField(true, false);
		eb = (EditText) sActiveTextField;
	    } else {
		if (sTextField == null)
		    sTextField = new TextField(true, false);
		eb = (EditText) sTextField;
	    }
	} else {
	    if (focused) {
		if (sActiveEditText == null)
		    sActiveEditText = new EditText(true, true);
		eb = sActiveEditText;
	    } else {
		if (sEditText == null)
		    sEditText = new EditText(true, true);
		eb = sEditText;
	    }
	}

	// Tell the native widget that it's disabled; otherwise the cursor
	// shows and the control looks like it will receive text events.
	if (isDisabled()) {
	    eb.disable();
	    eb.setInsertionPoint(0);
	} else {
	    eb.enable();
	}
	return eb;
    }

    public void paint(Pen pen, Rect paintRect, int xOrigin, int yOrigin) {
	if (!isVisible(xOrigin, yOrigin, paintRect)) {
	    return;
	}

	int absRight = xOrigin + left;
	int absBottom = yOrigin + top;

	// the focused native control is already positioned and sized;
	// otherwise set up a shared widget for painting
	EditText tb = null;

	if (browserView.GetFocusObject() == this) {
	    tb = gEditTextBox;
	} else {
	    tb = getTextBox(false);
	    tb.setPosition(xOrigin + left, yOrigin + top);
	    tb.setSize(right - left, bottom - top);
	    tb.setText(formValue);
	    tb.setInsertionPoint(mSavedCursorPos);
	}

	pen.offset(absRight, absBottom);
	tb.paint(pen);
	pen.offset(-absRight, -absBottom);
    }

    // Handle focus and navigation.
    // Listen for submit events
    public boolean handleEvent(BrowserEvent event) {
	boolean eventHandled = false;

	Rect parentRect = sWorkingRect;

	switch (event.mEventType) {
	case 1:
	    // a carriage return in a single-line field is left for submission
	    if (isMultiLine() || (event.mChar != '\r')) {

		gEditTextBox.eventKeyDown(event.mChar, event.mNativeEvent);
		if (!formDataModifiedByUser())
		    formDataModifiedByUser(true);
	    }
	    eventHandled = true;
	    break;

	// submit on carriage return
	case 2:
	    if (!isMultiLine() && event.mChar == '\r') {
		formValue = gEditTextBox.getString();
		submitForm(this);
		eventHandled = true;
	    }
	    break;

	case 3:
	    eventHandled = true;
	    break;

	case 4:
	    // We handle just the native events we care about and forward those
	    // to the native control.
	    switch (event.mNativeEvent.what) {
	    case -10:
	    case -1:
		if (gEditTextBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent)) {
		    eventHandled = true;
		}
		break;
	    case -6:
		// Note the order of up and down is important here
		if (gEditTextBox.eventWidgetDown(event.mNativeEvent.what, event.mNativeEvent)) {
		    eventHandled = true;
		}
		if (gEditTextBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent)) {
		    eventHandled = true;
		}
		break;
	    default:
		break;
	    }
	    break;

	case 5:
	    switch (event.mNativeEvent.what) {
	    case -10:
	    case -1:
		if (gEditTextBox.eventWidgetDown(event.mNativeEvent.what, event.mNativeEvent)) {
		    eventHandled = true;
		}
		break;
	    case -8:
		// note down comes before up here
		if (gEditTextBox.eventWidgetDown(event.mNativeEvent.what, event.mNativeEvent)) {
		    eventHandled = true;
		}
		if (gEditTextBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent)) {
		    eventHandled = true;
		}
		break;
	    default:
		break;
	    }
	    break;

	case 6:
	case 7:
	    gEditTextBox.eventWidgetDown(event.mNativeEvent.what, event.mNativeEvent);
	    gEditTextBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent);
	    eventHandled = true;
	    break;

	case 10:
	    formValue = gEditTextBox.getString();

	    if (gEditTextBox.isEditable()) {
		mSavedCursorPos = gEditTextBox.getInsertionPoint();
	    } else {
		mSavedCursorPos = gEditTextBox.getCursorLine();
	    }

	    gEditTextBox.hide();

	    // It will be setFocus again so we don't need to reset the focus
	    // or selection state
	    browserView.SetActiveNativeControl(gEditTextBox);

	    gEditTextBox = null;

	    eventHandled = true;
	    break;

	case 11:
	    boolean readOnly = isReadOnly();

	    gEditTextBox = getTextBox(true);

	    // Tell the box how and where to draw itself
	    gEditTextBox.setSize(right - left, bottom - top);
	    gEditTextBox.resetSelection();
	    if (readOnly) {
		gEditTextBox.setEditable(false);
	    } else {
		gEditTextBox.setEditable(true);
	    }

	    try {
		if (maxLen != 0)
		    gEditTextBox.setInputFilter(TextInputFilter.newLengthFilter(maxLen));
		else
		    gEditTextBox.setInputFilter(null);
	    } catch (UIException ue) {

	    }

	    // Set after the input filter
	    gEditTextBox.setText(formValue);

	    // focus and insertion point so we can start typing
	    gEditTextBox.takeFocus(true);

	    if (gEditTextBox.isEditable()) {
		gEditTextBox.setInsertionPoint(mSavedCursorPos);
	    } else {
		gEditTextBox.setCursorLine(mSavedCursorPos);
	    }
	    // make visible
	    gEditTextBox.show();

	    // Move it to the current view position
	    getPageCoordBoundingBox(parentRect);
	    gEditTextBox.setPosition(parentRect.left, parentRect.top);

	    // Always remember the last control on the page that took focus
	    browserView.SetActiveNativeControl(gEditTextBox);

	    eventHandled = true;
	    break;

	default:
	    break;
	}
	return eventHandled;
    }

    public boolean acceptFocus() {
	if (isDisabled())
	    return false;

	return true;
    }

    boolean isMultiLine() {
	boolean isMultiLine = false;
	if ((mFlags & 0x20) != 0)
	    isMultiLine = true;
	return isMultiLine;
    }

    boolean isPasswordField() {
	boolean isPassword = false;
	if ((mFlags & 0x10) != 0)
	    isPassword = true;
	return isPassword;
    }

    boolean isReadOnly() {
	boolean readOnly = false;
	if ((mFlags & 0x40) != 0) {
	    readOnly = true;
	}
	return readOnly;
    }

    boolean isDisabled() {
	boolean disabled = false;
	if ((mFlags & 0x80) != 0) {
	    disabled = true;
	}
	return disabled;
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

    void setDefaultValue(String value) {
	defaultFormValue = value;
    }

    void reset() {
	formValue = defaultFormValue;
    }

    public int getRestorableControlCount() {
	return 1;
    }

    public void saveFormData(FormData fd) {
	fd.addElementData(formValue);
    }

    public void restoreFormData(FormData fd) throws FormDataRestoreException {
	Object v = fd.nextFormData();
	// if the user has already altered the value, do not restore
	if (formDataModifiedByUser()) {
	    return;
	}
	if (v == null) {
	    throw new NoFormDataException();
	} else if (v instanceof java.lang.String) {
	    formValue = (String) v;
	} else {
	    throw new FormDataRestoreException();
	}
    }

    public FormTextBoxChunk(CacheEntry dc) throws IOException {
	super(dc);
    }
}
