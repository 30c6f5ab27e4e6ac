/*
 * A rounded panel: it fills its bounds with its own background, then strokes a 2-pixel rounded
 * border in the parent's background color to soften the edges.
 */
package apps.email;

import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;

class FetchView extends View
{

    FetchView()
    {
    }

    public void paint(Pen pen)
    {
        Rect rect = getBounds();
        pen.setColor(getBackgroundColor());
        pen.fillRoundRect(rect, 3, 3);
        rect.right--;
        rect.bottom--;
        pen.setColor(getParent().getBackgroundColor());
        pen.setSize(2, 2);
        pen.drawRoundRect(rect, 3, 3);
    }
}
