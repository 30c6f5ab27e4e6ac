package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.internal.Date;

/**
 * Edits a date (month/day/year) or, in time mode (mode=time in a resource), a time of day
 * (hour:minute AM/PM). Select starts editing on the first field; the wheel or d-pad up/down then
 * changes the hilited field, left/right (or select) move between fields, and select on the last
 * field or back ends editing. Each change sends the control's event.
 */
public class DateTimeEditor extends Control {
    boolean mTimeMode;
    /** The field being edited, or -1 when not editing. */
    int mField = -1;

    /** An editor for a resource; it edits today's date (or the time, with mode=time). */
    public DateTimeEditor() {
	this(new Date());
    }

    public DateTimeEditor(Date date) {
	setDate(date);
	Font f = font();
	setSize(f.getWidth("00/00/0000") + 8, f.getAscent() + f.getDescent() + 4);
    }

    /** An editor for the date, or for the time of day. */
    public DateTimeEditor(Date date, boolean timeMode) {
	this(date);
	mTimeMode = timeMode;
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	mTimeMode = "time".equals(n.attr("mode"));
    }

    /** A copy of the date (and time) shown. */
    public Date getDate() {
	return new Date(mDate != null ? mDate : new Date());
    }

    /* ---- fields ---- */

    int fieldCount() {
	return 3;
    }

    /** The texts of the fields, in order. */
    String[] fields() {
	Date d = mDate != null ? mDate : new Date();
	if (mTimeMode) {
	    int m = d.getMinutes();
	    return new String[] { d.get12HourString(), (m < 10 ? "0" : "") + m, d.getAMPMString() };
	}
	return new String[] { "" + d.getMonth(), "" + d.getDay(), "" + d.getYear() };
    }

    String separator(int field) {
	return mTimeMode ? field == 0 ? ":" : " " : "/";
    }

    /** Steps the field by delta (wrapping), keeping the date valid and not before its minimum. */
    void step(int field, int delta) {
	if (mDate == null) {
	    mDate = new Date();
	}
	Date d = mDate;
	Date old = new Date(d);
	if (mTimeMode) {
	    switch (field) {
	    case 0:
		d.setTime(((d.getTime() + delta * 3600) % 86400 + 86400) % 86400);
		break;
	    case 1:
		d.setMinutes(((d.getMinutes() + delta) % 60 + 60) % 60);
		break;
	    case 2:
		d.setTime((d.getTime() + 12 * 3600) % 86400);
		break;
	    }
	} else {
	    int day = d.getDay();
	    switch (field) {
	    case 0:
		d.setDay(1);
		d.setMonth((d.getMonth() - 1 + delta + 12) % 12 + 1);
		d.setDay(Math.min(day, d.getDaysInMonth()));
		break;
	    case 1:
		d.setDay((day - 1 + delta + d.getDaysInMonth()) % d.getDaysInMonth() + 1);
		break;
	    case 2:
		d.setDay(1);
		d.setYear(d.getYear() + delta);
		d.setDay(Math.min(day, d.getDaysInMonth()));
		break;
	    }
	}
	if (mMinDate != null && d.compareTo(mMinDate) < 0) {
	    d.set(mMinDate);
	}
	if (d.compareTo(old) != 0) {
	    invalidate();
	    sendViewEvent();
	}
    }

    /* ---- events ---- */

    public boolean eventWidgetDown(int widget, Event e) {
	if (mField >= 0) {
	    switch (widget) {
	    case -1:
	    case -8:
		step(mField, -1);
		return true;
	    case -6:
		step(mField, 1);
		return true;
	    case -5:
		mField = Math.max(0, mField - 1);
		invalidate();
		return true;
	    case -7:
		mField = Math.min(fieldCount() - 1, mField + 1);
		invalidate();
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
	    if (mField >= 0) {
		step(mField, 1);
		return true;
	    }
	    break;
	case -2:
	    mField = mField + 1 < fieldCount() ? mField + 1 : -1;
	    invalidate();
	    return true;
	case -3:
	    if (mField >= 0) {
		mField = -1;
		invalidate();
		return true;
	    }
	    break;
	}
	return super.eventWidgetUp(widget, e);
    }

    public void loseFocus() {
	mField = -1;
	super.loseFocus();
    }

    /* ---- painting ---- */

    public void paint(Pen p) {
	boolean focused = isFocused() && isEnabled();
	clear(p);
	drawFrame(p, getBounds(), focused && mField < 0);
	Font f = font();
	p.setFont(f);
	String[] fs = fields();
	int x = 4;
	int base = baseline(f, 0, mHeight);
	for (int i = 0; i < fs.length; i++) {
	    int w = f.getWidth(fs[i]);
	    boolean hilite = i == mField && focused;
	    if (hilite) {
		p.setColor(mStyle.getBackgroundColor(true, true));
		p.fillRect(x - 1, 2, x + w + 1, mHeight - 2);
	    }
	    p.setColor(mStyle.getTextColor(isEnabled(), hilite));
	    p.drawText(x, base, fs[i]);
	    x += w;
	    if (i + 1 < fs.length) {
		p.setColor(mStyle.getTextColor(isEnabled(), false));
		p.drawText(x + 1, base, separator(i));
		x += f.getWidth(separator(i)) + 2;
	    }
	}
    }
}
