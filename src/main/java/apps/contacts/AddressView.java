/*
 * Shows one contact address as a bold, auto-sizing text block with the record's label drawn to its
 * left. The constructor stores the record and loads fonts that all instances share.
 * onAddedToParent builds the text box and calls Set, which formats the address lines, truncates
 * them to the box width and asks the parent to reflow when the height changes. paint draws the
 * label, plus a rounded highlight while focused, and the focus methods recolor the box to match.
 * Set uses the text box created in onAddedToParent, so it must come after it.
 */
package apps.contacts;

import danger.SystemStrings;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

class AddressView extends Container implements Resources, SystemStrings {


    
    
    
    public void onAddedToParent() {
        int textWidth;

        // subtract label margin and 1 pixel padding on each side
        textWidth = getWidth() - kLabelMargin - 2;

        mTextView = new StaticTextBox();
        mTextView.setPosition(kLabelMargin, 0);
        mTextView.setAutoResize(true);
        mTextView.setAcceptFocus(false);
        mTextView.setHasBorder(false);
        mTextView.setFont(Font.findBoldSystemFont());
        mTextView.setWidth(textWidth);
        addChild(mTextView);
        mTextView.show();

        setSize( getWidth(), mTextView.getTop() + mTextView.getHeight() );
        show();

        // fill in the record's address
        Set(mRecord);
    }
    
    
    
    
    
    public void paint(Pen pen) {

        if (isFocused())
        {
            pen.setColor(mStyle.getBackgroundColor(true, true));
            pen.fillRoundRect(0, 0, getWidth(), getHeight(), 3, 3);
        }

        pen.setColor(mStyle.getLabelColor(true, isFocused()));
        // The label ends 6 pixels left of the text column: with a 30-pixel label, x = 56 - 30 - 6
        // = 20. mLabelWidth comes from Set, and the baseline sits at the label font's ascent.
        pen.drawText(kLabelMargin - mLabelWidth - 6, mLabelFontAscent, mRecord.GetLabel());

        paintChildren(pen);
    }

    
    



    
    public void takeFocus(boolean reverse) {
        super.takeFocus(reverse);

        mTextView.setBackgroundColor(mStyle.getBackgroundColor(true, true));
        // Matches the box to the filled highlight that paint draws while focused, and sets the
        // box's style color 6 to the focused label color.
        mTextView.setStyleColor(6, mStyle.getLabelColor(true, true));
    }

    
    



    
    public void loseFocus() {
        super.loseFocus();

        mTextView.setBackgroundColor(mStyle.getBackgroundColor(true, false));
        mTextView.setStyleColor(6, mStyle.getLabelColor(true, false));
    }
    
    
    
    
    
