/*
 * Service stand-in, web part: the browser's service record (apps.browser.BrowserInfo, class id 60,
 * version 1) and the web proxy it points at. A request is a short command; each reply starts with
 * it: -1 connection info (string host, short port, short secure), -2 search info (string search
 * URL, short n, n x (string display name, string engine id)), -3 the user's cookies purged, -100
 * the limits (short bookmarks, short folders), sent after the connection and the search info
 * (the device never asks for them).
 *
 * Options: -web-port N (the proxy's port, below 32768; by default the service's port + 1),
 * -web-secure (the proxy speaks the device's secure socket protocol, and -1 says so).
 */

import java.io.IOException;

/** The BrowserInfo part of the service stand-in, with its web proxy. */
class BrowserInfoPart implements Part {
    static final int kClassId = 60, kVersion = 1;
    static final short kConnectionInfo = -1, kSearchInfo = -2, kPurgeCookies = -3, kLimits = -100;
    static final int kMaxBookmarks = 500, kMaxFolders = 50;

    WebProxy mProxy;

    BrowserInfoPart() throws IOException {
        String[] args = ServiceStandIn.sArgs;
        int port = -1;
        boolean secure = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-web-port") && i + 1 < args.length)
                port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("-web-secure"))
                secure = true;
        }
        if (port < 0) {
            int service = 0;
            try {
                service = Integer.parseInt(args[0]);
            } catch (Exception e) {
            }
            port = service > 0 && service < 32767 ? service + 1 : 0;
        }
        // The device reads the port as a short: an ephemeral port is too high, so one is picked below 32768.
        for (int p = port != 0 ? port : 20000 + new java.util.Random().nextInt(12000); mProxy == null; p++) {
            try {
                mProxy = new WebProxy(p, secure, ServiceStandIn::checkPassword);
            } catch (IOException e) {
                if (port != 0 || p >= 32767)
                    throw e;
            }
        }
        mProxy.start();
        ServiceStandIn.log("web proxy on port " + mProxy.getPort() + (secure ? ", secure" : ""));
    }

    public void receive(Device from, int classId, int version, byte[] payload) throws IOException {
        short cmd = new Wire.In(payload).readShort();
        Wire.Out out = new Wire.Out();
        out.writeShort(cmd);
        switch (cmd) {
            case kConnectionInfo:
                out.writeString(ServiceStandIn.sHost);
                out.writeShort(mProxy.getPort());
                out.writeShort(mProxy.mSecure ? 1 : 0);
                break;
            case kSearchInfo:
                out.writeString("http://" + ServiceStandIn.sHost + ":" + mProxy.getPort() + "/search");
                out.writeShort(1);
                out.writeString("This machine");
                out.writeString("local");
                break;
            case kPurgeCookies:
                mProxy.purgeCookies(from.mUserId);
                break;
            default:
                return;
        }
        from.send(kClassId, kVersion, out.bytes());
        if (cmd == kSearchInfo || cmd == kConnectionInfo) {
            Wire.Out limits = new Wire.Out();
            limits.writeShort(kLimits);
            limits.writeShort(kMaxBookmarks);
            limits.writeShort(kMaxFolders);
            from.send(kClassId, kVersion, limits.bytes());
        }
    }

    public void loggedIn(Device d) {
    }

    public void disconnected(Device d) {
    }
}
