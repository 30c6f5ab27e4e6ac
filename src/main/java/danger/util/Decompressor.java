package danger.util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Inflates zlib (deflate) data given in pieces, as java.util.zip.Inflater does. */
public class Decompressor {
    Inflater mInflater = new Inflater();

    public void setInput(byte[] data, int offset, int length) {
	mInflater.setInput(data, offset, length);
    }

    /** Inflates into buf; returns the bytes written, 0 when more input is needed. */
    public int inflate(byte[] buf, int offset, int length) throws DataFormatException {
	return mInflater.inflate(buf, offset, length);
    }

    public boolean needsInput() {
	return mInflater.needsInput();
    }

    public void end() {
	mInflater.end();
    }
}
