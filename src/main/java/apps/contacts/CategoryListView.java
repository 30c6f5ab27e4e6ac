package apps.contacts;

import danger.app.Event;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

/**
  List view that draws each category's item count as an extra column */

class CategoryListView extends ListView {

    static final int kCategoryColumn = 25;
    static final int kCountColumn = 220;

    protected void recalcDisplayArea() {
        int displayHeight, totalItemHeight;

        // Calculate number of lines available for display
        //
        displayHeight = getHeight() - mTopMargin - mBottomMargin;
        // Each line is the font height plus 1 pixel. Only whole lines count, e.g. 100 pixels with
        // 13-pixel lines gives 7.
        totalItemHeight = mFont.getAscent() + mFont.getDescent();

        // set new total item (line) height
        mLineHeight = totalItemHeight + 1; // plus 1 for pixel below box

        // set new total number of displayable items (number of whole lines)
        mNumDisplayLines = displayHeight / mLineHeight;
    }


    protected void drawItem(Pen pen, Rect lineRect, MenuItem mi, boolean fSelected) {
        String countString;
        Event ev;
        int x, countWidth;

        ev = mi.getEvent();

        // A null IDString falls back to the menu item's title.
        IDString idstr = (IDString)ev.argument;

        if (idstr != null)
        {
            x = lineRect.left + kCategoryColumn - mLeftMargin;
            pen.drawText(x, lineRect.top + mFont.getAscent(), idstr.mString);
        }
        else
        {
            x = lineRect.left + kCategoryColumn - mLeftMargin;
            pen.drawText(x, lineRect.top + mFont.getAscent(), mi.getTitle());
        }

        // An event data value of -1 means no count is drawn. Otherwise the count is right-aligned
        // to kCountColumn.
        if (ev.data != -1)
        {
            countString = String.valueOf(ev.data);
            countWidth = mCountFont.getWidth(countString);

            // get pen to special font
            pen.setFont(mCountFont);

            pen.drawText(lineRect.left + kCountColumn - countWidth - mLeftMargin, 
            lineRect.top  + mFont.getAscent(), countString);
    
            // restore pen font
            pen.setFont(mFont);
        }
    }



    // only draw a background box if there are items
    protected void drawBackground(Pen pen, Rect lineRect) {

        // With no items, no background box is drawn.
        if (itemCount() < 1)
            return;

        pen.setColor(getBackgroundColor());
        pen.fillRoundRect(lineRect, 8, 8);
        drawIdleBox(pen, lineRect, true);
    }

    CategoryListView() {
        mCountFont = Font.findSystemFont();
    }


    Font mCountFont;
}
