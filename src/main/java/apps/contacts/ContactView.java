/*
 * Draws one row of the contact list in a bold font: the name, then an info string, then a label,
 * with a rounded highlight behind a selected row. setCacheItem rebuilds the strings and their
 * pixel widths, truncating them so that name plus info fit a 200-pixel column. setIsSelected
 * recomputes the colors, and paint only reads these precomputed values. The row height is one bold
 * line, set in the constructor.
 */
package apps.contacts;

import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

public class ContactView extends Container
    implements Resources
{
    /**
     * The constructor stores the item without building strings or colors, so this must be called
     * before the row can paint text.
     */
    public final void setCacheItem(ContactCacheItem cacheItem)
    {
        mCacheItem = cacheItem;
        buildDisplayStrings();
    }

    public final void setIsSelected(boolean val)
    {
        mIsSelected = val;
        updateColors();
    }

    public void paint(Pen p)
    {
        ContactCacheItem item = mCacheItem;
        Rect r = getBounds();
        int left = r.left + 3;
        int y = r.top + mAscent;
        // The foreground color for the opposite selection state; it fills an empty row and paints
        // the lines behind the name and info text.
        int color = mStyle.getForegroundColor(true, !mIsSelected);

        if(mCacheItem == null)
        {
            p.setColor(color);
            p.fillRect(r);
        }
        else
        {
            p.setFont(mFontBold);
            if(mIsSelected)
            {
                p.setColor(mStyle.getBackgroundColor(true, true));
                p.fillRoundRect(r, 3, 3);
            }

            p.setColor(mStyle.getForegroundColor(true, mIsSelected));
            // Loaded once on first paint and shared by every row.
            if(sDottedLineBitmap == null)
                sDottedLineBitmap = Contacts.mMe.getBitmap(2);
            p.drawBitmap(left, y - 1, sDottedLineBitmap);

            // Paints over the dotted line for the width of the name before drawing the text.
            if(mNameTextWidth > 0)
            {
                p.setColor(color);
                p.drawLine(left, y-1, left+mNameTextWidth, y-1);
                p.setColor(mNameTextColor);
                p.drawText(left, y, mNameText);
            }

            // Info is right-aligned to 200 px from the row's left edge, matching
            // kNameAndInfoColumnWidth; the label follows 2 px to its right.
            int right = r.left + 200 - mInfoTextWidth;
            p.setColor(color);
            p.drawLine(right-2, y-1,
                    right+mInfoTextWidth+2, y-1);
            p.setColor(mInfoTextColor);
            p.drawText(right, y, mInfoText);

            if(!StringUtils.isEmpty(mLabelText))
            {
                p.setColor(mLabelTextColor);
                p.drawText(right+mInfoTextWidth+2, y, mLabelText);
            }
        }
    }
    /**
     * When the info is the placeholder app string 61, it takes the lighter label color instead of
     * the name color.
     */
    private final void updateColors()
    {
        mLabelTextColor = mStyle.getLightTextColor(mIsSelected);
        mNameTextColor = mStyle.getLabelColor(true, mIsSelected);
        if( (mInfoText != null) && mInfoText.equals(Contacts.GetAppString(61)) )
            mInfoTextColor = mLabelTextColor;
        else
            mInfoTextColor = mNameTextColor;
   }


    private final void buildDisplayStrings()
    {
        if(mCacheItem == null)
            return;

        // Sort type 0 shows the first-name display string; any other type shows the last-name one.
        mNameText = (Contacts.mMe.mSortType == 0) ?
            mCacheItem.mDisplayFirstString : mCacheItem.mDisplayLastString;
        mInfoText = mCacheItem.mDisplayInfoString;
        mLabelText = StringUtils.truncate(mCacheItem.mDisplayLabel, 38,
            mFontBold, 2);
        // With flag bit 1 clear the info is treated as left-justified and truncated with mode 2;
        // with it set, mode 12 is used.
        boolean leftJustify = ((mCacheItem.mFlags & 1) == 0);
        if(mNameText != null) {
        	mNameTextWidth = mFontBold.getWidth(mNameText);
        } else {
        	mNameTextWidth = 0;
        }
        // An empty info string is replaced by the placeholder before measuring, so the width check
        // includes it.
        if(StringUtils.isEmpty(mInfoText))
            mInfoText = Contacts.GetAppString(61);
        updateColors();
        mInfoTextWidth = mFontBold.getWidth(mInfoText);
        // see if we need to truncate
        // we have 200 pixels to cram stuff into  (name and info)
        if(mNameTextWidth + mInfoTextWidth + 8 > kNameAndInfoColumnWidth) {
            // we have to truncate, let's start with the name section
            // the first check we should do is to make sure that we don't have to
            // truncate the name, if we do, do it right away and recompute the
            // field widths
            mNameText = StringUtils.truncate(mNameText, 104, mFontBold,
                2);
            // The name is cut to 104 first; info is only truncated if the total still does not
            // fit.
            mNameTextWidth = mFontBold.getWidth(mNameText);
            if(mNameTextWidth + mInfoTextWidth + 8 > kNameAndInfoColumnWidth)     {
                // we have to truncate the info column
                int truncMode = (leftJustify) ?
                    2 : 12;
                // Example: name 130 and info 100 give 130+100+8=238 > 200, so the name is cut to
                // about 100. Then 100+100+8=208 is still too wide, so info gets 200-100-8=92 px
                // and is measured again.
                mInfoTextWidth = kNameAndInfoColumnWidth - mNameTextWidth - 8;
                mInfoText = StringUtils.truncate(mInfoText, mInfoTextWidth,
                    mFontBold, truncMode);
                mInfoTextWidth = mFontBold.getWidth(mInfoText);
            }
        }
    }


  // raw data pointers
  ContactCacheItem mCacheItem;
  boolean mIsSelected;

  // arrange from left to right on screen:
  String mNameText;   // name column
  String mInfoText;   // address info column, next to name
  String mLabelText;   // label (home/work/etc...)
  int mNameTextWidth;
  int mInfoTextWidth;
  int mInfoTextColor;
  int mNameTextColor;
  int mLabelTextColor;

  Font mFontBold;
  int mAscent;

  static final int kNameColumnWidth = 110;
  static final int kInfoColumnWidth = 90;
  /**
   * 200 px, the limit that name plus info plus 8 px of gaps must fit; paint uses the same 200 as a
   * literal.
   */
  static final int kNameAndInfoColumnWidth = kNameColumnWidth + kInfoColumnWidth;
  static final int kLabelColumnWidth = 40;

  private static Bitmap sDottedLineBitmap;

  /**
   * The height is the bold font's ascent plus descent; the width comes from the caller.
   */
  public ContactView(ContactCacheItem cacheItem, int width)
  {
    mCacheItem = cacheItem;
    mFontBold = Font.findBoldSystemFont();
    mAscent = mFontBold.getAscent();
    setSize(width, mAscent + mFontBold.getDescent() );
  }
}
