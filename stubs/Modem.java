/*
 * Modem stand-in: a plain AT-command modem (3GPP 27.007 / 27.005 subset) for the simulator's
 * -modem-port option. It is not a radio: it keeps calls and SIM-stored SMS in memory and answers
 * the commands the telephone and SMS applications send.
 *
 *   java stubs/Modem.java PORT      (PORT 0 picks a free one; the first output line names it)
 *
 * It listens on 127.0.0.1 and serves one connection at a time. Every command it gets is printed
 * as "< COMMAND", every call or message event as "modem: ...". Lines typed on its console (stdin)
 * act as the network:
 *
 *   ring NUMBER            an incoming call (RING, +CLIP; +CCWA when a call is up)
 *   answer                 the called party answers (otherwise after 3 seconds)
 *   busy                   the called party is busy (BUSY)
 *   hangup                 the other party hangs up (NO CARRIER)
 *   sms NUMBER TEXT        an SMS arrives (+CMT with its PDU, or stored and +CMTI, as +CNMI says)
 *   sms-sim NUMBER TEXT    a class 2 SMS: stored on the SIM, +CMTI
 *   flash NUMBER TEXT      a class 0 SMS (+CMT)
 *   voicemail on|off       a voice mail waiting indication (message waiting group, +CMT)
 *   simsize N              the number of SMS slots on the SIM (default 10)
 *   list                   prints the calls and the SIM's SMS slots
 *
 * Calls: ATD number; is dialling (stat 2), alerting after 1 s (3), active after 3 s (0). The SIM
 * has PIN checking off (PIN 1111, PUK 11111111 when switched on with AT+CLCK="SC",1,"1111").
 */

import java.io.*;
import java.net.*;
import java.util.*;

public class Modem {

    static class Call {
        int mIndex, mDir, mStat, mType;
        boolean mMpty;
        String mNumber;
        long mSince = System.currentTimeMillis();
    }

    static class Slot {
        int mStat;        // 0 unread, 1 read, 2 stored unsent, 3 stored sent
        String mPDU;      // with its SMSC octets
    }

    static final Object sLock = new Object();
    static OutputStream sOut;
    static boolean sEcho = true;
    static int sCnmiMt = 0;
    static boolean sClip = false;
    static boolean sCcwa = false;
    static List<Call> sCalls = new ArrayList<>();
    static Slot[] sSlots = new Slot[10];
    static int sMR = 0;
    static String sPIN = "1111", sPUK = "11111111", sPIN2 = "2222";
    static boolean sPINLock = false, sPINOk = true;
    static int sPINTries = 3;
    static String sOwnNumber = "5550100", sVoicemail = "5550199";
    static boolean sMuted;
    static int sCopsFormat = 0;
    static Map<Integer, String> sForward = new HashMap<>();
    static Map<Integer, Boolean> sForwardOn = new HashMap<>();
    static Map<String, Boolean> sLocks = new HashMap<>();
    static int sACM = 0, sAMM = 0;
    static Map<Integer, String[]> sPhoneBook = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        say("modem: listening on port " + server.getLocalPort());

        Thread console = new Thread(Modem::console, "console");
        console.setDaemon(true);
        console.start();
        Thread clock = new Thread(Modem::clock, "clock");
        clock.setDaemon(true);
        clock.start();

