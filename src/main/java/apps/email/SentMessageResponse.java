/*
 * Decodes the server's reply to a sent message: a reference ID and a flags value, then, when flags
 * is not zero, the destination spec and size, plus an error code and text only when flags is 2.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

public class SentMessageResponse extends NetObject {
    public int mRefID;

    public int mFlags;

    public MailSpec mDestination;

    public int mSize;

    public short mError;

    public String mErrorString;

	public final void ReadFromStream(ObjectInputStream str, int version)
		throws IOException,
					ObjectFormatException {

		mRefID = str.readInt();

		mFlags = str.readShort();
		mError = 0;
		mErrorString = null;

		// The error fields are cleared first so a zero-flags reply carries no stale error, while
		// mDestination and mSize keep their earlier values.
		if (mFlags == 0)
			return;

		mDestination = new MailSpec();
		mDestination.ReadFromStream(str, version);

		mSize = str.readInt();

		if (mFlags == 2) {
			mError = str.readShort();
			mErrorString = str.readString();
		}

		return;
	}
}
