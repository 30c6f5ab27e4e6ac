package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;

/**
 * A frame around a group of views with a title at its top, or a check box there instead; the
 * group's value is then the check box's, and checking it sends the group's event. With auto-resize
 * the group grows to hold its children.
 */
public class GroupBox extends Container {
    CheckBox mCheckBox;
    int mStyleKind;

    {
	// A group box draws its frame unless setHasBorder(false) turns it off.
	mHasBorder = true;
    }

    public GroupBox() {
    }

    public GroupBox(String title) {
	setTitle(title);
    }

    /** A group whose title is the check box. */
    public GroupBox(CheckBox checkBox) {
	this(checkBox, 0);
    }

    /** A group whose title is the check box; style 0 is the plain frame. */
    public GroupBox(CheckBox checkBox, int style) {
	mStyleKind = style;
	checkBox.mGroupTitle = true;
	checkBox.setPosition(6, 0);
	addChild(checkBox);
	checkBox.show();
    }

    /** Reads the title (text=) and the event (event=, data=); a child check box with role=title titles it. */
    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("text") != null) {
	    setTitle(n.attr("text"));
	}
	if (n.attr("event") != null) {
	    mEvent = new Event((Listener) null, n.intAttr("event", 0), 0, n.intAttr("data", 0), null);
	}
    }

    public void addChild(View child) {
	super.addChild(child);
	if (child instanceof CheckBox && ((CheckBox) child).mGroupTitle && mCheckBox == null) {
	    mCheckBox = (CheckBox) child;
	}
	hold(child);
    }

    /** With auto-resize, grows to hold the child; the group this one is in grows to hold it in turn. */
    void hold(View child) {
	if (mAutoResize) {
	    int bottom = child.mTop + child.mHeight + 4;
	    if (bottom > mHeight) {
		setSize(mWidth, bottom);
		if (mParent instanceof GroupBox) {
		    ((GroupBox) mParent).hold(this);
		}
	    }
	}
    }

    public void removeChild(View child) {
	super.removeChild(child);
	if (child == mCheckBox) {
	    mCheckBox = null;
	}
    }

    /** The last child view, or null. */
    public View getLastChild() {
	return getChildAt(childCount() - 1);
    }

    /** The title check box's value (1 checked), or the group's own value without one. */
    public int getValue() {
	return mCheckBox != null ? mCheckBox.getValue() : super.getValue();
    }

    public void setValue(int value) {
	if (mCheckBox != null) {
	    mCheckBox.setValue(value);
	} else {
	    super.setValue(value);
	}
    }

    /** The user toggled the title check box. */
    void titleChanged() {
	sendViewEvent();
    }

    /** Height of the title strip: the frame line runs through its middle. */
    int titleHeight() {
	if (mCheckBox != null) {
	    return mCheckBox.mHeight;
	}
	Font f = Font.findBoldSystemFont();
	return getTitle() == null || getTitle().length() == 0 ? 2 : f.getAscent() + f.getDescent();
    }

    public void paint(Pen p) {
	clear(p);
	int th = titleHeight();
	if (mHasBorder) {
	    p.setColor(mStyle.getFrameColor(isEnabled()));
	    p.drawRoundRect(0, th / 2, mWidth, mHeight, 6, 6);
	}
	String t = getTitle();
	if (mCheckBox == null && t != null && t.length() > 0) {
	    Font f = Font.findBoldSystemFont();
	    int w = f.getWidth(t);
	    p.setColor(getBackgroundColor());
	    p.fillRect(5, 0, 9 + w, th);
	    p.setColor(mStyle.getLabelColor(isEnabled(), false));
	    p.setFont(f);
	    p.drawText(7, f.getAscent(), t);
	}
	paintChildren(p);
    }
}
