package apps.sms;

import danger.internal.Date;
import danger.system.ATDriver;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Parses one modem response (+CMGL, +CMGR or +CMT) through SMSPDUDecoder. After Parse(), the
 * email-gateway values replace the decoder's address, user data, data type and discard flag when
 * that format matched.
 */
public class SMSMessageParser implements SMSConstants
{
	private SMSPDUDecoder	mDecoder;
	private String			mBuffer;
	private int				mSlot;
	private int				mMessageStat;
	
	private boolean			mIsEmailGatewayFormat;
	private boolean			mEmailGatewayDiscardMessage;
	private int				mEmailGatewayUserDataType;
	private String			mEmailGatewayAddress;
	private int				mEmailGatewayAddressType;
	private String			mEmailGatewayUserData;

	public void	SetSlot( int newSlot )
	{
		mSlot = newSlot;
	}
	
	public int	GetSlot()	{ return mSlot; }
	public int	GetMessageStat() { return mMessageStat; }
	public int	GetMessageClass() { return mDecoder.GetMessageClass(); }
	public int	GetProtocolIdentifier() { return mDecoder.GetProtocolIdentifier(); }
	public int	GetDataCodingGroup() { return mDecoder.GetDataCodingGroup(); }
	public int	GetMessageWaitingActivation() { return mDecoder.GetMessageWaitingActivation(); }
	
	public String	GetAddress()
	{
		if ( mIsEmailGatewayFormat )
		{
			return mEmailGatewayAddress;
		}
		else
		{
			// Message type 0 uses the originating address, and any other type uses the destination
			// address.
			return ( mDecoder.GetMessageType() == 0 ) ? mDecoder.GetOriginatingAddress() : mDecoder.GetDestinationAddress();
		}
	}
	
	public int	GetAddressType() 
	{
		if ( mIsEmailGatewayFormat )
		{
			return mEmailGatewayAddressType;
		}
		else
		{
			return ( mDecoder.GetMessageType() == 0 ) ? mDecoder.GetOriginatingAddressFormat() : mDecoder.GetDestinationAddressFormat();
		}
	}
	
	public Date	GetDate() { return mDecoder.GetDate(); }
	
	public int	GetUserDataType() 
	{
		if ( mIsEmailGatewayFormat )
		{
			return mEmailGatewayUserDataType;
		}
		else
		{
			return mDecoder.GetUserDataContentType();
		}
	}
	
	public String	GetUserData()
	{
		String temp = mDecoder.GetUserData();
		if ( mIsEmailGatewayFormat )
		{
			return mEmailGatewayUserData;
		}

		return temp;
	}
	
	public boolean	ShouldDiscardMessage()
	{
		if ( mIsEmailGatewayFormat )
		{
			return mEmailGatewayDiscardMessage;
		}
		else
		{
			return mDecoder.ShouldDiscardMessage();
		}
	}
	
	public void		Parse()
	{
		// Any failure is logged and swallowed, so the getters report whatever state had been
		// reached.
		try
		{
			if ( mBuffer.startsWith( "+CMGL: " ) )
			{
				ParseCMGL();
			}
			else if ( mBuffer.startsWith( "+CMGR: " ) )
			{
				ParseCMGR();
			}
			else if ( mBuffer.startsWith( "+CMT: " ) )
			{
				ParseCMT();
			}
			else
			{
				throw new Exception( "Unknown buffer to parse:" + mBuffer );
			}
			
			/*
				If the from address is a number between 500 - 599, then we set up special
				parsing functions.
			*/
			int fromInt = StringUtils.toInt( GetAddress() );
			// The range 500-599 is inclusive. This check runs while the gateway flag is still
			// false, so GetAddress() returns the decoded address here.
			if ( ( fromInt >= 500 ) && ( fromInt <= 599 ) )
			{
				ParseBodyAsEmailGatewayFormat();
			}
			
		}
		catch ( Exception e )
		{
			SMSDebug.Print( 1, "SMSMessageParser.Parse() caught exception = " + e );
			SMSDebug.Print( 1, "*** SHOW ALEX ***" );
			SMSDebug.PrintStackTrace( e );
		}
	}

	
	public void		PrintToStream()
	{
		SMSDebug.Print( 128, "SMS Message Parser PrintToStream()" );
		SMSDebug.Print( 128, "slot: " + mSlot );
		mDecoder.PrintToStream();
	}

	/*
		ParseCMGL()
		
		Parses a +CMGL response: the first line holds the slot and the message status,
		the text after the first carriage return is the PDU, which is passed to the decoder.
		
		line 1: +CMGL: 0,1,,130
		line 2: <pdu>
				
	*/
	private final void		ParseCMGL()
	{
		Vector results = ATDriver.parseResponseLine( "ii", mBuffer );
		// Slot and status change only when both fields were read; otherwise their earlier values
		// stay.
		if ( results.size() == 2 )
		{
			mSlot = (Integer)results.elementAt( 0 );
			mMessageStat = (Integer)results.elementAt( 1 );
		}

		String messageBody = "";
		int index = mBuffer.indexOf( "\r" );
		// Without a carriage return, an empty PDU is decoded.
		if ( index >= 0 )
		{
			messageBody = mBuffer.substring( index + 1 );	// added to avoid the carriage return
		}
		
		mDecoder.SetBuffer( messageBody );
		mDecoder.Decode();
	}
	
