package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;

/**
 * Text of several lines, wrapped at words, that the user reads but does not edit. Unless given a
 * height, the box is as high as its text. When its text has more lines than it shows, it takes
 * the focus and the wheel scrolls it.
 */
public class StaticTextBox extends View {
    static final int kInset = 1;

    int mFirstLine;
    /** True once the box was given a height; otherwise its height follows its text. */
    boolean mFixedHeight;
    private boolean mSizing;

    /** A box for a resource: text= is its text. */
    public StaticTextBox() {
	this("");
    }

    public StaticTextBox(String text) {
	setAcceptFocus(true);
	super.setText(text);
	setSize(100, 0);
	mFixedHeight = false;
	fitHeight();
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	mFixedHeight = n.attr("h") != null;
	if (n.attr("text") != null) {
	    setText(n.attr("text"));
	}
    }

    public void setText(String text) {
	super.setText(text);
	mFirstLine = 0;
	fitHeight();
    }

    public void setFont(Object font) {
	super.setFont(font);
	fitHeight();
    }

    public void setSize(int width, int height) {
	if (!mSizing && height != mHeight) {
	    mFixedHeight = true;
	}
	super.setSize(width, height);
	fitHeight();
    }

    /** The box stays out of the focus. */
    public void disableFocus() {
	setAcceptFocus(false);
    }

    /** Takes the focus only when there is text to scroll to. */
    public boolean isFocusable() {
	return mAcceptFocus && mVisible && mEnabled && lines().length > visibleLines();
    }

    /** Scrolls one line down; false when the end already shows. */
    public boolean scrollDown() {
	if (mFirstLine + visibleLines() < lines().length) {
	    mFirstLine++;
	    invalidate();
	    return true;
	}
	return false;
    }

    boolean scrollUp() {
	if (mFirstLine > 0) {
	    mFirstLine--;
	    invalidate();
	    return true;
	}
	return false;
    }

    public boolean eventWidgetDown(int widget, Event e) {
	if (widget == -1 || widget == -8) {
	    return scrollDown();
	}
	if (widget == -6) {
	    return scrollUp();
	}
	return super.eventWidgetDown(widget, e);
    }

    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -1) {
	    return scrollUp();
	}
	return super.eventWidgetUp(widget, e);
    }

    int lineHeight() {
	Font f = getViewFont();
	return f.getAscent() + f.getDescent() + 1;
    }

    int visibleLines() {
	return Math.max(1, (mHeight - 2 * kInset) / lineHeight());
    }

    int[] lines() {
	String t = getText();
	// a borderless box sized to its text (a label) keeps it on one line: its inset is the blank
	// column the font leaves after each character
	return EditText.wrap(getViewFont(), t == null ? "" : t, mWidth - (mHasBorder ? 2 * kInset + 2 : 0));
    }

    void fitHeight() {
	if (mFixedHeight || mWidth <= 0) {
	    return;
	}
	String t = getText();
	int n = t == null || t.length() == 0 ? 1 : lines().length;
	int h = n * lineHeight() + 2 * kInset;
	if (h != mHeight) {
	    int delta = h - mHeight;
	    mSizing = true;
	    super.setSize(mWidth, h);
	    mSizing = false;
	    if (mParent != null) {
		mParent.reflowChildren(this, delta);
	    }
	}
    }

    public void paint(Pen p) {
	clear(p);
	boolean focused = isFocused();
	if (mHasBorder || focused) {
	    p.setColor(mStyle.getFrameColor(isEnabled()));
	    p.drawRect(0, 0, mWidth, mHeight);
	}
	String t = getText();
	if (t == null) {
	    return;
	}
	Font f = getViewFont();
	p.setFont(f);
	p.setColor(mStyle.getLabelColor(isEnabled(), false));
	int[] starts = lines();
	int lh = lineHeight();
	int x = kInset + (mHasBorder ? 1 : 0);
	int y = kInset;
	for (int i = mFirstLine; i < starts.length && y + lh <= mHeight - kInset + 1; i++) {
	    int end = i + 1 < starts.length ? starts[i + 1] : t.length();
	    while (end > starts[i] && "\n\r ".indexOf(t.charAt(end - 1)) >= 0) {
		end--;
	    }
	    p.drawText(x, y + f.getAscent(), t.substring(starts[i], end));
	    y += lh;
	}
	if (mFirstLine + visibleLines() < starts.length) {
	    p.setColor(mStyle.getFrameColor(true));
	    Control.arrowDown(p, mWidth - 9, mHeight - 5, 6);
	}
    }
}
