package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/**
 * The argument of a MailTransaction command: each record reads or writes its own fields.
 */
public abstract class NetObject
{
    public void ReadFromStream(ObjectInputStream stream, int netVers)
        throws IOException, ObjectFormatException
    {
    }

    public void WriteToStream(ObjectOutputStream stream)
        throws IOException
    {
    }
}
