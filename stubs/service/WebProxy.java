/*
 * Service stand-in, web part: the web proxy the device's browser connects to (apps.browser.Network,
 * dangerURLConnection, dangerContentHandler). On a connection kept open it reads the login block
 * (checked against the user's account; a reply with flag 0x20 and the connection closed when
 * refused), then requests one after another: u8 2, u8 2, u16 flags, s32 n, n bytes of URL. Each
 * URL is fetched from this machine with java.net.HttpURLConnection (GET, or POST when the URL
 * carries a form body after \u0001), with cookies kept per user, and answered as one entry:
 * u8 2, u8 2, u16 flags, s32 size, then the page chunk WebPage writes; a page that cannot be
 * fetched is an error entry (flag 0x01) holding its message. URLs on the proxy's own address
 * with the path /search, and the browser's default search host, are answered here (the search
 * URL BrowserInfo reports).
 *
 * With secure set, each connection first runs the device's secure socket protocol (SecureLink).
 * Run on its own, for a try without the service: java -cp target/stubs WebProxy PORT PASSWORD [-web-secure]
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web proxy: one thread per device connection, requests answered in order. */
class WebProxy {
    static final int kRequestAuthenticate = 0x01, kRequestNoImage = 0x08;
    static final int kReplyError = 0x01, kReplyNoCaching = 0x04, kReplyAuthFailed = 0x20;
    static final int kTimeout = 20000;
    static final int kMaxRedirects = 8;
    /** The browser's search host until the search info comes (apps.browser.BrowserInfo). */
    static final String kDefaultSearchHost = "search.example";

    ServerSocket mServer;
    boolean mSecure;
    BiPredicate<Integer, String> mAccounts;
    /** user id -> CookieManager */
    Hashtable mCookies = new Hashtable();

    WebProxy(int port, boolean secure, BiPredicate<Integer, String> accounts) throws IOException {
        mServer = new ServerSocket(port);
        mSecure = secure;
        mAccounts = accounts;
    }

    int getPort() {
        return mServer.getLocalPort();
    }

