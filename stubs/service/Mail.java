/*
 * Part of the service stand-in (see ServiceStandIn.java): mail between the stand-in's users, kept
 * in memory, and the mail of their other accounts, fetched from POP3 servers when they check. A
 * user's address is USER@ this machine's name (ServiceStandIn.sHost), the domain the device takes
 * from its dispatcher setting. There is no canned mail: a message exists because a user sent it.
 *
 * Class 4, the mail transaction (apps/email/MailTransaction.java), is short command, then its
 * fields (str = string, Spec = str folder, int index; Pairs = short n, n x str name, str address).
 * From the device: 1 create folder, 2 delete folder, 3 empty folder (str); 4 delete (str folder,
 * short n, n int index); 5 move (str from, str to, short n, n x int index, int device's temporary
 * index) answered with 68 (from, to, the pairs as temporary index, new index); 6 rename (str, str);
 * 7 flags (Spec, short); 9 flags of many (str folder, short flags, short mask, short n, n int);
 * 8 quota, answered 8 (int bytes); 20 fetch (short n, n Spec) answered 66 per message; 21 new mail
 * (short n, n Spec of the highest index held; none on the device's first run) answered with the
 * headers above those (67) and 69 (short 0); 22 temporary IDs, answered 71 (short n, n x int
 * temporary index, Spec); 17 forget a temporary ID (int); 23 send (see send()) answered 70;
 * 24 ping, answered 24. Delivered mail goes to the addressees' Inbox, and their logged-in devices
 * get 33 (short 1, str "Inbox"). Class 9, the account profiles (apps/email/ProfileTransaction.java):
 * 1 version (short) answered 1 (short 3); 2 edit (the profile) answered 2 (the profile as kept,
 * its flags valid and not verifying; the device keeps it as its own copy); 3 delete (short slot);
 * 4 flags (short slot, short flags), also sent by the stand-in; 5 all, answered 5 (short default
 * slot, the general settings, short n, n profiles); 6 general (short default slot, the general
 * settings). A profile is short slot, short flags (4 valid, 1 suspended, 2 remove retrieved mail),
 * str server, int port, str login, str password (each character's low five bits flipped), str
 * folder, then the addressing and the signature.
 *
 * Mail command 19, check mail, does the service's part for each account profile but slot 0 (the
 * stand-in's own mail) and the suspended ones: a POP3 login to the profile's server and port (plain
 * text), the messages whose UIDL was not fetched before filed in the profile's folder (Inbox when
 * it has none) with their headers and text, and deleted there when the profile says so. A refused
 * login makes the profile invalid (4). The devices are told of the folders with new mail (33) as
 * for the stand-in's own mail, and the check ends with 69 (short 0).
 *
 * What the device asks for at its start (the quota when it has none, the profile version, the
 * temporary IDs), which it keeps until it is logged in, is answered once, when it asks: each 71
 * makes it resend what its Sent and Drafts hold that the service does not know. A device that logs
 * in is told (33) of the mail that came to the Inbox while none of the user's devices was logged
 * in.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/** The mailboxes and account settings of all users. */
class Mail implements Part
{
    static final int kClass_Mail = 4;
    static final int kClass_Profile = 9;
    static final int kMailVersion = 8;
    static final int kProfileVersion = 3;
    /** The storage each user has, in bytes: 10 MiB, or the option -mail-quota BYTES. */
    int mQuota = 10 * 1024 * 1024;
    static final String[] kFolders = { "Inbox", "Saved", "Drafts", "Sent", "Junk", "Trash" };

    /** One part of a message: the body text is the first, with no name. */
    static class Piece
    {
        String mName;
        String mType;
        byte[] mData;

        Piece(String name, String type, byte[] data)
        {
            mName = name;
            mType = type;
            mData = data;
        }
    }

    /** One message in a folder. */
    static class Message
    {
        int mIndex;
        String mId;
        int mDate;
        String mSubject;
        int mFlags;
        String[] mFrom;
        String[] mReplyTo;
        Vector mTo;
        Vector mCc;
        Vector mBcc;
        Vector mPieces = new Vector();

