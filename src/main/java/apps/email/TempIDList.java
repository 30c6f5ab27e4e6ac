/*
 * Reads a short count, then that many pairs of an int ID and a MailSpec into two parallel arrays,
 * so mIDList[i] belongs with mFinal[i]; each MailSpec reads itself from the same stream and
 * version.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

public class TempIDList extends NetObject
{
    public int[]       mIDList;
    public MailSpec[]  mFinal;

    public final void ReadFromStream(ObjectInputStream stream, int version)
        throws IOException, ObjectFormatException
    {
        int lCount = stream.readShort();
        int lIndex;
    
        mIDList = new int[lCount];
        mFinal = new MailSpec[lCount];

        for (lIndex = 0 ; lIndex < lCount ; ++lIndex)
        {
            mIDList[lIndex] = stream.readInt();
            mFinal[lIndex] = new MailSpec();
            mFinal[lIndex].ReadFromStream(stream, version);
        }
    }
}
