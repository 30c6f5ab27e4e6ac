package danger.util;

import danger.ui.EditText;

/**
 * A filter over the characters typed into an edit text. processChar returns the character to
 * insert, possibly changed, or 0 to drop it. Filters form a chain through mNext; the edit text
 * sets mEditText and mText (its text before the character) on each filter of the chain before it
 * asks the first one.
 */
public abstract class TextInputFilter {
    /** The next filter of the chain, or null. */
    public TextInputFilter mNext;
    /** The text of the edit text before the character being filtered. */
    public String mText = "";
    /** The edit text the filter is attached to. */
    public EditText mEditText;

    public abstract char processChar(char c);

    /** Hands c to the next filter, or returns it at the end of the chain. */
    char passOn(char c) {
	return mNext != null ? mNext.processChar(c) : c;
    }

    /** Appends a filter to the end of this chain. */
    public void attach(TextInputFilter next) {
	TextInputFilter f = this;
	while (f.mNext != null) {
	    f = f.mNext;
	}
	f.mNext = next;
    }

    /** True for keys that edit rather than insert (backspace, delete, returns, tabs...). */
    static boolean isControl(char c) {
	return c < ' ' || c == 127;
    }

    /** Drops printable characters once the text holds max characters. */
    public static TextInputFilter newLengthFilter(final int max) {
	return new TextInputFilter() {
	    public char processChar(char c) {
		if (!isControl(c) || c == '\n' || c == '\r') {
		    if (mText != null && mText.length() >= max) {
			return 0;
		    }
		}
		return passOn(c);
	    }
	};
    }

    /** Drops line breaks. */
    public static TextInputFilter newNewlineFilter() {
	return new TextInputFilter() {
	    public char processChar(char c) {
		return c == '\n' || c == '\r' ? 0 : passOn(c);
	    }
	};
    }

    /** Lets through only the characters of an e-mail address: no spaces, no line breaks. */
    public static TextInputFilter newEmailAddressFilter() {
	return new TextInputFilter() {
	    public char processChar(char c) {
		if (c == ' ' || c == '\n' || c == '\r' || c == ',' || c == ';' || c == '"'
		    || c == '(' || c == ')' || c == '<' || c == '>') {
		    return 0;
		}
		return passOn(c);
	    }
	};
    }

    /** Lets through only digits (and the editing keys). */
    public static TextInputFilter newNumericFilter() {
	return new TextInputFilter() {
	    public char processChar(char c) {
		if (!isControl(c) && (c < '0' || c > '9')) {
		    return 0;
		}
		return passOn(c);
	    }
	};
    }
}
