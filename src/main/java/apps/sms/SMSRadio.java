/*
 * Turns each SMS operation into an AT command string, sends it through one ATDriver and packs the
 * reply into an SMSResponseContainer. Most calls go through SendSmsCommand, which picks the driver
 * call by response type and turns the reply into tokens; sending or storing a PDU goes through
 * SendSmsSendOrStoreCommand, which also hands the PDU to the driver. Both map failures the same
 * way: +CMS ERROR yields kCMSError with the numeric code and its text, ERROR or +CME ERROR yields
 * kError, and a driver failure yields kATDriverError carrying the exception. The constructor
 * chooses the driver, so it must succeed before any command can run.
 */
package apps.sms;

import danger.system.ATDriver;
import danger.system.ATDriverError;
import danger.system.Hardware;
import danger.system.ModemErrorResult;
import danger.system.Phone;

import java.util.Vector;

class SMSRadio implements SMSCommands, SMSConstants
{
    /**
     * Driver every command goes through; it is set only by the constructor and shared by all
     * methods.
     */
    ATDriver mAT;

    /**
     * Response types for SendSmsCommand: each picks which ATDriver call reads the reply and how
     * the reply becomes tokens; any other value throws.
     */
    final static int kResponseNone = 0;
    final static int kResponseOneLine = 1;
    final static int kResponseMultiLine = 2;
    final static int kResponseMultiLinePDU = 3;

    /*-----------------------------------------------------------------------
     *                              Public Methods
     *---------------------------------------------------------------------*/

    public void SetModemErrorFormat()
    {
        // Any ATDriverError is swallowed, so the caller gets no sign of whether the modem accepted
        // the error format.
        try
        {
            mAT.sendCommand("AT+CMEE=2" + '\r');
        }
        catch (ATDriverError e)
        {
        }
    }

    public SMSResponseContainer GetAvailableMessageServices()
    {
        // The pattern asks parseResponseLine for four fields from the +CSMS line; the resulting
        // Vector becomes the container's tokens.
        return(
            SendSmsCommand("AT+CSMS=?" + '\r',
            "+CSMS",
            "iiii",
            kResponseOneLine )
            );
    }

    public SMSResponseContainer SelectMessageService(int service)
    {
        return(SendSmsCommand("AT+CSMS=" + service + '\r',
            "+CSMS",
            "iii",
            kResponseOneLine));
    }

    public SMSResponseContainer GetAvailableMessageStorage()
    {
        return(SendSmsCommand("AT+CPMS=?" + '\r',
            "+CPMS",
            "sss",
            kResponseOneLine));
    }

    /**
     * Uses the same storage name for all three CPMS memories, e.g. type SM sends
     * AT+CPMS="SM","SM","SM" and the reply is parsed into six fields.
     */
    public SMSResponseContainer SetPreferredMessageStorage(String type)
    {
        StringBuffer cmd = new StringBuffer();

        cmd.append("AT+CPMS=\"");
        cmd.append(type);
        cmd.append("\",\"");
        cmd.append(type);
        cmd.append("\",\"");
        cmd.append(type);
        cmd.append("\"");
        cmd.append('\r');

        return(SendSmsCommand(cmd.toString(),
            "+CPMS",
            "iiiiii",
            kResponseOneLine));
    }

    /**
     * Arguments are inserted verbatim between commas with no quoting or checks, e.g.
     * ("2","1","0","0","0") sends AT+CNMI=2,1,0,0,0; only OK is awaited, so a success carries no
     * tokens.
     */
    public SMSResponseContainer SetNewMessageIndication(String mode,
            String mt,
            String bm,
            String ds,
            String bfr)
    {
        return(SendSmsCommand("AT+CNMI=" + mode + ',' +
                mt + ',' +
                bm + ',' +
                ds + ',' +
                bfr + '\r',
                null,
                null,
                kResponseNone));
    }

    public SMSResponseContainer GetAvailableMessageFormats()
    {
        return(SendSmsCommand("AT+CMGF=?" + '\r',
            "+CMGF",
            "ii",
            kResponseOneLine));
    }

    /** Set the format
     *  0 = PDU
     *  1 = Text
     */
    public SMSResponseContainer SetMessageFormat(int format)
    {
        // No reply line is parsed; an OK gives kOK with an empty token list.
        return(SendSmsCommand("AT+CMGF=" + format + '\r',
            null,
            null,
            kResponseNone));
    }

    public SMSResponseContainer ListSmsMessages()
    {
        // Delegates with stat 4.
        return ListSmsMessages(4);
    }