        int size()
        {
            int size = 0;
            for (int i = 0; i < mPieces.size(); i++) {
                size += ((Piece)mPieces.elementAt(i)).mData.length;
            }
            return Math.max(size, 1);
        }

        Message copy()
        {
            Message m = new Message();
            m.mId = mId;
            m.mDate = mDate;
            m.mSubject = mSubject;
            m.mFrom = mFrom;
            m.mReplyTo = mReplyTo;
            m.mTo = mTo;
            m.mCc = mCc;
            m.mPieces = mPieces;
            return m;
        }
    }

    /** One user's mail and settings. */
    static class Box
    {
        /** Folder names in order, and each name's Vector of Messages. */
        Vector mNames = new Vector();
        Hashtable mFolders = new Hashtable();
        int mLastIndex;
        /** A device's temporary index (Integer) to the Spec it became ({ folder, Integer index }). */
        Hashtable mTempIds = new Hashtable();
        int mDefaultSlot;
        byte[] mGeneral = new Wire.Out().writeShort(1).writeInt(0).writeInt(0).writeString("").bytes();
        /** Slot (Integer) to the profile's bytes. */
        Hashtable mProfiles = new Hashtable();
        /** "slot login@server:port" to the UIDLs fetched from that mailbox. */
        Hashtable mFetched = new Hashtable();
        /** New mail came to the Inbox while none of the user's devices was logged in. */
        boolean mUntold;

        Box()
        {
            for (int i = 0; i < kFolders.length; i++) {
                folder(kFolders[i]);
            }
        }

        Vector folder(String name)
        {
            Vector f = (Vector)mFolders.get(name);
            if (f == null) {
                f = new Vector();
                mFolders.put(name, f);
                mNames.addElement(name);
            }
            return f;
        }

        Message find(String folder, int index)
        {
            Vector f = (Vector)mFolders.get(folder);
            for (int i = 0; f != null && i < f.size(); i++) {
                if (((Message)f.elementAt(i)).mIndex == index) {
                    return (Message)f.elementAt(i);
                }
            }
            return null;
        }

        /** Files a message in a folder under a new index. */
        int file(String folder, Message m)
        {
            m.mIndex = ++mLastIndex;
            folder(folder).addElement(m);
            return m.mIndex;
        }
    }

    /** User name to Box. */
    Hashtable mBoxes = new Hashtable();

    synchronized Box box(String user)
    {
        Box b = (Box)mBoxes.get(user);
        if (b == null) {
            b = new Box();
            mBoxes.put(user, b);
        }
        return b;
    }

    Mail()
    {
        String[] args = ServiceStandIn.sArgs;
        for (int i = 0; i + 1 < args.length; i++)
            if (args[i].equals("-mail-quota"))
                mQuota = Integer.parseInt(args[i + 1]);
    }

    public synchronized void loggedIn(Device d)
    {
        Box box = box(d.mUser);
        if (box.mUntold) {
            box.mUntold = false;
            d.send(kClass_Mail, kMailVersion, newInboxMail());
        }
    }

    /** The notice (33) that new mail came to the Inbox. */
    static byte[] newInboxMail()
    {
        return new Wire.Out().writeShort(33).writeShort(1).writeString("Inbox").bytes();
    }

    public void disconnected(Device d)
    {
    }

