/*
 * Holds one SMS message as a single growable byte record and keeps that record in step with the
 * app's store. Fixed 4-byte integer fields come first, followed by the body, phone number and name
 * strings, each preceded by its length. GetFieldOffset turns a field index into a byte offset by
 * walking the variable-length strings. Every setter funnels through WriteInt or WriteString, which
 * push the record to SMS.sInstance.UpdateRecord. String getters decode lazily into per-field
 * caches under the object lock. Setting a phone number sends an asynchronous Contacts query whose
 * reply arrives as event 200 and fills in the name.
 */
package apps.sms;

import danger.util.ByteArray;

public class SMSMessageContainer extends danger.app.Listener implements SMSCommands, SMSConstants, danger.app.AppResources
{
    /**
     * Indices 0 through 9 sit at index*4 bytes, so the nine ints end at byte 36 where the body
     * begins; the phone and name pairs float after the body and GetFieldOffset computes them.
     */
    private static final int kVersionField = 0;
    private static final int kSlotField = 1;
    private static final int kProtocolField = 2;
    private static final int kMailboxField = 3;
    private static final int kModeField = 4;
    private static final int kFlagsField = 5;
    private static final int kDateField = 6;
    private static final int kAddressTypeField = 7;
    /**
     * Each size index is exactly one below its string index (8/9, 10/11, 12/13), and WriteString
     * relies on this to locate the length slot.
     */
    private static final int kBodySizeField = 8;
    private static final int kBodyField = 9;
    private static final int kPhoneSizeField = 10;
    private static final int kPhoneField = 11;
    private static final int kNameSizeField = 12;
    private static final int kNameField = 13;

    // This is the record that we're holding us in
    private byte[] mData;

    // This is the PrettyPrint date string
    private String mDateString;

    // Marquee alert shown for a new message
    private danger.ui.MarqueeAlert mMarqueeAlert;

    // Cached display form of the phone number
    private String mPrettyPhoneNumber;

    // Cache what's been written to the record, so we don't need to keep
    // re-reading from the record
    private String mCachedPhoneNumber;
    private String mCachedName;
    private String mCachedBody;

    // Cache of the new message notification string shown in the marquee alert
    private String mNotificationString;

    /**
     * 44 bytes is the nine fixed ints (36) plus the phone-size and name-size ints (4 each); the
     * body, phone and name start empty and every field starts at zero.
     */
    protected void Init(String inPhoneNumber, String inBody, danger.internal.Date inDate, int inMode, int inSlot, int inProtocolType)
    {
		// ----- Allocate our record
		mData = new byte[44];
        
        // Nulls are replaced so that WriteString's getBytes and SetDate's getUnixTimeGMT always
        // have an object to work on.
        if (inPhoneNumber == null)
        {
            inPhoneNumber = "";
        }
        if (inBody == null)
        {
            inBody = "";
        }
        if (inDate == null)
        {
            inDate = new danger.internal.Date();
        }

		// Each setter ends in SMS.sInstance.UpdateRecord, so the SMS instance must already exist
		// when a message is built.
		SetSlot(inSlot);
        SetProtocolType(inProtocolType);
        // The zeroed field already holds 0, so SetAddressType finds no change and writes nothing
        // here.
        SetAddressType(0);

		SetMode(inMode);

		// Mode 0 leaves the flags field at 0, meaning unread; any other mode is marked read, which
		// also stops the new-message notification.
		if (inMode != 0)
        {
			MarkRead();
        }
        
        SetDate(inDate);
        SetBody(inBody);
        // This also queries Contacts; the reply comes back later as event 200 and replaces the
        // empty name set below.
        SetPhoneNumber(inPhoneNumber);
        SetName("");

        // Stays empty until StartNotification rebuilds it from the body.
        mNotificationString = "";
    }

    public boolean receiveEvent(danger.app.Event inEvent)
    {
        switch (inEvent.type)
        {
            // 200 is the event type QueryForContactName attaches to its Contacts request, so this
            // is the lookup reply.
            case 200:
        	{
        	    HandleContactNameQuery(inEvent);

        	    return true;
           	}

            default:
            {
                return super.receiveEvent(inEvent);
            }
        }
    }
 
