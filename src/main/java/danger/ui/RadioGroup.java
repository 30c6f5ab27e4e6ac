package danger.ui;

import danger.app.ResourceDatabase;

/**
 * Radio buttons of which one is on: the group's value is the index of that button among its radio
 * buttons. Choosing another button changes the value and sends the group's event.
 */
public class RadioGroup extends Control {

    /** A group for a resource: its buttons are its child views. */
    public RadioGroup() {
	setAcceptFocus(false);
    }

    /** A group with a title (or null) and one button per label, one below the other; value is the one on. */
    public RadioGroup(Object title, String[] labels, int value) {
	this();
	setTitle(title == null ? null : title.toString());
	Font f = font();
	int y = title == null ? 0 : f.getAscent() + f.getDescent() + 2;
	int w = title == null ? 0 : f.getWidth(title.toString());
	for (int i = 0; labels != null && i < labels.length; i++) {
	    RadioButton b = new RadioButton(labels[i]);
	    b.setPosition(0, y);
	    addChild(b);
	    y += b.getHeight() + 2;
	    w = Math.max(w, b.getWidth());
	}
	setSize(w, Math.max(0, y - 2));
	setValue(value);
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("text") != null) {
	    setTitle(n.attr("text"));
	}
    }

    /** The radio buttons, in order. */
    RadioButton button(int index) {
	int k = 0;
	for (int i = 0; i < childCount(); i++) {
	    View c = getChildAt(i);
	    if (c instanceof RadioButton) {
		if (k == index) {
		    return (RadioButton) c;
		}
		k++;
	    }
	}
	return null;
    }

    int indexOf(RadioButton b) {
	for (int i = 0; ; i++) {
	    RadioButton r = button(i);
	    if (r == null || r == b) {
		return r == null ? -1 : i;
	    }
	}
    }

    /** Turns on the button at value and the others off. */
    public void setValue(int value) {
	mValue = value;
	for (int i = 0; ; i++) {
	    RadioButton b = button(i);
	    if (b == null) {
		break;
	    }
	    b.setValue(i == value ? 1 : 0);
	}
	invalidate();
    }

    public void addChild(View child) {
	super.addChild(child);
	if (child instanceof RadioButton) {
	    ((RadioButton) child).setValue(indexOf((RadioButton) child) == mValue ? 1 : 0);
	}
    }

    /** The user chose b: it goes on, and the group's event is sent when that changed the value. */
    void choose(RadioButton b) {
	int i = indexOf(b);
	if (i >= 0 && i != mValue) {
	    setValue(i);
	    sendViewEvent();
	}
    }

    public void paint(Pen p) {
	clear(p);
	String t = getTitle();
	if (t != null) {
	    Font f = font();
	    p.setColor(mStyle.getLabelColor(isEnabled(), false));
	    p.setFont(f);
	    p.drawText(0, f.getAscent(), t);
	}
	if (mHasBorder) {
	    p.setColor(mStyle.getFrameColor(isEnabled()));
	    p.drawRect(0, 0, mWidth, mHeight);
	}
	paintChildren(p);
    }
}
