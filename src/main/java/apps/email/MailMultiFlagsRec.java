/*
 * Carries a flag change for several message IDs in one folder and writes it as the folder name,
 * flags, mask, ID count and each ID.
 */
package apps.email;

import danger.io.ObjectOutputStream;

import java.io.IOException;

public class MailMultiFlagsRec extends NetObject
{
    public String mFolder;
    public short mFlags;
    public short mMask;
    public int mIDs[];

    public final void WriteToStream(ObjectOutputStream objectoutputstream)
        throws IOException
    {
        objectoutputstream.writeString(mFolder);
        objectoutputstream.writeShort(mFlags);
        objectoutputstream.writeShort(mMask);
        // The count is narrowed to a short, so only up to 32767 IDs round-trip correctly.
        objectoutputstream.writeShort((short)mIDs.length);
        for(int i = 0; i < mIDs.length; i++)
            objectoutputstream.writeInt(mIDs[i]);

    }
}
