/*
 * Stores a password and a last-logon integer as a Storable record, writing and reading them in the
 * same order, the string before the int.
 */
package apps.im;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class IMLogonInfo implements Storable
{
	static int kProtocolVersion = 1;
    String mPassword = "";
    int mLastLogon = 0;
    
	public void writeToStream( ObjectOutputStream output ) throws IOException
	{
        output.writeString( mPassword );
        output.writeInt( mLastLogon );
	}
	/**
	 * The version argument is ignored, so every stored version is parsed with this one layout.
	 */
	public void readFromStream( ObjectInputStream input, int version ) throws IOException
	{
        mPassword = input.readString();
        mLastLogon = input.readInt();
	}

	public int getClassVersion()
	{
		return kProtocolVersion;
	}

    public int getClassID()
    {
        return IM.mClassID;
    }
	
}
