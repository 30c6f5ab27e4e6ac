package apps.calendar;

import danger.internal.Date;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Style;
import danger.util.LineBreaker;
import danger.util.StringUtils;

import java.util.Vector;

/*
EventCell.java
*/
final class EventCell
	{
	/**
	 * Shared by all cells and loaded by the first constructor.
	 */
	static Font mTimeFont;

	// event this cell represents
	EventRecord mEvent;
	// cells overlapping this one
	Vector mOverlaps;
	// for layout sorts
	int mRank;

	int mLeft;
	int mRight;
	int mTop;
	int mBottom;

	String mText;
	String[] mTextLines;
	int mTextLineCount;
	int mDrawLineCount;
	int mDrawHeight;
	String mTimeText;
	int mTimeWidth;
	int mLastLineWidth;

	// vertical offset of the time text from the last line
	int mTimeTop;

	String mLastLine;

	// date used for building the time string
	static Date mWorkDate;
	static int mMinTimeWidth;

	// don't go under this value
	static final int kMinTitleWidth = 30;

	// lay out this cell and the overlapping cells
	public final void Layout(int left, int width)
		{
		int dn;
		int v = 0;
		EventCell nuCell = null;
		int eOverlaps = 0;
		if (mOverlaps != null)
			eOverlaps = mOverlaps.size();

		mLeft = left;
		if (eOverlaps > 0)
			{
			// resize this one
			int range = (width) / (GetUniqueRankCount() + 1);
			v = mRank + 1;
			mRight = left + range;
			if (eOverlaps > 0)
				{
				nuCell = (EventCell)mOverlaps.elementAt(0);
				// if we start below the first overlap, stop left of it
				if (mTop > nuCell.mTop)
					mRight = nuCell.mLeft - 2;
				}
			// lay out the cells of the next rank to our right
			for (dn = 0; dn < eOverlaps; ++dn)
				{
				nuCell = (EventCell)mOverlaps.elementAt(dn);
				// only resize if its not above us ...
				if (mTop <= nuCell.mTop && nuCell.mRank == v)
					nuCell.Layout(left + (range + 2), width - (range + 2));
				}
			// Cleared after layout, so overlaps must be added again before the next call or the
			// cell takes the full width.
			mOverlaps = null;
			}
		else
			mRight = left + width;
		}

	// full cell paint code
	public final void Paint(Pen pen, Style style, Rect csBounds, int cellColor,
		int selCellColor, boolean selected)
		{
		int left = csBounds.left;
		int top = csBounds.top;
		int right = csBounds.right;
		int bottom = csBounds.bottom;

		int width = right - left;

		// frame border
		pen.setColor(selected ? 0x1C48 : 0xC2CCF3);
		pen.drawRect(left, top, right, bottom);
		// Content starts below the frame line.
		top++;

		// solid shadows
		pen.setColor(selected ? 0x5868B0 : 0x9CAEFF);
		// bottom
		pen.drawLine(left + 1, bottom, right, bottom);
		// and right
		pen.drawLine(right, top, right, bottom);

		// too small for text, just fill
		if ((bottom - top) <= 8 || width <= 15)
			{
			pen.setColor(selected ? style.getColor(30) : (cellColor));
			pen.fillRect(left + 1, top, right - 1, bottom - 1);
			return;
			}

		Font oldFont = pen.getFont();
		int fontAscent = oldFont.getAscent();
		int fontLine = fontAscent + oldFont.getDescent() + 1;
		// break the title into lines the first time we paint
		if (mTextLines == null)
			{
			mText = mEvent.Title();

			LineBreaker lb = new LineBreaker(mText, oldFont, (width - 3));

			// The lines array starts at 2 entries and grows by 2; the copy keeps the old length.
			int lineCount = 2;
			int start = 0;
			int len = mText.length();
			mTextLines = new String[lineCount];
			int m = 0;
			int bi;
			while (start < len)
				{
				// find and of line point
				bi = lb.nextLineBreak(start, 0);
				if (m == lineCount)
					{
					lineCount += 2;
					String[] newLines = new String[lineCount];
					// copy original lines
					System.arraycopy(mTextLines, 0, newLines, 0, lineCount - 2);
					mTextLines = newLines;
					}
				// copy the line into the lines
				mTextLines[m] = mText.substring(start, bi);
				start = bi;
				// next
				++m;
				}

			// An empty title still counts as one line.
			if (m == 0)
				mTextLines[m++] = mText;
			mTextLineCount = m;
			mDrawLineCount = m;
			// the last line is recreated on the next paint
			mLastLine = null;
			mDrawHeight = 0;
			// time string, may not be displayed at all
			if (width > mMinTimeWidth)
				BuildTimeString();
			else
				{
				mTimeText = null;
				mTimeWidth = 0;
				}
			mTimeTop = 0;
			}

		pen.setColor(selected ? 0x1C48 : (cellColor));
		pen.fillRect(left + 1, top, right - 1, bottom - 1);

		// draw the title text
		int fontOffset = top + fontAscent;
		// 3-pixel inset when wider than 40 pixels, else 1.
		left += (width > 40) ? 3 : 1;
		width -= 3;

		bottom -= 1;

		// redo the last line when the height changes
		if (mDrawHeight != (bottom - top))
			{
			mDrawHeight = bottom - top;
			mLastLine = null;
			}

		int lineCount;
		if (mLastLine == null)
			{
			// Full lines that fit, e.g. a 40-pixel height with 12-pixel lines gives 3.
			lineCount = (mDrawHeight / fontLine);
			boolean truncate = (lineCount < mTextLineCount);
			// process last line of the breakout
			String lastLine;
			if (truncate)
				{
				// clip at last line that will be in window
				if (lineCount > 0)
					lineCount--;

				if (mTimeWidth > 0)
					{
					width -= (mTimeWidth + 5);
					mTimeTop = 0;
					}

				lastLine = StringUtils.truncate(mTextLines[lineCount], width, oldFont, 2);
				}
			else
				{
				if (lineCount > 0)
					lineCount--;

				// All lines but the last are drawn by the loop.
				lineCount = mTextLineCount - 1;
				lastLine = mTextLines[lineCount];

				// the time goes below the text if there is room to spare
				if (((lineCount + 1) * fontLine) + 8 > mDrawHeight)
					{
					// no room below, put the time after the last line
					if (mTimeWidth > 0)
						{
						lastLine = StringUtils.truncate(lastLine, width - (mTimeWidth+5), oldFont, 2);
						mTimeTop = 0;
						}
					}
				else
					{
					// mMinTimeWidth less the title minimum is just the width of a time string.
					if (width > mMinTimeWidth - kMinTitleWidth)
						BuildTimeString();
					mTimeTop = 8;
					}
				}

			// Only needed to place the time after the text.
			if (mTimeWidth > 0)
				mLastLineWidth = oldFont.getWidth(lastLine);

			mLastLine = lastLine;
			mDrawLineCount = lineCount;
			}
		else
			lineCount = mDrawLineCount;

		// draw the interim lines of text
		pen.setColor(selected ? style.getBackgroundColor(false) : selCellColor);

		for (int i = 0; i < lineCount; ++i)
			{
			// draw text
			pen.drawText(left, fontOffset, mTextLines[i]);

			// next line
			fontOffset += fontLine;
			}
		// draw last truncated line and any time
		if (mLastLine != null)
			{
			pen.drawText(left, fontOffset, mLastLine);

			if (mTimeText != null)
				{
				// on the same line the time goes after the text
				if (mTimeTop == 0)
					left += mLastLineWidth + 5;
				pen.setFont(mTimeFont);
				pen.drawText(left, fontOffset + mTimeTop, mTimeText);
				pen.setFont(oldFont);
				}
			}
		}

	// build the start - end time string
	final void BuildTimeString()
		{
		// A shared scratch date, overwritten on every call.
		Date date = mWorkDate;

		date.setUnixTimeLocal(mEvent.mStartTimeLocal);
		String timeText = date.getShortTimeString() + " - ";

		date.setUnixTimeLocal(mEvent.mStartTimeLocal + mEvent.mDuration);
		timeText = timeText + date.getShortTimeString();

		mTimeText = timeText;
		mTimeWidth = mTimeFont.getWidth(mTimeText);
		}

	//
	// Layout traversal methods
	//

	// scan through the list, return the number of unique ranks
	private final int GetUniqueRankCount()
		{
		int lastNum = 0;
		int ranks = 0;

		int overlaps = mOverlaps.size();

		for (int i = 0; i < overlaps; ++i)
			{
			EventCell rCell = (EventCell)mOverlaps.elementAt(i);
			// Ranks are counted only when higher than the last one seen, so the list must be in
			// ascending rank order; ranks 1, 2, 2 count as 2.
			if (mTop <= rCell.mTop)
				{
				if (rCell.mRank > lastNum)
					{
					lastNum = rCell.mRank;
					ranks++;
					}
				}
			}
		return ranks;
		}

	// new overlap record
	public final void AddOverlap(EventCell newOverLap)
			{
			if (mOverlaps == null)
					mOverlaps = new Vector();
		mOverlaps.addElement(newOverLap);
			}

//
// Public interface - used by other classes
//

	public final int GetOverlapCount()
		{
		// number of overlaps
		return mOverlaps != null ? mOverlaps.size() : 0;
		}

	// constructor setups up defaults
	public EventCell(EventRecord newEvent)
		{
		super();

		// link to event
		mEvent = newEvent;
		mRank = 0;

		// shared date used by BuildTimeString
		if (mWorkDate == null)
			{
			mWorkDate = new Date(0, null);
			}

		if (mTimeFont == null)
			{
			mTimeFont = Font.findFont("HamiltonCond6");
			String timeString = "00:00 - 00:00";
			// minimum title width plus the width of a time string
			mMinTimeWidth = kMinTitleWidth + mTimeFont.getWidth(timeString);
			}
		}
	}
