/*
 * Service stand-in, web part: the page transcoder of the web proxy. It lays an HTML page out for
 * the device's screen and writes it as one TCDE page chunk, the format the browser's chunk
 * classes read (apps.browser.chunk): Page { Name (final URL), Title, Forms (with their action
 * and radio groups), Named anchors, Layout { one Text chunk per run of a line, with a Link child
 * for links; Line chunks for rules; Image chunks with their PNG/JPEG data; the form elements } }. Lines are broken by the device fonts' widths (DeviceFonts). No compression, no
 * image regions, and every chunk flags byte stays below 0x80.
 */

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/** An HTML page laid out and written as the device's TCDE page chunk. */
class WebPage extends HTMLEditorKit.ParserCallback {
    /** The browser view's width on the 240-pixel screen (window width less two 2-pixel margins). */
    static final int kWidth = 236;
    static final int kMargin = 2;
    static final int kExpiry = 300;
    static final int kFont = 3, kSmall = 0, kBig = 6;

    /** Fetches an image for the page; null when it cannot. */
    interface Images {
        byte[] fetch(String url);
    }

    /** Writes a laid-out element at its place on the line. */
    interface Emit {
        byte[] at(int left, int top);
    }

    /** An element waiting on the current line for the line's height. */
    static class Item {
        int mX, mWidth, mAscent, mDescent;
        Emit mEmit;
    }

    /** A form: its chunk id, method, action and radio groups (name -> group id). */
    static class Form {
        int mId, mTop, mBottom;
        boolean mGet;
        String mAction;
        Vector mGroups = new Vector();
    }

    String mBase;
    boolean mImages;
    Images mFetch;
    String mTitle;
    /** Where text goes instead of the page: the title, an option or a text area. */
    StringBuilder mText;
    StringBuilder mTitleText = new StringBuilder();
    ByteArrayOutputStream mLayout = new ByteArrayOutputStream();
    ByteArrayOutputStream mAnchors = new ByteArrayOutputStream();
    Vector mForms = new Vector();
    Vector mLine = new Vector();
    int mX = kMargin, mY = kMargin, mIndent = kMargin, mPre, mSkip, mBold, mItalic, mSize;
    boolean mSpace, mGap = true;
    String mLink;
    Form mForm;
    // the run of text being gathered on the current line
    StringBuilder mRun = new StringBuilder();
    int mRunX, mRunFont;
    String mRunLink;
    // a select or text area being gathered
    AttributeSet mField;
    Vector mOptions;
    int mSelected;

    WebPage(String url, boolean images, Images fetch) {
        mBase = url;
        mImages = images;
        mFetch = fetch;
    }

    /** The page chunk for html, fetched from the URL given to the constructor. */
    byte[] transcode(String html) throws IOException {
        new ParserDelegator().parse(new StringReader(html), this, true);
        newLine(false);
        int height = mY + kMargin;
        Bytes page = new Bytes().s32(kExpiry).s32(0).u16(kWidth).u16(height + 10).u8(0).u8(0);
        page.add(string(2, mBase));
        page.add(string(0x80, mTitle != null && mTitle.trim().length() > 0 ? mTitle.trim() : mBase));
        for (int i = 0; i < mForms.size(); i++) {
            Form f = (Form) mForms.elementAt(i);
            Bytes form = new Bytes().u16(0).u16(f.mTop).u16(kWidth).u16(f.mBottom).u8(f.mId);
            form.add(string(2, f.mAction));
            for (int g = 0; g < f.mGroups.size(); g++)
                form.add(chunk(0x81, 0, new Bytes().u8(g + 1).add(item(0x80, (String) f.mGroups.elementAt(g)))));
            page.add(chunk(11, f.mGet ? 0x10 : 0, form));
        }
        // the anchors before the content: the browser shows a page before it has read it all, and
        // jumps to the URL's anchor only when it shows it
        page.add(mAnchors.toByteArray());
        page.add(chunk(1, 0, new Bytes().u16(0).u16(0).u16(kWidth).u16(height).add(mLayout.toByteArray())));
        return chunk(3, 0, page);
    }

    // ---- the chunk format

    /** A little big-endian writer. */
    static class Bytes extends ByteArrayOutputStream {
        Bytes u8(int v) {
            write(v);
            return this;
        }

