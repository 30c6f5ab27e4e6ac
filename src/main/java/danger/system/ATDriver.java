package danger.system;

import danger.app.Event;
import danger.io.ATInterface;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A driver that speaks AT commands to the modem over one AT interface of the hardware.
 *
 * Commands go one at a time; each waits for its final result: "OK", or an error result
 * ("ERROR", "+CME ERROR: ...", "+CMS ERROR: ...") that is thrown as a ModemErrorResult. Lines
 * that start with the prefix a command asks for are its response; a "> " prompt asks for the PDU
 * of an SMS command, which is sent with a Ctrl-Z after it. The echo of a command is skipped.
 * Every other line is unsolicited and goes to handleUnsolicitedResponse, on the thread that reads
 * the channel (lines kept while automatic handling was stopped may go on the thread that resumes
 * it). Async commands run in order on the driver's own thread and send their event back
 * with an ATDriverAsyncResult as its argument.
 *
 * The static helpers parse response lines, convert hex and pack text into the 7-bit alphabet of
 * SMS.
 */
public abstract class ATDriver
{
    /** How long a command waits for its final result (and an SMS command for its prompt). */
    static final int kCommandTimeout = 30000;

    /** How long getNextLine waits for a line, when it is not called on the reading thread. */
    static final int kLineTimeout = 5000;

    /** Ctrl-Z, which ends the PDU of AT+CMGS and AT+CMGW. */
    static final char kCtrlZ = 26;

    /** What getNextLine and the command kinds of queued async commands return. */
    static final int kNoResponse = 0;
    static final int kOneLine = 1;
    static final int kLines = 2;

    /**
     * Debug output of the AT traffic: 1 unsolicited lines, 2 the system channel, 4 the
     * telephone's, 8 the SMS application's.
     */
    static int sDebugFlags;

    int mChannel;
    String mName;
    int mDebugBit;

    InputStream mIn;
    OutputStream mOut;
    Thread mReader;
    Thread mWorker;
    volatile boolean mOpen;

    /** Held by the command that is being run, so that only one is out at a time. */
    final Object mCommandLock = new Object();

    // The command that is out, guarded by this.
    String mCommand;
    String mPDU;
    String mPrefix;
    boolean mWantPDU;
    boolean mPDUNext;
    Vector mLines;
    String mFinal;
    boolean mPrompt;

    // Unsolicited handling, guarded by this.
    boolean mAutoHandle = true;
    Vector mHeldLines = new Vector();
    Thread mDrainer;

    // Async commands, guarded by mQueue: {command, prefix, Integer kind, Event}.
    final Vector mQueue = new Vector();
    int mUrgent;

    protected ATDriver(int channel, String name)
    {
        mChannel = channel;
        mName = name;
        if ("system".equals(name))
            mDebugBit = 2;
        else if ("telephone".equals(name))
            mDebugBit = 4;
        else
            mDebugBit = 8;
    }

    /**
     * Opens the channel, starts reading it, and calls onChannelAvailable. When the hardware has
     * no such AT interface the driver stays closed and its commands fail with ATDriverError 1.
     */
    public void init()
    {
        try
        {
            ATInterface at = Hardware.sImpl.getATInterface(mChannel);
            mIn = at.getInputStream();
            mOut = at.getOutputStream();
        }
        catch (Exception e)
        {
            DEBUG.p("ATDriver " + mName + ": no AT interface " + mChannel);
            return;
        }
        mOpen = true;

        mReader = new Thread("AT reader " + mName)
        {
            public void run()
            {
                readLoop();
            }
        };
        mReader.setDaemon(true);
        mReader.start();

        mWorker = new Thread("AT async " + mName)
        {
            public void run()
            {
                asyncLoop();
            }
        };
        mWorker.setDaemon(true);
        mWorker.start();

        onChannelAvailable();
    }

    /**
     * The application's setup commands on this channel are done. The simulator's channels need
     * nothing more before use, so this only reports it in the debug output.
     */
    public void initSequenceComplete()
    {
        if ((sDebugFlags & mDebugBit) != 0)
            DEBUG.p("AT " + mName + ": init sequence complete");
    }

