package danger.util;

/**
 * LZSS as mail headers and bodies are kept: a 4096-byte window that starts filled with spaces
 * (writing from 4078), a flag byte before each eight items (bit set = a literal byte, clear = a
 * two-byte reference of a 12-bit position and a 4-bit length less 3).
 */
public class Lzss {

    /** Decodes len bytes of src from offset into dst, until dst is full or src ends. */
    public static void decode(byte[] src, int offset, int len, byte[] dst) {
	byte[] window = new byte[4096];
	java.util.Arrays.fill(window, (byte) ' ');
	int r = 4096 - 18, in = offset, end = offset + len, out = 0, flags = 0;
	while (out < dst.length && in < end) {
	    if (((flags >>= 1) & 0x100) == 0) {
		flags = (src[in++] & 0xFF) | 0xFF00;
	    }
	    if (in >= end) {
		break;
	    } else if ((flags & 1) != 0) {
		dst[out++] = window[r++ & 4095] = src[in++];
	    } else if (in + 1 < end) {
		int pos = (src[in] & 0xFF) | ((src[in + 1] & 0xF0) << 4);
		int n = (src[in + 1] & 0x0F) + 3;
		in += 2;
		for (int k = 0; k < n && out < dst.length; k++) {
		    dst[out++] = window[r++ & 4095] = window[(pos + k) & 4095];
		}
	    } else {
		break;
	    }
	}
    }

    private Lzss() { }
}