        while (true) {
            Socket s = server.accept();
            say("modem: connected");
            synchronized (sLock) {
                sOut = s.getOutputStream();
            }
            try {
                serve(s.getInputStream());
            } catch (IOException e) {
            }
            synchronized (sLock) {
                sOut = null;
                sCalls.clear();
            }
            say("modem: disconnected");
            s.close();
        }
    }

    static void say(String s) {
        synchronized (System.out) {
            System.out.println(s);
            System.out.flush();
        }
    }

    static void send(String s) {
        synchronized (sLock) {
            if (sOut == null)
                return;
            try {
                sOut.write(s.getBytes("ISO-8859-1"));
                sOut.flush();
            } catch (IOException e) {
            }
        }
    }

    static void line(String s) {
        send("\r\n" + s + "\r\n");
    }

    // The connection

    static void serve(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\r' || c == '\n') {
                String cmd = sb.toString().trim();
                sb.setLength(0);
                if (cmd.length() == 0)
                    continue;
                say("< " + cmd);
                // Echo is sent only after the whole line has come in, trimmed and ended by CR
                // alone; a V.250 modem echoes each character as it arrives.
                if (sEcho)
                    send(cmd + "\r");
                synchronized (sLock) {
                    String pduCmd = command(cmd);
                    if (pduCmd == null)
                        continue;
                    // AT+CMGS / AT+CMGW: the prompt, then the PDU up to Ctrl-Z (Esc cancels)
                    send("\r\n> ");
                    StringBuilder pdu = new StringBuilder();
                    sLock.notifyAll();
                    int p;
                    // The length given with AT+CMGS or AT+CMGW is never read or checked; the PDU
                    // simply runs to Ctrl-Z.
                    while ((p = in.read()) >= 0 && p != 26 && p != 27)
                        if (p > ' ')
                            pdu.append((char) p);
                    if (p == 27) {
                        line("OK");
                        continue;
                    }
                    say("< PDU " + pdu);
                    pduCommand(pduCmd, pdu.toString());
                }
            } else {
                sb.append((char) c);
            }
        }
    }

    static final String OK = "OK";

    /** Runs a command; returns the command again when it waits for a PDU. */
    static String command(String cmd) {
        String u = cmd.toUpperCase();
        if (!u.startsWith("AT")) {
            line("ERROR");
            return null;
        }
        try {
            String r = basic(cmd, u);
            if (r == null)
                return cmd;
            if (!r.isEmpty())
                line(r);
        } catch (CmeError e) {
            line(e.getMessage());
        } catch (RuntimeException e) {
            line("ERROR");
        }
        return null;
    }

    static class CmeError extends RuntimeException {
        CmeError(String s) { super(s); }
    }

    static CmeError cme(String text) { return new CmeError("+CME ERROR: " + text); }
    static CmeError cms(int code) { return new CmeError("+CMS ERROR: " + code); }

    /** Arguments after '=' split on commas, quotes removed. */
    static String[] args(String cmd) {
        int eq = cmd.indexOf('=');
        String a = eq < 0 ? "" : cmd.substring(eq + 1);
        List<String> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean q = false;
        for (char c : a.toCharArray()) {
            if (c == '"') q = !q;
            else if (c == ',' && !q) { out.add(sb.toString()); sb.setLength(0); }
            else sb.append(c);
        }
        out.add(sb.toString());
        return out.toArray(new String[0]);
    }

    static int num(String s, int otherwise) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return otherwise; }
    }

    static String basic(String cmd, String u) {
        if (u.equals("AT")) return OK;
        if (u.startsWith("ATE")) {
            // ATE1Q0V1S0=0 and the like: only echo matters here
            sEcho = !u.startsWith("ATE0");
            return OK;
        }
        // A number without a trailing semicolon is set up as a voice call too, though in V.250
        // that form dials a data call.
        if (u.startsWith("ATD")) return dial(cmd.substring(3));
        if (u.equals("ATA")) return answer();
        if (u.equals("ATH") || u.equals("ATH0")) {
            if (!sCalls.isEmpty()) say("modem: hung up all calls");
            sCalls.clear();
            return OK;
        }
        String name = u.substring(2);
        int end = 0;
        while (end < name.length() && name.charAt(end) != '=' && name.charAt(end) != '?') end++;
        String op = name.substring(0, end);
        String rest = name.substring(end);
        boolean query = rest.equals("?");
        boolean test = rest.equals("=?");
        // Only the first command on a line is acted on: in AT+CMEE=1;+CRC=1 the op is +CMEE and
        // the rest becomes its arguments, whereas V.250 runs each command joined by a semicolon.
        String[] a = args(cmd);

        switch (op) {
        // These are answered OK and otherwise ignored, so errors built by cme() stay verbose +CME
        // ERROR text even after AT+CMEE=0, and an incoming call is always RING, never +CRING.
        case "+CMEE": case "+CSSN": case "+CGURC": case "+VTD": case "+XMICCFG": case "+VTS":
        case "+CLVL": case "+CRC":
            return OK;
        case "+CLIP":
            if (query) { line("+CLIP: " + (sClip ? 1 : 0) + ",1"); return OK; }
            sClip = num(a[0], 0) == 1;
            return OK;
        case "+CLIR":
            if (query) { line("+CLIR: 0,4"); return OK; }
            return OK;
        case "+CCWA":
            // AT+CCWA? and AT+CCWA=? carry no number, so num gives 0 and the query turns call
            // waiting reports off instead of answering.
            sCcwa = num(a[0], 0) == 1;
            return OK;
        case "+CLCC":
            sCalls.sort(Comparator.comparingInt(c -> c.mIndex));
            for (Call c : sCalls)
                line("+CLCC: " + c.mIndex + "," + c.mDir + "," + c.mStat + ",0," + (c.mMpty ? 1 : 0) +
                    ",\"" + c.mNumber + "\"," + c.mType);
            return OK;
        // AT+CHLD=? reaches chld with "?" and gets ERROR, where a modem would list the operations
        // it supports.
        case "+CHLD": return chld(a[0].trim());
        case "+CMUT":
            if (query) { line("+CMUT: " + (sMuted ? 1 : 0)); return OK; }
            sMuted = num(a[0], 0) == 1;
            return OK;

        // identity, network
        case "+CGSN": line("490154203237518"); return OK;
        case "+CGMR": line("STANDIN-MODEM-1.0"); return OK;
        case "+CIMI": requireSIM(); line("001010123456789"); return OK;
        case "+CNUM": requireSIM(); line("+CNUM: \"\",\"" + sOwnNumber + "\"," + type(sOwnNumber)); return OK;
        case "+CSVM":
            if (query) { line("+CSVM: 1,\"" + sVoicemail + "\"," + type(sVoicemail)); return OK; }
            sVoicemail = a.length > 1 ? a[1] : sVoicemail;
            return OK;
        case "+CREG": if (query) line("+CREG: 0,1"); return OK;
        case "+CGATT": if (query) line("+CGATT: 1"); return OK;
        case "+CFUN": if (query) line("+CFUN: 1"); return OK;
        case "+CSQ": line("+CSQ: 20,99"); return OK;
        case "+COPS":
            if (test) {
                line("+COPS: (2,\"Stand-in Network\",\"Standin\",\"00101\"),(3,\"Other Network\",\"Other\",\"00102\"),,(0-4),(0-2)");
                return OK;
            }
            if (query) {
                String[] names = { "Stand-in Network", "Standin", "00101" };
                line("+COPS: 0," + sCopsFormat + ",\"" + names[sCopsFormat] + "\"");
                return OK;
            }
            // Only mode 3, which sets the name format, has an effect; automatic or manual
            // selection answers OK and the operator never changes.
            if (num(a[0], 0) == 3) sCopsFormat = num(a[1], 0);
            return OK;

        // SIM security
        case "+CPIN":
            if (query) {
                line("+CPIN: " + (sPINTries == 0 ? "SIM PUK" : (sPINLock && !sPINOk) ? "SIM PIN" : "READY"));
                return OK;
            }
            if (a.length > 1) {
                if (!a[0].equals(sPUK)) throw cme("incorrect password");
                sPIN = a[1]; sPINTries = 3; sPINOk = true;
                return OK;
            }
            pin(a[0]);
            return OK;
        case "+CLCK": return clck(a, query);
        case "+CPWD":
            if (a[0].equals("SC")) {
                pin(a[1]);
                sPIN = a[2];
            } else if (a[0].equals("P2")) {
                if (!a[1].equals(sPIN2)) throw cme("incorrect password");
                sPIN2 = a[2];
            }
            return OK;

        // phone book
        case "+CPBS": return OK;
        case "+CPBR":
            if (test) { line("+CPBR: (1-250),40,16"); return OK; }
            int from = num(a[0], 1), to = a.length > 1 ? num(a[1], from) : from;
            for (Map.Entry<Integer, String[]> e : sPhoneBook.entrySet())
                if (e.getKey() >= from && e.getKey() <= to)
                    line("+CPBR: " + e.getKey() + ",\"" + e.getValue()[0] + "\"," + type(e.getValue()[0]) +
                        ",\"" + e.getValue()[1] + "\"");
            return OK;
        case "+CPBW":
            if (a.length > 1 && !a[1].isEmpty()) {
                sPhoneBook.put(num(a[0], 1), new String[] { a[1], a.length > 3 ? a[3] : "" });
                if (num(a[0], 1) == 1) sOwnNumber = a[1];
            } else {
                sPhoneBook.remove(num(a[0], 1));
            }
            return OK;

        // supplementary services
        case "+CCFC": return ccfc(a);
        case "+CACM":
            if (query) { line("+CACM: \"" + hex6(sACM) + "\""); return OK; }
            if (!a[0].equals(sPIN2)) throw cme("incorrect password");
            sACM = 0;
            return OK;
        case "+CAMM":
            if (query) { line("+CAMM: \"" + hex6(sAMM) + "\""); return OK; }
            if (a.length > 1 && !a[1].equals(sPIN2)) throw cme("incorrect password");
            sAMM = Integer.parseInt(a[0], 16);
            return OK;

        // SMS
        case "+CSMS":
            if (test) { line("+CSMS: (0)"); return OK; }
            line("+CSMS: 1,1,1");
            return OK;
        case "+CPMS":
            if (test) { line("+CPMS: (\"SM\"),(\"SM\"),(\"SM\")"); return OK; }
            // The storages asked for are never switched, and the read form AT+CPMS? answers like
            // the set form, with counts but without the storage name before each pair.
            int used = used();
            line("+CPMS: " + used + "," + sSlots.length + "," + used + "," + sSlots.length + "," + used + "," + sSlots.length);
            return OK;
        case "+CNMI":
            // Only mt is kept. AT+CNMI? has nothing after '=', so it sets mt to 0 instead of
            // reporting it, and mt 3 sends every message but class 2 as +CMT, where 27.005 sends
            // only class 3 that way.
            sCnmiMt = a.length > 1 ? num(a[1], 0) : 0;
            return OK;
        case "+CMGF":
            if (test) { line("+CMGF: (0)"); return OK; }
            // PDU mode is the only one: text mode is refused, and AT+CMGF? also fails, its missing
            // argument reading as -1.
            if (num(a[0], -1) != 0) throw cms(303);
            return OK;
        case "+CMGL": {
            requireSIM();
            int stat = num(a[0], 4);
            for (int i = 0; i < sSlots.length; i++) {
                Slot s = sSlots[i];
                if (s == null || (stat != 4 && s.mStat != stat)) continue;
                line("+CMGL: " + (i + 1) + "," + s.mStat + ",," + tpduLength(s.mPDU));
                send(s.mPDU + "\r\n");
                if (s.mStat == 0) s.mStat = 1;
            }
            return OK;
        }
        case "+CMGR": {
            requireSIM();
            Slot s = slot(num(a[0], 0));
            if (s == null) throw cms(321);
            line("+CMGR: " + s.mStat + ",," + tpduLength(s.mPDU));
            send(s.mPDU + "\r\n");
            if (s.mStat == 0) s.mStat = 1;
            return OK;
        }
        case "+CMGD": {
            // A delete flag after the index is ignored, so only the one indexed slot is ever
            // cleared.
            int i = num(a[0], 0);
            if (i < 1 || i > sSlots.length) throw cms(321);
            if (sSlots[i - 1] != null) say("modem: deleted SMS in slot " + i);
            sSlots[i - 1] = null;
            return OK;
        }
        case "+CMSS": {
            // A destination given after the index is ignored: the message goes to the address in
            // its stored PDU.
            Slot s = slot(num(a[0], 0));
            if (s == null) throw cms(321);
            String[] m = decodeSubmit(s.mPDU);
            say("modem: sent SMS to " + m[0] + ": " + m[1]);
            s.mStat = 3;
            line("+CMSS: " + (++sMR & 0xff));
            return OK;
        }
        case "+CMGS": case "+CMGW":
            requireSIM();
            return null;
        }
        throw new CmeError("ERROR");
    }

    static void requireSIM() {
        // Nothing sets sPINOk false, so this never refuses: SIM commands keep working with the PIN
        // lock on and even after three wrong PINs, when +CPIN? reports SIM PUK and a real SIM
        // would refuse them.
        if (sPINLock && !sPINOk) throw cme("SIM PIN required");
    }

    static void pin(String pin) {
        if (sPINTries == 0) throw cme("SIM PUK required");
        if (pin.equals(sPIN)) { sPINTries = 3; sPINOk = true; return; }
        sPINTries--;
        throw cme(sPINTries == 0 ? "SIM PUK required" : "incorrect password");
    }

    static String clck(String[] a, boolean query) {
        String fac = a[0];
        int mode = num(a[1], 2);
        if (mode == 2) {
            boolean on = fac.equals("SC") ? sPINLock : sLocks.getOrDefault(fac, false);
            line("+CLCK: " + (on ? 1 : 0));
            return OK;
        }
        if (fac.equals("SC")) {
            pin(a[2]);
            sPINLock = mode == 1;
        } else {
            // Facilities other than SC lock and unlock without any password check, where a modem
            // checks the password given.
            sLocks.put(fac, mode == 1);
        }
        return OK;
    }

    static String ccfc(String[] a) {
        int reason = num(a[0], 0);
        int mode = num(a[1], 2);
        switch (mode) {
        case 2:
            String n = sForward.get(reason);
            if (n == null)
                line("+CCFC: 0,7");
            else
                line("+CCFC: " + (sForwardOn.getOrDefault(reason, false) ? 1 : 0) + ",1,\"" + n + "\"," + type(n));
            return OK;
        case 3:
            sForward.put(reason, a[2]);
            sForwardOn.put(reason, true);
            return OK;
        case 4:
            sForward.remove(reason);
            sForwardOn.remove(reason);
            return OK;
        case 1:
            if (sForward.get(reason) == null) throw cme("operation not allowed");
            sForwardOn.put(reason, true);
            return OK;
        default:
            sForwardOn.put(reason, false);
            return OK;
        }
    }

    static String hex6(int v) {
        return String.format("%06X", v & 0xffffff);
    }

    static int type(String number) {
        return number.startsWith("+") ? 145 : 129;
    }

    // Calls

    static int freeIndex() {
        for (int i = 1; i <= 7; i++) {
            boolean used = false;
            for (Call c : sCalls) used |= c.mIndex == i;
            if (!used) return i;
        }
        throw cme("operation not allowed");
    }

    static String dial(String rest) {
        String number = rest.replace(";", "").trim();
        if (number.isEmpty()) return "ERROR";
        for (Call c : sCalls)
            if (c.mStat == 0) c.mStat = 1;
        Call c = new Call();
        c.mIndex = freeIndex();
        c.mDir = 0;
        c.mStat = 2;
        c.mNumber = number;
        c.mType = type(number);
        sCalls.add(c);
        say("modem: dialing " + number);
        return OK;
    }

    static Call find(int... stats) {
        for (Call c : sCalls)
            for (int s : stats)
                if (c.mStat == s) return c;
        return null;
    }

    static String answer() {
        Call c = find(4, 5);
        if (c == null) return "NO CARRIER";
        for (Call o : sCalls)
            if (o.mStat == 0) o.mStat = 1;
        c.mStat = 0;
        say("modem: answered call from " + c.mNumber);
        return OK;
    }

    static String chld(String a) {
        int n = a.isEmpty() ? 0 : a.charAt(0) - '0';
        int x = a.length() > 1 ? num(a.substring(1), -1) : -1;
        switch (n) {
        case 0: {
            Call waiting = find(4, 5);
            if (waiting != null) {
                sCalls.remove(waiting);
                say("modem: rejected call from " + waiting.mNumber);
            } else {
                sCalls.removeIf(c -> c.mStat == 1);
                say("modem: released held calls");
            }
            return OK;
        }
        case 1: {
            if (x > 0) {
                boolean gone = sCalls.removeIf(c -> c.mIndex == x);
                if (!gone) throw cme("not found");
                say("modem: released call " + x);
                return OK;
            }
            sCalls.removeIf(c -> c.mStat == 0 || c.mStat == 2 || c.mStat == 3);
            say("modem: released active calls");
            Call next = find(5, 4);
            if (next == null) next = find(1);
            if (next != null) next.mStat = 0;
            for (Call c : sCalls) if (c.mStat == 1 && c != next && next != null && next.mMpty) c.mStat = 0;
            return OK;
        }
        case 2: {
            if (x > 0) {
                for (Call c : sCalls) {
                    c.mStat = c.mIndex == x ? 0 : 1;
                    if (c.mIndex == x) c.mMpty = false;
                }
                return OK;
            }
            Call waiting = find(5, 4);
            List<Call> held = new ArrayList<>();
            for (Call c : sCalls) if (c.mStat == 1) held.add(c);
            for (Call c : sCalls) if (c.mStat == 0) c.mStat = 1;
            if (waiting != null) {
                waiting.mStat = 0;
                say("modem: answered call from " + waiting.mNumber);
            } else {
                for (Call c : held) c.mStat = 0;
            }
            return OK;
        }
        case 3: {
            for (Call c : sCalls)
                if (c.mStat == 0 || c.mStat == 1) { c.mStat = 0; c.mMpty = true; }
            return OK;
        }
        }
        return "ERROR";
    }

    /** Moves outgoing calls on: alerting after 1 s, active after 3 s; repeats RING. */
    static void clock() {
        long lastRing = 0;
        while (true) {
            try { Thread.sleep(250); } catch (InterruptedException e) { return; }
            synchronized (sLock) {
                long now = System.currentTimeMillis();
                for (Call c : sCalls) {
                    if (c.mStat == 2 && now - c.mSince > 1000) {
                        c.mStat = 3;
                        say("modem: alerting " + c.mNumber);
                    } else if (c.mStat == 3 && now - c.mSince > 3000) {
                        c.mStat = 0;
                        say("modem: call to " + c.mNumber + " active");
                    }
                }
                Call ringing = find(4);
                if (ringing != null && now - lastRing > 3000) {
                    lastRing = now;
                    ring(ringing);
                }
            }
        }
    }

    static void ring(Call c) {
        line("RING");
        if (sClip)
            line("+CLIP: \"" + c.mNumber + "\"," + c.mType);
    }

    // SMS

    static int used() {
        int n = 0;
        for (Slot s : sSlots) if (s != null) n++;
        return n;
    }

    static Slot slot(int index) {
        return index >= 1 && index <= sSlots.length ? sSlots[index - 1] : null;
    }

    static int store(int stat, String pdu) {
        for (int i = 0; i < sSlots.length; i++) {
            if (sSlots[i] == null) {
                Slot s = new Slot();
                s.mStat = stat;
                s.mPDU = pdu;
                sSlots[i] = s;
                return i + 1;
            }
        }
        return -1;
    }

    static int tpduLength(String pdu) {
        int smsc = Integer.parseInt(pdu.substring(0, 2), 16);
        return pdu.length() / 2 - 1 - smsc;
    }

    static void pduCommand(String cmd, String pdu) {
        try {
            if (cmd.toUpperCase().startsWith("AT+CMGW")) {
                int i = store(2, pdu);
                if (i < 0) throw cms(322);
                say("modem: stored SMS in slot " + i);
                line("+CMGW: " + i);
            } else {
                String[] m = decodeSubmit(pdu);
                say("modem: sent SMS to " + m[0] + ": " + m[1]);
                line("+CMGS: " + (++sMR & 0xff));
            }
            line(OK);
        } catch (CmeError e) {
            line(e.getMessage());
        } catch (RuntimeException e) {
            line("+CMS ERROR: 304");
        }
    }

    /** An SMS from the network: +CMT, or stored and +CMTI (class 2, or +CNMI mt 1). */
    static void deliver(String from, String text, int dcs, boolean sim) {
        String pdu = deliverPDU(from, text, dcs);
        if (sim || sCnmiMt == 1 || sCnmiMt == 0) {
            int i = store(0, pdu);
            if (i < 0) {
                say("modem: SIM full, SMS from " + from + " lost");
                return;
            }
            say("modem: stored incoming SMS in slot " + i);
            if (sCnmiMt != 0)
                line("+CMTI: \"SM\"," + i);
        } else {
            line("+CMT: ," + tpduLength(pdu));
            send(pdu + "\r\n");
            say("modem: delivered SMS from " + from);
        }
    }

    static String deliverPDU(String from, String text, int dcs) {
        StringBuilder sb = new StringBuilder("00");       // no SMSC address
        sb.append("04");                                  // SMS-DELIVER, no more messages
        sb.append(address(from));
        sb.append("00");                                  // PID
        sb.append(String.format("%02X", dcs));
        Calendar c = Calendar.getInstance();
        int[] f = { c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0 };
        for (int v : f) sb.append(v % 10).append(v / 10);  // swapped BCD
        int[] septets = septets(text);
        sb.append(String.format("%02X", septets.length));
        sb.append(pack(septets));
        return sb.toString();
    }

    static String address(String number) {
        boolean intl = number.startsWith("+");
        String digits = intl ? number.substring(1) : number;
        StringBuilder sb = new StringBuilder(String.format("%02X%s", digits.length(), intl ? "91" : "81"));
        String d = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < d.length(); i += 2) sb.append(d.charAt(i + 1)).append(d.charAt(i));
        return sb.toString();
    }

    /** {destination, text} of an SMS-SUBMIT PDU (with its SMSC octets). */
    static String[] decodeSubmit(String pdu) {
        int i = 2 + 2 * Integer.parseInt(pdu.substring(0, 2), 16);
        int first = Integer.parseInt(pdu.substring(i, i + 2), 16);
        i += 4;                                              // first octet, MR
        int len = Integer.parseInt(pdu.substring(i, i + 2), 16);
        int toa = Integer.parseInt(pdu.substring(i + 2, i + 4), 16);
        i += 4;
        StringBuilder num = new StringBuilder(toa == 0x91 ? "+" : "");
        String bcd = pdu.substring(i, i + len + len % 2);
        for (int k = 0; k < bcd.length(); k += 2) num.append(bcd.charAt(k + 1)).append(bcd.charAt(k));
        if (num.charAt(num.length() - 1) == 'F') num.setLength(num.length() - 1);
        i += bcd.length();
        i += 2;                                              // PID
        int dcs = Integer.parseInt(pdu.substring(i, i + 2), 16);
        i += 2;
        int vpf = (first >> 3) & 3;
        i += vpf == 2 ? 2 : vpf == 0 ? 0 : 14;
        int udl = Integer.parseInt(pdu.substring(i, i + 2), 16);
        i += 2;
        String text = (dcs & 0x0C) == 0 ? unpack(pdu.substring(i), udl) : pdu.substring(i);
        return new String[] { num.toString(), text };
    }

    // The 7-bit default alphabet of 3GPP 23.038

    static final String GSM =
        "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5" +
        "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9" +
        " !\"#\u00a4%&'()*+,-./0123456789:;<=>?" +
        "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7" +
        "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";
    static final String EXT = "\f^{}\\[~]|\u20ac";
    static final int[] EXT_CODES = { 0x0A, 0x14, 0x28, 0x29, 0x2F, 0x3C, 0x3D, 0x3E, 0x40, 0x65 };

    static int[] septets(String text) {
        List<Integer> out = new ArrayList<>();
        for (char ch : text.toCharArray()) {
            int e = EXT.indexOf(ch);
            if (e >= 0) { out.add(0x1B); out.add(EXT_CODES[e]); continue; }
            int g = GSM.indexOf(ch);
            out.add(g < 0 || ch == 0x1b ? '?' : g);
        }
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    static String pack(int[] septets) {
        byte[] out = new byte[(septets.length * 7 + 7) / 8];
        for (int k = 0; k < septets.length; k++) {
            int bit = k * 7;
            out[bit / 8] |= (byte) (septets[k] << (bit % 8));
            if (bit % 8 > 1) out[bit / 8 + 1] |= (byte) (septets[k] >> (8 - bit % 8));
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : out) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    static String unpack(String hex, int count) {
        byte[] data = new byte[hex.length() / 2];
        for (int k = 0; k < data.length; k++) data[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        StringBuilder sb = new StringBuilder();
        boolean esc = false;
        for (int k = 0; k < count; k++) {
            int bit = k * 7;
            if (bit / 8 >= data.length) break;
            int s = (data[bit / 8] & 0xff) >> (bit % 8);
            if (bit % 8 > 1 && bit / 8 + 1 < data.length) s |= (data[bit / 8 + 1] & 0xff) << (8 - bit % 8);
            s &= 0x7f;
            if (esc) {
                esc = false;
                char c = ' ';
                for (int e = 0; e < EXT_CODES.length; e++) if (EXT_CODES[e] == s) c = EXT.charAt(e);
                sb.append(c);
            } else if (s == 0x1B) {
                esc = true;
            } else {
                sb.append(GSM.charAt(s));
            }
        }
        return sb.toString();
    }

    // The console: the network side

    static void console() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String l;
        try {
            while ((l = in.readLine()) != null) {
                l = l.trim();
                if (l.isEmpty()) continue;
                String[] w = l.split("\\s+", 3);
                synchronized (sLock) {
                    network(w);
                }
            }
        } catch (IOException e) {
        }
    }

    static void network(String[] w) {
        switch (w[0]) {
        case "ring": {
            Call c = new Call();
            c.mIndex = freeIndex();
            c.mDir = 1;
            c.mNumber = w.length > 1 ? w[1] : "";
            c.mType = type(c.mNumber);
            boolean busy = find(0, 1, 2, 3) != null;
            c.mStat = busy ? 5 : 4;
            sCalls.add(c);
            say("modem: incoming call from " + c.mNumber);
            if (busy) {
                if (sCcwa) line("+CCWA: \"" + c.mNumber + "\"," + c.mType + ",1");
            } else {
                ring(c);
            }
            break;
        }
        case "answer":
            for (Call c : sCalls)
                if (c.mDir == 0 && (c.mStat == 2 || c.mStat == 3)) {
                    c.mStat = 0;
                    say("modem: call to " + c.mNumber + " active");
                }
            break;
        case "busy":
            if (sCalls.removeIf(c -> c.mDir == 0 && (c.mStat == 2 || c.mStat == 3)))
                line("BUSY");
            break;
        case "hangup":
            if (!sCalls.isEmpty()) {
                sCalls.clear();
                line("NO CARRIER");
                say("modem: the other party hung up");
            }
            break;
        case "sms":
        case "sms-sim":
        case "flash":
            if (w.length < 3) { say("modem: usage: " + w[0] + " NUMBER TEXT"); break; }
            deliver(w[1], w[2], w[0].equals("flash") ? 0x10 : w[0].equals("sms-sim") ? 0x12 : 0x00,
                w[0].equals("sms-sim"));
            break;
        case "voicemail":
            deliver(sVoicemail, "", w.length > 1 && w[1].equals("off") ? 0xC0 : 0xC8, false);
            break;
        case "simsize": {
            Slot[] n = new Slot[Math.max(1, num(w.length > 1 ? w[1] : "", 10))];
            System.arraycopy(sSlots, 0, n, 0, Math.min(n.length, sSlots.length));
            sSlots = n;
            say("modem: SIM holds " + n.length + " SMS");
            break;
        }
        case "list":
            for (Call c : sCalls)
                say("modem: call " + c.mIndex + " dir " + c.mDir + " stat " + c.mStat + " " + c.mNumber);
            for (int i = 0; i < sSlots.length; i++)
                if (sSlots[i] != null)
                    say("modem: slot " + (i + 1) + " stat " + sSlots[i].mStat + " " + sSlots[i].mPDU);
            break;
        default:
            say("modem: unknown console command " + w[0]);
        }
    }
}
