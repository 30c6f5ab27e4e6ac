package danger.util;

/**
 * Splits a string into tokens separated by any of the delimiter characters; empty tokens are
 * skipped.
 */
public class StringTokenizer {
    private java.util.StringTokenizer mTokens;

    public StringTokenizer(String s, String delimiters) {
	mTokens = new java.util.StringTokenizer(s == null ? "" : s, delimiters);
    }

    public int countTokens() {
	return mTokens.countTokens();
    }

    public String nextToken() {
	return mTokens.nextToken();
    }

    public boolean hasMoreTokens() {
	return mTokens.hasMoreTokens();
    }
}
