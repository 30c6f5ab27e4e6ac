package apps.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * The list of a card's email addresses (or web pages): one row per item, its label right-aligned
 * in a margin on the left and its text in bold after it. Select sends the list's event (the item
 * is the list's value); holding select sends it with what -12, asking for the item's actions.
 * An empty list takes no focus.
 */
class LabelListView extends ListView
{
	static final int kLabelMargin = 56;
	static final int kRowHeight = 12;

	Font mLabelFont;
	/** The list's event, kept to send it for a held select as well. */
	Event mSelectEvent;

	LabelListView()
	{
		mLabelFont = Font.findSystemFont();
		setFont(Font.findBoldSystemFont());
		setLineHeight(kRowHeight);
		mTopMargin = 0;
		mBottomMargin = 0;
	}

	public void setEvent(Listener listener, int type)
	{
		super.setEvent(listener, type);
		mSelectEvent = new Event(listener, type);
	}

	void AutoResize(boolean autoResize)
	{
		autoResize(autoResize);
	}

	/** Adds a row; the label is kept as the row's argument. */
	void AddItem(String label, String text)
	{
		addItem(text, 0, 0, label);
	}

	void SetItem(int index, String label, String text)
	{
		setItem(index, text, 0, 0, label);
	}

	void RemoveItem(int index)
	{
		removeItem(index);
	}

	void RemoveAllItems()
	{
		removeAllItems();
	}

	int GetItemCount()
	{
		return itemCount();
	}

	String GetItemText(int index)
	{
		return getItemText(index);
	}

	public boolean isFocusable()
	{
		return itemCount() > 0 && super.isFocusable();
	}

	/** The selected row. */
	public Rect getInterestingRect(Rect r)
	{
		int row = Math.max(0, getValue());
		r.left = 0;
		r.right = getWidth();
		r.top = mTopMargin + row * mLineHeight;
		r.bottom = r.top + mLineHeight;
		return r;
	}

	/** Holding select asks for the selected item's actions. */
	public boolean eventWidgetHeld(int widget, Event e)
	{
		if (widget == -2 && getSelectedItem() != null && mSelectEvent != null) {
			Event ev = new Event(mSelectEvent);
			ev.what = -12;
			sendEventToWindow(ev);
			return true;
		}
		return super.eventWidgetHeld(widget, e);
	}

	public void drawListItem(Pen p, MenuItem item, Rect r, boolean hilited)
	{
		String label = (String)item.getEvent().argument;
		int baseline = r.top + (r.getHeight() + mFont.getAscent() - mFont.getDescent()) / 2;

		if (label != null) {
			p.setFont(mLabelFont);
			p.setColor(mStyle.getLabelColor(true, hilited));
			p.drawText(kLabelMargin - mLabelFont.getWidth(label) - 6, baseline, label);
		}

		String text = item.getTitle();
		if (text != null) {
			p.setFont(mFont);
			p.setColor(mStyle.getLabelColor(true, hilited));
			p.drawText(kLabelMargin, baseline, text);
		}
	}
}
