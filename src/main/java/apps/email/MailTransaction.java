/*
 * Carries one mail command as a Storable record sent through Service: a short command code is
 * written first, then a payload whose type depends on that code. writeToStream handles the codes
 * this side sends and readFromStream the codes it receives, building the matching record and
 * storing it in mArgument; only codes 1 to 8 and 24 appear in both. An unknown incoming code is
 * dumped to stderr as text and hex, consuming the rest of the stream, and mCommand becomes 0. The
 * static helpers build and send a request in one call.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;
import danger.system.Hardware;
import danger.util.StringUtils;

import java.io.IOException;

public class MailTransaction implements Storable, EmailCommands
{
	/**
	 * Selects the payload layout in both directions; set to 0 after an unrecognized read.
	 */
	short mCommand;
	
	//	argument can be a record object, MailSpec[], MailBody or MessageList
	Object mArgument;
	
	/**
	 * Integer payload, written only for command 17 (the temp ID).
	 */
	int mData;
	
	/**
	 * Dump state: true when the last byte printed was printable, so a space can separate that text
	 * from the next hex pair.
	 */
	boolean mLastWasChar;
	
	public MailTransaction() {
		reset();
	}
	
	public void writeToStream(ObjectOutputStream stream) throws IOException
	{
		stream.writeShort(mCommand);
		
		// Codes 8, 19, 22 and 24, and any code not listed, write nothing after the command short.
		switch(mCommand)
		{
			
			// FolderRec
			case 1:
				EmailUtils.Println(1, "MailTransaction: Write CreateFolder");
				((FolderRec) mArgument).WriteToStream(stream);
				break;
			
			// FolderRec
			case 2:
				EmailUtils.Println(1, "MailTransaction: Write DeleteFolder");
				((FolderRec) mArgument).WriteToStream(stream);
				break;
			
			// FolderRec
			case 3:
				EmailUtils.Println(1, "MailTransaction: Write DeleteFolderContents");
				((FolderRec) mArgument).WriteToStream(stream);
				break;
			
			// DeleteMessagesRec
			case 4:
				EmailUtils.Println(1, "MailTransaction: Write DeleteMessages");
				((DeleteMessagesRec) mArgument).WriteToStream(stream);
				break;
			
			// MoveMessagesRec
			case 5:
				EmailUtils.Println(1, "MailTransaction: Write MoveMessages");
				((MoveMessagesRec) mArgument).WriteToStream(stream);
				break;
			
			// RenameFolderRec
			case 6:
				EmailUtils.Println(1, "MailTransaction: Write RenameFolder");
				((RenameFolderRec) mArgument).WriteToStream(stream);
				break;
			
			// MailFlagsRec
			case 7:
				EmailUtils.Println(1, "MailTransaction: Write SetFlags");
				((MailFlagsRec) mArgument).WriteToStream(stream);
				break;
			
			case 8:
				EmailUtils.Println(1, "MailTransaction: Write GetQuota");
				    //	empty
				break;
				
			// MailMultiFlagsRec
			case 9:
				EmailUtils.Println(1, "MailTransaction: Write MsetFlags");
				((MailMultiFlagsRec) mArgument).WriteToStream(stream);
				break;
			
			// TempID
			case 17:
				EmailUtils.Println(1, "MailTransaction: Write DeleteTempID");
				// Only the 32-bit temp ID follows the command.
				stream.writeInt(mData);
				break;
			
			// nothing
			case 19:
				EmailUtils.Println(1, "MailTransaction: Write PopFetch");
				//empty
				break;
			
			// list of MailSpec's
			case 20:
			{
				// Only the first spec is logged, so the array needs at least one element or this
				// line throws.
				MailSpec spec[]	= (MailSpec[])mArgument;
				EmailUtils.Println(1, "MailTransaction: Write GetMessages "+spec[0].mFolder+":"+spec[0].mIndex);
				// Written as a short count followed by each spec's folder and index.
				MailSpec.WriteArrayToStream(stream, (MailSpec[])mArgument);
			}
				break;
			
			// list of MailSpec's
			case 21:
				EmailUtils.Println(1, "MailTransaction: Write GetNewMail");
				MailSpec.WriteArrayToStream(stream, (MailSpec[])mArgument);
				break;
			
			case 22:
				EmailUtils.Println(1, "MailTransaction: Write GetTempIDList");
				//empty
				break;
			
			// MailBody
			case 23:
				EmailUtils.Println(1, "MailTransaction: Write SendMessage");
				((MailBody)mArgument).WriteToStream(stream);
				break;
			
			case 24:
				EmailUtils.Println(1, "MailTransaction: Write Ping at "+Hardware.getSystemTime());
				//	empty
				break;
				
			// MessageList
			case 25:
				EmailUtils.Println(1, "MailTransaction: Write MessageList");
				((MessageList)mArgument).WriteToStream(stream);
				break;
		}
	}

	private final void reset()
	{
		mLastWasChar = false;
	}
	
	public void readFromStream(ObjectInputStream stream, int classVersion) throws IOException, ObjectFormatException
	{
		// Stays null for codes whose payload is read inside the switch (66, 67) or that read none
		// (64, 24), so nothing more is parsed for them after it.
		NetObject obj = null;
		
		mCommand = stream.readShort();
		
		switch(mCommand)
		{
			
			case 1:
				EmailUtils.Println(1, "MailTransaction: Read CreateFolder");
				obj = new FolderRec();
				break;
				
			case 2:
				EmailUtils.Println(1, "MailTransaction: Read DeleteFolder");
				obj = new FolderRec();
				break;
				
			case 3:
				EmailUtils.Println(1, "MailTransaction: Read DeleteFolderContents");
				obj = new FolderRec();
				break;
				
			case 4:
				EmailUtils.Println(1, "MailTransaction: Read DeleteMessages");
				obj = new DeleteMessagesRec();
				break;
				
			case 5:
				EmailUtils.Println(1, "MailTransaction: Read MoveMessages");
				obj = new MoveMessagesRec();
				break;
				
			case 6:
				EmailUtils.Println(1, "MailTransaction: Read RenameFolder");
				obj = new RenameFolderRec();
				break;
				
			case 7:
				EmailUtils.Println(1, "MailTransaction: Read SetFlags");
				obj = new MailFlagsRec();
				break;		
				
			// Header form of a message: ReadMessageHeader fills mArgument itself.
			case 67:
				EmailUtils.Println(1, "MailTransaction: Read MessageHeader");
				ReadMessageHeader(stream, classVersion);
				break;
				
			case 66:
				EmailUtils.Println(1, "MailTransaction: Read MailMessage");
				ReadMessage(stream, classVersion);
				break;
				
			case 33:
				EmailUtils.Println(1, "MailTransaction: Read NewMailAlert");
				obj = new NewMailRec();
				break;
				
			case 68:
				EmailUtils.Println(1, "MailTransaction: Read MovedMessages");
				// Same record type the write side uses for code 5.
				obj = new MoveMessagesRec();
				break;
				
			case 64:
				EmailUtils.Println(1, "MailTransaction: Read Attachment");
				// No payload is read here, and mArgument keeps whatever it held before.
				break;
				
			case 8:
				EmailUtils.Println(1, "MailTransaction: Read MailQuota");
				obj = new QuotaRec();
				break;
			
			case 69:
				EmailUtils.Println(1, "MailTransaction: Read Response");
				obj = new MailResponse();
				break;
			
			case 71:
				EmailUtils.Println(1, "MailTransaction: Read TempIDList");
				obj = new TempIDList();
				break;
			
			case 70:
				EmailUtils.Println(1, "MailTransaction: Read SentMessage");
				obj = new SentMessageResponse();
				break;
			
			case 24:
				EmailUtils.Println(1, "MailTransaction: Read Ping");
				//	empty
				break;
				
			// mArgument is left unchanged; the dump reads until the stream throws, so no later
			// field on this stream can be parsed.
			default:
				EmailUtils.Println(0, "MailTransaction - unknown command: "+mCommand);
				DumpBadObject(stream, classVersion);
				mCommand = 0;
				return;
		}
		
		if( obj != null )
		{
			// The received classVersion is passed on unchanged to the nested record.
			obj.ReadFromStream(stream, classVersion);
			mArgument = obj;
		}
	}
	
	//	MailBody without a body
	private final void ReadMessageHeader(ObjectInputStream stream, int classVersion) throws java.io.IOException, danger.io.ObjectFormatException
	{
		MailBody body = new MailBody();
		
		//	read
		body.ReadAsHeader(stream, classVersion);
		
		//	pass
		mArgument = body;
	}
	
	//	MailBody
	private final void ReadMessage(ObjectInputStream stream, int classVersion) throws java.io.IOException, danger.io.ObjectFormatException
	{
		// ReadAsNewMail builds and returns the body, unlike the header path, which fills a fresh
		// instance.
		mArgument = MailBody.ReadAsNewMail(stream, classVersion);
	}

	public int getClassVersion()
	{
		return 8;
	}
	
	public int getClassID()
	{
		return 4;
	}

	/**
	 * Reads one byte at a time until readByte throws, normally at the end of the stream; catching
	 * that exception closes the dump, so nothing propagates to readFromStream.
	 */
	private final void DumpBadObject(ObjectInputStream stream, int classVersion)
	{
		System.err.println("+----- Start of Dump -----+");
		try {
			for( ;; )
				DumpChar((char) (stream.readByte() & 0xff));
		} catch( Exception e ) {
			System.err.println(" ");
			System.err.println("+----- End of Dump -----+");
		}
	}
	
	private final void DumpChar(char c)
	{
		if( StringUtils.isPrintable(c) )
		{
			System.err.print(c);
			mLastWasChar = true;
		} else {
			// Separates a run of printable text from the hex pair that follows.
			if( mLastWasChar )
				System.err.print(" ");
			// A non-printable byte prints as two hex digits, high nibble then low; for example
			// 0x1B gives i=1 and j=11 and prints "1B ".
			int i = c >>> 4;
			int j = c & 0xf;
			switch( i )
			{
				case 10:	System.err.print("A");	break;
				case 11:	System.err.print("B");	break;
				case 12:	System.err.print("C");	break;
				case 13:	System.err.print("D");	break;
				case 14:	System.err.print("E");	break;
				case 15:	System.err.print("F");	break;
				// The byte was masked with 0xff, so i and j stay within 0 to 15 and this branch
				// covers only the digits 0 to 9.
				default:	System.err.print((char) ('0' + i)); break;
			}
			switch( j )
			{
				case 10:	System.err.print("A");	break;
				case 11:	System.err.print("B");	break;
				case 12:	System.err.print("C");	break;
				case 13:	System.err.print("D");	break;
				case 14:	System.err.print("E");	break;
				case 15:	System.err.print("F");	break;
				default:	System.err.print((char) ('0' + j)); break;
			}
			System.err.print(" ");
			mLastWasChar = false;
		}
	}
	
	//	conveniences
	
	public static final void RequestTempIDList()
	{
		MailTransaction	mt;
		
		mt = new MailTransaction();
		// No payload follows code 22, so mArgument stays null.
		mt.mCommand = 22;
		
		Service.send(mt);
	}
	
	public static final void RetireTempID(int tempID)
	{
		MailTransaction mt;
		
		//	tell home about it
		mt = new MailTransaction();
		mt.mCommand = 17;
		// The ID travels in mData, the only field that case 17 writes.
		mt.mData = tempID;
		
		Service.send(mt);
	}
	
	public static final void SendMessageList()
	{
		MailTransaction mt;
		
		//	create the message list (it will fill itself in)
		mt = new MailTransaction();
		mt.mCommand = 25;
		// Code 25 writes this list through its own WriteToStream.
		mt.mArgument = new MessageList();
		
		//	send it
		Service.send(mt);
	}
}
