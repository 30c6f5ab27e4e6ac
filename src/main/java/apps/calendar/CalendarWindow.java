package apps.calendar;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.ui.DateDialog;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.ScreenWindow;

public class CalendarWindow extends ScreenWindow
    implements CalendarEvents, Resources, ResourceIDs
{
    EventView               mEventView;
    Menu                    mViewMenu;
    int                     mViewCmd;
    int[]                   mBackList;
    int                     mBackIndex;
    Date                    mDate;
    MenuItem                mMoveMenuItem;
    MenuItem                mDiscardMenuItem;
    MenuItem                mRetrieveMenuItem;
    MenuItem                mEmptyTrashMenuItem;
    MenuItem                mShowTodayMenuItem;
    int                     mFirstCategoryItemIndex;
    int                     mPulseCount;
    
    String                  mTestString;
    
    final void BuildActionMenu()
    {
        Menu menu = getActionMenu();
        Listener listener = getListener();
        menu.removeAllItems();
        mMoveMenuItem = null;
        mRetrieveMenuItem = null;
        mFirstCategoryItemIndex = -1;
        switch(mViewCmd)
        {
        case kEvent_ShowDay:
            AddEventItems(menu,true,true);
            AddGotoMenuItems(menu);
            AddViewMenuItems(menu);
            menu.addDivider();
            menu.addItem(Calendar.GetAppString(27),kEvent_GoNext,0,null,this).setShortcut('\u0004');
            menu.addItem(Calendar.GetAppString(28),kEvent_GoPrevious,0,null,this).setShortcut('\u0003');
            break;
        case kEvent_ShowWeek:
            AddEventItems(menu,true,true);
            AddGotoMenuItems(menu);
            AddViewMenuItems(menu);
            menu.addDivider();
            menu.addItem(Calendar.GetAppString(25),kEvent_GoNext,0,null,this).setShortcut('\u0004',true);
            menu.addItem(Calendar.GetAppString(26),kEvent_GoPrevious,0,null,this).setShortcut('\u0003',true);
            break;
        case kEvent_ShowMonth:
            AddEventItems(menu,false,false);
            AddGotoMenuItems(menu);
            AddViewMenuItems(menu);
            menu.addDivider();
            menu.addItem(Calendar.GetAppString(29),kEvent_GoNext,0,null,this).setShortcut('\u0004',true);
            menu.addItem(Calendar.GetAppString(30),kEvent_GoPrevious,0,null,this).setShortcut('\u0003',true);
            break;
        case kEvent_ShowYear:
            AddEventItems(menu,false,false);
            AddGotoMenuItems(menu);
            AddViewMenuItems(menu);
            menu.addDivider();
            menu.addItem(Calendar.GetAppString(31),kEvent_GoNext,0,null,this).setShortcut('\u0004',true);
            menu.addItem(Calendar.GetAppString(32),kEvent_GoPrevious,0,null,this).setShortcut('\u0003',true);
            break;
        case kEvent_ShowUpcoming:
            AddEventItems(menu,true,false);
            AddGotoMenuItems(menu);
            AddViewMenuItems(menu);
            break;
        case kEvent_ShowTrash:
            mRetrieveMenuItem = menu.addItem(Calendar.GetAppString(45),kEvent_RetrieveEvent,0,null,listener);
            mRetrieveMenuItem.setShortcut('R');
            menu.addDivider();
            AddViewMenuItems(menu);
            menu.addDivider();
            mEmptyTrashMenuItem = menu.addItem(Calendar.GetAppString(46),kEvent_EmptyTrash,0,null,listener);
            break;
        default:
            break;
        }

        menu.addDivider();
        menu.addItem(Calendar.GetAppString(187),kEvent_ShowSettings,0,null,getListener());
    }
    
    private final void AddEventItems(Menu menu,boolean editButton,boolean moveButton)
    {
        Listener listener = getListener();
        menu.addItem(Calendar.GetAppString(14),kEvent_NewEvent,0,null,listener).setShortcut('N');
        menu.addDivider();
        if(editButton)
        {
            mDiscardMenuItem = menu.addItem(Calendar.GetAppString(16),kEvent_DiscardEventRequest,0,null,this);
            mDiscardMenuItem.setShortcut('\b');
            if(moveButton)
                mMoveMenuItem = menu.addItem(Calendar.GetAppString(15),kEvent_MoveEvent,0,null,this);
            menu.addDivider();
        }
    }

    private final void AddGotoMenuItems(Menu menu)
    {
        MenuItem item;
        item = menu.addItem(Calendar.GetAppString(12),kEvent_GotoToday,0,null,this);
        item.setShortcut('H');
        mShowTodayMenuItem = item;
        menu.addItem(Calendar.GetAppString(13),kEvent_ShowGotoWindow,0,null,this).setShortcut('O');
    }

    private final void AddViewMenuItems(Menu menu)
    {
        MenuItem item;
        item = menu.addItem(Calendar.GetAppString(39),0,0,null,this);
        item.setShortcut('D');
        if(mViewMenu == null)
        {
            mViewMenu = new Menu(null);
            BuildViewMenu(mViewMenu);
        }
        item.addSubMenu(mViewMenu);
    }
    
    private final void AdjustViewMenu()
    {
        Menu menu = mViewMenu;
        menu.unmarkAll();
        int i, tot = menu.itemCount();
        for(i = 0;i < tot;++i)
        {
            MenuItem item = menu.getItem(i);
            Event event = item.getEvent();
            if(event != null)
            {
                if(event.type == mViewCmd)
                {
                    item.mark();
                    break;
                }
            }
        }
    }
    
    private final void BuildViewMenu(Menu menu)
    {
        int curCmd = mViewCmd;
        Listener listener = getListener();
        MenuItem item;
        item = menu.addItem(Calendar.GetAppString(23),kEvent_ShowUpcoming,0,null,listener);
        item.setMarked(curCmd == kEvent_ShowUpcoming ? true : false);
        item.setShortcut('0');
        item = menu.addItem(Calendar.GetAppString(19),kEvent_ShowDay,0,null,listener);
        item.setMarked(curCmd == kEvent_ShowDay ? true : false);
        item.setShortcut('9');
        item = menu.addItem(Calendar.GetAppString(20),kEvent_ShowWeek,0,null,listener);
        item.setMarked(curCmd == kEvent_ShowWeek ? true : false);
        item.setShortcut('8');
        item = menu.addItem(Calendar.GetAppString(21),kEvent_ShowMonth,0,null,listener);
        item.setMarked(curCmd == kEvent_ShowMonth ? true : false);
        item.setShortcut('7');
        item = menu.addItem(Calendar.GetAppString(22),kEvent_ShowYear,0,null,listener);
        item.setMarked(curCmd == kEvent_ShowYear ? true : false);
        item.setShortcut('6');
        menu.addDivider();        
        item = menu.addItem(Calendar.GetAppString(24),kEvent_ShowTrash,0,null,listener);
        item.setMarked(curCmd == kEvent_ShowTrash ? true : false);
        item.setShortcut('T');
        item.setIcon(Bitmaps.get(-3070));
    }
    
    public void adjustActionMenuState()
    {
        Menu menu = getActionMenu();
        int i, cnt = menu.itemCount();
        boolean selected = mEventView.IsSelectionVisible();
        if(mEventView.EventIsMoving() == false)
        {
            for(i = 0;i < cnt;++i)
                menu.enableItem(i);
            if(mMoveMenuItem != null)
            {
                EventRecord evt = mEventView.GetSelectedEvent();
                if(selected && evt.Type() != 2)
                    mMoveMenuItem.enable();
                else
                    mMoveMenuItem.disable();
            }
            if(mRetrieveMenuItem != null)
            {
                if(selected)
                    mRetrieveMenuItem.enable();
                else
                    mRetrieveMenuItem.disable();
            }
            if(mDiscardMenuItem != null)
            {
                if(selected)
                    mDiscardMenuItem.enable();
                else
                    mDiscardMenuItem.disable();
            }
            if(mViewCmd == kEvent_ShowTrash)
            {
                if(Calendar.mMe.mTrash.size() > 0)
                    mEmptyTrashMenuItem.enable();
                else
                    mEmptyTrashMenuItem.disable();
            }
            if(mViewCmd == kEvent_ShowUpcoming)
                mShowTodayMenuItem.disable();
        }
        else
            for(i = 0;i < cnt;++i)
                menu.disableItem(i);
        AdjustViewMenu();
        int base = mFirstCategoryItemIndex;
        if(base > 0)
        {
            for(i = base;i < cnt;++i)
                menu.unmarkItem(i);
            menu.markItem(base + mEventView.Category());
        }
    }

    public EventRecord GetSelectedEvent()
    {
        return mEventView.GetSelectedEvent();
    }
    
    public Date GetSelectedDate()
    {
        return mEventView.GetSelectedDate();
    }
    
    public final void EventChanged(EventRecord event)
    {
        mEventView.EventChanged(event);
    }
    
    public final void EventDiscarded(EventRecord event)
    {
        mEventView.EventDiscarded(event);
    }
    
    public final void SetView(int eventType,Object arg,int backCmd)
    {
        if(mViewCmd == eventType)
            return;
        if(backCmd != 0)
        {
            // a full list drops its oldest entry
            if(mBackIndex == mBackList.length)
            {
                System.arraycopy(mBackList,1,mBackList,0,mBackIndex - 1);
                mBackIndex--;
            }
            mBackList[mBackIndex] = backCmd;
            mBackIndex++;
        }
        mViewCmd = eventType;
        if(mEventView != null)
        {
            mDate = mEventView.GetSelectedDate();
            removeChild(mEventView);
            mEventView = null;
        }

        if(mDate == null)
            mDate = new Date();

        EventView nv = null;
        switch(mViewCmd)
        {
        case kEvent_ShowDay:
            try
            {
                mDate.set((Date)arg);
            }
            catch(Exception e)
            {}
            nv = CreateDayView();
            break;
        case kEvent_ShowWeek:
            nv = CreateWeekView();
            break;
        case kEvent_ShowMonth:
            if(arg != null)
            {
                try
                {
                    mDate.set((Date)arg);
                }
                catch(Exception e)
                {}
            }
            nv = CreateMonthView();
            break;
        case kEvent_ShowYear:
            nv = CreateYearView();
            break;
        case kEvent_ShowUpcoming:
            nv = CreateUpcomingView();
            break;
        case kEvent_ShowTrash:
            nv = CreateTrashView();
            break;
        default:
            nv = CreateUpcomingView();
            break;
        }
        setTitle(nv.GetTitle());
        mEventView = nv;
        nv.show();
        setFocusedChild(nv);
        BuildActionMenu();
    }
    
    private final EventView CreateDayView()
    {
        DayGridView dv = new DayGridView();
        addChild(dv);
        dv.Init(mDate);
        return dv;
    }

    private final EventView CreateWeekView()
    {
        WeekGridView wv = new WeekGridView();
        addChild(wv);
        wv.Init(mDate);
        return wv;
    }

    private final EventView CreateMonthView()
    {
        MonthEventView mv = new MonthEventView();
        addChild(mv);
        mv.Init(mDate);
        return mv;
    }

    private final EventView CreateYearView()
    {
        YearView yv = new YearView();
        addChild(yv);
        yv.Init(mDate);
        return yv;
    }

    private final EventView CreateUpcomingView()
    {
        UpcomingView uv = new UpcomingView();
        addChild(uv);
        uv.Init(7);
        return uv;
    }

    private final EventView CreateTrashView()
    {
        TrashView tv = new TrashView();
        addChild(tv);
        tv.Init();
        return tv;
    }
    
    final void GotoDate(Date date)
    {
        mDate.set(date);
        mEventView.GotoDate(date);
        invalidate();
        setTitle(mEventView.GetTitle());
    }
    
    final void GoNext()
    {
        mEventView.GoNext();
        invalidate();
        setTitle(mEventView.GetTitle());
    }
    
    final void GoPrevious()
    {
        mEventView.GoPrevious();
        invalidate();
        setTitle(mEventView.GetTitle());
    }
    
    final void ShowCategory(int category)
    {
        mEventView.Category(category);
    }
    
    final void Move()
    {
        mEventView.EventMoveStart();
    }
    
    public boolean receiveEvent(Event ev)
    {
        switch(ev.type)
        {
        case kEvent_DiscardEventRequest:
            HandleDiscardRequest();
            return true;
            
        case kEvent_DiscardEventConfirm:
            try
            {
                EventRecord evt = (EventRecord)ev.argument;
                Calendar.mMe.DiscardEventSeries(evt,ev.data);
                EventDiscarded(evt);
            }
            catch(Exception e)
            {}
            return true;

        case kEvent_GotoToday:
            GotoDate(new Date());
            mEventView.SelectFirstVisibleEvent();
            return true;
            
        case kEvent_GotoDate:
            if(ev.argument != null && ev.argument instanceof Date)
            {
                GotoDate((Date)ev.argument);
                return true;
            }
            break;
            
        case kEvent_ShowGotoWindow:
            DateDialog dd = new DateDialog(Calendar.GetAppString(44),this,kEvent_GotoDate);
            dd.limitToUnixEpoch();
            dd.show();
            return true;

        case kEvent_GoNext:
            GoNext();
            return true;

        case kEvent_GoPrevious:
            GoPrevious();
            return true;

        case kEvent_ShowCategory:
            ShowCategory(ev.data);
            return true;

        case kEvent_MoveEvent:
            Move();
            return true;

        case -10:
            if(super.receiveEvent(ev) == false)
            {
                // -3: back button
                if(ev.what != -3)
                    return false;
                HandleBackButton();
            }
            return true;

        default:
            return super.receiveEvent(ev);
        }
        // reached by kEvent_GotoDate without a Date argument
        GoNext();
        return true;
    }
    
    void HandleBackButton()
    {
        if(mBackIndex > 0)
            mBackIndex--;
        int backCmd = mBackList[mBackIndex];
        mBackList[mBackIndex] = 0;
        if(backCmd != 0)
            SetView(backCmd,null,0);
        else
            Calendar.mMe.returnToLauncher();
    }

    void HandleDiscardRequest()
    {
        EventRecord event = GetSelectedEvent();
        try
        {
            if(event.IsRepeating())
                Calendar.DisplayDiscardAlert(this,event);
            else
            {
                NotificationManager.notify(1879048283);
                Calendar.mMe.MoveToTrash(event);
                EventDiscarded(event);
            }
        }
        catch(Exception e)
        {}
    }

    public boolean eventKeyUp(char ch,Event e)
    {
        HandleShortcut(ch);
        super.eventKeyUp(ch,e);
        return true;
    }
    
    public boolean eventShortcut(char ch)
    {
        if(HandleShortcut(ch))
            return true;
        return super.eventShortcut(ch);
    }
    
    boolean HandleShortcut(char ch)
    {
        if(ch < 1)
            return false;
        int eventType = -1;
        switch(ch)
        {
        case '0':
            eventType = kEvent_ShowUpcoming;
            break;
        case '9':
            eventType = kEvent_ShowDay;
            break;
        case '8':
            eventType = kEvent_ShowWeek;
            break;
        case '7':
            eventType = kEvent_ShowMonth;
            break;
        case '6':
            eventType = kEvent_ShowYear;
            break;
        case 't':
        case 'T':
            eventType = kEvent_ShowTrash;
            break;
        default:
            break;
        }
        if(eventType != -1)
        {
            Event nev = new Event(getListener(),eventType);
            sendEventToWindow(nev);
            return true;
        }
        if(ch == 'w')
        {
            Calendar.mMe.mObjectStore.start(2);
            return true;
        }
        if(ch == 'q')
        {
            Calendar.mMe.ValidateEvents();
            return true;
        }
        if(ch == ',')
        {
            Calendar.mMe.Dump();
            return true;
        }
        if(ch == 'a')
        {
            Calendar.mMe.getResources().getScreen(186).show();
            return true;
        }
        if(ch == 'e')
        {
            Date d = new Date();
            System.err.println("Date/time: " + d.getDateString() + ' ' + d.getTimeString() + " (" + Hardware.getDate() + " GMT)");
            d.setToday();
            System.err.println("Date/time2: " + d.getDateString() + ' ' + d.getTimeString() + " (" + Hardware.getDate() + " GMT)");
            TimeZone tz = d.getTimeZone();
            System.err.println("Timezone: " + tz.getDisplayName() + ' ' + tz.getOffset());
            return true;
        }
        return false;
    }
    
    public boolean eventPeriodicPulse(int pulses)
    {
        mPulseCount++;
        if(mPulseCount >= 120)
        {
            mPulseCount = 0;
            mEventView.PeriodicUpdate();
            invalidate();
        }
        return super.eventPeriodicPulse(pulses);
    }
    
    public CalendarWindow()
    {
        setTitle(Calendar.GetAppString(5));
        setIcon(Calendar.mIcon_Small);
        mBackList = new int[2];
        BuildActionMenu();
        mDate = new Date();
    }
}
