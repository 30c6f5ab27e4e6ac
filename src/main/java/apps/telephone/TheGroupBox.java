/*
 * Group box that fills its background as a rounded rectangle in its background color, with 7-pixel
 * corners.
 */
package apps.telephone;

import danger.ui.GroupBox;
import danger.ui.Pen;
import danger.ui.Rect;

class TheGroupBox extends GroupBox {
    static final int kRoundRectCornerSize = 7;
    protected void drawBackground(Pen p, Rect r)
    {
        p.setColor(getBackgroundColor());
        p.fillRoundRect(r, kRoundRectCornerSize, kRoundRectCornerSize);
    }
}
