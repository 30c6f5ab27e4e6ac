package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;

/**
 * A push button: a title and/or a bitmap in a rounded frame. Select (or Enter, or its shortcut key
 * while it has the focus) sends its event.
 */
public class Button extends Control {
    /** Where the bitmap goes: 0 left of the title, 1 right of it. */
    int mBitmapAlignment;
    boolean mInvertBitmap;
    char mShortcut;

    /** A button for a resource: text= is its title, bitmap= its bitmap. */
    public Button() {
	this((String) null);
    }

    public Button(String title) {
	setTitle(title);
	calcSize();
    }

    public Button(Bitmap bitmap) {
	this(bitmap, null);
    }

    public Button(Bitmap bitmap, String title) {
	setTitle(title);
	setBitmap(bitmap);
	calcSize();
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("text") != null) {
	    setTitle(n.attr("text"));
	}
	if (n.attr("bitmap") != null) {
	    setBitmap(Decoder.bitmap(db, n.intAttr("bitmap", 0)));
	}
	if (n.attr("w") == null) {
	    calcSize();
	}
    }

    /** A "Done" button that sends an event of the type to window (or, with null, to its own window). */
    public static Button makeDoneButton(DialogWindow window, int type) {
	String done = ResourceDatabase.getSysString(-9071);
	Button b = new Button(done != null ? done : "Done");
	b.setEvent(window, type);
	return b;
    }

    /** Sizes the button to its title and bitmap. */
    public void calcSize() {
	Font f = font();
	Bitmap b = getViewBitmap();
	String t = getTitle();
	int w = 10, h = f.getAscent() + f.getDescent() + 4;
	if (t != null && t.length() > 0) {
	    w += f.getWidth(t);
	}
	if (b != null) {
	    w += b.getWidth() + (t != null && t.length() > 0 ? 3 : 0);
	    h = Math.max(h, b.getHeight() + 4);
	}
	setSize(w, h);
    }

    /** Sets the bitmap; with resize the button sizes itself to it. */
    public void setBitmap(Bitmap bitmap, boolean resize) {
	setBitmap(bitmap);
	if (resize) {
	    calcSize();
	}
    }

    public void setBitmapAlignment(int alignment) {
	mBitmapAlignment = alignment;
	invalidate();
    }

    /** Whether the bitmap is drawn inverted while the button is hilited. */
    public void setBitmapInvertOnHighlight(boolean invert) {
	mInvertBitmap = invert;
	invalidate();
    }

    /** A key that presses the button while it has the focus. */
    public void setShortcut(char c) {
	mShortcut = c;
    }

    /** Sends the button's event, as pressing it does. */
    public void sendEvent() {
	sendViewEvent();
    }

    /* ---- events ---- */

    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -2 && isEnabled()) {
	    sendEvent();
	    return true;
	}
	return super.eventWidgetUp(widget, e);
    }

    public boolean eventKeyDown(char c, Event e) {
	if (isEnabled() && (c == '\n' || c == '\r' || mShortcut != 0 && c == mShortcut)) {
	    sendEvent();
	    return true;
	}
	return super.eventKeyDown(c, e);
    }

    /* ---- painting ---- */

    public void paint(Pen p) {
	boolean hilite = isFocused() && isEnabled();
	Font f = font();
	Bitmap b = getViewBitmap();
	String t = getTitle();
	if (t != null && t.length() == 0) {
	    t = null;
	}
	p.setColor(getBackgroundColor());
	p.fillRect(0, 0, mWidth, mHeight);
	if (mHasFrame || hilite) {
	    p.setColor(hilite ? mStyle.getBackgroundColor(true, true) : mStyle.getBackgroundColor(true));
	    p.fillRoundRect(0, 0, mWidth, mHeight, 6, 6);
	}
	if (mHasFrame) {
	    p.setColor(mStyle.getFrameColor(isEnabled()));
	    p.drawRoundRect(0, 0, mWidth, mHeight, 6, 6);
	}
	int tw = t == null ? 0 : f.getWidth(t);
	int bw = b == null ? 0 : b.getWidth();
	int gap = t != null && b != null ? 3 : 0;
	int x = (mWidth - tw - bw - gap) / 2;
	if (b != null) {
	    int bx = mBitmapAlignment == 1 ? x + tw + gap : x;
	    p.drawBitmap(bx, (mHeight - b.getHeight()) / 2, b, hilite && mInvertBitmap);
	    if (mBitmapAlignment != 1) {
		x += bw + gap;
	    }
	}
	if (t != null) {
	    p.setColor(mStyle.getLabelColor(isEnabled(), hilite));
	    drawTextCentredV(p, f, x, 0, mHeight, t);
	}
    }
}
