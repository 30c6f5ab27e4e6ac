/*
 * Decodes an SMS PDU given as a hex-character string into fields that the getters return.
 * SetBuffer stores the text and resets every parsed field to its unset value. Decode then walks
 * the string with the shared cursor mIndex. Each Parse step reads its field at the cursor and
 * moves it past the hex characters it used, so the steps must run in PDU order. The low two bits
 * of the first octet after the SMSC block choose the SMS-DELIVER or SMS-SUBMIT sequence, and any
 * exception ends decoding with only the fields read so far filled in.
 */
package apps.sms;

import danger.internal.Date;
import danger.system.ATDriver;
import danger.system.Hardware;
import danger.util.StringUtils;

import java.util.Vector;

public class SMSPDUDecoder implements SMSConstants
{
	/**
	 * Set only by the constructor that takes a buffer. It decides whether format-5 addresses are
	 * decoded as 7-bit text and which strings ParseCPSHFormatMWI compares against.
	 */
	private boolean mAlphanumericSupportFixed;
	
	private String mBuffer;
	/**
	 * Character offset into mBuffer. Each octet is two hex characters, so every one-octet field
	 * advances it by 2.
	 */
	private int mIndex;
	
	//SC Address fields
	private int mSmscAddressType;
	private int mSmscAddressLength;
	private String mSmscAddress;
	
	//PDU-Type field
	private int mMessageTypeIndicator;
	/**
	 * Low two bits of the first octet: 0 takes the deliver path and 1 the submit path; -1 until
	 * parsed.
	 */
	private int mMessageType;
	private boolean mMoreMessagesToSend;
	private int mValidityPeriodFormat;
	private int mValidityPeriod;
	private int mStatusReportIndication;
	private int mStatusReportRequest;
	
	private int mMessageReference;
	
	//All address fields
	private int mOriginatingAddressType;
	private int mOriginatingAddressFormat;
	private int mOriginatingAddressNumberingPlan;
	private int mOriginatingAddressLength;
	private String mOriginatingAddress;
	
	private int mDestinationAddressType;
	private int mDestinationAddressFormat;
	private int mDestinationAddressNumberingPlan;
	private int mDestinationAddressLength;
	private String mDestinationAddress;
	
	//Data Coding Scheme
	private int mProtocolIdentifier;
	/**
	 * Raw TP-DCS octet; group, alphabet, class and message-waiting fields are all derived from it
	 * in ParseDataCodingScheme.
	 */
	private int mDataEncodingScheme;
	private int mDataCodingGroup;
	private int mEncodingAlphabet;
	private int mCompressedText;
	/**
	 * Set by a DCS high nibble of 0xC, by header port 5505, or by an alphanumeric message-waiting
	 * sender whose body is a single space.
	 */
	private boolean mDiscardMessage;
	private int mMessageClass;
	
	//Message waiting 
	private int mMessageWaitingType;
	private int mMessageWaitingActivation;
		
	//Timestamp
	private String mTimeStamp;
	private Date mDate;
		
	//User data
	private boolean mUserDataHeaderPresent;
	/**
	 * Octet count of the header after its own length octet, so the header occupies 2*this hex
	 * characters.
	 */
	private int mUserDataHeaderLength;
	private String mUserDataHeader;
	/**
	 * TP-UDL, which ParseUserData counts in septets for alphabet 0 and in octets for alphabet 1.
	 */
	private int mUserDataLength;
	private String mUserData;
	/**
	 * Index into kUserDataTypeStrings; it stays 0 unless the header's port matches a case in
	 * ParseUserDataHeader.
	 */
	private int mUserDataType;
	