    public SMSResponseContainer ListSmsMessages(int stat)
    {
        // For multiline types the pattern is not used; each string the driver returns becomes one
        // token.
        return(SendSmsCommand("AT+CMGL=" + stat + '\r',
            "+CMGL",
            null,
            kResponseMultiLinePDU));
    }

    public SMSResponseContainer ReadMessageInSlot(int slot)
    {
        // The one token is the header line and the PDU line, joined by '\r' (as for +CMGL).
        return SendSmsCommand(
                "AT+CMGR=" + slot + '\r',
                "+CMGR",
                null,
                kResponseMultiLinePDU);
    }

    public SMSResponseContainer DeleteMessageInSlot(int index)
    {
        // Expects only OK, so success carries no tokens.
        return SendSmsCommand(
                "AT+CMGD=" + index + '\r',
                null,
                null,
                kResponseNone);
    }

    public SMSResponseContainer SendMessageInSlot(int index)
    {
        // The +CMSS reply is parsed into one field.
        return SendSmsCommand(
                "AT+CMSS=" + index + '\r',
                "+CMSS",
                "i",
                kResponseOneLine);
    }

    public SMSResponseContainer SendPDUMessage(String pdu)
    {
        // The length excludes the first two hex characters, the one-octet SMSC length field
        // SMSPDUEncoder writes as 00, and halves the rest because each octet is two hex
        // characters; a 40-character PDU gives (40-2)/2 = 19.
        int len = (pdu.length()-2)/2;

        return SendSmsSendOrStoreCommand(
                "AT+CMGS=" + len + '\r',
                "+CMGS",
                "s",
                pdu);
    }

    public SMSResponseContainer StorePDUMessage(String pdu)
    {
        int len = (pdu.length()-2)/2;

        // Same length rule as SendPDUMessage, but the reply is expected as +CMGW and parsed into
        // one field.
        return SendSmsSendOrStoreCommand(
                "AT+CMGW=" + len + '\r',
                "+CMGW",
                "i",
                pdu);
    }

    /**
     * Sends a command and shapes the reply by responseType: the driver call differs per type, but
     * every success starts as a kOK container. responseStr names the reply prefix the driver looks
     * for; pattern only matters for kResponseOneLine.
     */
    public SMSResponseContainer SendSmsCommand(String command, String responseStr, 
            String pattern, int responseType)
    {
        int i;
        SMSResponseContainer con = null;
        String[] results;
        String result;

        try
        {
            // Multiline PDU replies arrive as an array; each element is added as one token in
            // order.
            if (responseType == kResponseMultiLinePDU)
            {
                results = mAT.sendCommandGetMultilinePlusPDUResponse(command,
                        responseStr);

                con = new SMSResponseContainer(SMSResponseContainer.kOK);
                for (i=0;i<results.length;i++)
                {
                    con.AddToken(results[i]);
                }
            }
            else if (responseType == kResponseMultiLine)
            {
                results = mAT.sendCommandGetMultilineResponse(command,
                        responseStr);

                con = new SMSResponseContainer(SMSResponseContainer.kOK);
                for (i=0;i<results.length;i++)
                {
                    con.AddToken(results[i]);
                }
            }
            else if (responseType == kResponseOneLine)
            {
                result = mAT.sendCommandGetResponse(command,
                        responseStr);

                con = new SMSResponseContainer(SMSResponseContainer.kOK);
                // With no pattern the whole reply line is the single token; otherwise the Vector
                // from parseResponseLine replaces the empty token list.
                if (pattern == null)
                    con.AddToken(result);
                else
                    con.SetTokens(ATDriver.parseResponseLine(pattern,result));
            }
            else if (responseType == kResponseNone)
            {
                /* Only an OK response is expected */
                mAT.sendCommand(command);
                con = new SMSResponseContainer(SMSResponseContainer.kOK);
            }
            else
            {
                // This RuntimeException is not caught by either handler below, so it reaches the
                // caller instead of becoming a container.
                throw(new RuntimeException("undefined responseMode value"));
            }
        }
        catch (ModemErrorResult result_e)
        {
            // Only +CMS ERROR carries a code worth parsing; the "i" pattern pulls the number after
            // the prefix.
            if (result_e.response.startsWith("+CMS ERROR:"))
            {
                con = new SMSResponseContainer(SMSResponseContainer.kCMSError);
                Vector tokens = ATDriver.parseResponseLine("i", result_e.response);
                con.SetTokens(tokens);
                con.SetResult(SMSResponseContainer.kCMSError);
                // The code and its text are set only when parsing produced an Integer first token;
                // otherwise the container has kCMSError with the default error code and no error
                // string.
                if (tokens != null &&
                        tokens.size() > 0 &&
                        tokens.elementAt(0) instanceof Integer)
                {
                    con.SetErrorCode(((Integer)(con.GetTokens().elementAt(0))).intValue());
                    con.SetErrorString(CMSErrorCodeToString(con.GetErrorCode()));
                }
            }
            else if (result_e.response.startsWith("ERROR") ||
                    result_e.response.startsWith("+CME ERROR:"))
            {
                con = new SMSResponseContainer(SMSResponseContainer.kError);
            }
        }
        catch (ATDriverError result_e)
        {
            // Keeps the exception so the caller can inspect the driver failure.
            con = new SMSResponseContainer(SMSResponseContainer.kATDriverError);
            con.SetATDriverError(result_e);
        }

        return con;
    }

