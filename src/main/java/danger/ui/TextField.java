package danger.ui;

/**
 * A one-line text field: the text does not break into lines (Enter is left to the window) and
 * scrolls sideways to keep the cursor in sight. It holds names, addresses and the like rather
 * than sentences, so its first letter is capitalized only when setAutoCap asks for it.
 */
public class TextField extends EditText {

    public TextField() {
	this(null, true, false);
    }

    public TextField(boolean hasBorder, boolean autoResize) {
	this(null, hasBorder, autoResize);
    }

    /** A field with the initial text (a String, or null) and a border. */
    public TextField(Object text, boolean hasBorder, boolean autoResize) {
	super(null, hasBorder, autoResize);
	mMultiLine = false;
	mAutoCap = false;
	if (text != null) {
	    setText(text.toString());
	}
    }

    /** Shows a phone number (as given) for editing. */
    public void setPhoneNumber(String number) {
	setText(number);
    }
}
