package danger.ui;

import danger.app.Event;
import danger.internal.Date;

/**
 * A small button beside a date field: select opens a month of days over the screen, where the
 * wheel and left/right move a day, up/down a week and the page keys a month; select chooses the
 * hilited day, which becomes the picker's date and is sent with the control's event as its
 * argument (a Date). Back closes the month without choosing.
 */
public class DatePicker extends Control {

    /** A picker for a resource, on today. */
    public DatePicker() {
	this(new Date());
    }

    public DatePicker(Date date) {
	setDate(date);
	Font f = font();
	setSize(14, f.getAscent() + f.getDescent() + 4);
    }

    /** A copy of the date shown. */
    public Date getDate() {
	return new Date(mDate != null ? mDate : new Date());
    }

    /** The user chose day: it becomes the date and goes out with the event. */
    void chosen(Date day) {
	setDate(day);
	if (mEvent != null && mEvent.type != 0) {
	    Event e = new Event(mEvent);
	    e.argument = new Date(day);
	    sendToWindow(e);
	}
    }

    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -2 && isEnabled()) {
	    new Month(this).show();
	    return true;
	}
	return super.eventWidgetUp(widget, e);
    }

    public boolean eventKeyDown(char c, Event e) {
	if ((c == '\n' || c == '\r') && isEnabled()) {
	    new Month(this).show();
	    return true;
	}
	return super.eventKeyDown(c, e);
    }

    public void paint(Pen p) {
	boolean focused = isFocused() && isEnabled();
	clear(p);
	if (focused) {
	    p.setColor(mStyle.getBackgroundColor(true, true));
	    p.fillRect(0, 0, mWidth, mHeight);
	}
	drawFrame(p, getBounds(), false);
	// A leaf of a calendar: a heading bar and a grid of days.
	p.setColor(mStyle.getLabelColor(isEnabled(), focused));
	int l = 3, t = 3, r = mWidth - 3, b = mHeight - 3;
	p.drawRect(l, t, r, b);
	p.fillRect(l, t, r, t + 2);
	for (int x = l + 2; x < r - 1; x += 2) {
	    for (int y = t + 3; y < b - 1; y += 2) {
		p.drawPoint(x, y);
	    }
	}
    }

    /** The month over the screen; it takes every key while it is in front. */
    static class Month extends Window {
	static final int kCellWidth = 16;
	DatePicker mPicker;
	Date mDay;
	int mLine;

	Month(DatePicker picker) {
	    mPicker = picker;
	    mDay = picker.getDate();
	    Font f = Font.findSystemFont();
	    mLine = f.getAscent() + f.getDescent() + 2;
	    setSize(7 * kCellWidth + 6, 8 * mLine + 6);
	    setPosition((Screen.getWidth() - mWidth) / 2,
			Screen.getTitleBarHeight() + (Screen.getHeight() - Screen.getTitleBarHeight() - mHeight) / 2);
	}

	void addDays(int days) {
	    mDay.addDays(days);
	    invalidate();
	}

	void addMonths(int months) {
	    int day = mDay.getDay();
	    mDay.setDay(1);
	    mDay.addMonths(months);
	    mDay.setDay(Math.min(day, mDay.getDaysInMonth()));
	    invalidate();
	}

	public boolean receiveEvent(Event e) {
	    if (!EventManager.isInputEvent(e)) {
		return super.receiveEvent(e);
	    }
	    if (e.type == -11) {
		switch (e.what) {
		case -1:
		case -7:
		    addDays(1);
		    break;
		case -5:
		    addDays(-1);
		    break;
		case -8:
		    addDays(7);
		    break;
		case -6:
		    addDays(-7);
		    break;
		case -12:
		    addMonths(1);
		    break;
		}
	    } else if (e.type == -10) {
		switch (e.what) {
		case -1:
		    addDays(-1);
		    break;
		case -11:
		    addMonths(-1);
		    break;
		case -2:
		    hide();
		    mPicker.chosen(mDay);
		    break;
		case -3:
		    hide();
		    break;
		}
	    } else if (e.type == -9 && (e.what == '\r' || e.what == '\n')) {
		hide();
		mPicker.chosen(mDay);
	    }
	    return true;
	}

	public void paint(Pen p) {
	    Style s = mPicker.mStyle;
	    Font f = Font.findSystemFont();
	    Font bold = Font.findBoldSystemFont();
	    p.setColor(s.getBackgroundColor(true));
	    p.fillRect(0, 0, mWidth, mHeight);
	    p.setColor(s.getFrameColor(true));
	    p.drawRect(0, 0, mWidth, mHeight);
	    p.setColor(s.getLabelColor(false));
	    String title = mDay.getMonthString() + " " + mDay.getYear();
	    Control.drawTextCentredV(p, bold, (mWidth - bold.getWidth(title)) / 2, 3, 3 + mLine, title);
	    int top = 3 + mLine;
	    for (int d = 0; d < 7; d++) {
		String name = Date.getShortDayString(d);
		name = name == null || name.length() == 0 ? "" : name.substring(0, 1);
		Control.drawTextCentredV(p, f, 3 + d * kCellWidth + (kCellWidth - f.getWidth(name)) / 2, top, top + mLine, name);
	    }
	    top += mLine;
	    Date first = new Date(mDay);
	    first.setDay(1);
	    int column = first.getDayOfWeekFromSunday();
	    int row = 0;
	    for (int day = 1; day <= mDay.getDaysInMonth(); day++) {
		int x = 3 + column * kCellWidth, y = top + row * mLine;
		boolean hilite = day == mDay.getDay();
		if (hilite) {
		    p.setColor(s.getBackgroundColor(true, true));
		    p.fillRect(x, y, x + kCellWidth, y + mLine);
		}
		p.setColor(s.getLabelColor(true, hilite));
		String t = String.valueOf(day);
		Control.drawTextCentredV(p, f, x + kCellWidth - 2 - f.getWidth(t), y, y + mLine, t);
		if (++column == 7) {
		    column = 0;
		    row++;
		}
	    }
	}
    }
}
