package apps.contacts;

import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;

/**
 * One row of a card's phone list: the number's label right-aligned in a margin on the left and
 * the number in bold after it, hilited while the row has the focus.
 */
class PhoneNumberView extends Container implements Resources
{
	static final int kLabelMargin = 56;

	static Font mLabelFont, mBoldFont;

	ContactPhoneRecord mRecord;

	PhoneNumberView(ContactPhoneRecord record)
	{
		if (mLabelFont == null) {
			mLabelFont = Font.findSystemFont();
			mBoldFont = Font.findBoldSystemFont();
		}
		mRecord = record;
		setSize(getWidth(), mBoldFont.getAscent() + mBoldFont.getDescent() + 2);
		setAcceptFocus(true);
	}

	/** Shows the record (after it was edited). */
	void Set(ContactPhoneRecord record)
	{
		mRecord = record;
		invalidate();
	}

	public void paint(Pen pen)
	{
		boolean focused = isFocused();
		int baseline = (getHeight() + mBoldFont.getAscent() - mBoldFont.getDescent()) / 2;

		clear(pen);
		if (focused) {
			pen.setColor(mStyle.getBackgroundColor(true, true));
			pen.fillRoundRect(0, 0, getWidth(), getHeight(), 3, 3);
		}

		String label = mRecord.GetLabel();
		pen.setFont(mLabelFont);
		pen.setColor(mStyle.getLabelColor(true, focused));
		pen.drawText(kLabelMargin - mLabelFont.getWidth(label) - 6, baseline, label);

		pen.setFont(mBoldFont);
		pen.drawText(kLabelMargin, baseline, mRecord.mPhoneNumber);
	}
}
