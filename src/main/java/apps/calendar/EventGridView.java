package apps.calendar;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.Date;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

public class EventGridView extends EventView
    implements CalendarEvents, Resources, SystemStrings
{
    Vector mEvents;
    
    Date mStartDate;
    Date mEndDate;
    Date mViewDate;

    static final int kCellCountPerDay = 20;    
    EventCell[] mEventCells;
    int mCellCount;
    
    EventBannerCell[] mAllDayBanners;
    int mAllDayCount;

    EventCell mMoveCell;
    int mMoveStartTimeGMT;
    int mMoveStartTimeMin;
    int mMoveStartTimeMax;
    int mMoveCellIndex;

    Rect mVisibleRect;
    Point mOrigin;

    public EventGridView() {
        mEvents = new Vector();
        setScrollDelta(15);
        mVisibleRect = new Rect();
        mOrigin = new Point();
    }
    
    public void Init(Date d) {
        // Each field gets its own Date, so changing one later leaves the others alone.
        mStartDate = new Date(d);
        mEndDate = new Date(d);
        mViewDate = new Date(d);
    }

    // Called when mStartDate or mEndDate changes
    protected final void CreateEventCells() {
        EventCell ec;
        EventRecord e;
        int startTime, endTime, cmpTime;
        int n, numAllDay;
        int i, cellCount, topTime, bottomTime;

        startTime = mStartDate.getUnixTimeLocal();
        endTime = mEndDate.getUnixTimeLocal();
        
        cellCount = mEvents.size();
        numAllDay = 0;
        // Sized for every loaded event, including all-day ones and ones outside the range. Only
        // the first mCellCount entries are filled.
        mEventCells = new EventCell[ cellCount ];

        n = 0;
        for (i=0; i<cellCount; ++i) {
            e = (EventRecord) mEvents.elementAt(i);
            // The break relies on mEvents staying sorted by start time. EventCellMoved keeps that
            // order when it re-inserts a moved event.
            if ((cmpTime = e.mStartTimeLocal) >= endTime)
                break;    // already sorted, so we've found them all
            if ( (cmpTime + e.mDuration) <= startTime )
                continue;
            // type 2 is an all day event
            if (e.Type() == 2) {
                numAllDay += 1;
                continue;
            }

            // Rows are 240 seconds (4 minutes) each, so an hour is 15 rows. For example, an event
            // at 09:00 in a view starting at local midnight gets top 32400 / 240 = 135. An event
            // that began before startTime gets a negative top.
            topTime = (cmpTime - startTime) / 240;

            // A 60-minute event adds 3600 / 240 = 15 rows, so with the inclusive bottom below it
            // spans rows 135 to 149.
            bottomTime = topTime + (e.mDuration / 240);
            // make the bottom time non-inclusive
            bottomTime -= 1;  
            // Every cell spans at least 12 rows (48 minutes). A 30-minute event gets 7 - 1 = 6
            // rows here and is stretched to top + 12.
            if (bottomTime - topTime < 12)
                bottomTime = topTime + 12;
                
            ec = new EventCell(e);
            ec.mTop = topTime;
            ec.mBottom = bottomTime;
            mEventCells[n] = ec;
            n += 1;
        }
        mCellCount = n;

        // CreateAllDayBanners sizes its array from this count, so it must run after this method
        // with the same range.
        mAllDayCount = numAllDay;

        LayoutEventCells();
    }


    // The event cells know their top & bottom times
    // Now we need to determine the cells left & right X coordinate.
    private final void LayoutEventCells() {

        int i, j;
        int count, width;
        EventCell ec;
        EventCell oc;

        count = mCellCount;
        EventCell[] rankZeros = new EventCell[count];
        int rankZeroCount = 0;
        
        width = getWidth() - 12;

        for (i=0; i<count; ++i) {
            ec = mEventCells[i];
            if (ec.mRank == 0)
                rankZeros[rankZeroCount++] = ec;
            boolean hasOverlaps = ec.GetOverlapCount() > 0;
            EventCell ovr = null;
            if (hasOverlaps)
                ovr = (EventCell) ec.mOverlaps.elementAt(0);
            for (j=i+1; j<count; ++j) {
                oc = mEventCells[j];
                // Cells are ordered by mTop, so once one starts below ec's inclusive bottom, no
                // later cell can overlap ec. Equal top and bottom still count as an overlap.
                if (ec.mBottom < oc.mTop)
                    break;
                // Overlapping cells of equal rank would share a column, so oc is pushed one rank
                // back.
                if (ec.mRank == oc.mRank) {
                    // Move other up, behind this cell
                    oc.mRank += 1;
                    // But maybe there is a better place to put it?
                    // As we work down overlapping cells, we are going
                    // to run into cells with the same bottom time
                    // if we see a cell with the same bottom time,
                    // and the same rank, then we could move "oc"
                    // up to the top
                    if (ovr != null && oc.mRank == ovr.mRank &&
                        oc.mTop < ovr.mBottom) {
                        // oc lands behind ec's first overlap and starts before that cell ends. It
                        // moves one more rank back and becomes an overlap of that cell instead of
                        // ec.
                        oc.mRank += 1;
                        // anything in oc's overlap list is now
                        // overlapped by 'ovr'
                        oc.mOverlaps.removeAllElements();
                        ovr.AddOverlap( oc );
                    }
                    else {
                        ec.AddOverlap( oc );
                    }
                }
                else if (ec.mRank > oc.mRank) {
                    // This event engulfs the other one (bigger first)
                    oc.AddOverlap( ec );
                }
            }
        }

        // Only rank-zero cells are laid out here, across the span 0 to 65536. The cells behind
        // them are reached through their overlap lists.
        for (i=0; i<rankZeroCount; ++i) {
            ec = rankZeros[i];
            if (ec.mRank == 0)
                ec.Layout(0, 65536);
        }
    }

    // Called when mStartDate or mEndDate changes
    // We have to do this, because the all day events, don't have a
    // a starting time.
    final void CreateAllDayBanners(int startTime, int endTime) {
        
        EventRecord ev;
        int i, n, cellCount;
        int cmpTime;
        EventBannerCell ec;

        // Sized from the count made by CreateEventCells. This holds only if both methods use the
        // same start and end times.
        mAllDayBanners = new EventBannerCell[ mAllDayCount ];

        n = 0;
        cellCount = mEvents.size();
        for (i=0; i<cellCount; ++i) {
            ev = (EventRecord) mEvents.elementAt(i);
            if (ev.Type() == 2) {
                if ((cmpTime = ev.mStartTimeLocal) >= endTime)
                    return;
                if ((cmpTime + ev.mDuration) <= startTime)
                    continue;
                ec = new EventBannerCell(ev);
                mAllDayBanners[n] = ec;
                n += 1;
            }
        }
    }

    
    // W I N D O W  R C V
    
    public boolean receiveEvent(danger.app.Event e) {
        switch (e.type) {
        // e.data carries the alert's choice: 0 for this instance, 1 for this and future instances,
        // 2 for all instances.
        case 58:    // move confirmed
            EventMoveConfirm(e.data);
            return true;
        case 59:    // move cancelled
            EventMoveCancel();
            return true;
        default:
            return super.receiveEvent(e);
        }
    }
  
    // E V E N T   H A N D L I N G 

    public Date GetSelectedDate() {
        Date d;
        int ycoord;
        int hour;
        
        // Any failure, including a missing focused child, makes this return null.
        DayView v = (DayView) getFocusedChild();
        try {
            d = new Date(v.mStartDate);
            
            ycoord = -(this.getOrigin().v + v.getFrame().top);
            // The position is divided by 15 and then offset by 4 to give the hour. For example,
            // ycoord 45 gives hour 3 + 4 = 7.
            hour = ycoord / 15;
            hour += 4;
            d.setTime(0);
            d.setHours( hour );
        }
        catch (Exception e) {
            DEBUG.p("EventGridView.GetSelectedDate caught exception: " + e);
            e.printStackTrace();
            d = null;
        }
        
        return d;
    }

    protected final EventCell GetSelectedEventCell() {
        DayView v = (DayView) getFocusedChild();
        if (v != null)
            return v.GetSelectedEventCell();
        else
            return null;
    }

    protected final void SetSelectedCellIndex(int n) {

        DayView v = (DayView) getFocusedChild();
        if (v != null)
            v.mSelectedCellIndex = n;
    }

    public boolean IsSelectionVisible() {
        try {
            DayView v = (DayView) getFocusedChild();
            return v.IsSelectionVisible();
        }
        catch (Exception e) {
            return false;
        }
    }
    
    public EventRecord GetSelectedEvent() {
        try {
            DayView v = (DayView) getFocusedChild();
            return v.GetSelectedEvent();
        }
        catch (Exception e) {
            return null;
        }
    }

    boolean IsCellVisible(EventCell ec, int padding) {
        DayView v;
        v = (DayView) getFocusedChild();
        if (v != null)
            return v.IsCellVisible( ec, padding );
        else
            return false;
    }
    
    boolean IsCellVisible(int cellIndex, int padding) {
        DayView v;
        Rect r, visRect;
        int top, bottom;

        visRect = getWindow().getBounds();
        r = new Rect();

        top = visRect.top + padding;
        bottom = visRect.bottom - padding;
        for (v=(DayView) getFirstChild(); v != null; v = (DayView) v.getSibling()) {
            // Only the day view whose cell index range holds this cell is checked.
            if ((cellIndex >= v.mCellEndIndex) || (cellIndex < v.mCellStartIndex))
                continue;

            r = v.GetCellRect(cellIndex, r);
            v.localToWindow(r);

            // Both rectangles are in window coordinates, and padding narrows the band counted as
            // visible.
            if (r.top < bottom && r.bottom > top)
                return true;
        }

        return false;
    }


    int GetViewTopTime() {
        DayView v;
        int cmpTop;
        int offset;
        int time;

        // Stays -1 when no day view holds the top edge. Otherwise it is the GMT start of that day
        // plus the offset of the row.
        time = -1;
        cmpTop = getTop() - getOriginY();
        for (v=(DayView) getFirstChild(); v != null; v = (DayView) v.getSibling()) {
            offset = v.getTop();
            if (cmpTop < offset || cmpTop >= offset+v.getHeight())
                continue;
                
            time = v.GetTimeFromYCoordinate(cmpTop - offset);
            if (time >= 0)
                time += v.mStartDate.getUnixTimeGMT();
            break;
        }
        return time;
    }

    int GetViewBottomTime() {
        DayView v;
        int cmpBottom;
        int offset;
        int time;

        time = -1;
        cmpBottom = getTop() + getHeight() - getOriginY();
        for (v=(DayView) getFirstChild(); v != null; v = (DayView) v.getSibling()) {
            offset = v.getTop();
            if (cmpBottom < offset || cmpBottom >= offset+v.getHeight())
                continue;

            time = v.GetTimeFromYCoordinate(cmpBottom - offset);
            if (time >= 0)
                time += v.mStartDate.getUnixTimeGMT();
            break;
        }
        return time;
    }

    final boolean SelectEvent(EventRecord e)
    {
        return false;
    }

    public void EventMoveStart() {
        EventCell ec;

        ec = GetSelectedEventCell();
        if (ec != null) {
            DayView day = (DayView) getFocusedChild();
            mMoveStartTimeMin = day.mStartDate.getUnixTimeLocal();
            // The latest start allowed is 86400 - 1801 = 84599 seconds after the day's local
            // start, which is 23:29:59.
            mMoveStartTimeMax = mMoveStartTimeMin + 86400 - 1801;
            // The original start is kept so EventMoveCancel can restore it and EventMoveConfirm
            // can add it as a repeat exception.
            mMoveStartTimeGMT = ec.mEvent.StartTimeGMT();
            mMoveCell = ec;
            mMoveCellIndex = day.mSelectedCellIndex;
            invalidate();
        }
    }

    void EventMoveCancel() {
        if (mMoveCell == null)
            return;

        // The start time is restored first. EventCellMoved then re-sorts the event and rebuilds
        // the cells around it.
        mMoveCell.mEvent.StartTimeGMT( mMoveStartTimeGMT );
        EventCellMoved( mMoveCell );
        mMoveCell = null;
        getWindow().invalidate();
    }

    final void EventCellMoved( EventCell moveCell )
    {
        // Take a real event record our of the mEvents vector.
        // Remove it
        // Insert it back in the correct postion, based on a sorted list
        // and move cell and event to the new position.
        // Then reseat all the DayViews to point to the new array at the right
        // index.  Then layout the new cells (for all the views).

        EventRecord ev, copy;
        EventCell ec;
        int startTime, endTime;
        int i, j, cellCount, eventCount;
        int cmpTime, topTime, bottomTime;

        ev = moveCell.mEvent;
        // Removing and re-inserting the event keeps mEvents sorted after its start time has
        // changed.
        VectorUtils.eqRemoveElement(mEvents, ev);
        VectorUtils.insertSorted(mEvents, ev);

        startTime = mStartDate.getUnixTimeLocal();
        endTime = mEndDate.getUnixTimeLocal();

        cellCount = 0;
        j = mCellCount;
        eventCount = mEvents.size();
        for (i=0; i<eventCount && cellCount<j; ++i) {
            copy = (EventRecord) mEvents.elementAt(i);
            if (copy.Type() == 2)
                continue;
            if ((cmpTime = copy.mStartTimeLocal) >= endTime)
                break;    // already sorted, so we've found them all
            if ( (cmpTime + copy.mDuration) <= startTime )
                continue;
                
            // The existing cells are reused. One cell is refilled for each visible event, and the
            // loop stops at the old mCellCount.
            ec = mEventCells[ cellCount ];
            if (ec == null)
                System.err.println("EventCellMoved: ec == null");
            // Ranks restart at zero because LayoutEventCells builds them up from zero.
            ec.mRank = 0;
            ec.mOverlaps.removeAllElements();
            ec.mEvent = copy;
            ec.mTextLines = null;    // invalidate the text
            ec.mText = null;
            // After re-sorting, the moved event may land in a different cell. The move state and
            // the selection follow it to that cell.
            if (copy == ev) {
                mMoveCell = ec;
                mMoveCellIndex = cellCount;
                SetSelectedCellIndex(cellCount);
            }

            cellCount += 1;

            topTime = (copy.mStartTimeLocal - startTime) / 240;

            bottomTime = topTime + (copy.mDuration / 240);
            bottomTime -= 1; // non-inclusive
            if (bottomTime - topTime < 12)
                bottomTime = topTime + 12;

            ec.mTop = topTime;
            ec.mBottom = bottomTime;
        }

        LayoutEventCells();

        try {
            DayView v = (DayView) this.getFirstChild();
            while (v != null) {
                v.EventChanged(ev);
                v = (DayView) v.getSibling();
            }
        }
        catch (NullPointerException ex) {
        }
    }

    void EventMoveConfirm(int ok) {
        EventRecord moveEvent;
        EventRecord realEvent;
        EventRecord root;

        if (mMoveCell == null)
            return;

        // The moveEvent is usually exactly the cell event.
        // if the real event is repeating
        //    if we are opening up an event that sits inside a repeating event
        //    and that portion has been deleted, we will have created a clone
        //    that didn't probably have a record id or db position.
        // Note: moveEvent could be a pseudo event. if it has a root event
        //       it was not created by FindRealEvent. So let's use only the
        //       moveEvent for everything!
        //
        moveEvent = mMoveCell.mEvent;
        
        Event ev;
        realEvent = null;
        root = moveEvent.mRootEvent;
        switch (ok) {
        case 0: // This instance only
            if (root != null) {
                // Delete or split moveEvent from root & add as a new event.
                root.AddRepeatException(mMoveStartTimeGMT);
                Calendar.mMe.SaveEvent(root);
                realEvent = moveEvent;    // new non-repeating, unique start time
            } else {
                // Split
                // root is null, so splitting means finding the next
                // repeat date after the current start date, and using the
                // root's start time and that new repeat date to make
                // new moveEvent.
                // The root event gets a null repeat
                EventRecord nonrepeating = new EventRecord(moveEvent);
                nonrepeating.StartTimeGMT( mMoveStartTimeGMT );
                Date startDate = nonrepeating.StartDate();
                // The copy's start, as it was before the move, is advanced to the next repeat date.
                // It is then sent with the same event type 6 that is used below for realEvent.
                nonrepeating.GetDateRepeater().GetRepeatDateAfter( nonrepeating.StartDate(), startDate );
                nonrepeating.StartTimeGMT( startDate.getUnixTimeGMT() );
                ev = new Event(6, 0, 0, nonrepeating);
                sendEventToWindow(ev);
            }
            moveEvent.ClearRepeat();
            moveEvent.mRootEvent = null; // realEvent is already the non repeating new event
            break;
        case 1: // This instance on, & future instances
            if (root != null) {
                // Set the root's end date to moveEvent's start date
                // Set moveEvent's root to null
                // And add moveEvent, because it's no longer in the DB.
                int start = moveEvent.StartTimeGMT();
                // The start is cut to a multiple of 86400, the GMT day boundary. For example,
                // 100000 - (100000 % 86400) = 86400.
                int end = start - (start % 86400);
                root.RepeatEndTimeGMT(end);
                Calendar.mMe.SaveEvent(root);
                moveEvent.mRootEvent = null;
                realEvent = moveEvent;    // new non-repeating, unique start time
            }
            break;
        case 2: // All instances
            if (root != null) {
                // Modify the root event's start date to match the
                // move event's start date.
                Date rootDate = root.StartDate();
                Date moveEventDate = moveEvent.StartDate();
                // moveEvent's getTime() is copied into the root's start date, and from then on the
                // root is the event reported below.
                rootDate.setTime( moveEventDate.getTime() );
                root.StartTimeGMT(rootDate.getUnixTimeGMT());
                moveEvent = root;
            }
        }

        // Do not save realEvent if it is already in a database
        if (realEvent != null && Calendar.mMe.FindEvent(realEvent) == -1) {
            ev = new Event(6, 0, 0, realEvent);
            sendEventToWindow(ev);
        }
        
        // Event 60 is sent whatever choice was made. For an unknown choice it is sent with the
        // unchanged moveEvent.
        ev = new Event(60, 0, 0, moveEvent);
        sendEventToWindow(ev);

        mMoveCell = null;    // no longer moving
    }

    void EventMoveFinish() {
        EventRecord ev;

        if (mMoveCell != null) {
            ev = mMoveCell.mEvent;
            // For a repeating event, the move is not finished yet. The alert reports the user's
            // choice back as event 58 and keeps mMoveCell set until then.
            if (ev.IsRepeating()) {
                DisplayMoveAlert();
            }
            else {
                Event e = new Event(60, 0, 0, ev);
                sendEventToWindow( e );
                mMoveCell = null;
                invalidate();
            }
        }
    }

    public boolean EventIsMoving() {
        return mMoveCell != null;
    }

    final void DisplayMoveAlert() {
        EditEventAlert alert = new EditEventAlert(mMoveCell.mEvent,
            Calendar.GetAppString(42),
            58);

        alert.Layout();
        alert.setListener(this);
        alert.show();
    }

    // Note: Given a repeating event, return the actual database record
    // of the event.
    EventRecord FindRealEvent(EventRecord ev) {
        EventRecord cmp;
        int i;
        int uid;
        int count;

        // An instance of a repeating event is matched by its root's UID and its local start time.
        // A plain event is matched by UID among the records that have no root.
        uid = ev.mRootEvent != null ? ev.mRootEvent.mUID : ev.mUID;

        count = mEvents.size();
        if (ev.mRootEvent != null) {
            for (i=0; i<count; ++i) {
                cmp = (EventRecord) mEvents.elementAt(i);
                if (cmp.mRootEvent != null) {
                    if ((cmp.mRootEvent != null ? cmp.mRootEvent.mUID : cmp.mUID) == uid &&
                        cmp.mStartTimeLocal == ev.mStartTimeLocal ) {
                        return cmp;
                    }
                }
            }
            return null;
        }

        for (i=0; i<count; ++i) {
            cmp = (EventRecord) mEvents.elementAt(i);
            if (cmp.mRootEvent == null && cmp.mUID == uid) {
                return cmp;
            }
        }
        return null;    // error
    }
    
    EventCell FindEventCell(EventRecord ev)
    {
        int i;

        for (i=0; i<mCellCount; ++i) {
            if (mEventCells[i].mEvent == ev)
                return mEventCells[i];
        }
        return null;
    }
    
    protected void UpdateEvents() {
        mEvents.removeAllElements();
        Calendar.GetEventRange(mEvents, mStartDate, mEndDate, Category());
    }
    
    public void EventChanged(EventRecord ev) {

        DayView day;

        day = (DayView) this.getFirstChild();
        // The events are reloaded before the cells are rebuilt, because cells point into mEvents.
        // The day views are reseated last.
        UpdateEvents();    // reload the event set
        CreateEventCells();
        while (day != null) {
            // Reseat the vector to the new one, and then layout the views
            day.EventChanged(ev);
            day = (DayView) day.getSibling();
        }
        invalidate();
    }

    public void EventDiscarded(EventRecord ev)
    {
        EventChanged(ev);
    }
    
    protected boolean HandleWheelUp( int lines ) {
        return false;
    }

    protected boolean HandleWheelDown( int lines ) {
        return false;
    }

    protected void HandlePostWheel( ) {
    }

    protected void HandlePageUp() {
    }

    protected void HandlePageDown() {
    }

    public boolean eventWidgetUp( int button, Event e ) {
        boolean result = false;

        switch (button) {
        // -2 finishes a move and -3 cancels it. With no move in progress, both fall through to the
        // superclass.
        case -2:
            if (mMoveCell != null) {
                EventMoveFinish();
                result = true;
            }
            break;
        case -3:
            if (mMoveCell != null) {
                EventMoveCancel();
                result = true;
            }
            break;
        case -10:
        // Wheel events return straight away, so the fall-through call below is not made a second
        // time.
        case -1:
            if ( !HandleWheelUp( e.getWheelCount() ) ) {
                result = super.eventWidgetUp(button, e);
                HandlePostWheel();
            }
            return result;
        case -11:
            result = super.eventWidgetUp(button, e);
            HandlePostWheel();
            HandlePageUp();
            return result;
        default:
            break;
        }

        if (!result)
            result = super.eventWidgetUp(button, e);

        return result;
    }

    public boolean eventWidgetDown(int button, Event e) {
        boolean result;
        
        switch (button) {
        case -10:
        case -1:
            result = false;
            if ( !HandleWheelDown( e.getWheelCount() ) ) {
                result = super.eventWidgetDown(button, e);
                HandlePostWheel();
            }
            break;
        case -12:
            result = super.eventWidgetDown(button, e);
            HandlePostWheel();
            HandlePageDown();
            break;
        default:
            result = super.eventWidgetDown(button, e);
            break;
        }
        return result;
    }
    
    public boolean eventKeyDown(char c, Event e) {
        // Key values below 1 are rejected without reaching the superclass.
        if (c < 1) {
            return false;
        }
        
        boolean result = true;

        switch (c) {
        case '@':
            pageUp();
            HandlePostWheel();
            HandlePageUp();
            break;
        case ' ':
            pageDown();
            HandlePostWheel();
            HandlePageDown();
            break;
        default:
            result = super.eventKeyDown(c, e);
            break;
        }
        
        return result;
    }

    public boolean eventKeyRepeat(char c, Event e) {
        if (c < 1) {
            return false;
        }
        
        boolean result = true;

        switch (c) {
        case '@':
            pageUp();
            HandlePostWheel();
            HandlePageUp();
            break;
        case ' ':
            pageDown();
            HandlePostWheel();
            HandlePageDown();
            break;
        default:
            result = super.eventKeyRepeat(c, e);
            break;
        }
        
        return result;
    }

    final void OpenEvent(EventRecord ev) {
        Event e = new Event(10, 0, 0, ev);
        sendEventToWindow(e);
    }

    public String GetTitle() {
        return (StringFormat.fromRsrc(47,
            mStartDate.getShortDateString()));
    }
    
    public void Category(int n) {
        super.Category(n);
        // A new category reloads and rebuilds everything through EventChanged.
        this.EventChanged(null);
        getWindow().invalidate();
    }

    public boolean keepRectInView(View child, Rect r) {
        return false;
    }

    /**
     * The same Rect is reused on every call, so a caller that keeps it must copy it. It holds the
     * parent's visible area, clipped to this view and moved into this view's coordinates.
     */
    public final Rect VisibleRect() {
        View parent = getParent();
        parent.getOrigin(mOrigin);
        parent.getFrame(mVisibleRect);
        mVisibleRect.top -= mOrigin.v;
        mVisibleRect.bottom -= mOrigin.v;
        mVisibleRect.clip(mVisibleRect, getFrame());
        mVisibleRect.translate(0, -getTop());
        return mVisibleRect;
    }

}
