package danger.ui;

/**
 * A one-line field for a password: it shows a mark for each character typed, never the text.
 */
public class PasswordTextField extends TextField {

    public PasswordTextField() {
	this(null);
    }

    /** A field with the initial text (or null). */
    public PasswordTextField(String text) {
	super(text, true, false);
	mAutoText = false;
	mAutoCap = false;
    }

    String shown(String text) {
	StringBuffer marks = new StringBuffer();
	for (int i = 0; i < text.length(); i++) {
	    marks.append('*');
	}
	return marks.toString();
    }
}
