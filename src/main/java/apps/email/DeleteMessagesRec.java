/*
 * Carries a folder name and a list of message indices. They are serialised as a string, a 16-bit
 * count and that many ints, and ReadFromStream reads back the layout WriteToStream writes.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class DeleteMessagesRec extends NetObject
{
	public String  mFolder;
	public int []  mIndices;

	public final void ReadFromStream(ObjectInputStream objectinputstream, int version)
		throws IOException, ObjectFormatException
	{
		mFolder = objectinputstream.readString();
		short numIndices = objectinputstream.readShort();
		// A negative count is rejected before the array is allocated; the count can be at most
		// 32767.
		if (numIndices < 0) {
			throw new IOException("Invalid index count: " + numIndices);
		}
		mIndices = new int[numIndices];
		for (int n=0; n<numIndices; n++) {
			mIndices[n] = objectinputstream.readInt();
		}
	}

	public final void WriteToStream(ObjectOutputStream objectoutputstream)
		throws IOException
	{
		objectoutputstream.writeString(mFolder);
		objectoutputstream.writeShort((short)mIndices.length);
		for (int n=0; n<mIndices.length; n++) {
			objectoutputstream.writeInt(mIndices[n]);
		}
	}

	public DeleteMessagesRec()
    {
	}

	/**
	 * Sizes the index array for the caller to fill, and leaves mFolder null.
	 */
	public DeleteMessagesRec(int numIndices)
    {
		mIndices = new int[numIndices];
	}
}
