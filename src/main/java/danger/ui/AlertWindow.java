package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;

import java.util.Vector;

/**
 * A small box centred on the screen that tells the user something: a title strip, an icon, a
 * message wrapped to the box, and buttons along the bottom. Pressing a button hides the alert and
 * sends the button's event to its listener (the alert's listener, else the application). Back
 * presses the button it is the shortcut of, or hides the alert.
 */
public class AlertWindow extends Window {
    static final int kWidth = 216;
    static final int kTitleHeight = 15;
    static final int kMargin = 5;

    String mTitle;
    String mMessage;
    Bitmap mIcon;
    Font mMessageFont;
    int mAlertStyle;
    boolean mHot;
    boolean mFloating;
    boolean mSystemDialog;
    boolean mButtonsVertical;

    public AlertWindow(String message) {
	this(0, message, false);
    }

    /** An alert of the style (1 = with an icon beside the message) whose hot flag marks an urgent one. */
    public AlertWindow(int style, String message, boolean hot) {
	mAlertStyle = style;
	mMessage = message;
	mHot = hot;
	setSize(kWidth, 60);
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("text") != null) {
	    setMessage(n.attr("text"));
	}
	int icon = n.intAttr("icon", 0);
	if (icon != 0) {
	    setBitmap(Decoder.bitmap(db, icon));
	}
    }

    public void setMessage(String message) {
	mMessage = message;
	invalidate();
    }

    public void setTitle(String title) {
	mTitle = title;
	invalidate();
    }

    public String getTitle() {
	return mTitle;
    }

    /** The icon shown beside the message. */
    public void setBitmap(Bitmap icon) {
	mIcon = icon;
	invalidate();
    }

    /** Adds a button sending an event of the type, with data and argument; shortcut 2 is the back button. */
    public void addButton(String title, int type, int data, Object argument, int shortcut) {
	addFrameButton(mFrameButtons.size(), title, type, data, argument, shortcut, null);
    }

    /** Hides the alert, then sends the button's event (a button without an event only closes). */
    void frameButtonPressed(Listener target, Event e) {
	hide();
	if (e.type != 0) {
	    deliver(target, e);
	}
    }

    /** Events the alert's buttons send go to the listener the alert was given, else the application. */
    void deliver(Listener target, Event e) {
	Listener l = target != null ? target : mListener != null ? mListener : app();
	if (l != null) {
	    e.setListener(l);
	    l.sendEvent(e);
	}
    }

    /* ---- layout and painting ---- */

    Font messageFont() {
	return mMessageFont != null ? mMessageFont : Font.findSystemFont();
    }

    int textLeft() {
	return kMargin + (mIcon != null ? mIcon.getWidth() + kMargin : 0);
    }

    /** The message broken into lines that fit width pixels; explicit line breaks are kept. */
    static Vector wrap(String text, Font f, int width) {
	Vector lines = new Vector();
	if (text == null) {
	    return lines;
	}
	String[] paragraphs = text.split("\n", -1);
	for (int p = 0; p < paragraphs.length; p++) {
	    String rest = paragraphs[p];
	    do {
		int n = rest.length();
		while (n > 0 && f.getWidth(rest.substring(0, n)) > width) {
		    int sp = rest.lastIndexOf(' ', n - 1);
		    n = sp > 0 ? sp : n - 1;
		}
		if (n == 0) {
		    n = Math.min(1, rest.length());
		}
		lines.addElement(rest.substring(0, n));
		rest = rest.substring(n);
		while (rest.startsWith(" ")) {
		    rest = rest.substring(1);
		}
	    } while (rest.length() > 0);
	}
	return lines;
    }

    int titleHeight() {
	return mTitle != null && mTitle.length() > 0 ? kTitleHeight : 0;
    }

    /** Sizes the box to its message, icon and buttons and centres it below the title bar. */
    void layout() {
	Font f = messageFont();
	int lineHeight = f.getAscent() + f.getDescent() + f.getGap();
	int lines = wrap(mMessage, f, kWidth - textLeft() - kMargin).size();
	int text = lines * lineHeight;
	int extra = extraHeight();
	int content = Math.max(text + extra, mIcon != null ? mIcon.getHeight() : 0);
	int buttons = 0;
	for (int i = 0; i < mFrameButtons.size(); i++) {
	    if (((View) mFrameButtons.elementAt(i)).mVisible) {
		buttons++;
	    }
	}
	int buttonsHeight = buttons == 0 ? 0
	    : mButtonsVertical ? buttons * (kFrameButtonHeight + 3) + 4 : kFrameButtonHeight + 4;
	int top = Screen.getTitleBarHeight();
	int h = Math.min(titleHeight() + kMargin + content + kMargin + buttonsHeight + 2, Screen.getHeight() - top);
	setSize(kWidth, h);
	if (mButtonsVertical) {
	    int y = h - 2 - buttonsHeight + 2;
	    for (int i = 0; i < mFrameButtons.size(); i++) {
		View b = (View) mFrameButtons.elementAt(i);
		if (b.mVisible) {
		    b.setSize(kWidth - 4 * kMargin, kFrameButtonHeight);
		    b.setPosition(2 * kMargin, y);
		    y += kFrameButtonHeight + 3;
		}
	    }
	} else {
	    layoutFrameButtons();
	}
	if (extra > 0) {
	    layoutExtra(titleHeight() + kMargin + text);
	}
	super.setPosition((Screen.getWidth() - mWidth) / 2, top + (Screen.getHeight() - top - h) / 2);
    }

    /** Height of what a subclass shows below the message. */
    int extraHeight() {
	return 0;
    }

    /** Places what a subclass shows below the message, from top down. */
    void layoutExtra(int top) {
    }

    void layoutFrameButtons() {
	if (!mButtonsVertical) {
	    super.layoutFrameButtons();
	}
    }

    public void show() {
	layout();
	View first = null;
	for (int i = 0; i < mFrameButtons.size() && first == null; i++) {
	    View b = (View) mFrameButtons.elementAt(i);
	    if (b.mVisible) {
		first = b;
	    }
	}
	if (first != null && (mFocusedChild == null || mFocusedChild.mParent != this)) {
	    mFocusedChild = first;
	}
	super.show();
    }

    public void paint(Pen p) {
	p.setColor(mStyle.getBackgroundColor(true));
	p.fillRect(0, 0, mWidth, mHeight);
	p.setColor(mStyle.getColor(Style.kDialogFrame));
	p.drawRect(0, 0, mWidth, mHeight);
	p.drawRect(1, 1, mWidth - 1, mHeight - 1);
	int th = titleHeight();
	if (th > 0) {
	    Font bf = Font.findBoldSystemFont();
	    p.fillRect(0, 0, mWidth, th);
	    p.setColor(mStyle.getColor(Style.kTitleBarText));
	    p.setFont(bf);
	    p.drawText(kMargin, (th + bf.getAscent() - bf.getDescent()) / 2, mTitle);
	}
	int y = th + kMargin;
	if (mIcon != null) {
	    p.drawBitmap(kMargin, y, mIcon);
	}
	Font f = messageFont();
	p.setFont(f);
	p.setColor(mStyle.getTextColor(false));
	Vector lines = wrap(mMessage, f, kWidth - textLeft() - kMargin);
	int lineHeight = f.getAscent() + f.getDescent() + f.getGap();
	for (int i = 0; i < lines.size(); i++) {
	    p.drawText(textLeft(), y + f.getAscent() + i * lineHeight, (String) lines.elementAt(i));
	}
	paintChildren(p);
    }

    /* ---- events ---- */

    /** Back presses the button it is the shortcut of (or sends the cancel event) and hides the alert; select presses the default button. */
    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -3) {
	    super.eventWidgetUp(widget, e);
	    if (mVisible) {
		hide();
	    }
	    return true;
	}
	if (widget == -2 && pressFrameButton(kDefaultShortcut)) {
	    return true;
	}
	return super.eventWidgetUp(widget, e);
    }
}
