package danger.app;

/**
 * Finds text in the records of a data store: DataRecord.findString asks it whether a column of a
 * record holds the text it is given. The flags of a search: kMatchPrefix (the column's text, or
 * one of its words, begins with the text) or else anywhere in it, and kIgnoreCase.
 */
public class DataFinder {
    static final int kMatchPrefix = 2;
    static final int kIgnoreCase = 0x8000;

    DataStore mStore;
    /** A record of the store's layout, to read the store's records into. */
    DataRecord mRecord;

    public DataFinder(DataStore store, DataRecord record) {
	mStore = store;
	mRecord = record;
    }

    /** True when text holds pattern (UTF-8 bytes) the way the flags ask for. */
    boolean matches(String text, byte[] pattern, int flags) {
	if (text == null) {
	    return false;
	}
	String p;
	try {
	    p = new String(pattern, "UTF-8");
	} catch (java.io.UnsupportedEncodingException e) {
	    p = new String(pattern);
	}
	boolean ignoreCase = (flags & kIgnoreCase) != 0;
	int n = p.length();
	for (int i = 0; i + n <= text.length(); i++) {
	    boolean wordStart = i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1));
	    if ((flags & kMatchPrefix) != 0 && !wordStart) {
		continue;
	    }
	    if (text.regionMatches(ignoreCase, i, p, 0, n)) {
		return true;
	    }
	}
	return false;
    }
}