    /**
     * Two messages match when they share a slot and their bodies are equal; a null rhs or null
     * body throws NullPointerException, which is caught and reported as no match.
     */
    public boolean equals(SMSMessageContainer rhs)
    {
        try
        {
            if (GetSlot() == rhs.GetSlot())
            {
                if (GetBody().equals(rhs.GetBody()))
                {
                    return true;
                }
            }
        }
        catch (NullPointerException exception)
        {
        }
        
        return false;
    }
    
    /**
     * Compares against a parsed incoming message, matching its user data with this body; a null
     * rhs or missing data yields false.
     */
    public boolean equals(SMSMessageParser rhs)
    {
        try
        {
            if (GetSlot() == rhs.GetSlot())
            {
                if (GetBody().equals(rhs.GetUserData()))
                {
                    return true;
                }
            }
        }
        catch (NullPointerException exception)
        {
        }
        
        return false;
    }

    /**
     * The alert text must be built before the MarqueeAlert is created; the configured notification
     * always fires, while the marquee only appears when SMS is not frontmost.
     */
    public void StartNotification()
    {
        // Start alert notification
        danger.ui.Bitmap icon = danger.app.Application.getCurrentApp().getBitmap(-1005);
        BuildNotificationString();
        mMarqueeAlert = new danger.ui.MarqueeAlert(mNotificationString, icon, 2);
        danger.ui.NotificationManager.notify(SMSSettings.Instance().GetNewMessageNotification());

        // Only post the notification if the app is currently not frontmost
        if (!SMS.sInstance.IsFrontmostApp())
        {
            danger.ui.NotificationManager.marqueeAlertNotify(mMarqueeAlert);
        }
        SMS.sInstance.SetNewMessagesIndication(true);
    }

    /**
     * If no alert was ever started, only the configured notification is stopped.
     */
    public void StopNotification()
    {
        if (mMarqueeAlert != null)
        {
            danger.ui.NotificationManager.marqueeAlertRemove(mMarqueeAlert);
        }

        danger.ui.NotificationManager.stopNotify(SMSSettings.Instance().GetNewMessageNotification());
    }

    public void SetSlot(int inSlot) 
    { 
		WriteInt(mData, GetFieldOffset(kSlotField), inSlot);
    }
 
    public int GetSlot() 
    { 
		return ByteArray.readInt(mData, GetFieldOffset(kSlotField));
    }

    public void SetProtocolType(int inProtocolType) 
    { 
		WriteInt(mData, GetFieldOffset(kProtocolField), inProtocolType);
    }

    public int GetProtocolType() 
    { 
		return ByteArray.readInt(mData, GetFieldOffset(kProtocolField));
    }

    public void SetAddressType(int inAddressType) 
    { 
		// Locked together with GetPhoneNumber because the cached number's "+" prefix depends on
		// this type; it is written only on a real change, so the cache survives a repeated value.
		synchronized(this)
        {
            if (inAddressType != GetAddressType())
            {
		        WriteInt(mData, GetFieldOffset(kAddressTypeField), inAddressType);

                // Invalidate the phone number cache when AddressType changes
                mCachedPhoneNumber = null;
            }
        }
    }

    public int GetAddressType() 
    { 
        return ByteArray.readInt(mData, GetFieldOffset(kAddressTypeField));
    }

    /**
     * Folders are matched by identity against the manager's instances and stored as a code; any
     * folder other than Outbox, Sent or Trash is stored as 5000.
     */
    public void SetFolder(SMSMessageFolder inFolder) 
    {
        int box;
       
        SMSFolderManager folderManager = SMSFolderManager.Instance();
        
        if (inFolder == folderManager.GetOutboxFolder())
        {
            box = 5001;            
        }
        else 
        {
            if (inFolder == folderManager.GetSentFolder())
            {
                box = 5002;            
            }
            else
            {
                if (inFolder == folderManager.GetTrashFolder())
                {
                    box = 5003;            
                }
                else
                {
                    // Default to Inbox
                    box = 5000;            
                }
            }
        }

        WriteInt(mData, GetFieldOffset(kMailboxField), box);
    }