    /**
     * Runs a send or store that takes a PDU after the command; the driver call receives command,
     * expected reply prefix and PDU together. Success and error handling mirror the
     * kResponseOneLine path of SendSmsCommand, including a null result for unmatched modem error
     * text.
     */
    public SMSResponseContainer SendSmsSendOrStoreCommand(String command, String responseStr,
            String pattern, String pdu)
    {
        SMSResponseContainer con = null;
        String result;

        try
        {
            result = mAT.sendSMSCommandGetResponse(command,
                    responseStr,
                    pdu);

            con = new SMSResponseContainer(SMSResponseContainer.kOK);
            if (pattern == null)
                con.AddToken(result);
            else
                con.SetTokens(ATDriver.parseResponseLine(pattern,result));
        }
        catch (ModemErrorResult result_e)
        {
            if (result_e.response.startsWith("+CMS ERROR:"))
            {
                con = new SMSResponseContainer(SMSResponseContainer.kCMSError);
                Vector tokens = ATDriver.parseResponseLine("i", result_e.response);
                con.SetTokens(tokens);
                con.SetResult(SMSResponseContainer.kCMSError);
                if (tokens != null &&
                        tokens.size() > 0 &&
                        tokens.elementAt(0) instanceof Integer)
                {
                    con.SetErrorCode(((Integer)(con.GetTokens().elementAt(0))).intValue());
                    con.SetErrorString(CMSErrorCodeToString(con.GetErrorCode()));
                }
            }
            else if (result_e.response.startsWith("ERROR") ||
                    result_e.response.startsWith("+CME ERROR:"))
            {
                con = new SMSResponseContainer(SMSResponseContainer.kError);
            }
        }
        catch (ATDriverError result_e)
        {
            con = new SMSResponseContainer(SMSResponseContainer.kATDriverError);
            con.SetATDriverError(result_e);
        }

        return con;
    }

    /**
     * Maps a +CMS ERROR code to its text; 314 and 512 both give SIM busy, and any unlisted code
     * gives the fallback string.
     */
    final private String CMSErrorCodeToString(int code)
    {
        switch (code)
        {
            case 300:
                return "ME failure";
            case 301:
                return "SMS service of ME reserved";
            case 302:
                return "operation not allowed";
            case 303:
                return "operation not supported";
            case 304:
                return "invalid PDU mode parameter";
            case 305:
                return "invalid text mode parameter";
            case 310:
                return "SIM not inserted";
            case 311:
                return "SIM PIN required";
            case 312:
                return "PH-SIM PIN required";
            case 313:
                return "SIM failure";
            case 314:
                return "SIM busy";
            case 315:
                return "SIM wrong";
            case 316:
                return "SIM PUK required";
            case 317:
                return "SIM PIN2 required";
            case 318:
                return "SIM PUK2 required";
            case 320:
                return "memory failure";
            case 321:
                return "invalid memory index";
            case 322:
                return "memory full";
            case 330:
                return "SMSC address unknown";
            case 331:
                return "no network service";
            case 332:
                return "network timeout";
            case 340:
                return "no +CNMA acknowledgement expected";
            case 500:
                return "unknown error";
            case 512:
                return "SIM busy";
        }

        return "no matching error string";
    }

    /**
     * The phone_number argument is used only to build the fallback MyATDriver; exceptions from
     * either path propagate and no SMSRadio is made.
     */
    public SMSRadio (int phone_number) throws Exception
    {
        Phone phone = Hardware.getPhoneInterface();

        /* Use the system AT driver when the radio supports feature 1 */
        if (phone.doesRadioSupportFeature(1))
            mAT = phone.getSysATDriver();
        else
            mAT = new MyATDriver(phone_number);
    }

}
