/*
 * Holds a request to move messages, each identified by a UIDPair, from one folder to another. It
 * reads and writes the fields in the same order: source, destination, then the pair array.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class MoveMessagesRec extends NetObject
{
    public final void ReadFromStream(ObjectInputStream s, int netVers)
        throws IOException, ObjectFormatException
    {
        mFromFolder = s.readString();
        mToFolder = s.readString();
        mIndices = UIDPair.ReadArrayFromStream(s, netVers);
    }

    public final void WriteToStream(ObjectOutputStream s)
        throws IOException
    {
        s.writeString(mFromFolder);
        s.writeString(mToFolder);
        // The pair count is written as a short ahead of the pairs.
        s.writeShort((short)mIndices.length);
        for (int i = 0; i < mIndices.length; ++i) {
            mIndices[i].WriteToStream(s);
        }
    }

    /**
     * Pre-fills numIndices empty pairs for the caller to set. The no-argument form leaves mIndices
     * null until ReadFromStream runs.
     */
    public MoveMessagesRec(int numIndices) {
        mIndices = new UIDPair[numIndices];
        for (int i = 0; i < numIndices; ++i) {
            mIndices[i] = new UIDPair();
        }
    }

    public MoveMessagesRec() {}

    // fields
    public MailBody mMail;
    public String mFromFolder;
    public String mToFolder;
    public UIDPair[] mIndices;
};
