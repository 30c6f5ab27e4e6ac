/*
 * Carries a request to rename a folder as a from-name and to-name pair, serialized as two strings.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/**
* Class is used for requests to rename a folder
*
**/
public class RenameFolderRec extends NetObject {
	
	public String mFromFolder;
	
	public String mToFolder;
	
	public final void ReadFromStream(ObjectInputStream str, int version)
		throws IOException,
					ObjectFormatException {
		
		mFromFolder = str.readString();
		
		mToFolder = str.readString();
		
		return;
	}


	/**
	 * Writes the from folder and then the to folder, the same order ReadFromStream reads them,
	 * which ignores its version argument.
	 */
	public final void WriteToStream(ObjectOutputStream str) throws IOException {
		str.writeString(mFromFolder);
		
		str.writeString(mToFolder);
		
		return;
	}
}
