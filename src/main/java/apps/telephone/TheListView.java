/*
 * List view that fills its background as a rounded rectangle in its background color, with 5-pixel
 * corners.
 */
package apps.telephone;

import danger.ui.ListView;
import danger.ui.Pen;
import danger.ui.Rect;

class TheListView extends ListView {
    static final int kRoundRectCornerSize = 5;
    protected void drawBackground(Pen p, Rect r)
    {
        p.setColor(getBackgroundColor());
        p.fillRoundRect(r, kRoundRectCornerSize, kRoundRectCornerSize);
    }
}