    /**
     * Maps the stored code back to the manager's folder; any code outside 5000–5003 returns null.
     */
    public SMSMessageFolder GetFolder() 
    { 
        SMSFolderManager folderManager = SMSFolderManager.Instance();
        SMSMessageFolder folder = null;

        switch (ByteArray.readInt(mData, GetFieldOffset(kMailboxField)))
        {
            case 5000:
            {
                folder = folderManager.GetInboxFolder();
                break;
            }
            case 5001:
            {
                folder = folderManager.GetOutboxFolder();
                break;
            }
            case 5002:
            {
                folder = folderManager.GetSentFolder();
                break;
            }
            case 5003:
            {
                folder = folderManager.GetTrashFolder();
                break;
            }
        }

        return folder;
    }

    public boolean IsInInbox()
    {
        boolean isInInbox = false;
        
        if (GetFolder() == SMSFolderManager.Instance().GetInboxFolder()) 
        { 
            isInInbox = true; 
        }

        return isInInbox;
    }

    public boolean IsInTrash()
    {
        boolean isInTrash = false;
        
        if (GetFolder() == SMSFolderManager.Instance().GetTrashFolder()) 
        { 
            isInTrash = true; 
        }

        return isInTrash;
    }

    public boolean IsInOutbox()
    { 
        boolean isInOutbox = false;
        
        if (GetFolder() == SMSFolderManager.Instance().GetOutboxFolder()) 
        { 
            isInOutbox = true; 
        }

        return isInOutbox;
    }

    public boolean IsInSentFolder()
    { 
        boolean isInSentFolder = false;
        
        if (GetFolder() == SMSFolderManager.Instance().GetSentFolder()) 
        { 
            isInSentFolder = true; 
        }

        return isInSentFolder;
    }


    /**
     * Flag 1 means read; this is separate from the mode field, which records the message's
     * disposition.
     */
    public void MarkRead() 
    { 
        WriteInt(mData, GetFieldOffset(kFlagsField), 1);
         
        StopNotification();
    }

    public void MarkUnread() 
    { 
        WriteInt(mData, GetFieldOffset(kFlagsField), 0);
    }

    /**
     * Only a flag of exactly 0 counts as unread; any other value reads as read.
     */
    public boolean IsUnread() 
    { 
        boolean isUnread = false;
        
        if (ByteArray.readInt(mData, GetFieldOffset(kFlagsField)) == 0) 
        { 
            isUnread = true; 
        }

        return isUnread;
    }

    public void SetMode(int inMode) 
    { 
        WriteInt(mData, GetFieldOffset(kModeField), inMode);
    }

    public int GetMode() 
    { 
        return ByteArray.readInt(mData, GetFieldOffset(kModeField));
    }

    /**
     * Stored as GMT seconds in field 6 (byte 24); the display string is rebuilt at once so
     * GetDateString matches the stored date.
     */
    public void SetDate(danger.internal.Date inDate) 
    { 
        WriteInt(mData, GetFieldOffset(kDateField), inDate.getUnixTimeGMT());

        MakeDateString(inDate);
    }

    /**
     * Builds a new Date from the stored seconds on every call.
     */
    public danger.internal.Date GetDate() 
    { 
		int unixedDate = ByteArray.readInt(mData, GetFieldOffset(kDateField));

		return new danger.internal.Date(unixedDate);
    }

    public String GetDateString() 
    { 
        return mDateString;
    }

    public void SetPhoneNumber(String inPhoneNumber) 
    { 
        synchronized(this)
        {
            // Clearing the cache first forces the next GetPhoneNumber to decode the new bytes; the
            // Contacts query then runs outside the lock.
            mCachedPhoneNumber = null;
    		WriteString(kPhoneField, inPhoneNumber);
        }

        QueryForContactName();
    }

    public String GetPhoneNumber()
    { 
        synchronized(this)
        {
            if (mCachedPhoneNumber == null)
            {
                // The size slot gives the byte count, since the phone string has no terminator.
                int size = ByteArray.readInt(mData, GetFieldOffset(kPhoneSizeField));
                mCachedPhoneNumber = ReadString(GetFieldOffset(kPhoneField), size);
                
                // Numbers of address type 1 are stored without the leading "+"
                if (GetAddressType() == 1)
                {
                    mCachedPhoneNumber = "+" + mCachedPhoneNumber;
                }
            }
        }

        return mCachedPhoneNumber;
    }

