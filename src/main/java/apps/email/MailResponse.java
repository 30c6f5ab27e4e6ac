/*
 * Holds one response code, read from an object stream as a 16-bit value and widened into the
 * public int field.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

public class MailResponse
extends NetObject
	{
	public int mResponse;
	
	public final void ReadFromStream(ObjectInputStream stream, int classversion)
		   	throws IOException, ObjectFormatException
		   	{
 		mResponse = stream.readShort();
		}
	}