	/**
	 * Resets every field except mAlphanumericSupportFixed. Call it before decoding a new PDU:
	 * Decode resets only the cursor, and fields the chosen path never writes (such as the
	 * message-waiting ones) would otherwise keep old values.
	 */
	public void SetBuffer(String in_buffer)
	{
		mIndex = 0;
		mBuffer = in_buffer;
		
		//SC Address fields
		mSmscAddressType = -1;
		mSmscAddressLength = 0;
		mSmscAddress = "";
		
		//PDU-Type field
		mMessageTypeIndicator = -1;
		mMessageType = -1;
		mMoreMessagesToSend = false;
		mValidityPeriodFormat = -1;
		mValidityPeriod = -1;
		mStatusReportIndication = -1;
		mStatusReportRequest = -1;
		
		//MR
		mMessageReference = -1;
		
		//All address fields
		mOriginatingAddress = "";
		mOriginatingAddressType = -1;
		mOriginatingAddressFormat = 0;
		mOriginatingAddressNumberingPlan = 0;
		mOriginatingAddressLength = 0;
		
		mDestinationAddress = "";
		mDestinationAddressType = -1;
		mDestinationAddressFormat = 0;
		mDestinationAddressNumberingPlan = 0;
		mDestinationAddressLength = 0;
		
		//Data Coding Scheme
		mProtocolIdentifier = -1;
		mDataEncodingScheme = -1;
		mDataCodingGroup = 0;
		mEncodingAlphabet = -1;
		mCompressedText = -1;
		mDiscardMessage = false;
		mMessageClass = -1;
		
		//Message waiting 
		mMessageWaitingType = -1;
		mMessageWaitingActivation = -1;
		
		//Timestamp
		mTimeStamp = "";
		mDate = null;
		
		//User data
		mUserDataHeaderPresent = false;
		mUserDataHeaderLength = 0;
		mUserDataHeader = "";
		mUserDataLength = 0;
		mUserData = "";
		mUserDataType = 0;
	}
	
	public void Decode()
	{
		try
		{
			// Resetting the cursor lets Decode run again on the same buffer.
			mIndex = 0;
			
			ParseSMSCInformation();
			ParseMessageTypeIndicator();
									
			// SMS-DELIVER
			if (mMessageType == 0)
			{
				// Deliver order: OA, PID, DCS, SCTS, UD. A message type of 2 or 3 matches neither
				// branch, so only the SMSC block and the first octet are read.
				ParseOriginatingAddress();
				ParseProtocolIdentifier();
				ParseDataCodingScheme();
				ParseServiceCenterTimeStamp();
				ParseUserData();			
				// Must run after ParseUserData because it compares the decoded body.
				ParseCPSHFormatMWI();						
			}
			// SMS-SUBMIT
			else if (mMessageType == 1)
			{
				// Submit order: MR, DA, PID, DCS, VP, UD, with no timestamp.
				ParseMessageReference();
				ParseDestinationAddress();
				ParseProtocolIdentifier();
				ParseDataCodingScheme();
				ParseValidityPeriod();
				ParseUserData();
			}
			
			if (SMSDebug.DEBUG_BUILD)
			{
				PrintToStream();
			}
		}
		catch(Exception ex)
		{
			// A buffer that is too short or holds non-hex text lands here through substring or
			// parseInt, and the fields decoded before the failure keep their values.
			SMSDebug.Print(1, "SMSPDUDecoder.Decode() caught exception = " + ex);
			SMSDebug.Print(1, "*** SHOW ROBIN ***");	
			SMSDebug.Print(1, "Buffer:\"" + mBuffer + '"');			
			ex.printStackTrace();		
		}
	}
	
    public int GetSmscAddressLength() {
		return mSmscAddressLength;
	}

    public int GetSmscAddresType() {
		return mSmscAddressType;
	}
	
	public String GetSmscAddress() {
		return mSmscAddress;
	}
	
	public int GetMessageType() {
		return mMessageType;
	}
	
	public int GetMessageClass() {
		return mMessageClass;
	}
	
	public int GetOriginatingAddressFormat() {
		return mOriginatingAddressFormat;
	}
	
	public String GetOriginatingAddress() {
		return mOriginatingAddress;
	}
	public int GetDestinationAddressFormat() {
		return mDestinationAddressFormat;
	}
	
	
	public String GetDestinationAddress() {
		return mDestinationAddress;
	}
	
	
	public int GetProtocolIdentifier() {
		return mProtocolIdentifier;
	}
	
	public int GetDataCodingGroup() {
		return mDataCodingGroup;
	}
	
