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

    private BitUtils() { }
}
