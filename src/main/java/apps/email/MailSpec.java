/*
 * Names one message by folder name and index, with stream reading and writing, copying and
 * comparison. ReadFromStream and WriteToStream use the same field order, string then int, so they
 * must change together. Equals treats folder names case-insensitively.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class MailSpec 
{
    public String mFolder;
    public int mIndex;
    
    /**
     * classVersion is not consulted; every version uses the same layout.
     */
    public final void ReadFromStream(ObjectInputStream stream, int classVersion) throws java.io.IOException, ObjectFormatException
    {
        mFolder = stream.readString();
        mIndex = stream.readInt();
    }
    
    public final void WriteToStream(ObjectOutputStream stream) throws java.io.IOException
    {
        stream.writeString(mFolder);
        stream.writeInt(mIndex);
    }
    
    static public final void WriteArrayToStream(ObjectOutputStream stream, MailSpec[] array) throws IOException
    {
        int     i;
        
        // The length goes out as a 16-bit short ahead of the elements, each written in array
        // order.
        stream.writeShort((short)array.length);
        for (i=0; i<array.length; i++)
            array[i].WriteToStream(stream);
    }
    
    public final MailSpec Clone()
    {
    MailSpec    spec;
        spec = new MailSpec();
        // The copy shares the folder String, which is immutable.
        spec.mFolder = mFolder;
        spec.mIndex = mIndex;
        return(spec);
    }
    
    public final boolean Equals(MailSpec spec)
    {
        if (spec == null)
            return(false);
        // spec.mFolder is dereferenced here, so the argument's folder must be non-null.
        if (!spec.mFolder.equalsIgnoreCase(mFolder))
            return(false);
        if (spec.mIndex != mIndex)
            return(false);
        return(true);
    }
}