	public int GetMessageWaitingType() {
		return mMessageWaitingType;
	}
	
	public int GetMessageWaitingActivation() {
		return mMessageWaitingActivation;
	}
			
	public String GetTimeStampString() {
		return mTimeStamp;
	}
				
	public Date GetDate() {
		return mDate;
	}
		
    public int GetUserDataContentType(){
    	return mUserDataType;
    }
	public int GetUserDataLength(){ 
		return mUserDataLength;
	}
	
	public String GetUserData(){
		return mUserData;
	}
	
	public boolean ShouldDiscardMessage()
	{
		return mDiscardMessage;
	}
	 	
	/**
	 * Values are used as indexes into the lookup tables. A field still at -1, such as an unset
	 * alphabet or class, throws here, and the catch ends the dump at that point.
	 */
	public void PrintToStream()
	{
		try
		{
			SMSDebug.Print(16, "--- Dumping PDU Decoder ---");
			SMSDebug.Print(16, "Encoded Buffer: " + mBuffer);
			
			SMSDebug.Print(16, "SMSC Address Length: " + mSmscAddressLength + " -> " + Integer.toHexString(mSmscAddressLength) + 'h');
			SMSDebug.Print(16, "SMSC Address Type: " + mSmscAddressType + " -> " + Integer.toHexString(mSmscAddressType) + 'h');
			SMSDebug.Print(16, "SMSC Address: " + mSmscAddress);
		
			if (mMessageType != -1)
			{
				SMSDebug.Print(16, "TP-MTI: Message Type Indicator = " + kMessageTypeStrings[mMessageType]);
			}
			
			SMSDebug.Print(16, "More messages to send = " + ((mMoreMessagesToSend) ? "true" : "false"));
			
			if (mValidityPeriodFormat != -1)			
			{	
				SMSDebug.Print(16, "TP-VPF: Validity Period Format = " + kValidityPeriodFormatStrings[mValidityPeriodFormat]);
			}	
							
			if (mStatusReportIndication != -1)			
			{
				SMSDebug.Print(16, "TP-SRI: Status report indication = " + mStatusReportIndication);
			}
			
			if (mStatusReportRequest != -1)
			{
				SMSDebug.Print(16, "TP-SRR: Status report request = " + mStatusReportRequest);
			}
			
			SMSDebug.Print(16, "TP-MR: Message reference = " + mMessageReference);
			
			if ( (mMessageType == 0) ||
				 (mMessageType == 0) )
				{
					SMSDebug.Print(16, "TP-OA: Originating Address = " + mOriginatingAddress);
					SMSDebug.Print(16, "Originating Address Length = " + mOriginatingAddressLength + " -> " + Integer.toHexString(mOriginatingAddressLength) + 'h');
					
					SMSDebug.Print(16, "Originating Address Type = " + mOriginatingAddressType + " -> " + Integer.toHexString(mOriginatingAddressType) + 'h');
					SMSDebug.Print(16, "Originating Address Format = " + kAddressFormatStrings[mOriginatingAddressFormat]);
					
					if (mOriginatingAddressNumberingPlan != -1)
					{
						SMSDebug.Print(16, "Originating Address Plan  = " + kNumberingPlanStrings[mOriginatingAddressNumberingPlan]);
					}
				}
			
			if ( (mMessageType == 1) ||
				 (mMessageType == 1) )
				{
					SMSDebug.Print(16, "TP-DA: Destination Address = " + mDestinationAddress);
						
					SMSDebug.Print(16, "Destination Address Length = " + mDestinationAddressLength + " -> " + Integer.toHexString(mDestinationAddressLength) + 'h');
					SMSDebug.Print(16, "Destination Address Type = " + mDestinationAddressType + " -> " + Integer.toHexString(mDestinationAddressType) + 'h');	
					SMSDebug.Print(16, "Destination Address Format = " + kAddressFormatStrings[mDestinationAddressFormat]);
					
					if (mDestinationAddressNumberingPlan != -1) 
					{
						SMSDebug.Print(16, "Destination Address Plan  = " + kNumberingPlanStrings[mDestinationAddressNumberingPlan]);
					}
				}	
		
			SMSDebug.Print(16, "TP-PID: Protocol Identifier = " + mProtocolIdentifier + " -> " + Integer.toHexString(mProtocolIdentifier) + 'h');
			
			SMSDebug.Print(16, "TP-DCS: Data Encoding Scheme = " + mDataEncodingScheme + " -> " + Integer.toHexString(mDataEncodingScheme) + 'h');
			SMSDebug.Print(16, "Encoding group = " + kDataCodingStrings[mDataCodingGroup]);
			SMSDebug.Print(16, "Encoding alphabet = " + kEncodingAlphabetStrings[mEncodingAlphabet]);
			SMSDebug.Print(16, "Compressed text = " + mCompressedText);
			SMSDebug.Print(16, "Message class = " + kMessageClassStrings[mMessageClass]);
			
			SMSDebug.Print(16, "Discard message = " + ((mDiscardMessage) ? "true" : "false"));

			if (mMessageWaitingType != -1)
			{
				SMSDebug.Print(16, "Message waiting type = " + kMessageWaitingTypeStrings[mMessageWaitingType]);
			}
			
			if (mMessageWaitingActivation != -1)
			{
				SMSDebug.Print(16, "Message waiting indication = " + kMessageWaitingActivationStrings[mMessageWaitingActivation]);
			}					
			
			SMSDebug.Print(16, "TP-SCTS: Service center timestamp = " + mTimeStamp);
			
			SMSDebug.Print(16, "TP-UDHI: User data header present = " + ((mUserDataHeaderPresent) ? "true" : "false"));
			SMSDebug.Print(16, "User data header length = " + mUserDataHeaderLength);
			
			if (mUserDataHeaderLength > 0)
			{
				SMSDebug.Print(16, "User data header = " + mUserDataHeader);
			}
			
			SMSDebug.Print(16, "TP-UD: User Data Length = " + mUserDataLength + " -> " + Integer.toHexString(mUserDataLength) + 'h');
				
			SMSDebug.Print(16, "User data type = " + kUserDataTypeStrings[mUserDataType]);
			
			if (mUserDataLength > 0)
			{
				SMSDebug.Print(16, "User Data: " + mUserData);
			}
			
			SMSDebug.Print(16, "---------------------------");	
		}
		catch(Exception ex) 
		{
			SMSDebug.Print(1, "SMSPDUDecoder.PrintToStream() caught exception  = " + ex);
		}
	}
	
