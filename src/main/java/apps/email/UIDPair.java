package apps.email;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/**
 * A message's index before and after a move: original, then destination.
 */
public class UIDPair
{
    public int mOriginalID;
    public int mDestinationID;

    public UIDPair()
    {
    }

    public void WriteToStream(ObjectOutputStream s)
        throws IOException
    {
        s.writeInt(mOriginalID);
        s.writeInt(mDestinationID);
    }

    /** A short count, then the pairs. */
    public static UIDPair[] ReadArrayFromStream(ObjectInputStream s, int netVers)
        throws IOException
    {
        UIDPair[] pairs = new UIDPair[s.readShort()];
        for (int i = 0; i < pairs.length; ++i) {
            pairs[i] = new UIDPair();
            pairs[i].mOriginalID = s.readInt();
            pairs[i].mDestinationID = s.readInt();
        }
        return pairs;
    }
}