        Bytes u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Bytes s32(int v) {
            return u16(v >> 16).u16(v);
        }

        Bytes add(byte[] b) {
            write(b, 0, b.length);
            return this;
        }

        Bytes add(Bytes b) {
            return add(b.toByteArray());
        }
    }

    /** type, flags, u16 length (the whole chunk; 0xFFFF and an s32 when longer), body. */
    static byte[] chunk(int type, int flags, Bytes body) {
        Bytes c = new Bytes().u8(type).u8(flags);
        if (body.size() + 4 >= 0xFFFF)
            c.u16(0xFFFF).s32(body.size() + 8);
        else
            c.u16(body.size() + 4);
        return c.add(body).toByteArray();
    }

    /** A chunk holding only a NUL-terminated string (Name, Title). */
    static byte[] string(int type, String s) {
        return chunk(type, 0, new Bytes().add(s.getBytes()).u8(0));
    }

    /** A sub-stream: tag, flags, u16 length with its 4-byte head, string and NUL. */
    static byte[] item(int tag, String s) {
        byte[] b = (s == null ? "" : s).getBytes();
        Bytes c = new Bytes().u8(tag).u8(0);
        if (b.length + 5 >= 0xFFFF)
            c.u16(0xFFFF).s32(b.length + 9);
        else
            c.u16(b.length + 5);
        return c.add(b).u8(0).toByteArray();
    }

    /** A sub-stream only when there is a string (a nameless element sends nothing). */
    static byte[] opt(int tag, String s) {
        return s == null ? new byte[0] : item(tag, s);
    }

    static byte[] link(String url) {
        return chunk(8, 0, new Bytes().add(item(0x81, url)));
    }

    // ---- layout

    int font() {
        int size = mSize < 0 ? kSmall : mSize > 0 ? kBig : kFont;
        if (mBold > 0 && mItalic > 0)
            return size == kBig ? 9 : size + 1;
        return size + (mBold > 0 ? 1 : mItalic > 0 ? 2 : 0);
    }

    int right() {
        return kWidth - kMargin;
    }

    void endRun() {
        if (mRun.length() == 0)
            return;
        final String text = mRun.toString();
        final int font = mRunFont;
        final String link = mRunLink;
        final DeviceFonts f = DeviceFonts.get(font);
        Item it = new Item();
        it.mX = mRunX;
        it.mWidth = f.width(text);
        it.mAscent = f.mAscent + 1;
        it.mDescent = f.mDescent + 2;
        it.mEmit = (l, t) -> {
            Bytes b = new Bytes().u16(l).u16(t).u16(l + f.width(text)).u16(t + f.height() + 3).u8(font);
            b.add(item(0x80, text));
            if (link != null)
                b.add(link(link));
            return chunk(0x81, 0, b);
        };
        mLine.addElement(it);
        mRun.setLength(0);
    }

    /** Ends the line; an empty one takes a line's height only when asked (a br). */
    void newLine(boolean always) {
        endRun();
        mSpace = false;
        if (mLine.isEmpty()) {
            if (always)
                mY += DeviceFonts.get(font()).height() + 3;
            mX = mIndent;
            return;
        }
        int ascent = 0, descent = 0;
        for (int i = 0; i < mLine.size(); i++) {
            Item it = (Item) mLine.elementAt(i);
            ascent = Math.max(ascent, it.mAscent);
            descent = Math.max(descent, it.mDescent);
        }
        for (int i = 0; i < mLine.size(); i++) {
            Item it = (Item) mLine.elementAt(i);
            mLayout.writeBytes(it.mEmit.at(it.mX, mY + ascent - it.mAscent));
        }
        mLine.removeAllElements();
        mY += ascent + descent;
        mX = mIndent;
        mGap = false;
    }

    /** A paragraph's break: a new line and a little space, once. */
    void block() {
        newLine(false);
        if (!mGap)
            mY += 4;
        mGap = true;
    }

    /** Puts an element of the given size on the line, wrapping first when it does not fit. */
    void place(int width, int height, Emit emit) {
        endRun();
        int gap = mSpace ? DeviceFonts.get(font()).charWidth(' ') : 0;
        if (!mLine.isEmpty() && mX + gap + width > right()) {
            newLine(false);
            gap = 0;
        }
        Item it = new Item();
        it.mX = mX + gap;
        it.mWidth = width;
        it.mAscent = height;
        it.mEmit = emit;
        mLine.addElement(it);
        mX = it.mX + width;
        mSpace = false;
    }

