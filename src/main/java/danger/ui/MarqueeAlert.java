package danger.ui;

/**
 * A short notice shown in the title bar in place of the title: an icon and a line of text, which
 * stays for a few seconds per loop and then goes away. show() puts it up, hide() takes it down.
 */
public class MarqueeAlert extends View {
    /** How long one loop shows the text, in milliseconds. */
    static final int kLoopMillis = 4000;

    String mText;
    Bitmap mIcon;
    /** 0 left, 1 centred, 2 right, where the text fits the bar. */
    int mJustification;
    int mLoop = 1;
    long mShownAt;

    static MarqueeAlert sCurrent;

    public MarqueeAlert(String text, Bitmap icon, int justification) {
	mText = text;
	mIcon = icon;
	mJustification = justification;
	mVisible = false;
    }

    public void setText(String text) {
	mText = text;
	invalidate();
    }

    /** How many times the notice is shown before it goes away. */
    public void setLoop(int loop) {
	mLoop = loop;
    }

    public void show() {
	mShownAt = System.currentTimeMillis();
	sCurrent = this;
	super.show();
	invalidate();
    }

    public void hide() {
	if (sCurrent == this) {
	    sCurrent = null;
	}
	super.hide();
	invalidate();
    }

    /** The notice the title bar shows now, or null; one whose time is over is taken down. */
    static MarqueeAlert current() {
	MarqueeAlert m = sCurrent;
	if (m != null && System.currentTimeMillis() - m.mShownAt > (long) Math.max(m.mLoop, 1) * kLoopMillis) {
	    m.mVisible = false;
	    sCurrent = null;
	    m = null;
	}
	return m;
    }

    /** Paints the notice into the title bar area (width by height), from x on. */
    void paintInBar(Pen p, int x, int width, int height, int base) {
	if (mIcon != null) {
	    p.drawBitmap(x, (height - mIcon.getHeight()) / 2, mIcon);
	    x += mIcon.getWidth() + 3;
	    p.setColor(mStyle.getColor(Style.kTitleBarText));
	}
	Font f = Font.findBoldSystemFont();
	p.setFont(f);
	String text = mText != null ? mText : "";
	int free = width - x - f.getWidth(text);
	if (free > 0 && mJustification == 1) {
	    x += free / 2;
	} else if (free > 0 && mJustification == 2) {
	    x += free;
	}
	p.drawText(x, base, text);
    }
}