    /**
     * Computed once from GetPhoneNumber and then reused; SetPhoneNumber and SetAddressType do not
     * reset it. If the formatter returns null the raw number is used, and a leading "+" is
     * stripped for display.
     */
    public String GetPhoneNumberPretty()
    { 
        synchronized(this)
        {
            if (mPrettyPhoneNumber == null)
            {
                mPrettyPhoneNumber = danger.internal.PhoneNumberFormatter.formatPhoneNumber(GetPhoneNumber(), true);
                if (mPrettyPhoneNumber == null)
                {
                    mPrettyPhoneNumber = GetPhoneNumber();
                }
                
                if (mPrettyPhoneNumber.startsWith("+"))
                {
                    mPrettyPhoneNumber = mPrettyPhoneNumber.substring(1);
                }
            }
        }

        return mPrettyPhoneNumber != null ? mPrettyPhoneNumber : "";
    }


    public void SetName(String inName) 
    { 
        synchronized(this)
        {
            // The cache is set directly from the argument, so GetName never has to decode what was
            // just written.
            mCachedName = inName;
            WriteString(kNameField, inName);
        }

        // Event 35 is sent to the SMS instance after the lock is released.
        sendEvent(new danger.app.Event(SMS.GetInstance(), 35, 0, 0, null));
    }

    public String GetName() 
    { 
        synchronized(this)
        {
            if (mCachedName == null)
            {
                int size = ByteArray.readInt(mData, GetFieldOffset(kNameSizeField));
                mCachedName = ReadString(GetFieldOffset(kNameField), size);
            }
        }

        return mCachedName;
    }

    public void SetBody(String inBody) 
    {
        synchronized(this)
        {
            mCachedBody = inBody;
		    WriteString(kBodyField, inBody);
        }
    }

    public String GetBody()
    { 
        synchronized(this)
        {
            // Decoded from the record only on first use or after construction from raw bytes.
            if (mCachedBody == null)
            {
        		int size = ByteArray.readInt(mData, GetFieldOffset(kBodySizeField));
        		mCachedBody = ReadString(GetFieldOffset(kBodyField), size);
            }
		}

        return mCachedBody;
    }

    /**
     * Returns the live array, not a copy: int writes change it in place, but any string write
     * swaps mData for a new array, so an array obtained earlier goes stale.
     */
    public byte[] GetRawData() { return mData; }

	public void PrintToStream()
	{
	 	String temp, mode;
		
		// Debug dump of every field, printed at level 64.
		SMSDebug.Print(64, "----- SMSMessageContainer");

		temp = "Slot = " + GetSlot();
		SMSDebug.Print(64, temp);

		temp = "Mailbox = ";
		temp += (GetFolder() != null) ? GetFolder().getTitle() : "null folder";
		SMSDebug.Print(64, temp);

		mode = "";
		// Mode codes without a case here (for example 4 or 7) print as an empty name.
		switch (GetMode())
		{
			case 0:
				mode = "kUnread";
				break;
			case 1:
				mode = "kRead";
				break;
			case 2:
				mode = "kPending";
				break;
			case 3:
				mode = "kSent";
				break;
			case 5:
				mode = "kReplied";
				break;
			case 6:
				mode = "kForwarded";
				break;
		}
		temp = "Mode = " + mode;
		SMSDebug.Print(64, temp);
		

		String unread;
		if (IsUnread())
		{
			unread = "true";
		}
		else
		{
			unread = "false";
		}
		temp = "Unread = " + unread;
		SMSDebug.Print(64, temp);

		long value;
		if (GetDate() != null)
		{
			value = GetDate().getUnixTimeGMT();
		}
		else
		{
			value = 0;
		}
		temp = "Date = " + value;
		SMSDebug.Print(64, temp);

		value = ByteArray.readInt(mData, GetFieldOffset(kPhoneSizeField));
		temp = "Phone size = " + value;
		SMSDebug.Print(64, temp);

		temp = "Phone = " + GetPhoneNumber();
        SMSDebug.Print(64, temp);

        value = ByteArray.readInt(mData, GetFieldOffset(kNameSizeField));
        temp = "Name size = " + value;
        SMSDebug.Print(64, temp);

        temp = "Name = " + GetName();
        SMSDebug.Print(64, temp);

		value = ByteArray.readInt(mData, GetFieldOffset(kBodySizeField));
		temp = "Body size = " + value;
		SMSDebug.Print(64, temp);

		temp = "Body = " + GetBody();
		SMSDebug.Print(64, temp);

		SMSDebug.Print(64, "-----");
	}