	private final void ParseSMSCInformation()
	{
		// The length counts the type octet plus the address octets, so the address is 2*length-2
		// hex characters. For example, 07 gives a type octet followed by 12 characters.
		mSmscAddressLength = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
		
		mIndex += 2;
		
		// A length of 0 means no SMSC information: only the two length characters are consumed and
		// the type stays -1.
		if (mSmscAddressLength > 0)
		{
			mSmscAddressType = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
			mIndex += 2;
			
			mSmscAddress = SwapNibbles(mBuffer.substring(mIndex, mIndex+(2*(mSmscAddressLength)-2)));
			
			// An odd digit count is padded with F in the last semi-octet; after the swap the pad
			// is the final character.
			if (mSmscAddress.endsWith("F"))
			{
				mSmscAddress = mSmscAddress.substring(0, mSmscAddress.length()-1);
			}
			
			mIndex += (2*(mSmscAddressLength)-2);
		}
	}

	private final void ParseMessageTypeIndicator()
	{
		// The whole octet is kept because ParseValidityPeriod later reads bits 3-4 from it.
		mMessageTypeIndicator = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
		
		mMessageType = ((mMessageTypeIndicator & 0x03) >> 0);
				
		// For example, 0x44 gives type 0 (deliver) with bit 6 set, so a user data header follows
		// the UDL. 0x04 is deliver with no header.
		mUserDataHeaderPresent = (((mMessageTypeIndicator >> 6) & 0x01) == 0x01) ? true : false;
			
		mIndex += 2;
	}
	
	private final void ParseMessageReference()
	{
		mMessageReference = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
		
		mIndex += 2;
	}
	