	/*
		ParseCMGR()
		
		Parses a +CMGR response.  This function is similar to ParseCMGL(), since we get the
		message status _and_ the pdu out of the response and we pass the pdu to our pdu parser.
		
		line 1: +CMGR: 2
		line 2: <pdu>
		
	*/
	private final void		ParseCMGR()
	{
		Vector results = ATDriver.parseResponseLine( "i", mBuffer );
		if ( results.size() == 1 )
		{
			mMessageStat = (Integer)results.elementAt( 0 );
		}
	    
		String messageBody = "";
		int index = mBuffer.indexOf( "\r" );
		if ( index >= 0 )
		{
			messageBody = mBuffer.substring( index + 1 );	// added to avoid the carriage return
		}
		
		mDecoder.SetBuffer( messageBody );
		mDecoder.Decode();
	}

	/*
		ParseCMT()
		
		Parses an unsolicited +CMT message.  Here, we parse out the pdu after the first
		carriage return and drop the rest.
		
		line 1: +CMT: ,17
		line 2: <pdu>
		
	*/
	private final void		ParseCMT()
	{
		// 0x0D is '\r'. With no carriage return, index is -1 and the whole buffer is passed to the
		// decoder.
		int index = mBuffer.indexOf( 0x0D );
		String messageBody = mBuffer.substring( index+1 );
		
		SMSDebug.AddOutputInfo( 16 );
		mDecoder.SetBuffer( messageBody );
		mDecoder.Decode();
		SMSDebug.RemoveOutputInfo( 16 );
	}

	/*
		ParseBodyAsEmailGatewayFormat()
	
		Messages from 5xx numbers may be in a special format, referred to in this code as
		EmailGatewayFormat.  The user data then looks like:
		
		<first word containing '@'> /<address> /<body>
		
		If it matches, the address and the body are taken from it.  A body starting with
		"//SCKL1581" loses its first word, is marked as 8-bit data and is to be discarded.
	
	*/
	private final void		ParseBodyAsEmailGatewayFormat()
	{
        int i = 0;

		byte[] bytes = mDecoder.GetUserData().getBytes();
        
        try
        {
    		boolean foundEmailAddress = false;
    		// Scans the first word for '@'. Running past the end without meeting a space throws
    		// ArrayIndexOutOfBoundsException, which is caught below and leaves the message in
    		// normal format.
    		while ( bytes[i] != 0x20 )
    		{
    			if ( bytes[i] == 0x40 ) // look for '@' before the first space.
    			{
    				foundEmailAddress = true;
    			}
    			i++;
    		}
    		if ( foundEmailAddress == false )
    		{
    			return;
    		}
           
    		i++;
    		if ( bytes[i++] != '/' )
    		{
    			return;
    		}
    		
    		// read the email address from the SMS pdu decoder's userData until whitespace found
    		mEmailGatewayAddress = "";
    		while ( bytes[i] != 0x20 )
    		{
                mEmailGatewayAddress = mEmailGatewayAddress + (char)bytes[i++];
            }

    		i++;
    		if ( bytes[i++] != '/' )
    		{
    			return;
    		}

    		// otherwise, it looks good!  Get out the userData
    		mEmailGatewayUserData = mDecoder.GetUserData().substring( i );
    		
    		// check for the prefix and cut the first word off of the string
    		if ( mEmailGatewayUserData.startsWith( "//SCKL1581" ) )
    		{
        		int index1 = mEmailGatewayUserData.indexOf(" ");
        		int index2 = mEmailGatewayUserData.indexOf( "\n" );
        		int endIndex = index1;
        		// Cuts at whichever comes first, the first space or the first newline. With no
        		// space and no newline, endIndex is -1 and the whole string is kept.
        		if ( ( index2 > -1 ) && ( ( index1 < 0 ) || ( index2 < index1 ) ) )
        		{
        			endIndex = index2;
        		}
        			
        		mEmailGatewayUserData = mEmailGatewayUserData.substring( endIndex + 1);
    			mEmailGatewayUserDataType = 2;
    			mEmailGatewayDiscardMessage = true;
    		}

    		// Set only once every check has passed; each early return leaves it false, so the
    		// getters keep using the decoder's values.
    		mIsEmailGatewayFormat = true;
       }
       catch ( ArrayIndexOutOfBoundsException e )
       {
           mIsEmailGatewayFormat = false;
       }
        catch ( Exception e )
        {
            SMSDebug.Print( 1, "SMSMessageParser.ParseBodyAsEmailGatewayFormat() caught OutOfBounds exception!" );
            SMSDebug.Print( 1, "*** SHOW ALEX ***" );
            e.printStackTrace();
        }
	}

	
	public SMSMessageParser()
	{
		this( "" );
	}
		
	public SMSMessageParser( String data )
	{
		mBuffer = data;
		mSlot = 0;
		mDecoder = new SMSPDUDecoder();
		
		mIsEmailGatewayFormat = false;
		mEmailGatewayDiscardMessage = false;
		mEmailGatewayUserDataType = 0;
		mEmailGatewayAddress = "";
		mEmailGatewayAddressType = 0;
		mEmailGatewayUserData = "";
	}

}
