package danger.util;

/**
 * Debug output of the device, printed on the simulator's console.
 */
public class DEBUG {
    public static void p(String s) {
	System.err.println(s);
    }

    /** Prints data from offset as hex, sixteen bytes a line, with their offsets and characters as asked. */
    public static void hexDump(byte[] data, int offset, boolean showOffsets, boolean showChars) {
	for (int i = offset; i < data.length; i += 16) {
	    StringBuffer line = new StringBuffer(showOffsets ? Integer.toHexString(0x10000 + i - offset).substring(1) + ": " : "");
	    StringBuffer chars = new StringBuffer();
	    for (int j = i; j < i + 16 && j < data.length; j++) {
		line.append(Integer.toHexString(0x100 + (data[j] & 0xFF)).substring(1)).append(' ');
		chars.append(data[j] >= ' ' && data[j] < 127 ? (char) data[j] : '.');
	    }
	    p(showChars ? line + " " + chars : line.toString());
	}
    }

    private DEBUG() { }
}
