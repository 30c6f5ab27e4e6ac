/*
 * Service stand-in, messaging part: the instant-message service of apps.im (class id 53, and 54, 6
 * and 61 that its debug switch cycles through). Every frame is one IM transaction: int command,
 * int n, n strings. Screen names are compared without spaces and case ("Bob Smith" is
 * "bobsmith"); an account is made by its first sign-on, with the password given then.
 *
 * From the device: -503 sign on [name, password], -504 sign off, -510 cancel sign on, -500 message
 * [to, text], -501 add buddy [name, group], -505 remove buddy [name, group], -511 rename group
 * [old, new], -516 remove group [title], -537 order of the groups [title...], -519 / -520 block /
 * unblock [name], -502 away [status "99" or "0", message], -531 / -535 join a room [room], -532
 * leave it [room], -534 room message [room, text]; -521, -536, -512 and -538 are taken and ignored.
 * To the device: -525 the account [name, groups, buddies, blocked names, the buddies' presence],
 * -515 sign-on refused [name, code: -2 wrong password, -1 no name], -502 presence [name, status
 * (0 available, 99 away), device type 2, away message], -504 signed off [name], -500 message
 * [sender, text, time in seconds since 1970 GMT, then a (label, target) pair for each web address,
 * mail address and phone number in the text: "http:...", "mailto:..." or "phone:DIGITS"], -514 not
 * delivered [name], -522 too many messages, -510 signed off because the name signed on elsewhere,
 * -531 the room joined [room], -533 who is in it [room, "1" entered or "0" left, name...], -534 room
 * message [room, user, text, time, pairs as for -500] (to every member, the sender too: the device
 * shows its own room lines only as they come back).
 * Presence and sign-off go only to signed-on users whose list holds the name, in their list's form.
 *
 * Option: -im-limit N (the messages a user may send in 10 seconds, 8 by default; more get -522).
 */

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The messaging part of the service stand-in: accounts, presence, messages and chat rooms. */
class Messaging implements Part {
    static final int[] kClassIds = { 53, 54, 6, 61 };
    static final int kWindowMillis = 10000;
    /** A web address, a mail address or a phone number (the device dials the digits). */
    static final Pattern kThingy = Pattern.compile("(?i)\\b(?:http://|www\\.)[^\\s<>\"]*[^\\s<>\".,;:!?')]"
            + "|[\\w.+-]+@[\\w-]+(?:\\.[\\w-]+)*"
            + "|(?<![\\w+])(?:\\+?1[ .-]?)?(?:\\(\\d{3}\\) ?|\\d{3}[ .-])?\\d{3}[ .-]?\\d{4}\\b");

    /** One screen name: its password, buddy groups ({title, Vector of names}), blocked names, presence. */
    static class Account {
        String mName;
        String mPassword;
        Vector mGroups = new Vector();
        Vector mBlocked = new Vector();
        Device mDevice;
        int mClassId = 53, mVersion = 4;
        int mStatus;
        String mAway = "";
        Vector mSent = new Vector();
    }

    Hashtable mAccounts = new Hashtable();
    Hashtable mSessions = new Hashtable();
    Hashtable mRooms = new Hashtable();
    int mLimit = 8;

    Messaging() {
        String[] args = ServiceStandIn.sArgs;
        for (int i = 0; i + 1 < args.length; i++)
            if (args[i].equals("-im-limit"))
                mLimit = Integer.parseInt(args[i + 1]);
    }

    static void registerAll(Messaging m) {
        for (int i = 0; i < kClassIds.length; i++)
            ServiceStandIn.register(kClassIds[i], m);
    }

    static String key(String name) {
        return name.replace(" ", "").toLowerCase();
    }

