/*
 * Holds one labeled email address with its UID, and supports copying, comparison and stream
 * reading and writing.
 */
package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

// A LabelObject subclass that holds an email address
public class ContactEmailRecord extends LabelObject {
	int mUID;
	String mAddress;
	
	void Copy(ContactEmailRecord pr)
	{
		mLabelIndex = pr.mLabelIndex;
		mUID = pr.mUID;
		mAddress = pr.mAddress;		
	}
	
	/**
	 * Ignores mUID: entries with the same label index and address are equal.
	 */
	boolean Equals(ContactEmailRecord pr)
	{
		if (mLabelIndex != pr.mLabelIndex)
			return false;
		if (mAddress.compareTo(pr.mAddress) != 0)
			return false;
		return true;
	}
	
	/**
	 * Reads UID, label text and address in the same order WriteToStream writes them; the label
	 * travels as text, not as its index.
	 */
	public void ReadFromStream(ObjectInputStream in,int ver) throws IOException
	{
		mUID = in.readInt();
		SetLabel(in.readString());
		mAddress = in.readString();
	}
	
	public void WriteToStream(ObjectOutputStream out,int ver) throws IOException
	{
		out.writeInt(mUID);
		out.writeString(GetLabel());
		out.writeString(mAddress);
	}
	
	/**
	 * A new record starts with an empty address rather than null.
	 */
	private final void this_()
	{
		mAddress = "";
	}
	public ContactEmailRecord()
	{
		super("");
		this_();
	}

	/**
	 * The base constructor takes the label text, then Copy also sets mLabelIndex and mUID.
	 */
	public ContactEmailRecord(ContactEmailRecord pr)
	{
		super(pr.GetLabel());
		this_(); Copy(pr);
	}
}