    /** Called once the channel is open; the driver takes commands from then on. */
    protected void onChannelAvailable()
    {
    }

    /** Called when the channel closes (the modem went away); commands fail from then on. */
    void onChannelClose()
    {
    }

    /**
     * Handles a line that is no command's response, on the reading thread (a kept line may come
     * on the thread that resumes automatic handling). A subclass that
     * needs the lines after it (the PDU after "+CMT:") stops automatic handling and reads them
     * with getNextLine.
     */
    protected void handleUnsolicitedResponse(String response)
    {
    }

    // Commands

    /** Sends a command and waits for OK. */
    public void sendCommand(String command) throws ATDriverError
    {
        run(command, null, false, null, false);
    }

    /**
     * Sends a command and waits for OK; when urgent, it goes before the async commands that are
     * still queued (hanging up goes before tones that are waiting).
     */
    public void sendCommand(String command, boolean urgent) throws ATDriverError
    {
        run(command, null, false, null, urgent);
    }

    /**
     * Sends a command and returns its first response line that starts with prefix (an empty
     * prefix takes any information line), or null when there was none.
     */
    public String sendCommandGetResponse(String command, String prefix) throws ATDriverError
    {
        Vector lines = run(command, prefix, false, null, false);
        return lines.size() > 0 ? (String) lines.elementAt(0) : null;
    }

    /** Sends a command and returns all its response lines that start with prefix. */
    public String[] sendCommandGetMultilineResponse(String command, String prefix)
        throws ATDriverError
    {
        return toArray(run(command, prefix, false, null, false));
    }

    /**
     * Sends a command whose response lines are each followed by a PDU line (AT+CMGL, AT+CMGR in
     * PDU mode). Returns one string for each: the response line, '\r' and the PDU.
     */
    public String[] sendCommandGetMultilinePlusPDUResponse(String command, String prefix)
        throws ATDriverError
    {
        return toArray(run(command, prefix, true, null, false));
    }

    /**
     * Sends an SMS command that takes a PDU (AT+CMGS=n, AT+CMGW=n): waits for the "> " prompt,
     * sends the PDU and Ctrl-Z, and returns the response line that starts with prefix, or null.
     */
    public String sendSMSCommandGetResponse(String command, String prefix, String pdu)
        throws ATDriverError
    {
        Vector lines = run(command, prefix, false, pdu, false);
        return lines.size() > 0 ? (String) lines.elementAt(0) : null;
    }

    public void sendCommandAsync(String command, Event e)
    {
        queue(command, null, kNoResponse, e);
    }

    public void sendCommandGetResponseAsync(String command, String prefix, Event e)
    {
        queue(command, prefix, kOneLine, e);
    }

    public void sendCommandGetMultilineResponseAsync(String command, String prefix, Event e)
    {
        queue(command, prefix, kLines, e);
    }

    // Unsolicited lines read by a subclass

    /** From now on the lines read are kept for getNextLine instead of being handled. */
    protected void stopAutoHandleResponse()
    {
        synchronized (this)
        {
            mAutoHandle = false;
        }
    }

    /** Lines are handled again as they come; those kept and not read are handled first. */
    protected void resumeAutoHandleResponse()
    {
        synchronized (this)
        {
            mAutoHandle = true;
        }
        handleHeldLines();
    }

    /** Handles the kept lines in order, on one thread at a time, while automatic handling is on. */
    private void handleHeldLines()
    {
        synchronized (this)
        {
            if (mDrainer != null)
                return;
            mDrainer = Thread.currentThread();
        }
        try
        {
            while (true)
            {
                String held;
                synchronized (this)
                {
                    if (!mAutoHandle || mHeldLines.isEmpty())
                    {
                        mDrainer = null;
                        return;
                    }
                    held = (String) mHeldLines.remove(0);
                }
                handleLine(held);
            }
        }
        finally
        {
            synchronized (this)
            {
                if (mDrainer == Thread.currentThread())
                    mDrainer = null;
            }
        }
    }

