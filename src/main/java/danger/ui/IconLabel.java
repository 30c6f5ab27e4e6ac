package danger.ui;

/**
 * A heading: an icon and a bold title on one line, with an optional button at its right end.
 * With auto-resize on, views added below the heading line make it taller.
 */
public class IconLabel extends Container {
    static final int kLineHeight = 16;

    Bitmap mIcon;
    String mLabel;
    /** 0: the icon is centred on the heading line; 1: it sits at the top. */
    int mIconAlignment;
    Button mButton;

    public IconLabel(Bitmap icon, String label) {
	mIcon = icon;
	mLabel = label;
	setSize(Screen.getWidth(), kLineHeight);
    }

    public void setIconVerticalAlignment(int alignment) {
	mIconAlignment = alignment;
	invalidate();
    }

    /** Adds a button at the right end of the heading line. */
    public Button addButton(String title) {
	Button b = new Button(title);
	mButton = b;
	addChild(b);
	b.show();
	placeButton();
	return b;
    }

    void placeButton() {
	if (mButton != null) {
	    mButton.setPosition(mWidth - mButton.getWidth() - 2, 0);
	}
    }

    public void setSize(int width, int height) {
	super.setSize(width, height);
	placeButton();
    }

    public void addChild(View child) {
	super.addChild(child);
	if (mAutoResize && child.mTop + child.mHeight > mHeight) {
	    setSize(mWidth, child.mTop + child.mHeight);
	}
    }

    public void paint(Pen p) {
	clear(p);
	int x = 2;
	int line = Math.min(kLineHeight, mHeight);
	if (mIcon != null) {
	    int y = mIconAlignment == 1 ? 1 : (line - mIcon.getHeight()) / 2;
	    p.drawBitmap(x, y, mIcon);
	    x += mIcon.getWidth() + 4;
	}
	Font f = Font.findBoldSystemFont();
	p.setColor(mStyle.getLabelColor(false));
	Control.drawTextCentredV(p, f, x, 0, line, mLabel);
	paintChildren(p);
    }
}
