/*
 * Pairs a MailSpec with a 16-bit flags value; ReadFromStream creates a new MailSpec and reads the
 * fields in the same order that WriteToStream writes them.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public
class MailFlagsRec extends NetObject
{
	
	public final void
ReadFromStream(ObjectInputStream stream, int version) throws IOException, ObjectFormatException
	{
		mMail = new MailSpec();
		mMail.ReadFromStream(stream, version);
		mFlags = stream.readShort();
	}

	public final void
WriteToStream(ObjectOutputStream stream) throws IOException
	{
		mMail.WriteToStream(stream);
		stream.writeShort(mFlags);
	}

	public MailSpec mMail;
	public short	mFlags;
};