    public synchronized void receive(Device from, int classId, int version, byte[] payload) throws IOException {
        Wire.In in = new Wire.In(payload);
        int cmd = in.readInt();
        int n = in.readInt();
        String[] s = new String[Math.max(n, 0)];
        for (int i = 0; i < s.length; i++)
            s[i] = in.readString();
        if (cmd == -503) {
            signOn(from, classId, version, s);
            return;
        }
        Account a = (Account) mSessions.get(from);
        if (a == null)
            return;
        a.mClassId = classId;
        a.mVersion = version;
        switch (cmd) {
            case -504:
            case -510:
                signOff(a, false);
                break;
            case -500:
                if (throttled(a))
                    break;
                Account to = (Account) mAccounts.get(key(s[0]));
                if (to == null || to.mDevice == null || lists(to.mBlocked, a.mName) >= 0)
                    send(a, -514, new String[] { s[0] });
                else
                    send(to, -500, withThingies(new String[] { a.mName, s[1], now() }, s[1]));
                break;
            case -501:
                Vector members = group(a, s[1], true);
                if (lists(members, s[0]) < 0)
                    members.addElement(s[0]);
                Account buddy = (Account) mAccounts.get(key(s[0]));
                if (buddy != null && buddy.mDevice != null)
                    send(a, -502, presence(s[0], buddy));
                break;
            case -505:
                Vector group = group(a, s[1], false);
                if (group != null && lists(group, s[0]) >= 0)
                    group.removeElementAt(lists(group, s[0]));
                break;
            case -511:
                Object[] g = find(a, s[0]);
                if (g != null)
                    g[0] = s[1];
                break;
            case -516:
                a.mGroups.removeElement(find(a, s[0]));
                break;
            case -537:
                for (int i = s.length - 1; i >= 0; i--) {
                    Object[] moved = find(a, s[i]);
                    if (moved != null) {
                        a.mGroups.removeElement(moved);
                        a.mGroups.insertElementAt(moved, 0);
                    }
                }
                break;
            case -519:
                if (lists(a.mBlocked, s[0]) < 0)
                    a.mBlocked.addElement(s[0]);
                break;
            case -520:
                if (lists(a.mBlocked, s[0]) >= 0)
                    a.mBlocked.removeElementAt(lists(a.mBlocked, s[0]));
                break;
            case -502:
                a.mStatus = s[0].equals("99") ? 99 : 0;
                a.mAway = a.mStatus == 99 && s.length > 1 ? s[1] : "";
                tellListers(a, true);
                break;
            case -531:
            case -535:
                join(a, s[0]);
                break;
            case -532:
                leave(a, s[0]);
                break;
            case -534:
                if (throttled(a))
                    break;
                Vector room = (Vector) mRooms.get(key(s[0]));
                if (room != null && room.contains(a))
                    for (int i = 0; i < room.size(); i++)
                        send((Account) room.elementAt(i), -534,
                                withThingies(new String[] { s[0], a.mName, s[1], now() }, s[1]));
                break;
        }
    }

    public void loggedIn(Device d) {
    }

    public synchronized void disconnected(Device d) {
        Account a = (Account) mSessions.get(d);
        if (a != null)
            signOff(a, false);
    }

    void signOn(Device from, int classId, int version, String[] s) throws IOException {
        String name = s.length > 0 ? s[0].trim() : "";
        String password = s.length > 1 && s[1] != null ? s[1] : "";
        Account a = (Account) mAccounts.get(key(name));
        String code = key(name).length() == 0 ? "-1" : a != null && !a.mPassword.equals(password) ? "-2" : null;
        if (code != null) {
            from.send(classId, version, transaction(-515, new String[] { name, code }));
            return;
        }
        Account old = (Account) mSessions.get(from);
        if (old != null && old != a)
            signOff(old, false);
        if (a == null) {
            a = new Account();
            a.mPassword = password;
            mAccounts.put(key(name), a);
            ServiceStandIn.log("im: new screen name " + name);
        } else if (a.mDevice != null && a.mDevice != from) {
            signOff(a, true);
        }
        a.mName = name;
        a.mDevice = from;
        a.mClassId = classId;
        a.mVersion = version;
        a.mStatus = 0;
        a.mAway = "";
        mSessions.put(from, a);
        Vector info = new Vector();
        info.addElement(name);
        info.addElement(String.valueOf(a.mGroups.size()));
        Vector status = new Vector();
        for (int i = 0; i < a.mGroups.size(); i++) {
            Object[] g = (Object[]) a.mGroups.elementAt(i);
            Vector members = (Vector) g[1];
            info.addElement(g[0]);
            info.addElement(String.valueOf(members.size()));
            for (int j = 0; j < members.size(); j++) {
                String buddy = (String) members.elementAt(j);
                info.addElement(buddy);
                Account b = (Account) mAccounts.get(key(buddy));
                if (b != null && b.mDevice != null && !status.contains(buddy))
                    status.addAll(java.util.Arrays.asList(presence(buddy, b)));
            }
        }
        info.addElement(String.valueOf(a.mBlocked.size()));
        info.addAll(a.mBlocked);
        info.addElement(String.valueOf(status.size() / 4));
        info.addAll(status);
        send(a, -525, (String[]) info.toArray(new String[0]));
        tellListers(a, true);
    }

    /** Ends a's session; elsewhere: its name signed on at another device, which is told with -510. */
    void signOff(Account a, boolean elsewhere) {
        if (a.mDevice == null)
            return;
        if (elsewhere)
            send(a, -510, new String[0]);
        Enumeration rooms = mRooms.keys();
        while (rooms.hasMoreElements()) {
            String room = (String) rooms.nextElement();
            if (((Vector) mRooms.get(room)).contains(a))
                leave(a, room);
        }
        mSessions.remove(a.mDevice);
        a.mDevice = null;
        tellListers(a, false);
    }