    void Set(ContactAddressRecord record) {
        String text, city, state;
        int formattedWidth, cityWidth, stateWidth, width, slack, stateLimit, cityLimit;
        int initialHeight;

        // Height is captured before the text changes so the difference can be passed to the
        // parent's reflow below.
        initialHeight = getHeight();

        // get the label width first
        mLabelWidth = mLabelFont.getWidth(record.GetLabel());

        // Lines go in the order street, city/state, then country/zip. Each is preceded by a
        // newline only when text already exists, so empty parts leave no blank lines.
        text = record.mStreet;

        width = mTextView.getWidth();
        city = record.mCity;
        state = record.mState;
    
        if ((city != null) && (city.length() > 0))
        {
            if ((state != null) && (state.length() > 0))
            {
                // city and state;
                formattedWidth = mBoldFont.getWidth(StringFormat.fromRsrc(94, city, state));
                cityWidth = mBoldFont.getWidth(city);
                stateWidth = mBoldFont.getWidth(record.mState);
                // slack is the width the resource format adds around city and state, and it is
                // kept whole when the two are shortened.
                slack = formattedWidth - (cityWidth + stateWidth);

                formattedWidth = cityWidth + stateWidth + slack;
                // Only overflow is handled. With width 200 and slack 10, cityLimit = 190 * 54428
                // >> 16 = 157 and stateLimit = 37. A 30-pixel state fits its limit, so a 180-pixel
                // city absorbs the 20-pixel overflow and is truncated to 160.
                if (formattedWidth > width)
                {
                    cityLimit = (width - slack) * 54428 >> 16; // 83% of width
                    stateLimit = (width - slack) * 13107 >> 16; // 20% of width

                    // An over-limit state is clamped to its limit if the city is also over its own
                    // limit; otherwise the state alone absorbs the overflow. The city is then cut
                    // to cityLimit only if the sum, using the city's untruncated width, still
                    // exceeds the box.
                    if (stateWidth > stateLimit)
                    {
                        if (cityWidth > cityLimit)
                            stateWidth = stateLimit;
                        else
                            stateWidth -= formattedWidth - width;

                        state = StringUtils.truncate(state, stateWidth, mBoldFont, 2);

                        if ((cityWidth + stateWidth  + slack) > width)
                        {
                            city = StringUtils.truncate(city, cityLimit, mBoldFont, 2);
                        } 
                    } else {
                        cityWidth -= formattedWidth - width;
                        city = StringUtils.truncate(city, cityWidth, mBoldFont, 2);
                    }
                }

                if (text.length() > 0)
                    text += "\n";

                text += StringFormat.fromRsrc(94, city, state);
            } else {
                if (text.length() > 0)
                    text += "\n";

                text += StringUtils.truncate(city, width, mBoldFont, 2);
            }
        } else if ((state != null) && (state.length() > 0)) {
            if (text.length() > 0)
                text += "\n";

            text += StringUtils.truncate(state, width, mBoldFont, 2);
        }

        String str;
        if ((record.mCountry != null) && (record.mCountry.length() > 0))
        {
            // concatentate the country and postal code
            str = record.mCountry + "  ";
            str += record.mZip;
        } else {
            str = record.mZip;
        }

        if ((str != null) && (str.length() > 0))
        {
            if (text.length() > 0)
                text += "\n";

            text += StringUtils.truncate(str, width, mBoldFont, 2);
        }

        mTextView.setText(text);

        int textBottom = mTextView.getTop() + mTextView.getHeight();

        // The view is resized and the parent reflowed only when the height changed. The signed
        // growth is passed on, for example 45 after minus 30 before gives 15.
        if (textBottom != initialHeight)
        {
            this.setSize(getWidth(), textBottom);

            View parent = getParent();

            try {
                parent.reflowChildren(this, textBottom - initialHeight);
            }
            catch (NullPointerException e) {
                // this can happen if reflow is called before add to parent (on window open)
            }
        }

        invalidate();
    }


    
    
    
    
    // override this if you want to roam input focus to a subview that's somehow non-focusable
    public boolean willFocusWithin(Rect pRect) {
        // pRect is converted in place to window coordinates and clipped to the window, then
        // compared with this view's window bounds. Focus is refused while fewer than 20 pixels of
        // the view show on the approached edge: with a view spanning 100 to 160 and a visible top
        // at 145, 145 > 140 returns false. Both scratch rects are allocated once and reused.
        Rect windowRect, bounds;
    
        if (mWindowRect == null)
            mWindowRect = new Rect();
    
        windowRect = getWindow().getBounds(mWindowRect);
    
        // convert to window coordinates
        getParent().localToWindow(pRect);
    
        // clip so at least the top or bottom slice value rectangle is visible
        pRect.clip(pRect, windowRect);
    
        if (mWillFocusRect == null)
            mWillFocusRect = new Rect();
    
        bounds = getBounds(mWillFocusRect);
        
        // see if the top of the rect is visible
        localToWindow(bounds);
    
        if (pRect.top > (bounds.bottom - 20))
            return false; // show the entire address line before moving to it.
    
        if (pRect.bottom < (bounds.top + 20))
            return false; // show the entire address line before moving to it.
    
        return true;
    }



 


    
    AddressView(ContactAddressRecord record) {
        mRecord = record;

        // The fonts are static, so the first instance loads them and every later instance shares
        // them.
        if (mLabelFont == null)
        {
            mLabelFont = Font.findSystemFont();
            mLabelFontAscent = mLabelFont.getAscent();
            mBoldFont = Font.findBoldSystemFont();
        }
    }



    static final int kLabelMargin = 56;

    static Font mLabelFont, mBoldFont;
    static int mLabelFontAscent;
    ContactAddressRecord mRecord;

    StaticTextBox mTextView;
    StaticText mLine2View, mLine3View;

    int mLabelWidth;
    Rect mWindowRect, mWillFocusRect;
}