    /**
     * Builds "hour:minutes" plus the first letter of the AM/PM string, then ", month/day"; with
     * hour "3", minutes "07" and "PM" it begins "3:07P, ". A null date gives "".
     */
    private final void MakeDateString(danger.internal.Date inDate)
    { 
        String prettyDateString = "";
        
        if (inDate != null)
        {
            prettyDateString += inDate.get12HourString() + ":" + inDate.getMinutesString() + inDate.getAMPMString().charAt(0) + ", ";
        
            prettyDateString += inDate.getMonth() + "/" + inDate.getDay();
        }
        
        mDateString = prettyDateString;
    }
    
    private final void BuildNotificationString()
    {
        // Truncated to a 150-pixel width in the system font, so long bodies fit the marquee.
        mNotificationString = GetBody();		
		mNotificationString = danger.util.StringUtils.makeDisplayString (mNotificationString, 150, danger.ui.Font.findSystemFont());
    }

    /**
     * Asks the Contacts app for the "name" field of any contact whose phone matches this number;
     * the reply is delivered to this listener as event 200.
     */
    private final void QueryForContactName()
    {
        String	fieldsRequested[] =
    	{
    		"name"
    	};

        if (GetPhoneNumber() != null)
        {
            danger.app.IPCMessage queryMessage = new danger.app.IPCMessage();
    	    queryMessage.addItem ("type", "full");
    	    queryMessage.addItem ("queryfield", "phone");
            queryMessage.addItem ("query", GetPhoneNumber());        
    	    queryMessage.addItem ("addfields", fieldsRequested);  
    	    danger.app.Registrar.sendMessage ("Contacts", queryMessage, new danger.app.Event (this, 200));
        }        
    }
        
    /**
     * Only the first result is used, and a missing name becomes "". An empty result array leaves
     * the current name unchanged, and any exception, such as a missing "results" array or a wrong
     * argument type, is logged and ignored.
     */
    private final void HandleContactNameQuery(danger.app.Event inEvent)
    {
        try
        {
            danger.app.IPCMessage contactNameReply = (danger.app.IPCMessage)inEvent.argument;
    	    danger.app.IPCMessage[] results = contactNameReply.findMessageArray ("results");
            if (results.length > 0)
            {
    	        String name = results[0].findString ("name");
                if (name == null)
                {
                    name = "";
                }        
                SetName(name);
            }
    	}
    	catch (Exception exception)
    	{
   			SMSDebug.Print(1, "SMSMessageContainer.HandleContactNameQuery() caught exception = " + exception);
            SMSDebug.Print(1, "*** SHOW MORGAN ***");
            SMSDebug.PrintStackTrace(exception);
        }
	}

    /**
     * Offsets are found by recursion through the size slots: phone size = 36 + body size, phone =
     * +4, name size = phone + phone size, name = +4. With a 5-byte body and a 10-byte phone, these
     * come to 41, 45, 55 and 59. An unknown index returns -1.
     */
    private final int GetFieldOffset(int inFieldIndex)
    {
    	int offset = -1;

		switch (inFieldIndex)
		{
			case kVersionField:
				offset = kVersionField * 4;
				break;
			case kSlotField:
				offset = kSlotField * 4;
				break;
			case kProtocolField:
				offset = kProtocolField * 4;
				break;
			case kAddressTypeField:
				offset = kAddressTypeField * 4;
				break;
			case kMailboxField:
				offset = kMailboxField * 4;
				break;
			case kModeField:
				offset = kModeField * 4;
				break;
			case kFlagsField:
				offset = kFlagsField * 4;
				break;
			case kDateField:
				offset = kDateField * 4;
				break;
			case kBodySizeField:
				offset = kBodySizeField * 4;
				break;
			case kBodyField:
				offset = kBodyField * 4;
				break;
			case kPhoneSizeField:
				{
					int bodySize = ByteArray.readInt(mData, GetFieldOffset(kBodySizeField));
					offset = GetFieldOffset(kBodyField) + bodySize;
				}
				break;

			case kPhoneField:
				// Next field after PhoneSize
				offset = GetFieldOffset(kPhoneSizeField) + 4;		
				break;

            case kNameSizeField:
            {
                int phoneNumberSize = ByteArray.readInt(mData, GetFieldOffset(kPhoneSizeField));
                offset = GetFieldOffset(kPhoneField) + phoneNumberSize;     
                break;
            }

            case kNameField:
            	// Next field after NameSize
            	offset = GetFieldOffset(kNameSizeField) + 4;        
            	break;

            default:
                // This is not a valid field index!
                break;
		}
		
		return offset;
    }

