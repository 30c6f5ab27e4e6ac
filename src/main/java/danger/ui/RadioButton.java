package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;

/**
 * A round button with a title that is on (value 1) or off. In a radio group, selecting it turns
 * it on and the group's other buttons off, and the group sends its event; alone, selecting it
 * turns it on and sends its own.
 */
public class RadioButton extends Control {
    static final int kDot = 10;

    public RadioButton() {
	this(null);
    }

    public RadioButton(String title) {
	setTitle(title);
	Font f = font();
	int w = kDot + 2 + (title == null || title.length() == 0 ? 0 : 3 + f.getWidth(title) + 2);
	setSize(w, Math.max(kDot + 2, f.getAscent() + f.getDescent() + 2));
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("text") != null) {
	    setTitle(n.attr("text"));
	}
    }

    /** The user selects the button. */
    void choose() {
	if (mParent instanceof RadioGroup) {
	    ((RadioGroup) mParent).choose(this);
	} else if (mValue == 0) {
	    setValue(1);
	    sendViewEvent();
	}
    }

    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -2 && isEnabled()) {
	    choose();
	    return true;
	}
	return super.eventWidgetUp(widget, e);
    }

    public boolean eventKeyDown(char c, Event e) {
	if ((c == ' ' || c == '\n' || c == '\r') && isEnabled()) {
	    choose();
	    return true;
	}
	return super.eventKeyDown(c, e);
    }

    public void paint(Pen p) {
	boolean hilite = isFocused() && isEnabled();
	Font f = font();
	clear(p);
	int top = (mHeight - kDot) / 2;
	p.setColor(mStyle.getFrameColor(isEnabled()));
	p.drawOval(1, top, 1 + kDot, top + kDot);
	if (mValue != 0) {
	    p.fillOval(4, top + 3, kDot - 2, top + kDot - 3);
	}
	String t = getTitle();
	if (t != null && t.length() > 0) {
	    int x = kDot + 4;
	    if (hilite) {
		p.setColor(mStyle.getBackgroundColor(true, true));
		p.fillRect(x - 1, 0, Math.min(mWidth, x + f.getWidth(t) + 2), mHeight);
	    }
	    p.setColor(mStyle.getLabelColor(isEnabled(), hilite));
	    drawTextCentredV(p, f, x, 0, mHeight, t);
	}
    }
}
