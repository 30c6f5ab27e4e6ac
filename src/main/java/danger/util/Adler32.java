package danger.util;

/**
 * The Adler-32 checksum of the bytes fed to it.
 */
public class Adler32 {
    static final int kBase = 65521;

    int mA = 1;
    int mB = 0;

    public void update(byte[] b) {
	for (int i = 0; i < b.length; i++) {
	    mA = (mA + (b[i] & 0xff)) % kBase;
	    mB = (mB + mA) % kBase;
	}
    }

    public int getValue() {
	return (mB << 16) | mA;
    }
}