	private final void ParseOriginatingAddress()
	{
		Vector theOAInfo = ParseAddressField();
		
		mOriginatingAddressLength = ((Integer)theOAInfo.elementAt(0)).intValue();
		mOriginatingAddressType = ((Integer)theOAInfo.elementAt(1)).intValue();
		mOriginatingAddressFormat = ((Integer)theOAInfo.elementAt(2)).intValue();
		mOriginatingAddressNumberingPlan = ((Integer)theOAInfo.elementAt(3)).intValue();
		mOriginatingAddress = (String)theOAInfo.elementAt(4);
	}
	
	private final void ParseDestinationAddress()
	{
		Vector theDAInfo = ParseAddressField();
		
		mDestinationAddressLength = ((Integer)theDAInfo.elementAt(0)).intValue();
		mDestinationAddressType = ((Integer)theDAInfo.elementAt(1)).intValue();
		mDestinationAddressFormat = ((Integer)theDAInfo.elementAt(2)).intValue();
		mDestinationAddressNumberingPlan = ((Integer)theDAInfo.elementAt(3)).intValue();
		mDestinationAddress = (String)theDAInfo.elementAt(4);
	}
	
	/**
	 * Returns a Vector of length, type octet, format, numbering plan and address text in that
	 * order, which both callers unpack by index. The length is a count of semi-octets (digits),
	 * not octets.
	 */
	private final Vector ParseAddressField()
	{
		int length = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
		
		mIndex += 2;
		
		int type = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);

		mIndex += 2;	
		
		// Format comes from bits 4-6 of the type octet. For example, 0x91 gives format 1 and plan
		// 1, and 0xD0 gives format 5.
		int format = ((type >> 4) & 0x7);
		int plan = -1;
	
		if (format == 0 || format == 1 || format == 2)
		{
			// A plan is recorded only for formats 0-2; every other format reports -1.
			plan = (type & 0xf);
		}
		
		String theAddress = "";
		
		// alphanumeric address
		if (format == 5 && mAlphanumericSupportFixed)
		{
			// Rounds the semi-octet count up to an even number of characters: length 7 gives mod
			// 8, and length 8 gives 9, reduced to 8.
			int mod = length + 1;
		    
			if ( (mod % 2) == 1)
			{
				mod -= 1;
			}
			
			String buffer = mBuffer.substring(mIndex, mIndex+mod);						
			// length*4 bits divided by 7 gives the septet count. For example, 14 semi-octets are
			// 56 bits, which decode to 8 characters.
			theAddress = ATDriver.decode8BitTo7BitString(ATDriver.hexStringToByteArray(buffer,0,buffer.length()), 0, (length*4)/7);												
			mIndex += mod;
		}
		else
		{
			// Reads length characters rounded up to even. For example, length 11 reads 12
			// characters, and dropping the F pad after the swap leaves 11 digits.
			theAddress = SwapNibbles(mBuffer.substring(mIndex, mIndex+length+(length%2)));
			
			if (theAddress.endsWith("F"))
			{
				theAddress = theAddress.substring(0, theAddress.length()-1);
			}
			
			mIndex += length+(length%2);
		}

		Vector theMessageInfo = new Vector();
		theMessageInfo.addElement(new Integer(length));
		theMessageInfo.addElement(new Integer(type));
		theMessageInfo.addElement(new Integer(format));
		theMessageInfo.addElement(new Integer(plan));
		theMessageInfo.addElement(theAddress);
		
