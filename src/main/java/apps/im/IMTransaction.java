/*
 * Carries one command number and a list of strings, written to a stream as the command, the count
 * and then each string, and read back in that order.
 */
package apps.im;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class IMTransaction implements Storable
{
	// --------------------
	// Storable interface
	// --------------------

	static int kProtocolVersion = 4;

	public int getClassVersion()
	{
		return kProtocolVersion;
	}

	public int getClassID()
	{
		return IM.mClassID;
	}

	public void readFromStream( ObjectInputStream in, int version ) throws IOException
	{
		// The version argument is not consulted, so every stored version is read with this one
		// layout.
		mCommand = in.readInt();
		mNumStrings = in.readInt();
		mStrings = new String[mNumStrings];
		for ( int i=0;i<mNumStrings;i++ )
		{
			mStrings[i] = in.readString();
		}
	}

	public void writeToStream( ObjectOutputStream out ) throws IOException
	{
		out.writeInt( mCommand );
		out.writeInt( mNumStrings );
		// mNumStrings, not mStrings.length, sets how many strings are written, so it must not
		// exceed the array length.
		for ( int i=0;i<mNumStrings;i++ )
		{
			out.writeString( mStrings[i] );
		}
	}

	int mCommand;
	int mNumStrings;
	String mStrings[];
}
