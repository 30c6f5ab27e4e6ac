/*
 * Reply record whose stream reader takes one int from the input as the maximum storage.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

public class QuotaRec extends NetObject {
	public final void ReadFromStream(ObjectInputStream in, int protocol)
		throws IOException, ObjectFormatException {
		mMaxStorage = in.readInt();
	}

	public int	mMaxStorage;
}