		return theMessageInfo;	
	}
	
	private final void ParseProtocolIdentifier()
	{
		mProtocolIdentifier = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
			
		mIndex += 2;	
	}
	
	private final void ParseDataCodingScheme()
	{
		mDataEncodingScheme = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
		
		// Every branch sets the group. The alphabet and class are set only where shown, so for a
		// high nibble of 4 to B the alphabet keeps its reset -1 and ParseUserData leaves the body
		// empty.
		mDataCodingGroup = 0;
		
		if (mDataEncodingScheme == 0x00)
		{
			// 0x00 is the default 7-bit alphabet with class 4, meaning no class given.
			mDataCodingGroup = 0;
			mCompressedText = 0;
			mEncodingAlphabet = 0;
			mMessageClass = 4;
		}
		else if ( (((mDataEncodingScheme >> 6) & 0x3) == 0x0) && (mDataEncodingScheme != 0x00))
		{
			// Bits 6-7 are zero. Bits 4-5 go to mCompressedText and bits 2-3 to the alphabet. For
			// example, 0x08 gives alphabet 2 and class 4, and 0x11 gives alphabet 0 and class 1
			// because bit 4 marks the class as present.
			mDataCodingGroup = 0;
			mCompressedText = ((mDataEncodingScheme >> 4) & 0x3);
			mEncodingAlphabet = ((mDataEncodingScheme >> 2) & 0x3);
			mMessageClass = (((mDataEncodingScheme >> 4) & 0x1) == 0x1) ? (mDataEncodingScheme & 0x3) : 4;
		} 
		else if ((((mDataEncodingScheme >> 4) & 0xf) >= 0x4) && (((mDataEncodingScheme >> 4) & 0xf) <= 0xb))
		{
			mDataCodingGroup = 1;
		}
		else if (((mDataEncodingScheme >> 4) & 0xf) == 0xc)
		{
			// High nibble 0xC: bit 3 is activation and bits 0-1 the waiting type, e.g. 0xC8 is
			// activation 1, type 0. The message is flagged to discard.
			mDataCodingGroup = 2;
			mMessageWaitingActivation = ((mDataEncodingScheme >> 3) & 0x1) ;
			mMessageWaitingType = (mDataEncodingScheme) & 0x3;
			
			mEncodingAlphabet = 0;
			mDiscardMessage = true;		
		}
 		else if (((mDataEncodingScheme >> 4) & 0xf) == 0xd)
		{
			// High nibble 0xD reads the same bits as 0xC but keeps the message.
			mDataCodingGroup = 2;
			mMessageWaitingActivation = ((mDataEncodingScheme >> 3) & 0x1);
			mMessageWaitingType = (mDataEncodingScheme) & 0x3;
			mEncodingAlphabet = 0;
		}				
		else if (((mDataEncodingScheme >> 4) & 0xf) == 0xe)
		{
			// High nibble 0xE reads the same bits as 0xD but marks the text as alphabet 2.
			mDataCodingGroup = 2;
			mMessageWaitingActivation = ((mDataEncodingScheme >> 3) & 0x1);
			mMessageWaitingType = (mDataEncodingScheme) & 0x3;
			mEncodingAlphabet = 2;
		}	
		else if (((mDataEncodingScheme >> 4) & 0xf) == 0xf)
		{
			// Bit 2 picks alphabet 0 or 1 and bits 0-1 give the class, so 0xF1 is alphabet 0,
			// class 1 and 0xF6 is alphabet 1, class 2.
			mDataCodingGroup = 3;
			mEncodingAlphabet = ((mDataEncodingScheme >> 2) & 0x1) == 0 ?
								0 :
								1;
			mMessageClass = mDataEncodingScheme & 0x3;
		}
				
		mIndex += 2;	
	}
	
	private final void ParseServiceCenterTimeStamp()
	{
		// Seven octets read as 14 characters. After the swap each pair reads as decimal digits in
		// the order YYMMDDhhmmss, then the zone pair.
		mTimeStamp = SwapNibbles(mBuffer.substring(mIndex, mIndex+14));
	
		// Years map into 2000-2099, e.g. "12" gives 2012. Month and day are passed to Date exactly
		// as parsed.
		int year = 2000 + StringUtils.toInt(mTimeStamp.substring(0,2));
		int month = StringUtils.toInt(mTimeStamp.substring(2,4));
		int day = StringUtils.toInt(mTimeStamp.substring(4,6));
		
		int hour = StringUtils.toInt(mTimeStamp.substring(6,8));
		int min = StringUtils.toInt(mTimeStamp.substring(8,10));
		int sec = StringUtils.toInt(mTimeStamp.substring(10,12));
	
		mDate = new Date(year, month, day);
		
		// time zone offset in quarter hours, converted to seconds (not applied)
		int q = (Integer.parseInt(mTimeStamp.substring(12,14), 16));
		int bcd = q;		
		q = (q  * 15 * 60);

		int sn = (bcd >> 3);
		if (sn != 0)
		{
			q = q * -1;
		}
		
		// The time of day is set after the Date is built from the calendar fields.
		mDate.setHours(hour);
		mDate.setMinutes(min);
		mDate.setSeconds(sec);

		mIndex += 14;
	}

	private final void ParseValidityPeriod()
	{
		// Bits 3-4 of the first octet give the VP format. The value is only skipped over, and
		// mValidityPeriod stays -1.
		if ( ((mMessageTypeIndicator >> 3) & 0x3) == 0x00 )
		{
			mValidityPeriodFormat = 0;
		}
		else if ( ((mMessageTypeIndicator >> 3) & 0x3) == 0x01 )
		{
			mValidityPeriodFormat = 1;
			// Format 1 and format 3 each take seven octets, so 14 characters are skipped.
			mIndex += 14;
		}
		else if ( ((mMessageTypeIndicator >> 3) & 0x3) == 0x02 )
		{
			mValidityPeriodFormat = 2;
			// Relative format: one octet. For example, a first octet of 0x11 gives (0x11>>3)&3 =
			// 2.
			mIndex += 2;
		}
		else if ( ((mMessageTypeIndicator >> 3) & 0x3) == 0x03 )
		{
			mValidityPeriodFormat = 3;
			mIndex += 14;
		}
	}
	
	private final void ParseUserDataHeader()
	{
		if (mUserDataHeaderPresent == false)
		{
			return;
		}
		
		// Runs after ParseUserDataLength, so the cursor is on the header length octet.
		mUserDataHeaderLength = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
		mIndex += 2;
		
		if (mUserDataLength > 0)
		{					
			mUserDataHeader = mBuffer.substring(mIndex, mIndex+(2*mUserDataHeaderLength));
			
			// The ports are read only when the first information element has id 0x05. Characters
			// 4-8 skip the element's id and length octets.
			if (Integer.parseInt(mUserDataHeader.substring(0,2), 16) == 0x05)
			{
				// destination port of the header selects the content type
				switch (Integer.parseInt(mUserDataHeader.substring(4,8), 16))
				{
					// For example, a header starting "05041581" gives port 0x1581 = 5505, which
					// selects type 2 and discards the message.
					case 226 :
						mUserDataType = 6;
						break;
				
					case 228 :
						mUserDataType = 7;
						break;
					
					case 5505 :
						mUserDataType = 2;
						mDiscardMessage = true;
						break;
					
					case 5506 :
						mUserDataType = 3;
						break;
					
					case 5507 :
						mUserDataType = 4;
						break;
				
					case 5512 :
						mUserDataType = 5;
						break;
					
					default :
						mUserDataType = 0;
						break;
				}	
			}
		}
		
		// The cursor moves past the header even when the UDL is 0, leaving it at the start of the
		// body.
		mIndex += (2*mUserDataHeaderLength);
	}
	
	private final void ParseUserDataLength()
	{
		mUserDataLength = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
		mIndex += 2;	
	}
	 
	/**
	 * Reads the UDL, then the header if bit 6 of the first octet was set, then decodes the body
	 * according to the alphabet chosen from the DCS.
	 */
	private final void ParseUserData()
	{
		ParseUserDataLength();
		
		if (mUserDataHeaderPresent)
		{
			ParseUserDataHeader();
		}
		
		if (mUserDataLength > 0)
		{
			if (mEncodingAlphabet == 0)
			{
				//Decode the string
				int udhOctets = mUserDataHeaderPresent ? (mUserDataHeaderLength + 1) : 0;
				// Octets needed to hold UDL septets. For example, a UDL of 160 gives 161*7/8 = 140
				// octets.
				int udlRemaining = (((mUserDataLength)+1) * 7) / 8;
				
				// In 7-bit text the header is part of the septet stream. Decoding therefore starts
				// back at the header length octet, udhOctets*2 characters before the cursor.
				String buffer = mBuffer.substring(mIndex - udhOctets*2, mIndex - udhOctets*2 + udlRemaining*2);						
				mUserData = ATDriver.decode8BitTo7BitString(ATDriver.hexStringToByteArray(buffer,0,buffer.length()), 0, mUserDataLength);
				// Drops the septets that carry the header plus fill bits. For example, a 6-octet
				// header (UDHL 5) is 48 bits, so (48+6)/7 = 7 characters are removed.
				mUserData = mUserData.substring(Math.min(mUserData.length(), ((udhOctets * 8) + 6) / 7));
			}
			else if (mEncodingAlphabet == 1)
			{
				// The UDL counts octets here, including the header, so the body is kept as hex
				// text. For example, UDL 20 with UDHL 5 leaves 14 octets, which is 28 characters.
				int udlRemaining = mUserDataLength - (mUserDataHeaderPresent ? (mUserDataHeaderLength + 1) : 0);
				
				mUserData = mBuffer.substring(mIndex, mIndex+(udlRemaining*2));
			}
			else if (mEncodingAlphabet == 2)
			{				
				// Alphabet 2 takes the rest of the buffer as hex text. Any other alphabet value
				// leaves mUserData at its reset "".
				mUserData = mBuffer.substring(mIndex);
			}
		}
		else
		{
			mUserData = "";
		}
	}

	/**
	 * Only for an alphanumeric originator (format 5): a sender matching one of two fixed strings
	 * is treated as a message-waiting notice.
	 */
	private final void ParseCPSHFormatMWI()
	{
		//are we alpha format
		if (mOriginatingAddressFormat != 5)
		{
			return;
		}
			
		// Without the 7-bit address path the originator holds swapped hex digits rather than
		// decoded text, so different strings are compared.
		String theToActivate = (mAlphanumericSupportFixed ? "_@" : "10");
		String theToDeacivate = (mAlphanumericSupportFixed ? "D@" : "00");
					
		//check for activate/deactivate
		if ( mOriginatingAddress.equals(theToActivate) || mOriginatingAddress.equals(theToDeacivate) )
		{				
			// Overrides the group set from the DCS, so GetDataCodingGroup reports message waiting.
			mDataCodingGroup = 2;
			mMessageWaitingActivation = mOriginatingAddress.equals(theToActivate) ? 0x01 : 0x00;			
		 
			// A body of exactly one space marks a notice-only message.
			if (mUserData.equals(" "))
			{
				mDiscardMessage = true;
			}
		}
	}
	
	/**
	 * Swaps each pair of adjacent characters, turning semi-octet order into reading order, e.g.
	 * "2143" becomes "1234".
	 */
	static String SwapNibbles(String in)
	{
		if (in == null)
		{
			return in;
		}
		
		byte[] bytes = in.getBytes();
		
		try
		{		
			int max = in.length();
			int i = 0;
							
			while (i < max)
			{
				byte a = bytes[i];
				byte b =  bytes[i+1];
				bytes[i] = b;
				bytes[i+1] = a;
				
				i += 2;
			}	
		}
		catch( ArrayIndexOutOfBoundsException e )
		{
			// On odd-length input the last pair overruns the array. The pairs before it are
			// already swapped and the final character stays unchanged.
			SMSDebug.Print(1, "SMSPDUDecode.SwapNibbles() caught exception = " + e);
			SMSDebug.Print(1, "*** SHOW ROBIN ***");			
			e.printStackTrace();
		}
		
		return new String(bytes);
	}
	
	/**
	 * mAlphanumericSupportFixed keeps its default false here, so format-5 addresses take the
	 * semi-octet path. A PDU must be supplied through SetBuffer.
	 */
	public SMSPDUDecoder()
	{
		SetBuffer("");	
	}
	
	public SMSPDUDecoder(String in_Buffer)
	{
		// The radio capability is queried before SetBuffer, which does not reset this flag.
		mAlphanumericSupportFixed = Hardware.getPhoneInterface().doesRadioSupportFeature(2);
			
		SetBuffer(in_Buffer);	
	}
}