    /**
     * The next line from the modem. On the reading thread (in handleUnsolicitedResponse) it is
     * read from the channel; elsewhere it is the next line kept since stopAutoHandleResponse.
     */
    protected String getNextLine() throws ATDriverError
    {
        if (Thread.currentThread() == mReader)
        {
            String line;
            try
            {
                line = readLine(false);
            }
            catch (IOException e)
            {
                line = null;
            }
            if (line == null)
                throw new ATDriverError(1, "AT channel closed");
            debugIn(line);
            return line;
        }

        synchronized (this)
        {
            long end = System.currentTimeMillis() + kLineTimeout;
            while (mHeldLines.isEmpty())
            {
                long left = end - System.currentTimeMillis();
                if (!mOpen)
                    throw new ATDriverError(1, "AT channel closed");
                if (left <= 0)
                    throw new ATDriverError(0, "no line from the modem");
                try
                {
                    wait(left);
                }
                catch (InterruptedException e)
                {
                    throw new ATDriverError(0, "interrupted");
                }
            }
            return (String) mHeldLines.remove(0);
        }
    }

    // Running commands

    Vector run(String command, String prefix, boolean wantPDU, String pdu, boolean urgent)
        throws ATDriverError
    {
        if (!mOpen)
            throw new ATDriverError(1, "AT channel not open");
        if (Thread.currentThread() == mReader)
            throw new ATDriverError(1, "AT command sent from the reading thread");

        if (urgent)
        {
            synchronized (mQueue)
            {
                mUrgent++;
            }
        }
        try
        {
            synchronized (mCommandLock)
            {
                return runLocked(command, prefix, wantPDU, pdu);
            }
        }
        finally
        {
            if (urgent)
            {
                synchronized (mQueue)
                {
                    mUrgent--;
                    mQueue.notifyAll();
                }
            }
        }
    }

    private Vector runLocked(String command, String prefix, boolean wantPDU, String pdu)
        throws ATDriverError
    {
        String bare = command;
        while (bare.endsWith("\r") || bare.endsWith("\n"))
            bare = bare.substring(0, bare.length() - 1);

        synchronized (this)
        {
            mCommand = bare;
            mPDU = pdu;
            mPrefix = prefix;
            mWantPDU = wantPDU;
            mPDUNext = false;
            mLines = new Vector();
            mFinal = null;
            mPrompt = false;
        }
        try
        {
            write(bare + '\r');
            if (pdu != null)
            {
                synchronized (this)
                {
                    waitFor(true);
                    if (mFinal != null)
                        throw new ModemErrorResult(mFinal);
                }
                write(pdu + kCtrlZ);
            }
            synchronized (this)
            {
                waitFor(false);
                if (!mFinal.equals("OK") && !mFinal.startsWith("CONNECT"))
                    throw new ModemErrorResult(mFinal);
                return mLines;
            }
        }
        finally
        {
            synchronized (this)
            {
                mCommand = null;
                mPDU = null;
                mPrefix = null;
                mPDUNext = false;
            }
        }
    }

    /** Waits (holding this) for the final result, or also for the prompt. */
    private void waitFor(boolean prompt) throws ATDriverError
    {
        long end = System.currentTimeMillis() + kCommandTimeout;
        while (mFinal == null && !(prompt && mPrompt))
        {
            if (!mOpen)
                throw new ATDriverError(1, "AT channel closed");
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                throw new ATDriverError(0, "no answer from the modem to " + mCommand);
            try
            {
                wait(left);
            }
            catch (InterruptedException e)
            {
                throw new ATDriverError(0, "interrupted");
            }
        }
    }

    private void write(String s) throws ATDriverError
    {
        if ((sDebugFlags & mDebugBit) != 0)
            DEBUG.p("AT " + mName + " > " + s.trim());
        try
        {
            synchronized (mOut)
            {
                mOut.write(s.getBytes("ISO-8859-1"));
                mOut.flush();
            }
        }
        catch (IOException e)
        {
            closed();
            throw new ATDriverError(1, "AT channel closed");
        }
    }

