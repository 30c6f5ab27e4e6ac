package danger.ui;

import danger.app.ResourceDatabase;

/**
 * A one-line label. Made in code it takes the size of its text (and keeps fitting it while its
 * size is not set otherwise); it can be aligned left, right or centred, be transparent, and end in
 * "..." when its text is wider than it.
 */
public class StaticText extends View {
    static final int kLeft = 0;
    static final int kRight = 1;
    static final int kCenter = 2;

    boolean mTransparent;
    int mAlignment;
    boolean mFitToWidth;
    /** True while the size is the text's own (calcSizeToFit), so it follows the text and font. */
    boolean mAutoSized;
    private boolean mSizing;

    /** A label for a resource: text= is its text. */
    public StaticText() {
	this("");
    }

    public StaticText(String text) {
	this(text, null);
    }

    public StaticText(String text, Font font) {
	if (font != null) {
	    super.setFont(font);
	}
	super.setText(text);
	calcSizeToFit();
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("text") != null) {
	    setText(n.attr("text"));
	}
	if (n.attr("align") != null) {
	    String a = n.attr("align");
	    setAlignment("right".equals(a) ? kRight : "center".equals(a) ? kCenter : kLeft);
	}
    }

    public void setText(String text) {
	super.setText(text);
	if (mAutoSized) {
	    calcSizeToFit();
	}
    }

    public void setFont(Object font) {
	super.setFont(font);
	if (mAutoSized) {
	    calcSizeToFit();
	}
    }

    public void setSize(int width, int height) {
	if (!mSizing) {
	    mAutoSized = false;
	}
	super.setSize(width, height);
    }

    /** Sizes the label to its text. */
    public void calcSizeToFit() {
	Font f = getViewFont();
	String t = getText();
	mSizing = true;
	setSize(t == null ? 0 : f.getWidth(t), f.getAscent() + f.getDescent());
	mSizing = false;
	mAutoSized = true;
    }

    /** The text is cut to the label's width, ending in "...", where it is wider. */
    public void fitTextToWidth() {
	mFitToWidth = true;
	invalidate();
    }

    /** Does not fill its background, so what is under it shows. */
    public void setTransparent(boolean transparent) {
	mTransparent = transparent;
	invalidate();
    }

    /** 0 left, 1 right, 2 centred. */
    public void setAlignment(int alignment) {
	mAlignment = alignment;
	invalidate();
    }

    public void paint(Pen p) {
	if (!mTransparent) {
	    clear(p);
	}
	String t = getText();
	if (t == null || t.length() == 0) {
	    return;
	}
	Font f = getViewFont();
	if (mFitToWidth) {
	    t = Control.ellipsize(f, t, mWidth);
	}
	int w = f.getWidth(t);
	int x = mAlignment == kRight ? mWidth - w : mAlignment == kCenter ? (mWidth - w) / 2 : 0;
	p.setColor(mStyle.getLabelColor(isEnabled(), false));
	Control.drawTextCentredV(p, f, x, 0, mHeight, t);
    }
}
