/*
 * A network object carrying a single folder name. It is serialized as exactly one string, and
 * WriteToStream and ReadFromStream must keep that same single-field layout.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class FolderRec extends NetObject
    implements EmailResources
{

    public FolderRec()
    {
    }

    /**
     * The int argument is not used; the folder name is the only field read.
     */
    public final void ReadFromStream(ObjectInputStream objectinputstream, int i)
        throws IOException, ObjectFormatException
    {
        mFolder = objectinputstream.readString();
    }

    public final void WriteToStream(ObjectOutputStream objectoutputstream)
        throws IOException
    {
        objectoutputstream.writeString(mFolder);
    }

    public String mFolder;
}
