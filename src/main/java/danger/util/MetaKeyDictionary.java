package danger.util;

/**
 * Names of the keys that cannot be shown as text (return, tab, backspace...), for showing a
 * replacement text that holds them.
 */
public class MetaKeyDictionary {
    private static final char[] kKeys = { '\n', '\r', '\t', 8, 27 };
    private static final String[] kNames = { "<Return>", "<Return>", "<Tab>", "<Backspace>", "<Esc>" };

    /**
     * The text with each such key written by its name, or null when the text holds none of them
     * and can be shown as it is.
     */
    public static String getDisplayString(String text) {
	if (text == null) {
	    return null;
	}
	StringBuffer b = null;
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    String name = null;
	    for (int k = 0; k < kKeys.length; k++) {
		if (kKeys[k] == c) {
		    name = kNames[k];
		}
	    }
	    if (name != null && b == null) {
		b = new StringBuffer(text.substring(0, i));
	    }
	    if (b != null) {
		if (name != null) {
		    b.append(name);
		} else {
		    b.append(c);
		}
	    }
	}
	return b == null ? null : b.toString();
    }

    private MetaKeyDictionary() { }
}
