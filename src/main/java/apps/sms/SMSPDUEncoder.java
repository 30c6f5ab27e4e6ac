package apps.sms;

import danger.system.ATDriver;

/**
 * Builds an SMS-SUBMIT PDU as a hex string. The result is cached in mBuffer and rebuilt only after
 * SetUserData clears mEncoded. GetEncodedString returns null when the data could not be encoded.
 */
public class SMSPDUEncoder implements SMSConstants
{
    private String mDestinationAddress;
    private StringBuffer mBuffer;
    private String mUserData;
    private boolean mEncoded = false;

    public void SetDestinationAddress(String address)
    {
        mDestinationAddress = address;
    }

    public void SetUserData(String userData)
    {
        mUserData = userData;
        mEncoded = false;
    }

    public String GetEncodedString()
    {
        if (!mEncoded)
            EncodeData();
        return mEncoded ? mBuffer.toString() : null;
    }

    private final void EncodeData()
    {
        try
        {
            int address_length;
            String pretty_address;

            mBuffer = new StringBuffer();

            /* SMSC information length, 00 means use the stored SMSC */
            mBuffer.append(ATDriver.toHexString(0x00,2));

            /* First octet of the SMS-SUBMIT PDU */
            mBuffer.append(ATDriver.toHexString(0x11,2));

            /* Message Reference, 00 means let the phone decide */
            mBuffer.append(ATDriver.toHexString(0x00,2));

            /* Destination Address field */
            int address_type;
            // A leading '+' marks an international number (type 0x91) and is stripped from the
            // field itself. Otherwise the type is 0x81. An empty address throws here, the catch
            // below runs, and mEncoded stays false.
            if (mDestinationAddress.charAt(0) == '+')
            {
                mDestinationAddress = mDestinationAddress.substring(1);
                address_type = 0x91;
            }
            else
            {
                address_type = 0x81;
            }

            /* If it is an odd length address, 
             * append an F to the original address 
             */
            address_length = mDestinationAddress.length();
            // The length byte holds the digit count taken before padding. For example, "5551234"
            // is sent with length 7 but as eight nibbles, "5551234F".
            if (address_length % 2 == 1)
                mDestinationAddress += 'F';

            pretty_address = SMSPDUDecoder.SwapNibbles(mDestinationAddress);

            mBuffer.append(ATDriver.toHexString(address_length,2));
            mBuffer.append(ATDriver.toHexString(address_type,2));
            mBuffer.append(pretty_address);

            /* TP-PID */
            mBuffer.append(ATDriver.toHexString(0x00,2));
            /* TP-DCS, no data encoding scheme */
            mBuffer.append(ATDriver.toHexString(0x00,2));
            /* TP-Validity Period */
            mBuffer.append(ATDriver.toHexString(0xAA,2));
            /* Build TP-User-Data-Length and User Data */
            String ud = ATDriver.encode7bitTo8BitString(mUserData);
            // The length is counted in septets. An extended character takes two, an escape plus
            // the character, so three plain characters and one extended character give 5.
            int uddl = 0;
            int len = mUserData.length();
            for (int i = 0; i < len; i++)
            {
                if (ATDriver.isExtendedCharacter(mUserData.charAt(i)))
                    uddl++;
                uddl++;
            }
            mBuffer.append(ATDriver.toHexString(uddl,2));
            mBuffer.append(ud);

            mEncoded = true;
        }
        catch (Exception e)
        {
            SMSDebug.Print(1,"SMSPDUEncoder.EncodeData() caught exception = " + e);
            SMSDebug.Print(1,"*** SHOW ROBIN ***");
            e.printStackTrace();
        }
    }

}