    void start() {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = mServer.accept();
                    new Thread(() -> serve(s), "web proxy " + s.getPort()).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "web proxy");
        t.setDaemon(true);
        t.start();
    }

    void purgeCookies(int userId) {
        mCookies.remove(userId);
    }

    static void log(String s) {
        System.out.println("web: " + s);
    }

    void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            if (mSecure) {
                SecureLink link = new SecureLink(socket);
                in = link.mInput;
                out = link.mOutput;
            }
            DataInputStream din = new DataInputStream(in);
            int userId = -1;
            while (true) {
                int version = din.read();
                if (version < 0)
                    return;
                din.readUnsignedByte();
                int flags = din.readUnsignedShort();
                byte[] text = new byte[din.readInt()];
                if ((flags & kRequestAuthenticate) != 0) {
                    int id = din.readInt();
                    din.readFully(text);
                    if (!mAccounts.test(id, new String(text))) {
                        log("login refused for user " + id);
                        out.write(header(kReplyAuthFailed, 0));
                        out.write(new byte[4]);
                        out.flush();
                        return;
                    }
                    userId = id;
                    continue;
                }
                din.readFully(text);
                String url = new String(text);
                if (userId < 0) {
                    out.write(header(kReplyAuthFailed, 0));
                    out.write(new byte[4]);
                    out.flush();
                    return;
                }
                log("user " + userId + ": " + url.replace('\u0001', '|'));
                out.write(answer(userId, url, (flags & kRequestNoImage) == 0));
                out.flush();
            }
        } catch (EOFException e) {
        } catch (IOException e) {
            log("connection: " + e);
        }
    }

    static byte[] header(int flags, int size) {
        return new WebPage.Bytes().u8(2).u8(2).u16(flags).s32(size).toByteArray();
    }

    static byte[] entry(int flags, byte[] data) {
        return new WebPage.Bytes().add(header(flags, data.length)).add(data).toByteArray();
    }

    static byte[] error(String message) {
        return entry(kReplyError, new WebPage.Bytes().add(message.getBytes()).u8(0).toByteArray());
    }

    /** The reply entry for one requested URL. */
    byte[] answer(int userId, String request, boolean images) {
        String url = request, body = null;
        int hash = url.indexOf('#');
        int post = url.indexOf('\u0001');
        if (post >= 0) {
            body = form(url.substring(post + 1));
            url = url.substring(0, post);
        }
        if (hash >= 0 && (post < 0 || hash < post))
            url = url.substring(0, url.indexOf('#'));
        if (url.indexOf("://") < 0)
            url = "http://" + url;
        try {
            URL u = new URL(url);
            if (u.getPath().equals("/search") && u.getPort() == getPort()
                    || u.getHost().equals(kDefaultSearchHost))
                return page(url, search(u), images, userId, false);
            String[] result = new String[2];
            byte[] data = fetch(userId, url, body, result);
            String type = result[1] == null ? "" : result[1].toLowerCase();
            url = result[0];
            if (type.startsWith("image/"))
                return page(url, "<img src=\"" + url + "\">", images, userId, body != null);
            String html = new String(data, charset(type, data));
            if (!type.contains("html")) {
                html = "<pre>" + html.replace("&", "&amp;").replace("<", "&lt;") + "</pre>";
            }
            return page(url, html, images, userId, body != null);
        } catch (Exception e) {
            String m = e instanceof java.net.UnknownHostException ? "Unknown host " + e.getMessage()
                    : e.getMessage() != null ? e.getMessage() : e.toString();
            log("error: " + url + ": " + m);
            return error("Cannot load " + url + ": " + m);
        }
    }

    byte[] page(String url, String html, boolean images, int userId, boolean noCaching) throws IOException {
        WebPage p = new WebPage(url, images, src -> {
            try {
                return fetch(userId, src, null, new String[2]);
            } catch (IOException e) {
                return null;
            }
        });
        return entry(noCaching ? kReplyNoCaching : 0, p.transcode(html));
    }

    /** name\u0001value\u0001... as an application/x-www-form-urlencoded body. */
    static String form(String pairs) {
        String[] p = pairs.split("\u0001", -1);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < p.length; i += 2) {
            if (b.length() > 0)
                b.append('&');
            b.append(URLEncoder.encode(p[i], Charset.defaultCharset())).append('=')
                    .append(URLEncoder.encode(p[i + 1], Charset.defaultCharset()));
        }
        return b.toString();
    }

    static Charset charset(String type, byte[] data) {
        Matcher m = Pattern.compile("charset=\"?([-\\w.:]+)").matcher(type);
        if (!m.find())
            m = Pattern.compile("(?i)<meta[^>]*charset=\"?([-\\w.:]+)")
                    .matcher(new String(data, 0, Math.min(data.length, 2048), Charset.forName("ISO-8859-1")));
        try {
            if (m.find(0))
                return Charset.forName(m.group(1));
        } catch (Exception e) {
        }
        return Charset.forName("UTF-8");
    }

    CookieManager cookies(int userId) {
        synchronized (mCookies) {
            CookieManager c = (CookieManager) mCookies.get(userId);
            if (c == null) {
                c = new CookieManager(null, java.net.CookiePolicy.ACCEPT_ALL);
                mCookies.put(userId, c);
            }
            return c;
        }
    }

    /** Fetches url (POSTing body when not null), following redirects; result gets the final URL and the type. */
    byte[] fetch(int userId, String url, String body, String[] result) throws IOException {
        CookieManager cookies = cookies(userId);
        for (int hop = 0; hop < kMaxRedirects; hop++) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(kTimeout);
            c.setReadTimeout(kTimeout);
            c.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; handheld simulator)");
            URI uri;
            try {
                uri = new URI(url);
            } catch (Exception e) {
                throw new IOException("Bad URL " + url);
            }
            for (Map.Entry<String, List<String>> h : cookies.get(uri, Map.of()).entrySet())
                for (String v : h.getValue())
                    c.addRequestProperty(h.getKey(), v);
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream o = c.getOutputStream()) {
                    o.write(body.getBytes(Charset.defaultCharset()));
                }
            }
            int code = c.getResponseCode();
            cookies.put(uri, c.getHeaderFields());
            String location = c.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                url = new URL(new URL(url), location).toString();
                if (code != 307 && code != 308)
                    body = null;
                c.disconnect();
                continue;
            }
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in == null)
                throw new IOException("HTTP " + code + " " + c.getResponseMessage());
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream i = in) {
                i.transferTo(data);
            }
            result[0] = url;
            result[1] = c.getContentType();
            return data.toByteArray();
        }
        throw new IOException("Too many redirects");
    }

    /** The search page this proxy answers itself: the query and a note that nothing is indexed here. */
    static String search(URL u) {
        String key = "", engine = "";
        String q = u.getQuery() == null ? "" : u.getQuery();
        for (String p : q.split("&")) {
            int eq = p.indexOf('=');
            String v = eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), Charset.defaultCharset());
            if (p.startsWith("key="))
                key = v;
            else if (p.startsWith("engine="))
                engine = v;
        }
        key = key.replace("&", "&amp;").replace("<", "&lt;");
        return "<html><head><title>Search: " + key + "</title></head><body><h2>Search</h2><p>"
                + "No results for <b>" + key + "</b> (" + engine.replace("<", "&lt;")
                + "): the stand-in's search does not index the web.</p></body></html>";
    }

    public static void main(String[] args) throws IOException {
        String password = args[1];
        WebProxy p = new WebProxy(Integer.parseInt(args[0]),
                args.length > 2 && args[2].equals("-web-secure"), (id, pw) -> pw.equals(password));
        log("proxy on port " + p.getPort() + (p.mSecure ? ", secure" : ""));
        p.start();
        while (true) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
