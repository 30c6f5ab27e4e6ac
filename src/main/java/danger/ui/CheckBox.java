package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;

/**
 * A box that is checked (value 1) or not (0), with a title beside it. Select, Enter or space
 * toggles it and sends its event. A check box can be the title of a group box (role=title in a
 * resource), whose own event it then sends as well.
 */
public class CheckBox extends Control {
    static final int kBox = 10;

    /** True for the check box that is the title of its group box. */
    boolean mGroupTitle;

    public CheckBox() {
	this(null);
    }

    public CheckBox(String title) {
	setTitle(title);
	Font f = font();
	setSize(widthFor(title), Math.max(kBox + 2, f.getAscent() + f.getDescent() + 2));
    }

    /** The width of the box with a title beside it. */
    int widthFor(String title) {
	return kBox + 2 + (title == null || title.length() == 0 ? 0 : 3 + font().getWidth(title) + 2);
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("text") != null) {
	    setTitle(n.attr("text"));
	    if (n.attr("w") == null) {
		setSize(widthFor(n.attr("text")), mHeight);
	    }
	}
	if (n.attr("checked") != null) {
	    setValue("true".equals(n.attr("checked")) || "1".equals(n.attr("checked")) ? 1 : 0);
	}
	mGroupTitle = "title".equals(n.attr("role"));
    }

    /** The user toggles the box: the value flips and the events go out. */
    void toggle() {
	setValue(mValue != 0 ? 0 : 1);
	sendViewEvent();
	if (mGroupTitle && mParent instanceof GroupBox) {
	    ((GroupBox) mParent).titleChanged();
	}
    }

    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -2 && isEnabled()) {
	    toggle();
	    return true;
	}
	return super.eventWidgetUp(widget, e);
    }

    public boolean eventKeyDown(char c, Event e) {
	if ((c == ' ' || c == '\n' || c == '\r') && isEnabled()) {
	    toggle();
	    return true;
	}
	return super.eventKeyDown(c, e);
    }

    public void paint(Pen p) {
	boolean hilite = isFocused() && isEnabled();
	Font f = font();
	clear(p);
	int top = (mHeight - kBox) / 2;
	p.setColor(mStyle.getBackgroundColor(true));
	p.fillRect(1, top, 1 + kBox, top + kBox);
	p.setColor(mStyle.getFrameColor(isEnabled()));
	p.drawRect(1, top, 1 + kBox, top + kBox);
	if (mValue != 0) {
	    p.drawLine(3, top + 5, 5, top + 7);
	    p.drawLine(5, top + 7, 9, top + 2);
	    p.drawLine(3, top + 4, 5, top + 6);
	    p.drawLine(5, top + 6, 9, top + 1);
	}
	String t = getTitle();
	if (t != null && t.length() > 0) {
	    int x = kBox + 4;
	    if (hilite) {
		p.setColor(mStyle.getBackgroundColor(true, true));
		p.fillRect(x - 1, 0, Math.min(mWidth, x + f.getWidth(t) + 2), mHeight);
	    }
	    p.setColor(mStyle.getLabelColor(isEnabled(), hilite));
	    drawTextCentredV(p, f, x, 0, mHeight, t);
	} else if (hilite) {
	    p.drawRect(0, top - 1, kBox + 2, top + kBox + 1);
	}
    }
}
