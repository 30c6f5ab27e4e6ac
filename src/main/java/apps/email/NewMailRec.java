package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

/** NewMailRec
 *
 * Carries the names of the folders that have new mail.
 */

public class NewMailRec extends NetObject 
{
	public NewMailRec() {}
	
	/* From RPC */
	public final void ReadFromStream(ObjectInputStream s, int netVers)
		throws IOException, ObjectFormatException
	{
		// A negative count makes the array allocation throw NegativeArraySizeException.
		short count = s.readShort();
		mFolders = new String[count];
		for (int i = 0; i < count; ++i) {
			mFolders[i] = s.readString();
		}
	}
	
	/* Data */
	public String[] mFolders;
};
