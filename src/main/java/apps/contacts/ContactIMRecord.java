/*
 * Holds one labeled IM account with its UID, and supports copying, comparison and stream reading
 * and writing.
 */
package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

// A LabelObject subclass that holds an IM account
public class ContactIMRecord extends LabelObject {
	int mUID;
	String mIMAccount;

	void Copy(ContactIMRecord pr)
	{
		mLabelIndex = pr.mLabelIndex;
		mUID = pr.mUID;
		mIMAccount = pr.mIMAccount;		
	}
	
	/**
	 * mUID plays no part: entries with the same label index and account are equal.
	 */
	boolean Equals(ContactIMRecord pr)
	{
		if (mLabelIndex != pr.mLabelIndex)
			return false;
		if (mIMAccount.compareTo(pr.mIMAccount) != 0)
			return false;
		return true;
	}
	
	/**
	 * The field order UID, label text, account must match WriteToStream; the label is carried as
	 * text and resolved through SetLabel.
	 */
	public void ReadFromStream(ObjectInputStream in,int ver) throws IOException
	{
		mUID = in.readInt();
		SetLabel(in.readString());
		mIMAccount = in.readString();
	}
	
	public void WriteToStream(ObjectOutputStream out,int ver) throws IOException
	{
		out.writeInt(mUID);
		out.writeString(GetLabel());
		out.writeString(mIMAccount);
	}
	
	/**
	 * A new record starts with an empty account rather than null.
	 */
	private final void this_()
	{
		mIMAccount = "";
	}
	public ContactIMRecord()
	{
		super("");
		this_();
	}

	/**
	 * The label text goes to the base constructor, then Copy also takes mLabelIndex and mUID.
	 */
	public ContactIMRecord(ContactIMRecord pr)
	{
		super(pr.GetLabel());
		this_(); Copy(pr);
	}
}