    void word(String w) {
        DeviceFonts f = DeviceFonts.get(font());
        int gap = mSpace && (mX > mIndent || !mLine.isEmpty() || mRun.length() > 0) ? f.charWidth(' ') : 0;
        int width = f.width(w);
        if (mX + gap + width > right() && (mRun.length() > 0 || !mLine.isEmpty())) {
            newLine(false);
            gap = 0;
        }
        // a word longer than the line is cut where it fills it
        while (mX + width > right() && w.length() > 1) {
            int n = 1;
            while (n < w.length() && mX + f.width(w.substring(0, n + 1)) <= right())
                n++;
            word(w.substring(0, n));
            newLine(false);
            w = w.substring(n);
            width = f.width(w);
        }
        if (mRun.length() > 0 && (mRunFont != font() || mRunLink != mLink))
            endRun();
        if (mRun.length() == 0) {
            mRunX = mX + gap;
            mRunFont = font();
            mRunLink = mLink;
        } else if (gap > 0) {
            mRun.append(' ');
        }
        mRun.append(w);
        mX += gap + width;
        mSpace = false;
    }

    String absolute(Object href) {
        if (href == null)
            return null;
        String h = href.toString().trim();
        try {
            return new URL(new URL(mBase), h).toString();
        } catch (Exception e) {
            return h;
        }
    }

    static String attr(AttributeSet a, HTML.Attribute name) {
        Object v = a.getAttribute(name);
        return v == null ? null : v.toString();
    }

