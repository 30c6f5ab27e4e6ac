package danger.ui;

import danger.app.Application;

/**
 * The bar across the top of the screen: the front screen window's icon, title and subtitle (or a
 * marquee notice in their place), and the time.
 */
public class TitleBar extends View {
    static final int kHeight = 15;
    private static TitleBar sInstance;
    /** The window whose title is shown; set by the window manager before each paint. */
    ScreenWindow mScreenWindow;

    private TitleBar() {
	setSize(Screen.getWidth(), kHeight);
    }

    public static View getInstance() {
	if (sInstance == null) {
	    sInstance = new TitleBar();
	}
	return sInstance;
    }

    public void paint(Pen p) {
	Font f = Font.findBoldSystemFont();
	p.setColor(mStyle.getColor(Style.kTitleBar));
	p.fillRect(0, 0, mWidth, mHeight);
	p.setColor(mStyle.getColor(Style.kTitleBarText));
	int base = (mHeight + f.getAscent() - f.getDescent()) / 2;
	int minutes = new danger.internal.Date().getTime() / 60;
	String time = (minutes / 60) + ":" + (minutes % 60 < 10 ? "0" : "") + (minutes % 60);
	if (NotificationManager.callDuration() != null) {
	    // while a call is up, its duration takes the time's place
	    time = NotificationManager.callDuration();
	}
	p.setFont(f);
	int timeLeft = mWidth - 3 - f.getWidth(time);
	p.drawText(timeLeft, base, time);

	p.setClip(0, 0, timeLeft - 4, mHeight);
	MarqueeAlert m = MarqueeAlert.current();
	if (m != null) {
	    m.paintInBar(p, 3, timeLeft - 4, mHeight, base);
	    return;
	}
	ScreenWindow w = mScreenWindow;
	String title = w != null ? w.getTitle() : null;
	if (title == null) {
	    Application app = Screen.getFrontApplication();
	    title = app != null && app.getBundle() != null ? app.getBundle().getDisplayName() : "";
	}
	int x = 3;
	if (w != null && w.mIcon != null) {
	    p.drawBitmap(x, (mHeight - w.mIcon.getHeight()) / 2, w.mIcon);
	    x += w.mIcon.getWidth() + 3;
	    p.setColor(mStyle.getColor(Style.kTitleBarText));
	}
	Font tf = w != null && w.mTitleFont != null ? w.mTitleFont : f;
	p.setFont(tf);
	x += p.drawText(x, base, title);
	if (w != null && w.mSubTitle != null && w.mSubTitle.length() > 0) {
	    Font sf = Font.findSystemFont();
	    p.setFont(sf);
	    p.drawText(x + 6, base, w.mSubTitle);
	}
    }
}
