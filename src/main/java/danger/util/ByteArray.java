package danger.util;

/**
 * Helpers over byte arrays; ints are big-endian.
 */
public class ByteArray {

    public static int readInt(byte[] b, int off) {
	return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
	    | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    /** Writes value at off, big-endian (as readInt reads it). */
    public static void writeInt(byte[] b, int off, int value) {
	b[off] = (byte) (value >> 24);
	b[off + 1] = (byte) (value >> 16);
	b[off + 2] = (byte) (value >> 8);
	b[off + 3] = (byte) value;
    }

    /** Compares two ranges byte by byte; 0 when equal. */
    public static int compareTo(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen) {
	int n = Math.min(aLen, bLen);
	for (int i = 0; i < n; i++) {
	    int d = (a[aOff + i] & 0xff) - (b[bOff + i] & 0xff);
	    if (d != 0) {
		return d;
	    }
	}
	return aLen - bLen;
    }

    public static boolean startsWith(byte[] b, int off, int len, byte[] prefix) {
	return len >= prefix.length && compareTo(b, off, prefix.length, prefix, 0, prefix.length) == 0;
    }

    /** True when the range begins with pattern, ignoring the case of ASCII letters. */
    public static boolean startsWithIgnoreCase(byte[] b, int off, int len, byte[] pattern) {
	return len >= pattern.length && regionMatchesIgnoreCase(b, off, pattern);
    }

    /** True when pattern occurs anywhere in the range, ignoring the case of ASCII letters. */
    public static boolean containsIgnoreCase(byte[] b, int off, int len, byte[] pattern) {
	for (int i = off; i + pattern.length <= off + len; i++) {
	    if (regionMatchesIgnoreCase(b, i, pattern)) {
		return true;
	    }
	}
	return false;
    }

    static boolean regionMatchesIgnoreCase(byte[] b, int off, byte[] pattern) {
	if (off + pattern.length > b.length) {
	    return false;
	}
	for (int i = 0; i < pattern.length; i++) {
	    if (upper(b[off + i]) != upper(pattern[i])) {
		return false;
	    }
	}
	return true;
    }

    static int upper(byte c) {
	return c >= 'a' && c <= 'z' ? c - 32 : c & 0xff;
    }

    private ByteArray() { }
}