    public synchronized void receive(Device from, int classId, int version, byte[] payload) throws IOException
    {
        Wire.In in = new Wire.In(payload);
        Box box = box(from.mUser);
        int command = in.readShort();
        if (classId == kClass_Profile) {
            profile(from, box, command, in);
            return;
        }
        switch (command) {
        case 1:
            box.folder(in.readString());
            break;
        case 2:
            String gone = in.readString();
            box.mFolders.remove(gone);
            box.mNames.removeElement(gone);
            break;
        case 3:
            box.folder(in.readString()).removeAllElements();
            break;
        case 4: {
            String folder = in.readString();
            for (int n = in.readShort(); n > 0; n--) {
                box.folder(folder).removeElement(box.find(folder, in.readInt()));
            }
            break;
        }
        case 5: {
            String src = in.readString();
            String dst = in.readString();
            int n = in.readShort();
            Wire.Out out = new Wire.Out().writeShort(68).writeString(src).writeString(dst).writeShort(n);
            for (int i = 0; i < n; i++) {
                Message m = box.find(src, in.readInt());
                int temp = in.readInt();
                int index = 0;
                if (m != null) {
                    box.folder(src).removeElement(m);
                    index = box.file(dst, m);
                    box.mTempIds.put(Integer.valueOf(temp), new Object[] { dst, Integer.valueOf(index) });
                }
                out.writeInt(temp).writeInt(index);
            }
            from.send(kClass_Mail, kMailVersion, out.bytes());
            break;
        }
        case 6: {
            String name = in.readString();
            String to = in.readString();
            Vector f = (Vector)box.mFolders.remove(name);
            if (f != null) {
                box.mFolders.put(to, f);
                box.mNames.setElementAt(to, box.mNames.indexOf(name));
            }
            break;
        }
        case 7: {
            Message m = box.find(in.readString(), in.readInt());
            int flags = in.readShort();
            if (m != null) {
                m.mFlags = flags & 0x3F;
            }
            break;
        }
        case 8:
            from.send(kClass_Mail, kMailVersion, new Wire.Out().writeShort(8).writeInt(mQuota).bytes());
            break;
        case 9: {
            String folder = in.readString();
            int flags = in.readShort();
            int mask = in.readShort();
            for (int n = in.readShort(); n > 0; n--) {
                Message m = box.find(folder, in.readInt());
                if (m != null) {
                    m.mFlags = (m.mFlags & ~mask) | (flags & mask);
                }
            }
            break;
        }
        case 17:
            box.mTempIds.remove(Integer.valueOf(in.readInt()));
            break;
        case 19: {
            final Vector profiles = new Vector();
            for (Enumeration e = box.mProfiles.elements(); e.hasMoreElements(); ) {
                profiles.addElement(((byte[])e.nextElement()).clone());
            }
            new Thread(() -> checkMail(from, box, profiles)).start();
            break;
        }
        case 20:
            for (int n = in.readShort(); n > 0; n--) {
                String folder = in.readString();
                Message m = box.find(folder, in.readInt());
                if (m != null) {
                    from.send(kClass_Mail, kMailVersion, body(folder, m));
                }
            }
            break;
        case 21:
            newMail(from, box, in);
            break;
        case 22:
            from.send(kClass_Mail, kMailVersion, tempIds(box));
            break;
        case 23:
            send(from, box, in);
            break;
        case 24:
            from.send(kClass_Mail, kMailVersion, new Wire.Out().writeShort(24).bytes());
            break;
        }
    }

