package danger.ui;

import danger.app.Event;

/**
 * Edits a whole number between its minimum and maximum (min=, max=, value= in a resource). Digit
 * keys type a new number; select starts editing, the wheel or d-pad up/down then steps the number,
 * and select or back ends editing. Each change sends the control's event.
 */
public class NumberEditor extends Control {
    /** True while the wheel steps the number. */
    boolean mEditing;
    /** True while digits typed add to the number rather than start a new one. */
    boolean mTyping;

    public NumberEditor() {
	mMaxValue = 999;
	Font f = font();
	setSize(f.getWidth("000") + 12, f.getAscent() + f.getDescent() + 4);
    }

    /** Sets the number, kept within the minimum and the maximum. */
    public void setValue(int value) {
	mTyping = false;
	super.setValue(Math.max(mMinValue, Math.min(mMaxValue, value)));
    }

    /** Changes the value the way the user does: kept in range, and the event sent. */
    void change(int value) {
	value = Math.max(mMinValue, Math.min(mMaxValue, value));
	if (value != mValue) {
	    mValue = value;
	    invalidate();
	    sendViewEvent();
	}
    }

    /* ---- events ---- */

    public boolean eventKeyDown(char c, Event e) {
	if (!isEnabled()) {
	    return false;
	}
	if (c >= '0' && c <= '9') {
	    int v = mTyping ? mValue * 10 + (c - '0') : c - '0';
	    if (v > mMaxValue) {
		v = c - '0';
	    }
	    mTyping = true;
	    mValue = v;
	    invalidate();
	    sendViewEvent();
	    return true;
	}
	if (c == '\b' && mTyping) {
	    mValue /= 10;
	    invalidate();
	    sendViewEvent();
	    return true;
	}
	return super.eventKeyDown(c, e);
    }

    public boolean eventWidgetDown(int widget, Event e) {
	if (mEditing) {
	    switch (widget) {
	    case -1:
	    case -8:
		change(mValue - 1);
		return true;
	    case -6:
		change(mValue + 1);
		return true;
	    }
	}
	return super.eventWidgetDown(widget, e);
    }

    public boolean eventWidgetUp(int widget, Event e) {
	if (!isEnabled()) {
	    return super.eventWidgetUp(widget, e);
	}
	switch (widget) {
	case -1:
	    if (mEditing) {
		change(mValue + 1);
		return true;
	    }
	    break;
	case -2:
	    mEditing = !mEditing;
	    mTyping = false;
	    invalidate();
	    return true;
	case -3:
	    if (mEditing) {
		mEditing = false;
		invalidate();
		return true;
	    }
	    break;
	}
	return super.eventWidgetUp(widget, e);
    }

    public void loseFocus() {
	mEditing = false;
	mTyping = false;
	if (mValue < mMinValue) {
	    change(mMinValue);
	}
	super.loseFocus();
    }

    /* ---- painting ---- */

    public void paint(Pen p) {
	boolean focused = isFocused() && isEnabled();
	clear(p);
	drawFrame(p, getBounds(), focused && !mEditing);
	Font f = font();
	String s = String.valueOf(mValue);
	int w = f.getWidth(s);
	if (mEditing && focused) {
	    p.setColor(mStyle.getBackgroundColor(true, true));
	    p.fillRect(3, 2, 3 + w + 2, mHeight - 2);
	}
	p.setColor(mStyle.getTextColor(isEnabled(), mEditing && focused));
	drawTextCentredV(p, f, 4, 0, mHeight, s);
    }
}