    private final String ReadString(int inOffset, int inLength)
    {
		// Decodes with the platform default charset, matching getBytes in WriteString.
		return new String(mData, inOffset, inLength);
    }

    private final void WriteString(int inFieldIndex, String inString)
    {
        try
        {
		    // Lengths are byte counts, not character counts.
		    byte[] array = inString.getBytes();
		    int size = array.length;

		    // inFieldIndex - 1 is the length slot for this string.
		    int oldSize = ByteArray.readInt(mData, GetFieldOffset(inFieldIndex - 1));
            
		    // The record grows or shrinks by the length difference; replacing a 2-byte body with 5
		    // bytes adds 3 bytes and shifts everything after it.
		    byte[] newData = new byte[mData.length + (size - oldSize)];

		    // The new record is built in three parts: the prefix up to the string, the new bytes,
		    // and the tail after the old string.
		    int offset = GetFieldOffset(inFieldIndex);
		    System.arraycopy(mData, 0, newData, 0, offset);
		    System.arraycopy(array, 0, newData, offset, size);
		    System.arraycopy(mData, offset + oldSize, newData, offset + size, mData.length - (offset + oldSize));

		    // Write out the size
		    ByteArray.writeInt(newData, GetFieldOffset(inFieldIndex - 1), size);

		    mData = newData;

            // The record is pushed after every string change, and any failure is logged without
            // the caller being told.
            SMS.sInstance.UpdateRecord(this);
        }
        
        catch (Throwable e)
        {
            SMSDebug.Print(1, "SMSMessageContainer.WriteString() caught exception = " + e);
            SMSDebug.Print(1, "*** SHOW MORGAN ***");
            SMSDebug.PrintStackTrace(e);
        }
    }

    /**
     * Writes in place without resizing; on an exception the failure is only logged, so callers
     * cannot tell whether the write or the UpdateRecord push failed.
     */
    private final void WriteInt(byte[] inData, int offset, int inInt)
    {
        try
        {
		    ByteArray.writeInt(inData, offset, inInt);
    
            SMS.sInstance.UpdateRecord(this);
        }
        
        catch (Exception e)
        {
            SMSDebug.Print(1, "SMSMessageContainer.WriteInt() caught exception = " + e);
            SMSDebug.Print(1, "*** SHOW MORGAN ***");
            SMSDebug.PrintStackTrace(e);
        }
    }

    public SMSMessageContainer()
    {
        // Defaults: empty strings, the current time, mode 0 (so unread), slot 0 and protocol 32.
        Init("", "", new danger.internal.Date(), 0, 0, 32);
    }

    public SMSMessageContainer(String inPhoneNumber, String inBody, int inSlot)
    { 
        // Mode 3, so the message is marked read on creation.
        Init(inPhoneNumber, inBody, new danger.internal.Date(), 3, inSlot, 32);
    }

    public SMSMessageContainer(String inPhoneNumber, String inBody, danger.internal.Date inDate, int inMode, int inSlot, int inProtocolType)
    { 
        Init(inPhoneNumber, inBody, inDate, inMode, inSlot, inProtocolType);
    }

    // Recreate a class from a byte array
    public SMSMessageContainer(byte[] inData)
    { 
        // The array is adopted as is, so the caches start null and the getters decode from it; no
        // Contacts query is sent and the notification string stays null.
        mData = inData;
        
        MakeDateString(GetDate());
    }
}
