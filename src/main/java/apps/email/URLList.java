/*
 * Holds a list of strings and moves it through the object streams as a short count followed by
 * that many strings. ReadArrayFromStream reads a short count of such lists, each in that same
 * layout, so reading and writing must stay in step.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class URLList
{
    String[]    mEntries = new String[0];

    public final void ReadFromStream(ObjectInputStream stream, int version)
        throws IOException, ObjectFormatException
    {
        int lIndex;
        int lCount = stream.readShort();

        mEntries = new String[lCount];

        for (lIndex = 0 ; lIndex < lCount ; ++lIndex)
            mEntries[lIndex] = stream.readString();
    }

    public final void WriteToStream(ObjectOutputStream stream)
        throws IOException
    {
        int lIndex;

        // A null list is written as count zero, so a later read gets an empty array, not null.
        if (mEntries == null)
            stream.writeShort((short)0);
        else
        {
            // The length is narrowed to short to match the readShort on the read side.
            stream.writeShort((short)mEntries.length);
            for (lIndex = 0 ; lIndex < mEntries.length ; ++lIndex)
                stream.writeString(mEntries[lIndex]);
        }
    }

    public static final URLList[] ReadArrayFromStream(ObjectInputStream stream, int version)
        throws IOException, ObjectFormatException
    {
        int         lIndex;
        int         lCount = stream.readShort();
        URLList[]   lList = new URLList[lCount];

        for (lIndex = 0 ; lIndex < lCount ; ++lIndex)
        {
            lList[lIndex] = new URLList();
            lList[lIndex].ReadFromStream(stream, version);
        }
        return lList;
    }
}
