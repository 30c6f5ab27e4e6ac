package danger.util;

/**
 * Finds a search string in other strings, with or without regard to case.
 */
public class StringSearcher {
    boolean mCaseSensitive;
    String mSearch = "";

    /** A searcher that tells upper from lower case only when caseSensitive. */
    public StringSearcher(boolean caseSensitive) {
	mCaseSensitive = caseSensitive;
    }

    public void setSearchString(String s) {
	mSearch = s == null ? "" : s;
    }

    /** The index of the first place in s where the search string occurs, or -1 (also for a null s). */
    public int searchIn(String s) {
	if (s == null) {
	    return -1;
	}
	int n = mSearch.length();
	for (int i = 0; i + n <= s.length(); i++) {
	    if (s.regionMatches(!mCaseSensitive, i, mSearch, 0, n)) {
		return i;
	    }
	}
	return -1;
    }
}