    static int number(AttributeSet a, HTML.Attribute name, int otherwise) {
        try {
            return Integer.parseInt(attr(a, name).trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    // ---- the HTML parser's callbacks

    public void handleText(char[] data, int pos) {
        String s = new String(data);
        if (mText != null) {
            mText.append(s);
            return;
        }
        if (mSkip > 0)
            return;
        if (mPre > 0) {
            String[] lines = s.split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                if (i > 0)
                    newLine(true);
                if (lines[i].length() > 0) {
                    mSpace = false;
                    word(lines[i].replace('\t', ' '));
                }
            }
            return;
        }
        if (s.length() > 0 && Character.isWhitespace(s.charAt(0)))
            mSpace = true;
        String[] words = s.trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() == 0)
                continue;
            if (i > 0)
                mSpace = true;
            word(words[i]);
        }
        if (s.length() > 0 && Character.isWhitespace(s.charAt(s.length() - 1)))
            mSpace = true;
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        if (t == HTML.Tag.TITLE) {
            mText = mTitleText;
        } else if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE || t == HTML.Tag.HEAD) {
            mSkip++;
        } else if (t == HTML.Tag.A) {
            anchor(a);
            if (a.getAttribute(HTML.Attribute.HREF) != null)
                mLink = absolute(a.getAttribute(HTML.Attribute.HREF));
        } else if (t == HTML.Tag.B || t == HTML.Tag.STRONG || t == HTML.Tag.TH) {
            mBold++;
        } else if (t == HTML.Tag.I || t == HTML.Tag.EM || t == HTML.Tag.CITE || t == HTML.Tag.VAR) {
            mItalic++;
        } else if (t == HTML.Tag.SMALL) {
            mSize--;
        } else if (t == HTML.Tag.BIG) {
            mSize++;
        } else if (t == HTML.Tag.H1 || t == HTML.Tag.H2 || t == HTML.Tag.H3 || t == HTML.Tag.H4
                || t == HTML.Tag.H5 || t == HTML.Tag.H6) {
            block();
            anchor(a);
            mBold++;
            if (t == HTML.Tag.H1 || t == HTML.Tag.H2)
                mSize++;
        } else if (t == HTML.Tag.PRE) {
            block();
            mPre++;
        } else if (t == HTML.Tag.UL || t == HTML.Tag.OL || t == HTML.Tag.BLOCKQUOTE || t == HTML.Tag.DD) {
            block();
            mIndent += 8;
            mX = mIndent;
        } else if (t == HTML.Tag.LI) {
            newLine(false);
            word("\u2022");
            mSpace = true;
        } else if (t == HTML.Tag.P || t == HTML.Tag.DIV || t == HTML.Tag.TABLE || t == HTML.Tag.CENTER
                || t == HTML.Tag.ADDRESS || t == HTML.Tag.DL) {
            block();
            anchor(a);
        } else if (t == HTML.Tag.TR || t == HTML.Tag.DT) {
            newLine(false);
        } else if (t == HTML.Tag.TD) {
            mSpace = true;
        } else if (t == HTML.Tag.FORM) {
            block();
            mForm = new Form();
            mForm.mId = mForms.size() + 1;
            String method = attr(a, HTML.Attribute.METHOD);
            mForm.mGet = method == null || !method.equalsIgnoreCase("post");
            String action = attr(a, HTML.Attribute.ACTION);
            mForm.mAction = absolute(action == null || action.length() == 0 ? mBase : action);
            // the device appends "?" and the fields to a GET form's action: its own query goes
            if (mForm.mGet && mForm.mAction.indexOf('?') >= 0)
                mForm.mAction = mForm.mAction.substring(0, mForm.mAction.indexOf('?'));
            if (mForm.mAction.indexOf('#') >= 0)
                mForm.mAction = mForm.mAction.substring(0, mForm.mAction.indexOf('#'));
            mForm.mTop = mY;
            if (mForms.size() < 255)
                mForms.addElement(mForm);
        } else if (t == HTML.Tag.SELECT || t == HTML.Tag.TEXTAREA) {
            mField = a.copyAttributes();
            mOptions = new Vector();
            mSelected = 0;
            mText = t == HTML.Tag.TEXTAREA ? new StringBuilder() : null;
        } else if (t == HTML.Tag.OPTION && mOptions != null) {
            if (a.getAttribute(HTML.Attribute.SELECTED) != null)
                mSelected = mOptions.size();
            mText = new StringBuilder();
            mOptions.addElement(new String[] { attr(a, HTML.Attribute.VALUE), null });
        }
    }

    public void handleEndTag(HTML.Tag t, int pos) {
        if (t == HTML.Tag.TITLE) {
            mTitle = mTitleText.toString();
            mText = null;
        } else if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE || t == HTML.Tag.HEAD) {
            mSkip = Math.max(0, mSkip - 1);
        } else if (t == HTML.Tag.A) {
            mLink = null;
        } else if (t == HTML.Tag.B || t == HTML.Tag.STRONG || t == HTML.Tag.TH) {
            mBold = Math.max(0, mBold - 1);
        } else if (t == HTML.Tag.I || t == HTML.Tag.EM || t == HTML.Tag.CITE || t == HTML.Tag.VAR) {
            mItalic = Math.max(0, mItalic - 1);
        } else if (t == HTML.Tag.SMALL) {
            mSize++;
        } else if (t == HTML.Tag.BIG) {
            mSize--;
        } else if (t == HTML.Tag.H1 || t == HTML.Tag.H2 || t == HTML.Tag.H3 || t == HTML.Tag.H4
                || t == HTML.Tag.H5 || t == HTML.Tag.H6) {
            block();
            mBold = Math.max(0, mBold - 1);
            if (t == HTML.Tag.H1 || t == HTML.Tag.H2)
                mSize--;
        } else if (t == HTML.Tag.PRE) {
            mPre = Math.max(0, mPre - 1);
            block();
        } else if (t == HTML.Tag.UL || t == HTML.Tag.OL || t == HTML.Tag.BLOCKQUOTE || t == HTML.Tag.DD) {
            block();
            mIndent = Math.max(kMargin, mIndent - 8);
            mX = mIndent;
        } else if (t == HTML.Tag.P || t == HTML.Tag.DIV || t == HTML.Tag.TABLE || t == HTML.Tag.CENTER
                || t == HTML.Tag.ADDRESS || t == HTML.Tag.DL) {
            block();
        } else if (t == HTML.Tag.LI || t == HTML.Tag.TR || t == HTML.Tag.DT) {
            newLine(false);
        } else if (t == HTML.Tag.FORM && mForm != null) {
            block();
            mForm.mBottom = mY;
            mForm = null;
        } else if (t == HTML.Tag.OPTION && mOptions != null && mText != null) {
            String[] o = (String[]) mOptions.lastElement();
            o[1] = mText.toString().trim();
            if (o[0] == null)
                o[0] = o[1];
            mText = null;
        } else if (t == HTML.Tag.SELECT && mField != null) {
            mText = null;
            select();
        } else if (t == HTML.Tag.TEXTAREA && mField != null) {
            String value = mText.toString();
            mText = null;
            textArea(value);
        }
    }

    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        if (mSkip > 0)
            return;
        if (t == HTML.Tag.BR) {
            newLine(true);
        } else if (t == HTML.Tag.HR) {
            block();
            final int y = mY;
            mLayout.writeBytes(chunk(0x82, 0, new Bytes().u16(mIndent).u16(y).u16(right()).u16(y)));
            mY += 5;
        } else if (t == HTML.Tag.IMG) {
            image(a);
        } else if (t == HTML.Tag.INPUT) {
            input(a);
        } else if (t == HTML.Tag.A) {
            anchor(a);
        }
    }

    /** A named anchor at the current line, for a (name) or an element's id. */
    void anchor(MutableAttributeSet a) {
        String name = attr(a, HTML.Attribute.NAME);
        if (name == null)
            name = attr(a, HTML.Attribute.ID);
        if (name == null)
            return;
        mAnchors.writeBytes(chunk(9, 0, new Bytes().u16(mX).u16(mY).add(opt(0x80, name))));
    }

    // ---- images

    void image(MutableAttributeSet a) {
        String alt = attr(a, HTML.Attribute.ALT);
        String src = absolute(a.getAttribute(HTML.Attribute.SRC));
        byte[] data = mImages && src != null ? mFetch.fetch(src) : null;
        BufferedImage img = null;
        try {
            if (data != null)
                img = ImageIO.read(new ByteArrayInputStream(data));
        } catch (Exception e) {
        }
        if (img == null) {
            if (alt != null && alt.trim().length() > 0) {
                mSpace = true;
                word("[" + alt.trim() + "]");
                mSpace = true;
            }
            return;
        }
        final int origW = img.getWidth(), origH = img.getHeight();
        int w = number(a, HTML.Attribute.WIDTH, origW), h = number(a, HTML.Attribute.HEIGHT, origH);
        int max = right() - mIndent;
        if (w > max) {
            h = Math.max(1, h * max / w);
            w = max;
        }
        // The device reads JPEG, and PNG only with a palette of 4 or 8 bits (danger.ui.PNG): other
        // images are drawn again as 8-bit palette PNGs, as are scaled ones (JPEGs stay JPEG).
        boolean jpeg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        boolean palette = data.length > 25 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G'
                && data[25] == 3 && (data[24] == 4 || data[24] == 8);
        if (w != origW || h != origH || !(palette || jpeg)) {
            BufferedImage scaled = new BufferedImage(Math.max(1, w), Math.max(1, h),
                    jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_INDEXED);
            Graphics2D g = scaled.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(scaled, jpeg ? "jpeg" : "png", out);
            } catch (IOException e) {
                return;
            }
            data = out.toByteArray();
        }
        final byte[] bytes = data;
        final boolean isJpeg = jpeg;
        final String link = mLink;
        final int width = w, height = h;
        place(w, h, (l, t) -> {
            Bytes b = new Bytes().u16(l).u16(t).u16(l + width).u16(t + height).u16(origW).u16(origH);
            if (link != null)
                b.add(link(link));
            b.add(chunk(0x80, isJpeg ? 0x40 : 0, new Bytes().add(bytes)));
            return chunk(0x83, link != null ? 0x10 : 0, b);
        });
    }

    // ---- forms

    int boxHeight() {
        return DeviceFonts.get(kFont).height() + 6;
    }

    void input(MutableAttributeSet a) {
        if (mForm == null)
            return;
        final int id = mForm.mId;
        String type = attr(a, HTML.Attribute.TYPE);
        type = type == null ? "text" : type.toLowerCase();
        final String name = attr(a, HTML.Attribute.NAME);
        final String value = attr(a, HTML.Attribute.VALUE);
        final boolean checked = a.getAttribute(HTML.Attribute.CHECKED) != null;
        DeviceFonts f = DeviceFonts.get(kFont);
        if (type.equals("hidden")) {
            mLayout.writeBytes(chunk(0x97, 0, new Bytes().u8(id).add(opt(0x80, name)).add(item(0x81, value))));
        } else if (type.equals("checkbox")) {
            place(12, 12, (l, t) -> chunk(0x94, checked ? 0x10 : 0, new Bytes().u16(l).u16(t).u16(l + 12)
                    .u16(t + 12).u8(id).add(opt(0x80, name)).add(item(0x81, value == null ? "on" : value))
                    .add(item(0x82, ""))));
            mSpace = true;
        } else if (type.equals("radio")) {
            int g = mForm.mGroups.indexOf(name == null ? "" : name);
            if (g < 0) {
                mForm.mGroups.addElement(name == null ? "" : name);
                g = mForm.mGroups.size() - 1;
            }
            final int group = g + 1;
            place(12, 12, (l, t) -> chunk(0x9A, checked ? 0x10 : 0, new Bytes().u16(l).u16(t).u16(l + 12)
                    .u16(t + 12).u8(group).u8(id).add(item(0x81, value == null ? "on" : value))
                    .add(item(0x82, ""))));
            mSpace = true;
        } else if (type.equals("submit") || type.equals("reset") || type.equals("image")) {
            boolean submit = !type.equals("reset");
            String caption = value != null ? value : type.equals("image") && attr(a, HTML.Attribute.ALT) != null
                    ? attr(a, HTML.Attribute.ALT) : submit ? "Submit" : "Reset";
            final int w = Math.min(right() - mIndent, f.width(caption) + 12), h = boxHeight();
            place(w, h, (l, t) -> chunk(submit ? 0x95 : 0x96, 0, new Bytes().u16(l).u16(t).u16(l + w).u16(t + h)
                    .u8(id).add(opt(0x80, submit ? name : null)).add(item(0x81, value))
                    .add(item(0x82, caption))));
            mSpace = true;
        } else if (!type.equals("button") && !type.equals("file")) {
            int size = number(a, HTML.Attribute.SIZE, 20);
            final int max = number(a, HTML.Attribute.MAXLENGTH, 0);
            final int w = Math.min(right() - mIndent, size * f.charWidth('n') + 6), h = boxHeight();
            final int flags = type.equals("password") ? 0x10 : 0;
            place(w, h, (l, t) -> chunk(0x90, flags, new Bytes().u16(l).u16(t).u16(l + w).u16(t + h)
                    .u16(Math.min(max, 0xffff)).u8(id).add(opt(0x80, name)).add(item(0x81, value))));
            mSpace = true;
        }
    }

    void select() {
        AttributeSet a = mField;
        final Vector options = mOptions;
        mField = null;
        mOptions = null;
        if (mForm == null || options.isEmpty())
            return;
        final int id = mForm.mId, selected = mSelected;
        final String name = attr(a, HTML.Attribute.NAME);
        DeviceFonts f = DeviceFonts.get(kFont);
        int widest = 0;
        for (int i = 0; i < options.size(); i++)
            widest = Math.max(widest, f.width(((String[]) options.elementAt(i))[1]));
        final int w = Math.min(right() - mIndent, widest + 20), h = boxHeight();
        place(w, h, (l, t) -> {
            Bytes b = new Bytes().u16(l).u16(t).u16(l + w).u16(t + h).u16(selected).u8(id).add(opt(0x80, name));
            for (int i = 0; i < options.size(); i++) {
                String[] o = (String[]) options.elementAt(i);
                b.add(chunk(0x83, 0, new Bytes().add(item(0x81, o[0])).add(item(0x82, o[1]))));
            }
            return chunk(0x92, 0, b);
        });
        mSpace = true;
    }

    void textArea(String value) {
        AttributeSet a = mField;
        mField = null;
        mOptions = null;
        if (mForm == null)
            return;
        final int id = mForm.mId;
        final String name = attr(a, HTML.Attribute.NAME);
        DeviceFonts f = DeviceFonts.get(kFont);
        int rows = Math.max(2, Math.min(8, number(a, HTML.Attribute.ROWS, 3)));
        final int w = Math.min(right() - mIndent, number(a, HTML.Attribute.COLS, 30) * f.charWidth('n') + 6);
        final int h = rows * (f.height() + 2) + 6;
        final String text = value.startsWith("\n") ? value.substring(1) : value;
        place(w, h, (l, t) -> chunk(0x90, 0x20, new Bytes().u16(l).u16(t).u16(l + w).u16(t + h).u16(0).u8(id)
                .add(opt(0x80, name)).add(item(0x81, text))));
        mSpace = true;
    }
}
