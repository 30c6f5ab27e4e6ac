/*
 * Holds one reminder as a type and a lead time in seconds. It formats the lead time for display
 * and reads and writes the two fields as a short and then an int.
 */
package apps.calendar;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.util.format.StringFormat;

import java.io.IOException;

public class ReminderRecord implements Resources
{
	public static final short kTypeDeviceAlert = 0;
	public static final short kTypeEmail = 1;
	
	public String ToString()
	{
		String s;
		// The largest unit that divides the seconds evenly is used: 7200 gives 2 hours, resource
		// 137; 5400 gives 90 minutes, resource 135; 0 gives 0 days with the singular resource 138.
		// Leftover seconds below a minute are dropped.
		int factor = (mSecondsPrior % (60 * 60 * 24));
		int v;
		
		if (factor == 0) {
			v = mSecondsPrior / (60 * 60 * 24);
			s = StringFormat.fromRsrc(138 + ((v > 1) ? 1 : 0), String.valueOf(v));
		} else if (mSecondsPrior % (60 * 60) == 0) {
			v = mSecondsPrior / (60 * 60);
			s = StringFormat.fromRsrc(136 + ((v > 1) ? 1 : 0), String.valueOf(v));
		} else {
			v = mSecondsPrior / (60);
			s = StringFormat.fromRsrc(134 + ((v > 1) ? 1 : 0), String.valueOf(v));
		}
		
		return s;
	}

	/**
	 * Only the type and the lead time are compared.
	 */
	public boolean Equals(ReminderRecord other)
	{
		if (mType != other.mType)
			return false;
		
		if (mSecondsPrior != other.mSecondsPrior)
			return false;
		
		return true;
	}
	
	public boolean IsType(int type)
	{
		boolean result = false;
		
		if (mType == type)
			result = true;
			
		return result;
	}
	
	public void WriteToStream( ObjectOutputStream stream ) throws IOException
	{
		stream.writeShort(mType);
		stream.writeInt(mSecondsPrior);
	}

	/**
	 * Fields must be read in the order WriteToStream writes them.
	 */
	public void ReadFromStream ( ObjectInputStream stream, int database_version ) throws IOException
	{
		mType = stream.readShort();
		mSecondsPrior = stream.readInt();
	}
	
	final void SetSecondsPrior(int seconds)
	{
		mSecondsPrior = seconds;
	}

	public int GetSecondsPrior()
	{
		return mSecondsPrior;
	}
	
	private final void setDefaults()
	{
		mType = kTypeDeviceAlert;
		mSecondsPrior =15 * 60; // 15 minutes
	}
	
	public ReminderRecord()
	{
		setDefaults();
	}
	
	public ReminderRecord(int seconds_prior, short type)
	{
		setDefaults();
		mSecondsPrior = seconds_prior;
		mType = type;
	}
	
	public ReminderRecord(ReminderRecord that)
	{
		setDefaults();
		mSecondsPrior = that.mSecondsPrior;
		mType = that.mType;
	}
	
	public short mType;		// e.g. pop-up alert or email message.
	public int mSecondsPrior;	// seconds prior to event start
}
