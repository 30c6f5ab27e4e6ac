package danger.ui;

import danger.system.Hardware;

/**
 * The bar across the top of the screen: the front window's title and the time.
 */
public class TitleBar extends View {
    static final int kHeight = 15;
    private static TitleBar sInstance;
    String mTitle = "";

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
	p.setColor(0x000000);
	p.fillRect(0, 0, mWidth, mHeight);
	p.setColor(0xffffff);
	p.setFont(f);
	int base = (mHeight + f.getAscent() - f.getDescent()) / 2;
	p.drawText(3, base, mTitle);
	int minutes = (Hardware.getDate() / 60) % (24 * 60);
	String time = (minutes / 60) + ":" + (minutes % 60 < 10 ? "0" : "") + (minutes % 60);
	p.drawText(mWidth - 3 - f.getWidth(time), base, time);
    }
}
