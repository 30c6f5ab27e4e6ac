package apps.todo;

import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

//  There is one of these per display line.
//  ======================================================================
class TodoView extends Container implements Resources, ResourceIDs
{
    int         mPriority;
    /**
     * Pixel width of mDateString in the row's font; it is used both to size the title and to
     * right-align the date.
     */
    int         mDateWidth;
    String      mDateString;
    String      mTitle;
    boolean     mIsOverdue;
    boolean     mIsDueToday;
    boolean     mHasNotes;
    TodoRecord  mTodo;

    /**
     * The row height is fixed; the width comes from the constructor.
     */
    static final int    kDefaultHeight          = 14;
    static final int    kLeftMargin             = 17;
    static final int    kRightMargin            = 2;
    static final int    kPriorityIndicatorBox   = 11;

    public final void SetTodo (TodoRecord tr)
    {
        mTodo = tr;
        UpdateDisplay ();
    }

    public void UpdateDisplay ()
    {
        Date    dueDate = mTodo.GetDueDate ();

        Font    normalFont;

        if (dueDate != null)
        {
            int     daysDelta;

            daysDelta = dueDate.getDaysBetween (new Date ());
            // Done items are never overdue; for example, a delta of -3 on a done item gives false,
            // while due-today ignores the done state.
            mIsOverdue = (mTodo.IsDone () ? false : (daysDelta < 0));

            mIsDueToday = (daysDelta == 0);
            // Overdue rows measure and draw in bold, so the width here matches what paint uses.
            normalFont = mIsOverdue ? Todo.mBoldFont : Todo.mFont;
        }
        else
        {
            mIsOverdue = false;
            mIsDueToday = false;
            normalFont = Todo.mFont;
        }

        mDateString = mTodo.GetDueDateString ();
        mDateWidth = normalFont.getWidth (mDateString);

        mPriority = mTodo.GetPriority ();

        mHasNotes = (mTodo.Notes ().length () > 0);

        UpdateTitle ();

        // Clearing the bit stops paint from refreshing again until the record is marked once more.
        mTodo.NeedsUpdate (false);
    }

    final void UpdateTitle ()
    {
        Font    titleFont;
        int     fixedLast;

        //  first, update the font
        titleFont = mIsOverdue ? Todo.mBoldFont : Todo.mFont;

        //  figure out how much the title string can be
        fixedLast = 17 + mDateWidth + kPriorityIndicatorBox;
        
        // With notes, the icon plus a 4-pixel gap is reserved; for example, date width 40 gives
        // 17+40+11=68, an 8-pixel icon adds 12 for 80, and a 200-pixel row leaves 120 for the
        // title.
        if (mHasNotes)
        {
            fixedLast += (Todo.kBitmap_NoteIcon.getWidth () + 4);
        }

        // Fits the title into the remaining width using the same font that paint draws with.
        mTitle = StringUtils.makeDisplayString (mTodo.Title (), getWidth () - fixedLast, titleFont);
    }

    public void paint (Pen pen)
    {
        Todo        me = Todo.mMe;
        Date        dueDate;
        Rect        bounds;
        Bitmap      bitmap;
        int         textColor;
        boolean     isDone;

        //  check my date
        //  ======================================================================
        dueDate = mTodo.GetDueDate ();

        if ((dueDate != null && dueDate.getDaysBetween (Todo.mToday) != 0) || mTodo.NeedsUpdate ())
        {
            UpdateDisplay ();
        }

        if (mTitle != null)
        {
            bounds = getBounds ();
    
            //  this finds the appropriate due date indicator
            //  ======================================================================
            isDone = mTodo.IsDone ();
            // Done takes precedence over overdue, and overdue over due today, when choosing the
            // left indicator.
            if (isDone)
            {
                bitmap = Bitmaps.get (-7080);
            }
            else if (mIsOverdue)
            {
                bitmap = Todo.kBitmap_OverdueIndicator;
            }
            else if (mIsDueToday)
            {
                bitmap = Todo.kBitmap_TodayIndicator;
            }
            else
            {
                bitmap = Bitmaps.get (-7060);
            }
    
            //  Draw my frame if I'm focused
            //  ======================================================================
            if (isFocused ())
            {
                pen.setColor (mStyle.getBackgroundColor (true, true));
                pen.fillRoundRect (bounds.left, bounds.top, bounds.right,
                    bounds.bottom, 2, 2);

                //  get the text color
                textColor = mStyle.getLabelColor (true, true);
                // The indicator area is refilled in the unfocused background, so the status bitmap
                // does not sit on the focus highlight.
                pen.setColor (mStyle.getBackgroundColor (true, false));
                pen.fillRect (3, 2,
                    kPriorityIndicatorBox + 2, 12);
            }
            else
            {
                //  clear my background
                pen.setColor (mStyle.getBackgroundColor (true, false));
                pen.fillRect (bounds.left, bounds.top, bounds.right, bounds.bottom);

                //  get the text color
                textColor = mStyle.getLabelColor (true, false);
            }

            //  draw the due date indicator
            //  ======================================================================
            if (mIsOverdue)
            {
                // The overdue indicator is drawn two pixels lower than the others.
                pen.drawBitmap (3, 3, bitmap);
            }
            else
            {
                pen.drawBitmap (3, 1, bitmap);
            }
    
            //  draw the sibling indicator, if appropriate
            //  ======================================================================
            if (this.getSibling () != null)
            {
                // The mark is drawn at the bottom of the left margin only when this view has a
                // sibling.
                pen.drawBitmap (kLeftMargin - 1, 12, Bitmaps.get (-7210));
            }
    
            //  draw the first column
            //  ======================================================================
            pen.setColor (textColor);
            // Overdue items are bold, and all others use the regular font, as in UpdateTitle.
            pen.setFont (mIsOverdue ? Todo.mBoldFont : Todo.mFont);
            pen.drawText (17, 11, mTitle);

			//  draw the notes icon
            //  ======================================================================
            if (mHasNotes)
            {
                // The icon sits just left of the date column: width - date - right margin - box -
                // icon width - 1.
                pen.drawBitmap (getWidth () - mDateWidth - kRightMargin - kPriorityIndicatorBox - Todo.kBitmap_NoteIcon.getWidth () - 1,
							1, Todo.kBitmap_NoteIcon);
            }

            //  draw the second column
            //  ======================================================================
            pen.setFont (mIsOverdue ? Todo.mBoldFont : Todo.mFont);
            pen.setColor (textColor);

            // The date ends before the priority box; for example, width 200 and date width 40 give
            // x = 200-40-2-11 = 147.
            pen.drawText (getWidth () - mDateWidth - kRightMargin - kPriorityIndicatorBox, 11, mDateString);
            
            //  draw the priority square.
            //  ======================================================================
            Bitmap      priorityBitmap = Todo.GetPriorityBitmap (mPriority);
            
            // The square starts at width - 12; for example, a 200-pixel row places it at x = 188.
            pen.drawBitmap (getWidth () - kRightMargin + 1 - kPriorityIndicatorBox, 3,
                    priorityBitmap);
        }
    }

    private final void initFields ()
    {
        mIsOverdue = false;
        mIsDueToday = false;
        mHasNotes = false;
    }

    TodoView (TodoRecord tr, int quantumWidth)
    {
        initFields ();
        setSize (quantumWidth, kDefaultHeight);
        setAcceptFocus (true);

        mTodo = tr;
        // Fills the cache so that the first paint has a title and date to draw.
        UpdateDisplay ();
    }
}