    private static String[] toArray(Vector v)
    {
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    // Async commands

    private void queue(String command, String prefix, int kind, Event e)
    {
        synchronized (mQueue)
        {
            mQueue.addElement(new Object[] { command, prefix, Integer.valueOf(kind), e });
            mQueue.notifyAll();
        }
    }

    void asyncLoop()
    {
        while (true)
        {
            Object[] item;
            synchronized (mQueue)
            {
                while (mQueue.isEmpty() || mUrgent > 0)
                {
                    try
                    {
                        mQueue.wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
                item = (Object[]) mQueue.remove(0);
            }

            String command = (String) item[0];
            String prefix = (String) item[1];
            int kind = ((Integer) item[2]).intValue();
            Event e = (Event) item[3];

            Object result = null;
            Object error = null;
            try
            {
                Vector lines = run(command, kind == kNoResponse ? null : prefix, false, null, false);
                if (kind == kOneLine)
                    result = lines.size() > 0 ? lines.elementAt(0) : null;
                else if (kind == kLines)
                    result = toArray(lines);
            }
            catch (ATDriverError err)
            {
                error = err;
            }

            if (e != null)
            {
                e.argument = new ATDriverAsyncResult(e.argument, result, error);
                e.sendToTarget();
            }
        }
    }

    // Reading the channel

    void readLoop()
    {
        try
        {
            while (true)
            {
                String line = readLine(true);
                if (line == null)
                    break;
                debugIn(line);
                handleLine(line);

                // Lines kept while automatic handling was stopped, and not read, come next.
                handleHeldLines();
            }
        }
        catch (IOException e)
        {
        }
        closed();
    }

    private void closed()
    {
        boolean was;
        synchronized (this)
        {
            was = mOpen;
            mOpen = false;
            notifyAll();
        }
        if (was)
        {
            DEBUG.p("ATDriver " + mName + ": channel closed");
            onChannelClose();
        }
    }

    /**
     * Reads the next non-empty line, without its line end. With prompt set, a "> " that is
     * waited for comes back as its own line.
     */
    private String readLine(boolean prompt) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        while (true)
        {
            int c = mIn.read();
            if (c < 0)
                return sb.length() > 0 ? sb.toString() : null;
            if (c == '\r' || c == '\n')
            {
                if (sb.length() > 0)
                    return sb.toString();
                continue;
            }
            sb.append((char) c);
            if (prompt && sb.length() == 2 && sb.charAt(0) == '>' && sb.charAt(1) == ' ')
            {
                synchronized (this)
                {
                    if (mPDU != null && !mPrompt)
                        return "> ";
                }
            }
        }
    }

    private void debugIn(String line)
    {
        if ((sDebugFlags & mDebugBit) != 0)
            DEBUG.p("AT " + mName + " < " + line);
    }

    /** Gives a line to the command that is out, or else handles it as unsolicited. */
    private void handleLine(String line)
    {
        synchronized (this)
        {
            if (!mAutoHandle || (mDrainer != Thread.currentThread() &&
                (mDrainer != null || !mHeldLines.isEmpty())))
            {
                mHeldLines.addElement(line);
                notifyAll();
                return;
            }
            if (mCommand != null && mFinal == null)
            {
                if (mPDUNext)
                {
                    int last = mLines.size() - 1;
                    mLines.setElementAt(mLines.elementAt(last) + "\r" + line, last);
                    mPDUNext = false;
                    return;
                }
                if (line.equals(mCommand) || (mPDU != null && line.equals(mPDU)))
                    return;
                if (line.equals("> ") && mPDU != null)
                {
                    mPrompt = true;
                    notifyAll();
                    return;
                }
                if (isFinalResult(line, mCommand))
                {
                    mFinal = line;
                    notifyAll();
                    return;
                }
                if (mPrefix != null && isResponse(line, mPrefix))
                {
                    mLines.addElement(line);
                    mPDUNext = mWantPDU;
                    return;
                }
            }
        }

        if ((sDebugFlags & 1) != 0)
            DEBUG.p("AT " + mName + " unsolicited: " + line);
        handleUnsolicitedResponse(line);
    }

    private static boolean isFinalResult(String line, String command)
    {
        if (line.equals("OK") || line.equals("ERROR") ||
            line.startsWith("+CME ERROR:") || line.startsWith("+CMS ERROR:"))
            return true;

        // Calls end with the results of V.250 as well.
        String c = command.toUpperCase();
        if (c.startsWith("ATD") || c.startsWith("ATA"))
        {
            return line.equals("NO CARRIER") || line.equals("BUSY") ||
                line.equals("NO ANSWER") || line.equals("NO DIALTONE") ||
                line.startsWith("CONNECT");
        }
        return false;
    }

    /**
     * A response line of the command: one that starts with prefix, or for an empty prefix an
     * information line that is neither "+..." nor one of the result words of calls.
     */
    private static boolean isResponse(String line, String prefix)
    {
        if (prefix.length() > 0)
            return line.startsWith(prefix);
        return !line.startsWith("+") && !line.equals("RING") && !line.equals("NO CARRIER") &&
            !line.equals("BUSY") && !line.equals("NO DIALTONE");
    }

    // Debug flags

    public static void setDebugFlags(int flags)
    {
        sDebugFlags = flags;
    }

    public static int getDebugFlags()
    {
        return sDebugFlags;
    }

    // Response lines

    /**
     * Parses the fields of a response line (its first line, when it holds a PDU after a '\r')
     * after its "+NAME:" prefix. pattern has a letter for each field: 'i' an integer, 's' a
     * string (quotes removed; a parenthesized list is kept as its text). Parsing stops at the
     * end of the line or the pattern, or at a field that is not what its letter asks for; the
     * fields parsed so far are returned. Example: parseResponseLine("si", "+CMTI: \"SM\",3")
     * gives {"SM", 3}.
     */
    public static Vector parseResponseLine(String pattern, String line)
    {
        Vector v = new Vector();
        if (line == null)
            return v;

        int end = line.indexOf('\r');
        if (end < 0)
            end = line.length();
        int i = 0;
        int colon = line.indexOf(':');
        int quote = line.indexOf('"');
        if (colon >= 0 && colon < end && (quote < 0 || colon < quote))
            i = colon + 1;

        for (int p = 0; p < pattern.length(); p++)
        {
            while (i < end && line.charAt(i) == ' ')
                i++;
            if (i >= end)
                break;

            String field;
            boolean quoted = false;
            char c = line.charAt(i);
            if (c == '"')
            {
                int close = line.indexOf('"', i + 1);
                if (close < 0 || close > end)
                    close = end;
                field = line.substring(i + 1, close);
                quoted = true;
                i = Math.min(close + 1, end);
            }
            else if (c == '(')
            {
                int close = line.indexOf(')', i + 1);
                if (close < 0 || close > end)
                    close = end;
                field = line.substring(i + 1, close);
                quoted = true;
                i = Math.min(close + 1, end);
            }
            else
            {
                int comma = line.indexOf(',', i);
                if (comma < 0 || comma > end)
                    comma = end;
                field = line.substring(i, comma).trim();
                i = comma;
            }

            // past the separator
            while (i < end && line.charAt(i) != ',')
                i++;
            if (i < end)
                i++;

            if (pattern.charAt(p) == 'i')
            {
                if (quoted || field.length() == 0)
                    break;
                try
                {
                    v.addElement(Integer.valueOf(field.startsWith("+") ? field.substring(1) : field));
                }
                catch (NumberFormatException e)
                {
                    break;
                }
            }
            else
            {
                v.addElement(field);
            }
        }
        return v;
    }

    // Hex

    /**
     * The bytes that the hex digits in s, from offset for length characters (as far as s goes),
     * stand for: two digits a byte.
     */
    public static byte[] hexStringToByteArray(String s, int offset, int length)
    {
        int n = Math.min(length, s.length() - offset);
        if (n < 0)
            n = 0;
        byte[] b = new byte[n / 2];
        for (int k = 0; k < b.length; k++)
        {
            int hi = Character.digit(s.charAt(offset + 2 * k), 16);
            int lo = Character.digit(s.charAt(offset + 2 * k + 1), 16);
            b[k] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
        }
        return b;
    }

    /** value in upper-case hex, as its low digits nibbles: toHexString(0x11, 2) is "11". */
    public static String toHexString(int value, int digits)
    {
        char[] c = new char[digits];
        for (int k = digits - 1; k >= 0; k--)
        {
            c[k] = "0123456789ABCDEF".charAt(value & 0xf);
            value >>>= 4;
        }
        return new String(c);
    }

    // The SMS 7-bit alphabet (3GPP 23.038)

    /** The default alphabet, by septet value; 0x1B is the escape to the extension table. */
    static final String kGSMAlphabet =
        "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5" +
        "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9" +
        " !\"#\u00a4%&'()*+,-./" +
        "0123456789:;<=>?" +
        "\u00a1ABCDEFGHIJKLMNO" +
        "PQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7" +
        "\u00bfabcdefghijklmno" +
        "pqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

    /** The extension table: the characters, and the septets that follow the escape for them. */
    static final String kGSMExtended = "\f^{}\\[~]|\u20ac";
    static final int[] kGSMExtendedCodes = { 0x0A, 0x14, 0x28, 0x29, 0x2F, 0x3C, 0x3D, 0x3E, 0x40, 0x65 };

    /** True for a character that takes two septets (the escape and its code). */
    public static boolean isExtendedCharacter(char c)
    {
        return kGSMExtended.indexOf(c) >= 0;
    }

    /**
     * Packs text into septets, eight to seven octets, and returns the octets in hex. A character
     * of the extension table takes two septets; one that is in neither table is sent as '?'.
     */
    public static String encode7bitTo8BitString(String text)
    {
        Vector septets = new Vector();
        for (int k = 0; k < text.length(); k++)
        {
            char c = text.charAt(k);
            int ext = kGSMExtended.indexOf(c);
            if (ext >= 0)
            {
                septets.addElement(Integer.valueOf(0x1B));
                septets.addElement(Integer.valueOf(kGSMExtendedCodes[ext]));
                continue;
            }
            int code = (c == 0x1B) ? -1 : kGSMAlphabet.indexOf(c);
            septets.addElement(Integer.valueOf(code < 0 ? '?' : code));
        }

        int bits = septets.size() * 7;
        byte[] out = new byte[(bits + 7) / 8];
        for (int k = 0; k < septets.size(); k++)
        {
            int s = ((Integer) septets.elementAt(k)).intValue();
            int bit = k * 7;
            out[bit / 8] |= (byte) (s << (bit % 8));
            if (bit % 8 > 1)
                out[bit / 8 + 1] |= (byte) (s >> (8 - bit % 8));
        }

        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < out.length; k++)
            sb.append(toHexString(out[k], 2));
        return sb.toString();
    }

    /**
     * Unpacks count septets, from septet offset on, from packed octets and maps them to text
     * (an escape and its code to the extended character). It stops where the octets end.
     */
    public static String decode8BitTo7BitString(byte[] data, int offset, int count)
    {
        StringBuffer sb = new StringBuffer();
        boolean escape = false;
        for (int k = offset; k < offset + count; k++)
        {
            int bit = k * 7;
            if (bit / 8 >= data.length)
                break;
            int s = (data[bit / 8] & 0xff) >> (bit % 8);
            if (bit % 8 > 1)
            {
                if (bit / 8 + 1 >= data.length)
                    break;
                s |= (data[bit / 8 + 1] & 0xff) << (8 - bit % 8);
            }
            s &= 0x7f;

            if (escape)
            {
                escape = false;
                char c = ' ';
                for (int e = 0; e < kGSMExtendedCodes.length; e++)
                {
                    if (kGSMExtendedCodes[e] == s)
                        c = kGSMExtended.charAt(e);
                }
                sb.append(c);
            }
            else if (s == 0x1B)
            {
                escape = true;
            }
            else
            {
                sb.append(kGSMAlphabet.charAt(s));
            }
        }
        return sb.toString();
    }
}