    /** Tells the signed-on users whose list holds a's name its presence (-502) or that it left (-504). */
    void tellListers(Account a, boolean on) {
        Enumeration e = mAccounts.elements();
        while (e.hasMoreElements()) {
            Account other = (Account) e.nextElement();
            if (other == a || other.mDevice == null)
                continue;
            String listed = listedName(other, a.mName);
            if (listed != null)
                send(other, on ? -502 : -504, on ? presence(listed, a) : new String[] { listed });
        }
    }

    String[] presence(String listed, Account a) {
        return new String[] { listed, String.valueOf(a.mStatus), "2", a.mAway };
    }

    /** How other's list writes name, or null when it is not in it. */
    static String listedName(Account other, String name) {
        for (int i = 0; i < other.mGroups.size(); i++) {
            Vector members = (Vector) ((Object[]) other.mGroups.elementAt(i))[1];
            int at = lists(members, name);
            if (at >= 0)
                return (String) members.elementAt(at);
        }
        return null;
    }

    static int lists(Vector names, String name) {
        for (int i = 0; i < names.size(); i++)
            if (key((String) names.elementAt(i)).equals(key(name)))
                return i;
        return -1;
    }

    static Object[] find(Account a, String title) {
        for (int i = 0; i < a.mGroups.size(); i++) {
            Object[] g = (Object[]) a.mGroups.elementAt(i);
            if (((String) g[0]).equalsIgnoreCase(title))
                return g;
        }
        return null;
    }

    static Vector group(Account a, String title, boolean make) {
        Object[] g = find(a, title);
        if (g == null && make) {
            g = new Object[] { title, new Vector() };
            a.mGroups.addElement(g);
        }
        return g == null ? null : (Vector) g[1];
    }

    void join(Account a, String room) {
        Vector members = (Vector) mRooms.get(key(room));
        if (members == null)
            mRooms.put(key(room), members = new Vector());
        if (members.contains(a))
            return;
        send(a, -531, new String[] { room });
        Vector names = new Vector();
        names.addElement(room);
        names.addElement("1");
        for (int i = 0; i < members.size(); i++) {
            Account m = (Account) members.elementAt(i);
            names.addElement(m.mName);
            send(m, -533, new String[] { room, "1", a.mName });
        }
        members.addElement(a);
        names.addElement(a.mName);
        send(a, -533, (String[]) names.toArray(new String[0]));
    }

    void leave(Account a, String room) {
        Vector members = (Vector) mRooms.get(key(room));
        if (members == null || !members.removeElement(a))
            return;
        for (int i = 0; i < members.size(); i++)
            send((Account) members.elementAt(i), -533, new String[] { room, "0", a.mName });
        if (members.isEmpty())
            mRooms.remove(key(room));
    }

    /** True (and -522 sent) when a has sent mLimit messages in the last 10 seconds already. */
    boolean throttled(Account a) {
        long now = System.currentTimeMillis();
        while (!a.mSent.isEmpty() && now - ((Long) a.mSent.firstElement()).longValue() > kWindowMillis)
            a.mSent.removeElementAt(0);
        if (a.mSent.size() >= mLimit) {
            send(a, -522, new String[0]);
            return true;
        }
        a.mSent.addElement(Long.valueOf(now));
        return false;
    }

    /** head, then a (label, target) pair for each web address, mail address and phone number in text. */
    static String[] withThingies(String[] head, String text) {
        Vector v = new Vector(java.util.Arrays.asList(head));
        Matcher m = kThingy.matcher(text);
        while (m.find()) {
            String t = m.group();
            v.addElement(t);
            String lower = t.toLowerCase();
            if (lower.startsWith("http:"))
                v.addElement(t);
            else if (lower.startsWith("www."))
                v.addElement("http://" + t);
            else if (t.indexOf('@') >= 0)
                v.addElement("mailto:" + t);
            else
                v.addElement("phone:" + t.replaceAll("[^+\\d]", ""));
        }
        return (String[]) v.toArray(new String[0]);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    void send(Account a, int cmd, String[] strings) {
        Device d = a.mDevice;
        if (d != null)
            d.send(a.mClassId, a.mVersion, transaction(cmd, strings));
    }

    static byte[] transaction(int cmd, String[] strings) {
        Wire.Out out = new Wire.Out();
        out.writeInt(cmd);
        out.writeInt(strings.length);
        for (int i = 0; i < strings.length; i++)
            out.writeString(strings[i]);
        return out.bytes();
    }
}