    /** 19: the POP3 mailboxes of the profiles, on a thread of its own (see the top). */
    void checkMail(Device to, Box box, Vector profiles)
    {
        Vector folders = new Vector();
        // one check of the user's mailboxes at a time
        synchronized (box) {
            for (int i = 0; i < profiles.size(); i++) {
                byte[] profile = (byte[])profiles.elementAt(i);
                String where = "";
                try {
                    Wire.In p = new Wire.In(profile);
                    int slot = p.readShort();
                    int flags = p.readShort();
                    String server = p.readString();
                    int port = p.readInt();
                    String login = p.readString();
                    char[] password = p.readString().toCharArray();
                    for (int c = 0; c < password.length; c++) {
                        password[c] ^= 0x1F;
                    }
                    String folder = p.readString();
                    folder = folder == null || folder.length() == 0 ? "Inbox" : folder;
                    where = login + "@" + server + ":" + port;
                    if (slot == 0 || (flags & 1) != 0) {
                        continue;
                    }
                    try (Socket s = new Socket()) {
                        s.connect(new InetSocketAddress(server, port), 10000);
                        s.setSoTimeout(30000);
                        BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(),
                                                                                    StandardCharsets.UTF_8));
                        OutputStream w = s.getOutputStream();
                        pop(r, w, null);
                        boolean valid = pop(r, w, "USER " + login).startsWith("+OK")
                            && pop(r, w, "PASS " + new String(password)).startsWith("+OK");
                        if (valid != ((flags & 4) != 0)) {
                            flags = valid ? flags | 4 : flags & ~4;
                            synchronized (this) {
                                byte[] kept = (byte[])box.mProfiles.get(Integer.valueOf(slot));
                                if (kept != null) {
                                    kept[2] = (byte)(flags >> 8);
                                    kept[3] = (byte)flags;
                                }
                            }
                            to.send(kClass_Profile, kProfileVersion,
                                    new Wire.Out().writeShort(4).writeShort(slot).writeShort(flags).bytes());
                        }
                        if (!valid) {
                            ServiceStandIn.log(to.mUser + ": login to " + where + " refused");
                            pop(r, w, "QUIT");
                            continue;
                        }
                        String key = slot + " " + where;
                        Vector fetched = (Vector)box.mFetched.get(key);
                        fetched = fetched == null ? new Vector() : fetched;
                        box.mFetched.put(key, fetched);
                        Vector uidl = pop(r, w, "UIDL").startsWith("+OK") ? lines(r) : new Vector();
                        for (int u = 0; u < uidl.size(); u++) {
                            String[] nu = ((String)uidl.elementAt(u)).trim().split(" +");
                            if (nu.length < 2 || fetched.contains(nu[1])
                                || !pop(r, w, "RETR " + nu[0]).startsWith("+OK")) {
                                continue;
                            }
                            Message m = parse(lines(r));
                            fetched.addElement(nu[1]);
                            synchronized (this) {
                                box.file(folder, m);
                            }
                            if (!folders.contains(folder)) {
                                folders.addElement(folder);
                            }
                            if ((flags & 2) != 0) {
                                pop(r, w, "DELE " + nu[0]);
                            }
                        }
                        pop(r, w, "QUIT");
                    }
                } catch (IOException | RuntimeException e) {
                    ServiceStandIn.log(to.mUser + ": mail of " + where + " not checked: " + e);
                }
            }
        }
        if (!folders.isEmpty()) {
            Wire.Out news = new Wire.Out().writeShort(33).writeShort(folders.size());
            for (int i = 0; i < folders.size(); i++) {
                news.writeString((String)folders.elementAt(i));
            }
            Vector devices = ServiceStandIn.devices(to.mUser);
            for (int d = 0; d < devices.size(); d++) {
                ((Device)devices.elementAt(d)).send(kClass_Mail, kMailVersion, news.bytes());
            }
        }
        to.send(kClass_Mail, kMailVersion, new Wire.Out().writeShort(69).writeShort(0).bytes());
    }

    /** Sends a POP3 command (none for the greeting) and returns the server's answer line. */
    static String pop(BufferedReader r, OutputStream w, String command) throws IOException
    {
        if (command != null) {
            w.write((command + "\r\n").getBytes(StandardCharsets.UTF_8));
            w.flush();
        }
        String line = r.readLine();
        if (line == null) {
            throw new IOException("the server closed the connection");
        }
        return line;
    }

    /** The lines of a POP3 multi-line answer, up to its "." line, with leading dots undoubled. */
    static Vector lines(BufferedReader r) throws IOException
    {
        Vector v = new Vector();
        for (String l = pop(r, null, null); !l.equals("."); l = pop(r, null, null)) {
            v.addElement(l.startsWith(".") ? l.substring(1) : l);
        }
        return v;
    }

    /** A fetched message: its From, Reply-To, To, Cc, Subject, Date and Message-ID headers, and its text. */
    static Message parse(Vector lines)
    {
        Hashtable headers = new Hashtable();
        String last = null;
        int i = 0;
        for (; i < lines.size() && ((String)lines.elementAt(i)).length() > 0; i++) {
            String l = (String)lines.elementAt(i);
            int colon = l.indexOf(':');
            if ((l.startsWith(" ") || l.startsWith("\t")) && last != null) {
                headers.put(last, headers.get(last) + " " + l.trim());
            } else if (colon > 0) {
                last = l.substring(0, colon).trim().toLowerCase();
                headers.put(last, l.substring(colon + 1).trim());
            }
        }
        StringBuffer text = new StringBuffer();
        for (i++; i < lines.size(); i++) {
            text.append((String)lines.elementAt(i)).append('\n');
        }
        Message m = new Message();
        Vector from = parseAddresses((String)headers.get("from"));
        m.mFrom = from.isEmpty() ? new String[] { "", "" } : (String[])from.elementAt(0);
        Vector replyTo = parseAddresses((String)headers.get("reply-to"));
        m.mReplyTo = replyTo.isEmpty() ? null : (String[])replyTo.elementAt(0);
        m.mTo = parseAddresses((String)headers.get("to"));
        m.mCc = parseAddresses((String)headers.get("cc"));
        m.mBcc = new Vector();
        m.mSubject = headers.containsKey("subject") ? (String)headers.get("subject") : "";
        m.mDate = (int)(System.currentTimeMillis() / 1000);
        try {
            m.mDate = (int)(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US)
                            .parse((String)headers.get("date")).getTime() / 1000);
        } catch (Exception e) {
        }
        m.mId = headers.containsKey("message-id") ? (String)headers.get("message-id") : "<" + m.mDate + "." + lines.hashCode() + ">";
        m.mPieces.addElement(new Piece("", "text/plain", text.toString().getBytes(StandardCharsets.UTF_8)));
        return m;
    }

    /** The (name, address) pairs of an address header: "Name <address>" or "address", split at commas. */
    static Vector parseAddresses(String header)
    {
        Vector v = new Vector();
        String[] parts = header == null ? new String[0] : header.split(",");
        for (int i = 0; i < parts.length; i++) {
            String a = parts[i].trim();
            int lt = a.indexOf('<');
            if (lt >= 0 && a.indexOf('>', lt) > lt) {
                v.addElement(new String[] { a.substring(0, lt).trim().replace("\"", ""), a.substring(lt + 1, a.indexOf('>', lt)) });
            } else if (a.length() > 0) {
                v.addElement(new String[] { "", a });
            }
        }
        return v;
    }

    /** 71: the temporary indexes not yet forgotten, and where each message went. */
    static byte[] tempIds(Box box)
    {
        Wire.Out out = new Wire.Out().writeShort(71).writeShort(box.mTempIds.size());
        for (Enumeration e = box.mTempIds.keys(); e.hasMoreElements(); ) {
            Integer temp = (Integer)e.nextElement();
            Object[] spec = (Object[])box.mTempIds.get(temp);
            out.writeInt(temp.intValue()).writeString((String)spec[0]).writeInt(((Integer)spec[1]).intValue());
        }
        return out.bytes();
    }

    /** 21: the headers above the highest index held of each folder asked for (all folders when none is), then 69. */
    void newMail(Device to, Box box, Wire.In in) throws IOException
    {
        Hashtable held = new Hashtable();
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            String folder = in.readString();
            held.put(folder, Integer.valueOf(in.readInt()));
        }
        for (int i = 0; i < box.mNames.size(); i++) {
            String folder = (String)box.mNames.elementAt(i);
            Integer highest = (Integer)held.get(folder);
            if (n == 0 && !isBuiltIn(folder)) {
                to.send(kClass_Mail, kMailVersion, new Wire.Out().writeShort(1).writeString(folder).bytes());
            }
            if (n != 0 && highest == null) {
                continue;
            }
            Vector f = box.folder(folder);
            for (int j = 0; j < f.size(); j++) {
                Message m = (Message)f.elementAt(j);
                if (highest == null || m.mIndex > highest.intValue()) {
                    to.send(kClass_Mail, kMailVersion, header(folder, m));
                }
            }
        }
        to.send(kClass_Mail, kMailVersion, new Wire.Out().writeShort(69).writeShort(0).bytes());
    }

    static boolean isBuiltIn(String folder)
    {
        for (int i = 0; i < kFolders.length; i++) {
            if (kFolders[i].equals(folder)) {
                return true;
            }
        }
        return false;
    }

    /** 67: a message's header and the list of its parts. */
    static byte[] header(String folder, Message m)
    {
        Wire.Out out = new Wire.Out().writeShort(67).writeString(folder).writeInt(m.mIndex).writeString(m.mId)
            .writeInt(m.size()).writeInt(m.mDate).writeString(m.mSubject).writeShort(m.mFlags);
        pairs(out, one(m.mFrom));
        pairs(out, one(m.mReplyTo));
        pairs(out, m.mTo);
        pairs(out, m.mCc);
        out.writeShort(m.mPieces.size());
        for (int i = 0; i < m.mPieces.size(); i++) {
            Piece p = (Piece)m.mPieces.elementAt(i);
            out.writeString(p.mName).writeString(p.mType).writeInt(p.mData.length);
        }
        return out.bytes();
    }

    /** 66: a message's header text (lines ending in CR), its parts and the web addresses in its text. */
    static byte[] body(String folder, Message m)
    {
        SimpleDateFormat date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuffer h = new StringBuffer();
        h.append("From: ").append(address(m.mFrom)).append('\r');
        if (m.mReplyTo != null) {
            h.append("Reply-To: ").append(address(m.mReplyTo)).append('\r');
        }
        h.append("To: ").append(addresses(m.mTo)).append('\r');
        if (!m.mCc.isEmpty()) {
            h.append("Cc: ").append(addresses(m.mCc)).append('\r');
        }
        h.append("Subject: ").append(m.mSubject).append('\r');
        h.append("Date: ").append(date.format(new java.util.Date(m.mDate * 1000L))).append('\r');
        h.append("Message-ID: ").append(m.mId).append('\r');
        Wire.Out out = new Wire.Out().writeShort(66).writeString(folder).writeInt(m.mIndex).writeShort(0)
            .writeString(h.toString()).writeShort(m.mPieces.size());
        for (int i = 0; i < m.mPieces.size(); i++) {
            Piece p = (Piece)m.mPieces.elementAt(i);
            out.writeString(p.mType).writeInt(p.mData.length).writeBinary(p.mData);
        }
        Vector urls = new Vector();
        String[] words = new String(((Piece)m.mPieces.elementAt(0)).mData, StandardCharsets.UTF_8).split("[\\s<>\"]+");
        for (int i = 0; i < words.length && urls.size() < 30; i++) {
            if (words[i].startsWith("http://") || words[i].startsWith("https://")) {
                urls.addElement(words[i]);
            }
        }
        out.writeShort(urls.size());
        for (int i = 0; i < urls.size(); i++) {
            out.writeString((String)urls.elementAt(i));
        }
        return out.bytes();
    }

    static String address(String[] pair)
    {
        return pair[0].length() == 0 ? pair[1] : pair[0] + " <" + pair[1] + ">";
    }

    static String addresses(Vector pairs)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < pairs.size(); i++) {
            b.append(i == 0 ? "" : ", ").append(address((String[])pairs.elementAt(i)));
        }
        return b.toString();
    }

    static Vector one(String[] pair)
    {
        Vector v = new Vector();
        if (pair != null) {
            v.addElement(pair);
        }
        return v;
    }

    static void pairs(Wire.Out out, Vector pairs)
    {
        out.writeShort(pairs.size());
        for (int i = 0; i < pairs.size(); i++) {
            String[] p = (String[])pairs.elementAt(i);
            out.writeString(p[0]).writeString(p[1]);
        }
    }

    static Vector readPairs(Wire.In in) throws IOException
    {
        Vector v = new Vector();
        for (int n = in.readShort(); n > 0; n--) {
            String name = in.readString();
            v.addElement(new String[] { name == null ? "" : name, in.readString() });
        }
        return v;
    }

    /** The user an address is of, or null when it is not one of the stand-in's users. */
    static String userOf(String address)
    {
        int at = address == null ? -1 : address.lastIndexOf('@');
        if (at <= 0 || !address.substring(at + 1).equalsIgnoreCase(ServiceStandIn.sHost)) {
            return null;
        }
        String user = address.substring(0, at);
        return ServiceStandIn.isUser(user) ? user : null;
    }

    /**
     * 23: int temporary index, int date, str from name and address, reply-to name and address,
     * subject, the To, CC and BCC Pairs, short n parts (short part ID of the original's part to
     * forward, or 0 then str type, [int 0 for an image], str name, binary data), short 2 reply /
     * 1 forward / 0, [Spec of the original], short draft, str folder for the copy ("" none), str
     * body. Answered with 70: int temporary index, short 0 (no copy kept) or 1 (Spec of the copy,
     * int size) or 2 (Spec, int size, short error, str why).
     */
    void send(Device from, Box box, Wire.In in) throws IOException
    {
        Message m = new Message();
        int temp = in.readInt();
        m.mDate = in.readInt();
        String fromName = in.readString();
        String fromAddress = in.readString();
        String replyName = in.readString();
        String replyAddress = in.readString();
        m.mSubject = in.readString();
        m.mTo = readPairs(in);
        m.mCc = readPairs(in);
        m.mBcc = readPairs(in);
        Vector pieces = new Vector();
        for (int n = in.readShort(); n > 0; n--) {
            int part = in.readShort();
            if (part > 0) {
                pieces.addElement(Integer.valueOf(part));
                continue;
            }
            String type = in.readString();
            if (type.startsWith("image")) {
                in.readInt();
            }
            String name = in.readString();
            pieces.addElement(new Piece(name, type, in.readBinary()));
        }
        int kind = in.readShort();
        Message original = kind == 0 ? null : box.find(in.readString(), in.readInt());
        boolean draft = in.readShort() == 1;
        String copyTo = in.readString();
        String text = in.readString();

        m.mFrom = new String[] { fromName == null ? "" : fromName,
                                 fromAddress == null || fromAddress.length() == 0
                                 ? from.mUser + "@" + ServiceStandIn.sHost : fromAddress };
        if (replyAddress != null && replyAddress.length() > 0) {
            m.mReplyTo = new String[] { replyName == null ? "" : replyName, replyAddress };
        }
        m.mId = "<" + m.mDate + "." + (box.mLastIndex + 1) + "." + from.mUser + "@" + ServiceStandIn.sHost + ">";
        m.mPieces.addElement(new Piece("", "text/plain", text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8)));
        for (int i = 0; i < pieces.size(); i++) {
            Object p = pieces.elementAt(i);
            if (p instanceof Integer) {
                int part = ((Integer)p).intValue() - 1;
                if (original != null && part < original.mPieces.size()) {
                    m.mPieces.addElement(original.mPieces.elementAt(part));
                }
            } else {
                m.mPieces.addElement(p);
            }
        }

        Wire.Out answer = new Wire.Out().writeShort(70).writeInt(temp);
        if (draft) {
            m.mFlags = 0x10 | 1;
            int index = box.file("Drafts", m);
            box.mTempIds.put(Integer.valueOf(temp), new Object[] { "Drafts", Integer.valueOf(index) });
            from.send(kClass_Mail, kMailVersion, answer.writeShort(1).writeString("Drafts").writeInt(index).writeInt(m.size()).bytes());
            return;
        }

        Vector users = new Vector();
        StringBuffer unknown = new StringBuffer();
        Vector[] lists = { m.mTo, m.mCc, m.mBcc };
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].size(); i++) {
                String address = ((String[])lists[l].elementAt(i))[1];
                String user = userOf(address);
                if (user == null) {
                    unknown.append(unknown.length() == 0 ? "" : ", ").append(address);
                } else if (!users.contains(user)) {
                    users.addElement(user);
                }
            }
        }
        if (unknown.length() > 0 || users.isEmpty()) {
            ServiceStandIn.log(from.mUser + ": mail not sent, no such user: " + unknown);
            from.send(kClass_Mail, kMailVersion, answer.writeShort(2).writeString("Sent").writeInt(0).writeInt(0)
                      .writeShort(1).writeString("No such user here: " + unknown + ".").bytes());
            return;
        }
        if (original != null) {
            original.mFlags |= kind == 2 ? 2 : 4;
        }
        for (int i = 0; i < users.size(); i++) {
            String user = (String)users.elementAt(i);
            box(user).file("Inbox", m.copy());
            ServiceStandIn.log(from.mUser + ": mail to " + user);
            Vector devices = ServiceStandIn.devices(user);
            box(user).mUntold |= devices.isEmpty();
            for (int d = 0; d < devices.size(); d++) {
                ((Device)devices.elementAt(d)).send(kClass_Mail, kMailVersion, newInboxMail());
            }
        }
        if (copyTo.length() == 0) {
            from.send(kClass_Mail, kMailVersion, answer.writeShort(0).bytes());
            return;
        }
        m.mFlags = 1;
        int index = box.file(copyTo, m);
        box.mTempIds.put(Integer.valueOf(temp), new Object[] { copyTo, Integer.valueOf(index) });
        from.send(kClass_Mail, kMailVersion, answer.writeShort(1).writeString(copyTo).writeInt(index).writeInt(m.size()).bytes());
    }

    /** Class 9: the account profiles and general settings the devices keep. */
    void profile(Device from, Box box, int command, Wire.In in) throws IOException
    {
        switch (command) {
        case 1:
            from.send(kClass_Profile, kProfileVersion, new Wire.Out().writeShort(1).writeShort(kProfileVersion).bytes());
            break;
        case 2: {
            byte[] profile = rest(in);
            int slot = ((profile[0] & 0xff) << 8) | (profile[1] & 0xff);
            int flags = ((((profile[2] & 0xff) << 8) | (profile[3] & 0xff)) & ~0x10) | 4;
            profile[2] = (byte)(flags >> 8);
            profile[3] = (byte)flags;
            box.mProfiles.put(Integer.valueOf(slot), profile);
            Wire.Out out = new Wire.Out().writeShort(2);
            out.mBytes.write(profile, 0, profile.length);
            from.send(kClass_Profile, kProfileVersion, out.bytes());
            break;
        }
        case 3:
            box.mProfiles.remove(Integer.valueOf(in.readShort()));
            break;
        case 4: {
            byte[] profile = (byte[])box.mProfiles.get(Integer.valueOf(in.readShort()));
            int flags = in.readShort();
            if (profile != null) {
                profile[2] = (byte)(flags >> 8);
                profile[3] = (byte)flags;
            }
            break;
        }
        case 5: {
            Wire.Out out = new Wire.Out().writeShort(5).writeShort(box.mDefaultSlot);
            out.mBytes.write(box.mGeneral, 0, box.mGeneral.length);
            out.writeShort(box.mProfiles.size());
            for (Enumeration e = box.mProfiles.elements(); e.hasMoreElements(); ) {
                byte[] profile = (byte[])e.nextElement();
                out.mBytes.write(profile, 0, profile.length);
            }
            from.send(kClass_Profile, kProfileVersion, out.bytes());
            break;
        }
        case 6:
            box.mDefaultSlot = in.readShort();
            box.mGeneral = rest(in);
            break;
        }
    }

    /** The rest of a payload. */
    static byte[] rest(Wire.In in)
    {
        byte[] b = new byte[in.mData.length - in.mPos];
        System.arraycopy(in.mData, in.mPos, b, 0, b.length);
        return b;
    }
}
