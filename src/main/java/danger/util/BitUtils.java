package danger.util;

/**
 * A bit vector kept in a byte array, bit 0 being the low bit of the first byte.
 */
public class BitUtils {

    public static boolean get(byte[] v, int bit) {
	return (v[bit >> 3] & (1 << (bit & 7))) != 0;
    }

    public static void set(byte[] v, int bit, boolean on) {
	if (on) {
	    v[bit >> 3] |= (1 << (bit & 7));
	} else {
	    v[bit >> 3] &= ~(1 << (bit & 7));
	}
    }

    /** A vector of at least bits bits, all clear. */
    public static byte[] newBitVector(int bits) {
	return new byte[(bits + 7) >> 3];
    }

    /** Sets bit in v, first growing v (or making it, when null) to hold it; returns the vector. */
    public static byte[] stretchSet(byte[] v, int bit, boolean on) {
	if (v == null || v.length <= bit >> 3) {
	    byte[] grown = newBitVector(bit + 1);
	    if (v != null) {
		System.arraycopy(v, 0, grown, 0, v.length);
	    }
	    v = grown;
	}
	set(v, bit, on);
	return v;
    }

    private BitUtils() { }
}
