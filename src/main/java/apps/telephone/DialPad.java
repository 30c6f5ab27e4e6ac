/*
 * Draws a 3-column grid of twelve keypad buttons and lets the user move a highlighted selection
 * with widget events and pick a key. paint lays the bitmaps out row by row and DrawButton renders
 * each one, highlighting mSelection only while the view has focus. Selections and holds go to the
 * owning PrimaryPane through DialPadKeySelected and DialPadKeyHeld, as characters taken from
 * sSelectionCharMap. A hold on a digit can suppress the release that follows, so one press is not
 * reported twice.
 */
package apps.telephone;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;

/* DialPad **********************************************************/
class  DialPad extends View implements Resources {

    /* DrawButton ****************************************************

    ********************************************************************/
    void DrawButton(Pen pen, Bitmap b, int x, int y, boolean selected) {

    // The button box is 3 pixels wider and 5 taller than its bitmap. The outline is drawn one
    // pixel in from that box and the fill one pixel further in, so the 2-pixel border surrounds
    // the fill.
    int w = b.getWidth() + 3;
    int h = b.getHeight() + 5;
    Rect r = Rect.newXYWH(x, y, w, h);

    r.inset(1);
    pen.setSize(2, 2);
    Rect irect = new Rect(r);
    irect.inset(1);

    if (selected) {
        pen.setColor(mStyle.getColor(30));
        pen.fillRoundRect(irect, 1, 1);
        pen.setSize(2, 2);
        pen.drawRoundRect(r, 1, 1);
    } else {
        pen.setColor(mStyle.getBackgroundColor(true, false));
        pen.fillRoundRect(irect, 1, 1);
        pen.setSize(2, 2);
        pen.drawRoundRect(r, 1, 1);
    }

    /* Draw Icon */
    pen.setSize(1, 1);
    // The bitmap is placed 2 pixels from the button's left edge and 3 from its top, and the
    // selection state is passed through to drawBitmap.
    pen.drawBitmap(x + kPadBitmapX, y + 3, b, (selected));

    }

    /* ButtonSelected ************************************************
    ********************************************************************/
    void ButtonSelected() {
        // A negative selection means no key is picked, so nothing is sent.
        if (mSelection >= 0) {
            mOwner.DialPadKeySelected(sSelectionCharMap[mSelection]);
        }
    }

    /**
     * Only '0' to '9' react to a hold; '*' and '#' do not. The owner's return value decides
     * whether the release that ends the hold is ignored.
     */
    void ButtonHeld() {
        if (mSelection >= 0 && sSelectionCharMap[mSelection] >= '0'
             && sSelectionCharMap[mSelection] <= '9') {
            mIgnoreNextWidgetUp = mOwner.DialPadKeyHeld(
                sSelectionCharMap[mSelection]);
        }
    }

    /* Button Selected ***********************************************
    ********************************************************************/
    void KeySelectedButton(int i) {
    }

    /* take Focus ****************************************************
    ********************************************************************/
    public void takeFocus(boolean first) {
    // Focus that arrives first starts on the top-left key, index 0; otherwise it starts on the
    // last key, index 11.
    if (first) {
        mSelection = 0;
    } else {
        mSelection = kButtonMax;
    }
    super.takeFocus(first);
    }


    /* clear *********************************************************

    *******************************************************************/
    public void clear(Pen pen) { } /* We paint the screen so we don't clear*/

    
    /**********************************************************************/
    
    public void paint(Pen pen) {
    super.paint(pen);

        int x, y;
        boolean selected;

        x = 0;
        y = 00;

        selected = false;
        if (isFocused()) {
            selected = true;
        }

        // Every third button starts a new row: x returns to 0 and y moves down 20 pixels (19 plus
        // a 1-pixel gap), while x advances 22 per column. E.g. button 4 is drawn at (22, 20).
        for (int i = 0; i < sNumberBitmaps.length; i++) {
            if (i % 3 == 0 && i != 0) {
                x = 0;
                y += kNumberButtonHeight + kButtonPadY;
            }
            Bitmap b = sNumberBitmaps[i];

            DrawButton(pen, b, x, y, (selected && mSelection == i)?true:false);
            x += kNumberButtonWidth + kButtonPadX;
        }
    }

