/*
 * Callbacks ScrollList uses to size rows, count them, paint them and report the chosen index.
 */
package apps.telephone;

import danger.ui.Pen;

interface ScrollListDelegate
 {
    int GetElementHeight( );
    
    int GetCountElements( );
    
    void PaintEmptyContent(Pen p, int x, int y, int w, int h);
    void PaintListElement(Pen p, int x, int y, int w, int h, int index, boolean selected);

    void ElementSelected(int index);
 }