    /* Event Widget Down *********************************************

    ********************************************************************/
    public boolean eventWidgetDown(int w, Event ev) {
    switch (w) {
    case -1 :
        // Steps forward through the keys in index order up to index 11; at the end it returns
        // false and leaves the event unhandled.
        if (mSelection < kButtonMax) {
        mSelection++;
        invalidate();
        } else {
        return false;
        }
        return true;
    case -7 :
        // Moves right only within a row: columns 0 and 1 step on, and column 2 returns false.
        if (mSelection % 3 < 2) {
        mSelection++;
        invalidate();
        } else {
        return false;
        }
        return true;
    case -5 :
        // Moves left within the row; unlike the other moves, it reports the event as handled even
        // at column 0.
        if (mSelection % 3 > 0) {
        mSelection--;
        invalidate();
        }
        return true;
    case -6:
        // Moves up one row; in the top row (indices 0 to 2) it returns false.
        if (mSelection > 2) {
        mSelection -= 3;
        invalidate();
        } else {
        return false;
        }
        return true;
    case -8:
        // Moves down one row only if the target key exists; e.g. from 10 the target 13 exceeds 11,
        // so it returns false.
        if (mSelection >= 0 && mSelection + 3 <= kButtonMax) {
        mSelection += 3;
        invalidate();
        } else {
        return false;
        }
        return true;
    }

    return super.eventWidgetDown(w,ev);
    }

    /* Event Widget Held ********************************************

    ***********************************************************************/
     public boolean eventWidgetHeld(int w, Event ev) {
        if (w == -2) {
        // Send button select event
        ButtonHeld();
        return true; // We handled the event
        }

        return super.eventWidgetHeld(w, ev); // anything else and we walk up the
        // tree
    }

    /* Event Widget UP *********************************************

    ********************************************************************/
    public boolean eventWidgetUp(int w, Event ev) {
    switch (w) {
    case -2 :
        // A hold that the owner accepted sets this flag, so the release ending that hold is
        // swallowed once instead of also selecting the key.
        if (mIgnoreNextWidgetUp) {
            mIgnoreNextWidgetUp = false;
        } else {
            ButtonSelected();
        }
        return true; /* We handle that Event */
    case -1 :
        // Steps back one key and stops at index 0.
        if (mSelection > 0) {
        mSelection--;
        invalidate();
        return true;
        }
        return false;
    }

    return super.eventWidgetUp(w,ev);
    }

    /* Event Key Up********************************************
    ***********************************************************/
    public boolean eventKeyUp(char key, Event ev) {
    if (StringUtils.isActivateChar(key)) {
        ButtonSelected();
        return true; /* We handle that Event */
    } else {
        return false;
    }
    }

    private final void initFields() {
        mSelection = 0;
        mIgnoreNextWidgetUp = false;
        mEnableSendDelete = true;
    }


    /* Constructor ***************************************************
    ********************************************************************/
    DialPad(PrimaryPane owner) {
        initFields();
        // A width of 66 pixels fits exactly three 22-pixel columns with no horizontal gap.
        setSize(66, 81);
        mOwner = owner;
        setAcceptFocus(true);
    }


    int mSelection;
    boolean mIgnoreNextWidgetUp;
    boolean mEnableSendDelete;
    PrimaryPane mOwner;

    /**
     * Index i holds the character sent for button i; this array and sNumberBitmaps both have 12
     * entries.
     */
    static final char[]  sSelectionCharMap = {
    '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#'
    };

    static final Bitmap sNumberBitmaps [] = {
    PhoneBitmaps.Get(17),
    PhoneBitmaps.Get(18),
    PhoneBitmaps.Get(19),
    PhoneBitmaps.Get(20),
    PhoneBitmaps.Get(21),
    PhoneBitmaps.Get(22),
    PhoneBitmaps.Get(23),
    PhoneBitmaps.Get(24),
    PhoneBitmaps.Get(25),
    PhoneBitmaps.Get(26),
    PhoneBitmaps.Get(27),
    PhoneBitmaps.Get(28)
    };
    /**
     * The last valid selection index, 11, derived from the bitmap count.
     */
    static int kButtonMax = sNumberBitmaps.length - 1;

    static final int kNumberButtonHeight = 19;
    static final int kNumberButtonWidth = 22;
    static final int kBottomButtonHeight = 21;
    static final int kPadBitmapX = 2;
    static final int kPadBitmapY = 2;
    static final int kButtonPadY = 1;
    static final int kButtonPadX = 0;

    static final int kWindowWidth = 78;

    static final int kWindowHeight = 92;


}
