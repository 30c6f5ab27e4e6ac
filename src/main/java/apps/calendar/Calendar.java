/*
 * Runs the calendar application as a single instance that keeps two start-sorted lists of
 * EventRecord: the active events and the trash. Each record is also written to a shared DataStore
 * and registered with a SyncObjectStore. The constructor loads stored records, starts syncing and
 * arms a midnight alarm. From then on, receiveEvent routes user commands and sync callbacks to
 * handlers; each handler updates the lists, the data store, the ReminderManager and the window in
 * that order. Every EventRecord.mIndex must equal its record's position in the store, so each
 * removal decrements the indices of the records above it. Static helpers reach the instance
 * through mMe.
 */
package apps.calendar;

import danger.app.Event;
import danger.app.Listener;
import danger.system.Config;
import danger.ui.StandardAlertWindow;
import danger.util.DEBUG;
import danger.util.StringUtils;

/**
 * Calendar application: keeps the active event list, the trash, reminders
 * and the synchronisation with the service.
 */
public class Calendar extends danger.app.Application implements CalendarEvents, Resources, danger.SystemStrings, danger.app.AppResources
{
    // 
    // Constants
    // 
    
    static final String [] mTestStrings = { "remind", "alert", "nemain", "time", "max", "est", "demo" }; 
    
    // 
    // Statics
    // 
    
    /**
     * Singleton instance of the application object.
     * Provides convenient access to application globals.
     */
    static Calendar mMe;
    /**
     * Highest protocol version the app speaks; HandleObjectVersionPref clamps any offered version
     * to it, so an offer of 3 gives 2 and an offer of 1 stays 1.
     */
    static final int kAppProtocolVersion = 2;
    /**
     * Protocol version in use; it stays 1 until a version preference arrives through receiveEvent.
     */
    static int mProtocolVersion = 1;
    static danger.ui.Bitmap mIcon_Small;
    static danger.ui.Bitmap mIcon_Large;
    
    /**
     * Name of the data store that RestoreFromDataStore looks up, or creates when it is absent.
     */
    final static String kStr_CalendarDataStoreName = "Events-1";
    
    // Possible edit actions
    static final int kEditSingle = 0;
    /**
     * DiscardEventSeries switches on these values; any other value skips the switch and falls
     * through to a plain MoveToTrash.
     */
    static final int kEditSeriesOnward = 1;
    static final int kEditEntireSeries = 2;
    
    // Event limits
    static final int kLimit_EventCount = 1000;
    static final int kLimit_TitleLength = 40;
    static final int kLimit_LocationLength = 40;
    static final int kLimit_NotesLength = 255;
    static final int kLimit_ReminderCount = 1;
    /**
     * 5 * 60 = 300, on the same seconds scale the file uses for durations such as 60 * 60 for one
     * hour.
     */
    static final int kLimit_EventDurationMin = 5 * 60;
    
    // Alarm types: an event reminder, and the midnight alarm which updates the date
    static final int kAlarm_Reminder = 0;
    /**
     * Passed as the alarm's value when ResetMidnightCheck creates mMidnightAlarm; reminder alarms
     * use kAlarm_Reminder.
     */
    static final int kAlarm_Midnight = 1;
    
    /**
     * Colors are kept as packed ints; the colors used outside the grid below reuse these same
     * values instead of defining new ones.
     */
    static final int kColor_SelectedEventBox = 7240;
    static final int kColor_SelectedEventBoxFrame = 7240;
    static final int kColor_SelectedEventBoxShadow = 5793968;
    static final int kColor_EventBox = 15988223;
    static final int kColor_EventBoxFrame = 12766451;
    static final int kColor_EventBoxShadow = 10268415;
    static final int kColor_FocusedGridLine = 16764006;
    static final int kColor_GridLine = 16317688;
    static final int kColor_DateHeader = 16317688;
    static final int kColor_Heading = 5793968;
    static final int kColor_WeekHeading = 5793968;
    static final int kColor_CurrentDay = 16777113;
    
    /** Event colors out of Calendar grid */
    static final int kColor_SelectedEvent = kColor_SelectedEventBox;
    /**
     * Aliases, so changing a grid color also changes the matching color used outside the grid.
     */
    static final int kColor_SelectedEventShadow = kColor_SelectedEventBoxShadow;
    static final int kColor_CurrentOrFutureEvent = kColor_EventBoxFrame;
    static final int kColor_PastEvent = kColor_EventBox;

    // 
    // Fields
    // 
    
    CalendarWindow mCalendarWindow;
    /**
     * Built lazily from screen resource 186 in ShowEventEditWindow, and set back to null by event
     * 57 so the next show builds a fresh one.
     */
    EventEditWindow mEventEditWindow;
    
    /**
     * Sync mirror of both lists: every record loaded at startup or added through AddEvent is
     * registered here, and trash moves and removals are reported to it.
     */
    danger.io.SyncObjectStore mObjectStore;
    
    /**
     * Holds events which are stored persistently in the database
     */
    java.util.Vector mEvents;

    /** The currently selected event category */
    int mCategory;
    
    /**
     * Discarded events, kept sorted like mEvents; their count is added to mEvents.size() for the
     * kLimit_EventCount check and for the store-count check in ValidateEvents.
     */
    java.util.Vector mTrash;

    /**
     * Cache of the remaining events for today, refilled by UpdatePreviewEvents; resume sets it to
     * null because events may have changed while suspended.
     */
    java.util.Vector mPreviewEvents;
    /**
     * Line breaker shared by DrawTextBox calls; after the first call only its text is replaced,
     * and resume discards it.
     */
    danger.util.LineBreaker mLineBreaker;

    /** Time the demo data was created. */
    int mDemoDataTime;

    danger.ui.Bitmap [] mIcons;
    
    /**
     * Owns the reminder state; every list change is followed by an UpdateReminder, AddReminder,
     * RemoveReminder or UpdateReminders call on it.
     */
    ReminderManager mReminderManager;
    /**
     * Created once by ResetMidnightCheck and re-armed with resetWake on every later call, so only
     * one midnight alarm exists.
     */
    danger.app.Alarm mMidnightAlarm;
    
    // 
    // Methods
    // 
    
    /**
      * Loads all events from the DataStore, creating the DataStore if it doesn't exist.
      */
    private final void RestoreFromDataStore()
    {
        danger.app.DataStore dataStore;

        // EventRecord.mDataStore is static and shared by every record, so it must be set here
        // before any record is added or removed.
        dataStore = danger.app.DataStore.findDataStore( kStr_CalendarDataStoreName );
        // A newly created store holds no records, so the method returns early and skips the
        // reminder and window refresh below.
        if ( dataStore == null ) {
            System.err.println( "Calendar: couldn't find Calendar datastore" );
            // create new data store
            dataStore = danger.app.DataStore.createDataStore( kStr_CalendarDataStoreName, false, false );
            EventRecord.mDataStore = dataStore;
            return;
        }
        else {
            EventRecord.mDataStore = dataStore;
        }

        // Get event count from data store
        int recordCount = dataStore.getRecordCount();
        System.err.println( "Calendar: RestoreFromDataStore found " + recordCount + " events" );
        
        // Load events from data store
        for ( int index = 0; index < recordCount; index++ ) {
            // The loop index is passed as the record's store index, which starts the invariant
            // that mIndex matches the record's position in the store.
            EventRecord record = new EventRecord( index, dataStore.getRecordData( index ) );
            
            // Each record goes to the trash or the active list by its own flag; insertSorted keeps
            // both lists in start order whatever order the store holds.
            if ( record.InTrash() ) {
                danger.util.VectorUtils.insertSorted( mTrash, record );
            }
            else {
                danger.util.VectorUtils.insertSorted( mEvents, record );
            }
            // Records from both lists are registered with the sync store, so trashed events stay
            // known to it as well.
            mObjectStore.addObject (record);
        }
        // Reminders are rebuilt only once, after all records are loaded, and only from the active
        // list.
        mReminderManager.UpdateReminders( mEvents );
        
        // Update current view
        mCalendarWindow.EventChanged( null );
        // The window was created before this method ran, so EventChanged above can refresh it; the
        // preview is refreshed here too.
        updatePreviewScreen();
    }
    
    /**
     * Computes the time left until the start of the next day: the current GMT time is copied into
     * a Date, moved forward one day and set to time 0, and the difference is the delay. For
     * example, 3600 units before that midnight the delay is 3600. HandleTimeChange calls this
     * again after every clock change.
     */
    void ResetMidnightCheck ()
    {
        int now;
        danger.internal.Date overnight;
        int delay;
        
        now = danger.system.Hardware.getDate ();
        overnight = new danger.internal.Date (0);
        overnight.setDangerTimeGMT (now);
        overnight.addDays (1);
        overnight.setTime (0);
        
        delay = overnight.getDangerTimeGMT () - now;
        
        System.out.println ("Calendar.ResetMidnightCheck: " + overnight.getShortDateString() + ' ' + overnight.getTimeString() + " (" + delay + ')');
        
        // An existing alarm is only re-armed, so repeated calls never stack alarms.
        if (mMidnightAlarm != null) {
            mMidnightAlarm.resetWake (delay);
        }
        else {
            mMidnightAlarm = new danger.app.Alarm (delay, this, kAlarm_Midnight, null);
            mMidnightAlarm.activate ();
        }
    }

    public void resume()
    {
        // we don't know if things might have changed
        //  while were suspended
        mPreviewEvents = null;
        // Dropping the cache makes the next DrawTextBox call build a new line breaker.
        mLineBreaker = null;
    
        // Refresh the events if the default view is displayed
        if ( mCalendarWindow.mViewCmd == 30 )
        {
            // Only the view that ShowCalendarWindow sets when it creates the window (command 30)
            // is refreshed; other views are left as they are.
            mCalendarWindow.EventChanged( null );
        }
    }
    
    /**
     * called when the application is being suspended to go into the background
     */
    public void suspend()
    {
        // Rebuilds the background preview so it shows current events while the app is hidden.
        updatePreviewScreen();
    }

    /**
     * The sync store sees each network object first and consumes the ones it handles. Of the
     * objects it leaves, only a CalendarTransaction with command 2000 and non-null bytes is read,
     * as Settings at the transaction's version. Read failures are logged and then swallowed.
     */
    public void networkEvent( Object object )
    {
        if ( mObjectStore.handleNetworkEvent( object ) ) {
            return;
        }
        if ( object instanceof CalendarTransaction ) {
            CalendarTransaction transaction = ( CalendarTransaction )object;
            switch ( transaction.mCommand ) {
            case 2000:
                if ( transaction.mBytes == null ) break;
                try {
                    Settings.readFromStream( new danger.io.ObjectInputStream( new java.io.ByteArrayInputStream ( transaction.mBytes ) ),
                                             transaction.mVersion );
                }
                catch ( Exception e ) {
                    System.err.println( "Calendar.networkEvent caught exception: " + e );
                    e.printStackTrace ();
                }
                break;
            }
        }
    }

    /**
     * Cases that return true consume the event. Cases that break, and any type not listed, are
     * passed on to super.receiveEvent. Several cases cast event.argument to EventRecord inside an
     * empty catch, so a wrong argument type is ignored without any sign.
     */
    public boolean receiveEvent( danger.app.Event event )
    {
        switch ( event.type ) {

        case -34:
            // When data is 0 only reminders are checked and the window repainted; any other value
            // is treated as a time change that keeps the existing reminders.
            if ( event.data == 0 ) {
                mReminderManager.CheckReminders();
                mCalendarWindow.invalidate();
            }
            else {
                HandleTimeChange( false );
            }
            return true;
            
        case -40:
            // Unlike the other time-change path, this one rebuilds every reminder from mEvents.
            HandleTimeChange( true );
            return true;
            
        // Cases -1000 to -1007 come from the sync store and hand its records to the HandleObject
        // methods below, which skip the device-modification marking done by AddEvent and
        // SaveEvent.
        case -1000:
            HandleObjectVersionPref( event.data );
            return true;
            
        case -1001:
            HandleObjectUpdate( ( EventRecord )event.argument );
            return true;
            
        case -1002:
            HandleObjectUpdateAll( ( java.util.Vector )event.argument );
            return true;
            
        case -1003:
            HandleObjectDelete( ( EventRecord )event.argument );
            return true;
            
        case -1004:
            HandleObjectDeleteAll();
            return true;
            
        case -1006:
            HandleObjectAdd( ( EventRecord )event.argument );
            return true;
            
        case -1007:
            HandleObjectSetTrash( ( EventRecord )event.argument, event.data );
            return true;
            
        case 305:
            try {
                mReminderManager.HandleReminderSnooze( ( ReminderCacheEntry )event.argument );
            }
            catch ( Exception e ) {
            }
            return true;
            
        case 300:
            try {
                bringToForeground();
                ShowEventEditWindow( ( EventRecord )event.argument );
            }
            catch ( Exception e ) {
            }
            return true;
            
        case 6:
            try {
                AddEvent( ( EventRecord )event.argument );
                mCalendarWindow.EventChanged( ( EventRecord )event.argument );
            }
            catch ( Exception e ) {
            }
            break;
            
        case 60:
            try {
                EventRecord record;
                record = ( event.argument != null ) ? ( EventRecord )event.argument : null;
                // An edit may have moved the event's start time, so mEvents is sorted again before
                // the window is refreshed; the record is saved afterwards.
                danger.util.Collections.sort( mEvents );
                mCalendarWindow.EventChanged( record );
                if ( record != null ) SaveEvent( record );
            }
            catch ( Exception e ) {
            }
            break;
            
        case 61:
            try {
                EventRecord record;
                record = ( event.argument != null ) ? ( EventRecord )event.argument : null;
                mCalendarWindow.EventDiscarded( record );
            }
            catch ( Exception e ) {
            }
            break;
            
        case 70:
            ShowCalendarWindow();
            break;
            
        case 30:
        case 35:
        case 36:
        case 40:
        case 42:
        case 45:
        case 46:
            ShowCalendarWindow( event.type, event.argument, event.data );
            return true;
            
        case 600:
            ShowSettings();
            break;
            
        case 10:
            try {
                ShowEventEditWindow( ( EventRecord )event.argument );
            }
            catch ( Exception e ) {
            }
            break;
            
        case 5:
            HandleNewEvent();
            return true;
            
        case 176: // Okay from empty trash reminder
            EmptyTrash();
            // CheckEventLimit adds a button that sends 176 along with the blocked command and the
            // listener. When data is nonzero the event is passed on to that listener, so a blocked
            // action such as HandleNewEvent's 5 can go ahead once the trash is empty.
            if ( event.data != 0 ) {
                sendEvent( new Event( ( Listener )event.argument, event.data, 0, 0, null ) );
            }
            break;
            
        // Empties the trash without passing on any command.
        case 177:
            EmptyTrash();
            break;
            
        case 175:
            // Shows the confirmation alert instead of emptying the trash at once.
            WarnEmptyTrash();
            break;
            
        case 170: {
            // Retrieve the selected event from the trash
            EventRecord me = mCalendarWindow.GetSelectedEvent();
            // Retrieves whatever event the window has selected; when nothing is selected nothing
            // happens.
            if ( me != null ) RetrieveEvent( me );
            break;
        }
            
        // The edit window is being closed, so the reference is cleared and ShowEventEditWindow
        // builds a new one next time.
        case 57:
            mEventEditWindow = null;
            return true;
            
        // Starts the sync store with the same argument the constructor uses.
        case 200:
            mObjectStore.start( 2 );
            break;
            
        default:
            break;
        }

        return super.receiveEvent( event );
    }

    void HandleTimeChange( final boolean reloadEvents )
    {
        // Only the external time-change path rebuilds reminders; the other path keeps them.
        if (reloadEvents) {
            mReminderManager.UpdateReminders (mEvents);
        }
        // Recalculate everything on screen.
        updatePreviewScreen();
        // Refreshes the event-management views in Settings, since the clock change affects which
        // events count as old.
        SettingsWindow.UpdateEventManagementViews();
        // Setting mViewCmd to 0 first makes SetView(30) a change from the current command, so the
        // view moves to the current date; any other view is only redrawn.
        if ( mCalendarWindow.mViewCmd == 30 ) {
            // Force the view to go to the current date/time
            mCalendarWindow.mViewCmd = 0;
            mCalendarWindow.SetView( 30, null, 0 );
        }
        else {
            mCalendarWindow.EventChanged( null );
        }
        // The clock has changed, so the delay to midnight is worked out again.
        ResetMidnightCheck ();
    }

    void HandleObjectVersionPref( final int version )
    {
        // Versions above what the app supports are capped; lower or equal versions are taken as
        // given.
        if ( version > kAppProtocolVersion ) {
            mProtocolVersion = kAppProtocolVersion;
        }
        else mProtocolVersion = version;
    }

    void HandleObjectAdd( final EventRecord record )
    {
        // The record gets its store slot before it joins a list. No device-modification mark or
        // sync call is made, since the record came from the sync store.
        record.AddToDataStore ();

        if ( record.InTrash() ) {
            danger.util.VectorUtils.insertSorted( mTrash, record );
        }
        else {
            danger.util.VectorUtils.insertSorted( mEvents, record );
        }
        // The reminder is added for trashed records too; the ReminderManager decides what to do
        // with them.
        mReminderManager.AddReminder (record);

        mCalendarWindow.EventChanged( null );
        updatePreviewScreen();
        SettingsWindow.UpdateEventManagementViews ();
    }

    /**
     * Looks up the held record by UID in the active list, then in the trash, and replaces it with
     * the incoming object, choosing the list by the incoming trash flag. An incoming record whose
     * UID is in neither list is not put into any list, although its reminder is still updated. The
     * data store is not written here.
     */
    void HandleObjectUpdate( final EventRecord incoming )
    {
        int index;
        int uid = incoming.mUID;
        EventRecord event = null;
        
        index = FindEventByID( mEvents, uid );
        if ( index == -1 ) {
            index = FindEventByID( mTrash, uid );
            if ( index != -1 ) {
                event = ( EventRecord )mTrash.elementAt( index );
                mTrash.removeElementAt( index );
            }
        }
        else {
            event = ( EventRecord )mEvents.elementAt( index );
            mEvents.removeElementAt( index );
        }
        
        if ( event != null ) {
            if ( incoming.InTrash() ) {
                danger.util.VectorUtils.insertSorted( mTrash, incoming );
            }
            else {
                danger.util.VectorUtils.insertSorted( mEvents, incoming );
            }
        }
        mReminderManager.UpdateReminder (incoming);

        mCalendarWindow.EventChanged( null );
        updatePreviewScreen();
        SettingsWindow.UpdateEventManagementViews ();
    }

    /**
     * Replaces everything held with the given records. Both lists and every stored record are
     * cleared first. Reminders are rebuilt from the empty list, then rebuilt again after
     * reloading. Records are written to the store in vector order, so their mIndex values follow
     * that order, while insertSorted keeps the lists sorted by start.
     */
    void HandleObjectUpdateAll( final java.util.Vector objects )
    {
        EventRecord event;

        mEvents.removeAllElements ();
        mTrash.removeAllElements ();
        EventRecord.mDataStore.removeAllRecords ();

        mReminderManager.UpdateReminders (mEvents);
        for ( int i = 0, limit = objects.size(); i < limit; i++ ) {
            event = ( EventRecord )objects.elementAt( i );
            event.AddToDataStore();
            if ( event.InTrash() ) {
                danger.util.VectorUtils.insertSorted( mTrash, event );
            }
            else {
                danger.util.VectorUtils.insertSorted( mEvents, event );
            }
        }
        mReminderManager.UpdateReminders (mEvents);

        mCalendarWindow.EventChanged( null );
        updatePreviewScreen();
        SettingsWindow.UpdateEventManagementViews ();
    }

    void HandleObjectDelete( final EventRecord event )
    {
        // Drops the held record and its store slot; the incoming object is then used for the
        // reminder and window calls.
        DiscardEventByID( event.mUID );
        mReminderManager.RemoveReminder (event);
        mCalendarWindow.EventDiscarded( event );
        updatePreviewScreen();
        SettingsWindow.UpdateEventManagementViews ();
    }

    /**
     * Clears both lists and the whole store. The window is told with a null record, meaning no
     * single event.
     */
    void HandleObjectDeleteAll()
    {
        mEvents.removeAllElements ();
        mTrash.removeAllElements ();
        EventRecord.mDataStore.removeAllRecords ();
        mReminderManager.UpdateReminders (mEvents);
        mCalendarWindow.EventDiscarded( null );
        updatePreviewScreen();
        SettingsWindow.UpdateEventManagementViews ();
    }

    /**
     * A trashCmd of 1 means trash and any other value means not trash. The held record is found by
     * UID, taken out of its list and put back into the list its own InTrash reports. Nothing
     * happens when the UID is unknown.
     */
    void HandleObjectSetTrash( final EventRecord event, final int trashCmd )
    {
        int index;
        int uid = event.mUID;
        EventRecord newlyTrashed = null;
        boolean trash;
        
        index = FindEventByID( mEvents, uid );
        if ( index == -1 ) {
            index = FindEventByID( mTrash, uid );
            if ( index != -1 ) {
                newlyTrashed = ( EventRecord )mTrash.elementAt( index );
                mTrash.removeElementAt( index );
            }
        }
        else {
            newlyTrashed = ( EventRecord )mEvents.elementAt( index );
            mEvents.removeElementAt( index );
        }

        if ( newlyTrashed != null ) {
            trash = false;
            if ( trashCmd == 1 ) trash = true;
            
            event.InTrash( trash );
            if ( newlyTrashed.InTrash() ) {
                danger.util.VectorUtils.insertSorted( mTrash, newlyTrashed );
            }
            else {
                danger.util.VectorUtils.insertSorted( mEvents, newlyTrashed );
            }
            mReminderManager.UpdateReminder (newlyTrashed);

            mCalendarWindow.EventChanged( null );
            updatePreviewScreen();
            SettingsWindow.UpdateEventManagementViews ();
        }
    }

    final void HandleNewEvent()
    {
        // The app itself and its own new-event code 5 are passed, so the limit alert can replay 5
        // once the trash is emptied.
        if ( CheckEventLimit( this, 5 ) ) {
            // Ok to create a new event
            ShowEventEditWindow( null );
        }
    }

    /**
     * Returns true while the active and trashed events together number fewer than
     * kLimit_EventCount. Otherwise it shows an alert and returns false so the caller stops. If the
     * trash holds events, the alert gets an extra button carrying command and listener back
     * through event 176.
     */
    boolean CheckEventLimit( final danger.app.Listener listener, final int command )
    {
        int size = mEvents.size();
        int trashSize = mTrash.size();
        int totalSize = size + trashSize;
        if ( totalSize < kLimit_EventCount ) {
            return true;
        }

        String alertString;
        String sizeMessage;
        // Picks the message resource 71 - sizeIndex: exactly 1000 events (for example 990 active
        // and 10 trashed) gives 70, and more than 1000, which sync can produce, gives 71.
        int sizeIndex = ( totalSize == kLimit_EventCount ) ? 1 : 0;
        StandardAlertWindow alert = getResources().getAlert( 130, this );
        
        sizeMessage = danger.util.format.StringFormat.fromRsrc( 71 - sizeIndex, String.valueOf( kLimit_EventCount ) );

        if ( trashSize > 0 ) {
            // Events in the trash can
            
            alertString = danger.util.format.StringFormat.fromRsrc( 73, sizeMessage );
            // The button sends 176 with the blocked command and its listener, and receiveEvent
            // hands that command back after emptying the trash.
            alert.addFrameButton( 1, GetAppString( 46 ), 176, command, listener );
        }
        else { 
            // With an empty trash there is nothing to free, so the alert has no extra button.
            alertString = danger.util.format.StringFormat.fromRsrc( 72, sizeMessage );
        }
        alert.setMessage( alertString );

        alert.show();
    
        // Returned after showing the alert; the caller must not create the event.
        return false;
    }

    public final void ShowCalendarWindow()
    {
        // The window is created only once, opening on view 30; later calls just show it again.
        if ( mCalendarWindow == null ) {
            mCalendarWindow = new CalendarWindow();
            mCalendarWindow.SetView( 30, null, 0 );
        }
        mCalendarWindow.show ();
    }

    /**
     * Makes sure the window exists before SetView, so a command can arrive before the window has
     * ever been shown.
     */
    public final void ShowCalendarWindow( final int command, final Object argument, final int data )
    {
        ShowCalendarWindow();
            
        mCalendarWindow.SetView( command, argument, data );
    }

    public final void ShowEventEditWindow( final EventRecord event )
    {
        danger.internal.Date date;

        // The edit screen is loaded from resources once and reused until event 57 clears it.
        if ( mEventEditWindow == null ) {
            mEventEditWindow = ( EventEditWindow )getResources().getScreen( 186 );
        }

            // If creating new event based on the currently selected date in
            // the calendar window, use that date
        if ( event == null ) date = mCalendarWindow.GetSelectedDate();
        else date = null;
        
        // A null event means a new event, which starts on the date selected in the calendar
        // window; an existing event keeps its own date, signalled by a null date.
        mEventEditWindow.SetEvent( event, date );

        mEventEditWindow.show ();
    }

    void ShowSettings()
    {
        // A new settings screen is fetched from resources on each call.
        getResources().getScreen( 205 ).show ();
    }

    final void AddEvent( final EventRecord event )
    {
        // AddToDataStore comes first so the record has its store slot before it joins a list. The
        // device-modification mark comes before addAndUpdateObject, so the sync store sees the
        // change. A record already flagged as trash goes into mTrash.
        event.AddToDataStore();
        InsertEventSorted( event );
        event.touchDeviceMod ();
        mObjectStore.addAndUpdateObject( event );
        mReminderManager.AddReminder (event);
    }
    
    /**
      * Insert a new event into the active or trash list in sorted order
      */
    private final void InsertEventSorted( final EventRecord event )
    {
        java.util.Vector list;
        
        // Only the in-memory lists change: no store record, sync entry or reminder is made. This
        // is why demo and test events inserted this way are not saved.
        list = ( event.InTrash() ) ? mTrash : mEvents;
        danger.util.VectorUtils.insertSorted( list, event );
    }

    /**
      * Marks an event as modified, updates it in the sync store and
      * refreshes its reminder.
      */
    final void SaveEvent( final EventRecord event )
    {
        // The list position is not changed; a caller that changes the start time must sort again,
        // as case 60 in receiveEvent does.
        event.touchDeviceMod ();
        mObjectStore.updateObject( event );
        mReminderManager.UpdateReminder (event);
    }


    /**
     * Retrieves the index of the specified event in the active event list
     */
    final int FindEvent( EventRecord event )
    {
        int count = mEvents.size();
        EventRecord e;
        
        for ( int i = 0; i < count; i++ ) {
        e = ( EventRecord )mEvents.elementAt( i );
            // Compares by object identity rather than UID, so an equal copy of an event is not
            // found.
            if ( e == event ) return i;
        }
    
        return -1;
    }

    /**
     * Looks up the event with the given UID in the active and trash lists.
     */
    final int FindEventByID( final int uid )
    {
        int index = FindEventByID( mEvents, uid );
        // The returned index does not say which list it belongs to: a trash index looks the same
        // as an active one, and -1 means the UID is in neither list.
        if ( index == -1 ) index = FindEventByID( mTrash, uid ); 
        return index;
    }
    
    /**
     * Retrieves the index of the event with the given UID in the list
     */
    static int FindEventByID( final java.util.Vector list, final int uid )
    {
        int count = list.size();
        EventRecord e;
        
        for ( int i = 0; i < count; i++ ) {
            e = ( EventRecord )list.elementAt( i );
            // Linear search that returns the first match; works on any vector of EventRecord.
            if ( e.mUID == uid ) return i;
        }
    
        return -1;
    }
    
    /**
      * Retrieves an event from the trash and places it back in the event list.
      */
    final void RetrieveEvent( final EventRecord event )
    {
        // The flag is cleared before the list move and the sync call, so both see a non-trashed
        // record.
        event.InTrash( false );

        danger.util.VectorUtils.eqRemoveElement( mTrash, event );
        danger.util.VectorUtils.insertSorted( mEvents, event );

        mObjectStore.retrieveFromTrash( event );
        
        mCalendarWindow.EventChanged( event );
    }

    /**
     * Removes the event by identity first, then passes -1 so the other overload does not remove
     * anything a second time.
     */
    final void MoveToTrash( final EventRecord event )
    {
        danger.util.VectorUtils.eqRemoveElement( mEvents, event );
        MoveToTrash( event, -1 );
    }
    
    /**
     * index is a position in mEvents, not a store index; -1 means the caller has already taken the
     * event out. The root link is cleared so a trashed instance stands alone. The trash flag is
     * set before the sorted insert, the reminder update and the sync call.
     */
    final void MoveToTrash( final EventRecord event, final int index )     
    {
        if (index != -1) {
            mEvents.removeElementAt (index);
        }
        
        event.mRootEvent = null;
        event.InTrash( true );

        danger.util.VectorUtils.insertSorted( mTrash, event );
        
        mReminderManager.UpdateReminder (event);

        mObjectStore.moveToTrash( event );
    }


    /**
      * Deletes all events from the trash can.  Updates data store.
      */
    final void EmptyTrash()
    {
        // Notification is sent before any removal.
        danger.ui.NotificationManager.notify( 1879048284 );

        // RemoveEvents walks mTrash while the records are still listed, so the index fix-ups in
        // RemoveEventFromDB reach every trashed record; the list is cleared only afterwards.
        RemoveEvents( mTrash );

        mTrash.removeAllElements ();
        mCalendarWindow.EventChanged( null );
        mCalendarWindow.invalidate ();
    }

    final void WarnEmptyTrash()
    {
        getResources().getAlert( 53, this ).show();
    }

    /**
     * Removes each listed record from the store one by one, then removes the whole list from the
     * sync store in one call. An empty list does nothing.
     */
    void RemoveEvents( final java.util.Vector list )
    {
        int count = list.size();
        
        if ( count > 0 ) {
            for ( int i = 0; i < count; i++ ) {
                RemoveEventFromDB( ( EventRecord )list.elementAt( i ) );
            }
            mObjectStore.removeObjects( list );
        }
    }

    final void RemoveEventFromDB( final EventRecord event )
    {
        // Get event index; we'll need it later
        int index = event.mIndex;
        
        // The store index was read beforehand because RemoveFromDataStore removes the slot it came
        // from.
        event.RemoveFromDataStore(); // Remove the record from the device
        
        // Go through current list of events and fix indexes
        for ( int i = 0, count = mEvents.size(); i < count; i++ ) {
            EventRecord e = ( EventRecord )mEvents.elementAt( i );
            // Every held record at or above the removed slot moves down one, in both lists. For
            // example, removing A at 0 from A0, B1, C2 leaves B at 0 and C at 1, matching the
            // store.
            if ( e.mIndex >= index ) {
                --e.mIndex;
            }
        }
        
        // Go through current list of trash events and fix indexes
        for ( int i = 0, count = mTrash.size(); i < count; i++ ) {
            EventRecord e = ( EventRecord )mTrash.elementAt( i );
            if ( e.mIndex >= index ) {
                --e.mIndex;
            }
        }
    }
    
    /**
     * Like RemoveEventFromDB, but it first takes the record out of its list by UID and makes no
     * sync call. An unknown UID does nothing.
     */
    final void DiscardEventByID( final int uid )
    {
        int index;
        EventRecord event = null;
        
        index = FindEventByID( mEvents, uid );
        if ( index == -1 ) {
            index = FindEventByID( mTrash, uid );
            if ( index != -1 ) {
                event = ( EventRecord )mTrash.elementAt( index );
                mTrash.removeElementAt( index );
            }
        }
        else {
            event = ( EventRecord )mEvents.elementAt( index );
            mEvents.removeElementAt( index );
        }

        if ( event != null ) {
            // Data store index of the removed record
            int recordIndex = event.mIndex;
            // The record has already left its list, so only the records that remain are shifted
            // down.
            event.RemoveFromDataStore();
            // Go through current list of events and fix indexes
            for ( int i = 0, count = mEvents.size(); i < count; i++ ) {
                EventRecord e = ( EventRecord )mEvents.elementAt( i );
                if ( e.mIndex >= recordIndex ) {
                    --e.mIndex;
                }
            }

            // Go through current list of trash events and fix indexes
            for ( int i = 0, count = mTrash.size(); i < count; i++ ) {
                EventRecord e = ( EventRecord )mTrash.elementAt( i );
                if ( e.mIndex >= recordIndex ) {
                    --e.mIndex;
                }
            }
        }
    }

    /** 
      * Discards a single repeat, the repeats from this one onward, or the
      * entire series, depending on discardType.
      */
    final void DiscardEventSeries( EventRecord event, final int discardType )
    {
        // For an instance of a repeating series, mRootEvent holds the stored series record; it is
        // null when the event is itself the stored record.
        EventRecord rootEvent = event.mRootEvent;
        danger.internal.Date date = null;
        
        switch ( discardType ) {
        case kEditEntireSeries: {
            // The whole series is trashed by trashing the root record through MoveToTrash after
            // the switch.
            if ( rootEvent != null ) event = rootEvent;
            break;
        }
        case kEditSingle: {
            // The root gets an exception at this instance's start so the series skips it. The
            // instance loses its repeat, is flagged as trash and becomes its own stored, synced
            // trash record through AddEvent.
            if ( rootEvent != null ) {
                // Root event exists
                
                // Add exception date
                rootEvent.AddRepeatException( event.StartTimeGMT() );
                
                // Update repeat info in data store and the display
                SaveEvent( rootEvent );
                
                // remove repeating info from the instance
                event.ClearRepeat();
                
                // Discard the instance
                event.InTrash( true );
                
                AddEvent( event );
            }
            else {
                // Root event does not exist.
                // We know this event has a repeater so
                // continue the series from the next repeat date
                EventRecord nextEvent = new EventRecord( event );
                
                // date starts as the event's start date and is moved by GetRepeatDateAfter to the
                // next occurrence, which becomes the start of the copy that carries on the series.
                date = nextEvent.StartDate();
                nextEvent.GetDateRepeater().GetRepeatDateAfter( nextEvent.StartDate(), date );
                
                nextEvent.StartTimeGMT( date.getUnixTimeGMT() );
                
                // The copy keeps the repeat rule and is stored and synced as a new active event.
                AddEvent( nextEvent );

                // Discard the permanent repeating event
                event.ClearRepeat();
                
                // The original loses its repeat, is marked trash and saved; it is then moved
                // between the lists by hand, because SaveEvent does not move it.
                event.InTrash( true );
                
                SaveEvent( event );
                
                // Move current event to the trash list
                danger.util.VectorUtils.eqRemoveElement( mEvents, event );
                danger.util.VectorUtils.insertSorted( mTrash, event );
            }
            return;
        }
        case kEditSeriesOnward: {
            if ( rootEvent != null ) {
                // End the root event's repeats the day before this event
                int time = event.StartTimeGMT();
                // Ends the root's repeats one second before the start of this event's day: for a
                // start of 90000, 90000 - 3600 - 1 = 86399.
                rootEvent.RepeatEndTimeGMT( ( time - ( time % 86400 ) ) - 1 );
                SaveEvent( rootEvent );
            }
            
            // The detached instance is stored and synced as a separate trashed record.
            event.mRootEvent = null;
            event.InTrash( true );
            AddEvent( event );
            return;
        }
        default:
            break;
        }
        
        MoveToTrash( event );
    }

    /**
     * Displays the 'trash item' dialog
     */
    static final void DisplayDiscardAlert( final danger.app.Listener listener, final EventRecord event )
    {
        EditEventAlert alert;

        // The message comes from system string -9061 and the alert is built with 21; the listener
        // receives the user's choice.
        alert = new EditEventAlert( event, danger.system.Strings.get( -9061 ), 21 );
        alert.Layout();
        alert.setListener( listener );
        alert.show();
    }

    /**
     * The records are removed while the events are still in mEvents, so RemoveEventFromDB keeps
     * the record indices of those still waiting correct; mEvents is then replaced by a new vector.
     * The trash is left untouched.
     */
    public static void RemoveAllEvents()
    {
        System.out.println( "Calendar.RemoveAllEvents" );
        danger.ui.NotificationManager.notify( 1879048283 );
        
        Calendar calendar = Calendar.GetInstance();
        java.util.Vector events = calendar.mEvents;
        
        // Reminders are then rebuilt from the new empty list, and the window is refreshed and
        // repainted.
        calendar.RemoveEvents( events );
        calendar.mEvents = new java.util.Vector();
        calendar.mReminderManager.UpdateReminders( calendar.mEvents );
        calendar.mCalendarWindow.EventChanged( null );
        calendar.mCalendarWindow.invalidate();
    }

    public static void RemoveOldEvents()
    {
        System.out.println( "Calendar.RemoveOldEvents" );

        danger.ui.NotificationManager.notify( 1879048283 );

        Calendar calendar = Calendar.GetInstance();
        danger.internal.Date calendarDate = new danger.internal.Date();
        java.util.Vector oldEvents = new java.util.Vector();
        // Events starting more than 30 days ago
        int time = calendarDate.getUnixTimeLocal() - ( 86400 * 30 );
        // The cutoff above is 30 * 86400 = 2592000 seconds before now, in local time. The loop
        // relies on mEvents being sorted by start time.
        java.util.Vector events = calendar.mEvents;
        EventRecord event;
        int count = events.size();
        
        for ( int i = 0; i < count; i++ ) {
            event = ( EventRecord )events.elementAt( i );
            if ( event.mStartTimeLocal < time ) {
                // Repeating events are kept
                if ( event.IsRepeating() ) {
                    // Repeating events are kept even when their first start is older than the
                    // cutoff.
                    event.RepeatEndTimeGMT();
                    continue;
                }
                // The event stays in mEvents until its record is removed, so RemoveEventFromDB
                // keeps the record indices of the events still waiting correct.
                oldEvents.addElement( event );
            }
            else {
                // Events are sorted by date so there is nothing more to look at
                break;
            }
        }

        if ( oldEvents.size() > 0 ) {
            // Records are removed while the events are still in mEvents, and only then are they
            // taken out of the list.
            calendar.RemoveEvents( oldEvents );
            events.removeAll( oldEvents );
            calendar.mReminderManager.UpdateReminders( events );
            calendar.mCalendarWindow.EventChanged( null );
            calendar.mCalendarWindow.invalidate();
        }
    }

    public static int CountOldEvents()
    {
        int count = 0;
        danger.internal.Date calendarDate = new danger.internal.Date();
        // Uses the same 30-day local cutoff as RemoveOldEvents, but counts repeating events as
        // well.
        int time = calendarDate.getUnixTimeLocal() - ( 86400 * 30 );
        java.util.Vector events = mMe.mEvents;
        EventRecord event;

        for ( int i = 0, limit = events.size(); i < limit; i++ ) {
            event = ( EventRecord )events.elementAt( i );
            if ( event.mStartTimeLocal < time ) {
                count++;
            }
            else {
                // Events are sorted by date so there is nothing more to look at
                break;
            }
        }
        return count;
    }

    /**
     * Returns the application's own list, not a copy, so changes made by callers change the app's
     * state.
     */
    public static java.util.Vector GetEvents()
    {
        return mMe.mEvents;
    }

    public static java.util.Vector GetDiscardedEvents()
    {
        return mMe.mTrash;
    }

    /**
     * Appends to list, in sorted order, the active events of category (0 means any) that overlap
     * start to end in local time, plus generated instances of repeating events. A stored event
     * outside the range is not added itself, but its repeats are still checked. The scan stops at
     * the first event starting at or after end.
     */
    public static void GetEventRange( java.util.Vector list, danger.internal.Date startDate, danger.internal.Date endDate, int category )
    {
        java.util.Vector events = mMe.mEvents;
        int limit = events.size();
        DateRepeater repeater = new DateRepeater();
        EventRecord event;

        int start = startDate.getUnixTimeLocal();
        int end = endDate.getUnixTimeLocal();
        
        for ( int i = 0; i < limit; i++ ) {
            event = ( EventRecord )events.elementAt( i );

            if ( ( category == 0 ) || ( event.Category() == category ) ) {
                int eventStart = event.mStartTimeLocal;

                // Events are sorted by start time
                if ( eventStart >= end ) break;
                
                // Add event if it ends after the start time
                if ( ( eventStart + event.mDuration ) >= start ) {
                    // The test is inclusive: an event ending exactly at the range start is still
                    // added.
                    danger.util.VectorUtils.insertSorted( list, event );
                }

                // Check repeats
                if ( event.RepeatType() != 0 ) {
                        // Add date repeats
                    danger.internal.Date origDate;
                    danger.internal.Date nextDate;

                    origDate = event.StartDate();
                    // The search starts the day before the range start, with the event's own time
                    // zone and time of day, so GetRepeatDateAfter returns the first repeat near
                    // the range rather than stepping from the original start.
                    nextDate = new danger.internal.Date( startDate );
                    nextDate.addDays( -1 );

                    // Make sure we match event's time zone
                    nextDate.setTimeZone( origDate.getTimeZone() );
                    nextDate.setTime( origDate.getTime() );

                    event.GetDateRepeater( repeater );

                    repeater.GetRepeatDateAfter( origDate, nextDate );

                    // A finite series ends at its end reference time plus the zone offset, putting
                    // it on the same local scale as nextTime; a series that repeats forever uses
                    // Integer.MAX_VALUE.
                    int repeatEndTime = ( repeater.IsRepeatForever() ) ? Integer.MAX_VALUE : repeater.mRepeatEndRefTime + origDate.getTimeZone().getOffset();

                    int nextTime = nextDate.getUnixTimeLocal();
                    int prevTime;

                    while ( ( nextTime < repeatEndTime ) && ( nextTime < end ) ) {
                        
                        // Skip repeats that end before the start time
                        if ( ( nextTime + event.mDuration ) >= start ) {
                            // Each instance is a new object from CreateRepeatEvent, not the stored
                            // record.
                            danger.util.VectorUtils.insertSorted( list, event.CreateRepeatEvent ( nextDate ) );
                        }
                        prevTime = nextTime;
                        repeater.GetRepeatDateAfter( origDate, nextDate );

                        // If the repeater fails to advance by a full day, for example by returning
                        // the same date so the gap is 0, the loop stops instead of spinning
                        // forever.
                        nextTime = nextDate.getUnixTimeLocal();

                        // Give up on this event if the repeater doesn't advance by at least a day
                        if ( ( nextTime - prevTime ) < 86400 ) {
                            System.err.println( "Calendar.GetEventRange: repeat time didn't change enough! aborting <##" );
                            break;
                        }
                    }
                }
            }
        }
    }

    public static java.util.Vector GetEventRange( final danger.internal.Date startDate, final danger.internal.Date endDate, final int category )
    {
        java.util.Vector events = new java.util.Vector();
        // Convenience form that fills a new vector.
        GetEventRange( events, startDate, endDate, category );
        return events;
    }

    /**
     * @param events list of events sorted by start time
     */
    public static int FindUpcomingEvent( final java.util.Vector events, final danger.internal.Date date )
    {
        EventRecord event;
        int time1, time2;
        int count = events.size();
        
        // Returns the index of the first event that ends after the given local time, or -1 if
        // there is none.
        time1 = date.getUnixTimeLocal();

        for ( int i = 0; i < count; i++ ) {
            event = ( EventRecord )events.elementAt( i );
            
            time2 = event.mStartTimeLocal + event.mDuration;

            // skip past events
            // If event ends at this hour, look for next event. For example, event
            //   from 9 - 10, if current time is 10, skip this event even though
            //   event spans [10:00 - 10:59]. Same goes for all day events.
            if ( time2 > time1 ) {
                // Found event that ends after the specified time
                return i;
            }
            
            // Zero-length event starting exactly at the specified time
            if ( ( time2 == time1 ) && ( time1 == event.mStartTimeLocal ) ) {
                // For example, an event starting at 10:00 with duration 0 is returned when the
                // time is 10:00, while a 9–10 event is skipped at 10:00.
                return i;
            }            
        }
        return -1;
    }

    /**
     * Returns the total number of events both active and discarded
     */
    static int GetTotalEventCount()
    {
        // Counts trashed events as well, the same total CheckEventLimit uses.
        Calendar calendar = Calendar.GetInstance();
        return ( calendar.mEvents.size() + calendar.mTrash.size() );
    }

    /**
     * Draws the background preview. All-day events (Type 2) are drawn first under their header,
     * then timed events in a second pass. Each pass stops once the remaining box is shorter than a
     * header line. If events are left undrawn, a count of the rest goes at the bottom right; with
     * no events at all, string 10 is drawn instead.
     */
    public void renderSplashScreen( danger.ui.View pView, danger.ui.Pen pPen )
    {
        // Left edge of headers, right edge of icons and times, left edge of titles
        int x = 4;
        int iconRight = 32;
        int titleLeft = 34;

        danger.ui.Rect rect = pView.getBounds();

        danger.internal.Date calendarDate = new danger.internal.Date();
        danger.ui.Font fontSmall = danger.ui.Font.findSystemFont();
        danger.ui.Font fontBold = danger.ui.Font.findBoldSystemFont();
        danger.ui.Font.findFont( "HamiltonCond6" );
        danger.ui.Font fontHeaderOutline = danger.ui.Font.findBoldOutlineSystemFont();
        danger.ui.Font fontTime = fontSmall;
        
        boolean allday = true;
        boolean timed = true;
        int count;
        int drawnCount = 0;
        EventRecord event;
        String text;


        UpdatePreviewEvents();
        count = mPreviewEvents.size();

        // Background bitmap 3 is used when there are events and 4 when there are none; a failed
        // draw is ignored.
        int imageNo = ( count == 0 ) ? 1 : 0;
        
        try {
            pPen.drawBitmap( 0, 0, getBitmap( 3 + imageNo ) );
        }
        catch ( Exception e ) {
        }

        calendarDate.getUnixTimeLocal();
        calendarDate.setTime( 24 * 60 * 60 - 1 );
        calendarDate.getUnixTimeLocal();

        danger.ui.Rect boxRect = pView.getBounds();
        boxRect.top = 32;
        boxRect.bottom -= 12;

        // Height of one small-font line, the least room needed before another entry is drawn.
        int headerHeight = fontSmall.getDescent() + fontSmall.getAscent() + 1;

        String allDayString = GetAppString( 8 );

        String timedString = GetAppString( 9 );
        
        for ( int i = 0; i < count; i++ ) {
            event = ( EventRecord )mPreviewEvents.elementAt( i );

            if ( event.Type() == 2 ) {
                // Draw all day events first
                drawnCount++;
                
                pPen.setFont( fontBold );

                if ( allday ) {
                    // Draw 'All Day' header
                    pPen.setFont( fontHeaderOutline );
                    pPen.setColor( pView.getStyle().getColor( 49 ) );
                    pPen.setTextOutlineColor( pView.getStyle().getColor( 50 ) );
                    pPen.drawText( x, boxRect.top, allDayString );
                    
                    boxRect.top += 3;
                    pPen.setFont( fontBold );

                    pPen.setColor( pView.getStyle().getTextColor( true, false ) );
                    
                    allday = false;
                }
                // An icon number above 0 chooses gallery icon Icon() - 1; 0 or less uses the small
                // app icon.
                danger.ui.Bitmap bitmap = ( event.Icon() > 0 ) ? GetIcon( event.Icon() - 1 ) : mIcon_Small;
                pPen.drawBitmap( iconRight - bitmap.getWidth(), boxRect.top, bitmap );
                
                // Titles are cut to the box width minus 35 pixels, the space taken by the icon
                // column.
                text = StringUtils.truncate( event.Title(), boxRect.getWidth() - 35, fontBold, 2 );
                pPen.drawText( titleLeft, boxRect.top + 12, text );
                
                // Test for space
                boxRect.top += bitmap.getHeight() + 1;
                

                if ( boxRect.getHeight() < headerHeight ) {
                    break;
                }
            }
        }

        // Timed events are only drawn if there is room for their header
        if ( boxRect.getHeight() >= ( headerHeight + 7 ) ) {
            // If the timed pass is allowed at all (at least headerHeight + 7 left), extra space is
            // added after the all-day block.
            if ( allday == false ) {
                // All day events were drawn
                boxRect.top += 9;
            }

            for ( int i = 0; i < count; i++ ) {
                event = ( EventRecord )mPreviewEvents.elementAt( i );
                
                if ( event.Type() != 2 ) {
                    drawnCount++;
                    
                            // Time event
                    if ( timed ) {
                        // Draw the timed events header
                        pPen.setFont( fontHeaderOutline );
                        pPen.setColor( pView.getStyle().getColor( 49 ) );
                        pPen.setTextOutlineColor( pView.getStyle().getColor( 50 ) );
                        pPen.drawText( x, boxRect.top, timedString );
                        
                        boxRect.top += 2;
                        
                        timed = false;
                    }
                    
                    boxRect.top += 9;
                    
                    pPen.setFont( fontTime );
                    
                    danger.internal.Date date = event.StartDate();
                    
                    // Shows the short time followed by the first letter of the AM/PM string.
                    text = new StringBuffer().append( date.getShortTimeString() ).append( date.getAMPMString().substring( 0, 1 ) ).toString();
                    pPen.drawText( iconRight - fontTime.getWidth( text ), boxRect.top, text );

                    pPen.setColor( pView.getStyle().getTextColor( true, false ) );
                    
                    pPen.setFont( fontBold );
                    text = StringUtils.truncate( event.Title(), boxRect.getWidth() - 35, fontBold, 2 );
                    pPen.drawText( boxRect.left + titleLeft, boxRect.top, text );

                    // Test for space
                    boxRect.top += 4;
                    
                    if ( boxRect.getHeight() < headerHeight ) {
                        break;
                    }
                }
            }
        }

        if ( count == 0 ) {
            pPen.setFont( fontHeaderOutline );
            pPen.setColor( pView.getStyle().getColor( 49 ) );
            pPen.setTextOutlineColor( pView.getStyle().getColor( 50 ) );
            pPen.drawText( x, boxRect.top, GetAppString( 10 ) );
        }
        else if ( drawnCount < count ) {
                pPen.setFont( fontSmall );
                pPen.setColor( pView.getStyle().getLightTextColor( false ) );
                // For example, 5 events with 3 drawn passes "2" into format resource 7.
                text = danger.util.format.StringFormat.fromRsrc( 7, String.valueOf( count - drawnCount ) );
                pPen.drawText( rect.right - fontSmall.getWidth( text ) - 8, boxRect.bottom + 9, text );
        }

    }

    private final void UpdatePreviewEvents()
    {
        if ( mPreviewEvents == null ) {
            mPreviewEvents = new java.util.Vector();
        }
        // The range runs from now to the last second of today (24 * 60 * 60 - 1 = 86399), so
        // events that ended earlier today drop out.
        danger.internal.Date start = new danger.internal.Date();
        danger.internal.Date end = new danger.internal.Date( start );
        end.setTime( 24 * 60 * 60 - 1 );
        
        mPreviewEvents.removeAllElements();
        // The cached vector is cleared and reused rather than replaced.
        GetEventRange( mPreviewEvents, start, end, 0 );
    }

    /**
     * Draws string word-wrapped to the width of bounds, one line per line height, until the text
     * runs out or the next baseline reaches bounds.bottom. On return bounds.top holds the last
     * drawn baseline. For example, with ascent 10 and descent 3 (line height 14) in a box from 0
     * to 30, baselines 10 and 24 are drawn and top becomes 24.
     */
    final void DrawTextBox( String string, danger.ui.Pen pen, danger.ui.Rect bounds )
    {
        int textHeight;
        int lineHeight;
        
        danger.ui.Font font = pen.getFont();
        
        int nextBreak;
        int top = bounds.top;
        int remainingHeight = bounds.getHeight();

        String subStr;
    
        // Setup, draw, and increment for first line
        lineHeight = font.getAscent() + font.getDescent() + 1;
        textHeight = top + font.getAscent();
    
        if ( mLineBreaker == null ) {
            // First time event box has been drawn this pass
            mLineBreaker = new danger.util.LineBreaker( string, font, bounds.getWidth() );
        }
        else {
            mLineBreaker.setText( string );
        }
            
        for ( int pos = 0, count = string.length(); ( pos < count ) && ( textHeight < bounds.bottom ); pos = nextBreak, textHeight += lineHeight ) {
            nextBreak = mLineBreaker.nextLineBreak( pos );
            if ( remainingHeight >= lineHeight ) remainingHeight -= lineHeight;
            subStr = string.substring( pos, nextBreak );
        
            pen.drawText( bounds.left, textHeight, subStr );
        }
        
        bounds.top = textHeight - lineHeight;
    }

    public void openURL( danger.net.URL url )
    {
        // The file part is split on ':' and ','; it must hold exactly three parts: start time, end
        // time and a description.
        danger.util.StringTokenizer tokenizer = new danger.util.StringTokenizer( url.getFile(), ":," );
        
        // Validate the url components by checking the number of elements
        // Should be 3: start time, end time, description
        if ( 3 != tokenizer.countTokens() ) {
            return;
        }

        danger.internal.Date start = new danger.internal.Date();
        
        int startTime = StringUtils.toInt( tokenizer.nextToken() );
        int endTime = StringUtils.toInt( tokenizer.nextToken() );
        
        // Set start time; the event lasts at least 30 minutes.
        start.setUnixTimeGMT( startTime );
        
        int duration = ( endTime - startTime );
        // Durations shorter than 1800 seconds, including negative ones, are raised to 30 minutes:
        // start 1000 and end 1600 give 600, which becomes 1800.
        if ( duration < 1800 ) duration = 1800;
        
        // The title is the third part formatted through string resource 11; AddEvent then stores
        // and syncs the event.
        EventRecord event = new EventRecord( start, duration, danger.util.format.StringFormat.fromRsrc( 11, tokenizer.nextToken() ) );

        AddEvent( event );
    }

    final static java.util.Vector GetCategories()
    {
        // Builds a new vector on each call, so callers may change it freely.
        java.util.Vector categories = new java.util.Vector();
        categories.addElement( "New" );
        categories.addElement( "Business" );
        categories.addElement( "Family" );
        categories.addElement( "Friends" );

        return categories;
    }

    static int GetIconCount()
    {
        return danger.ui.IconGallery.getIconCount( 1, 2 );
    }

    static danger.ui.Bitmap GetIcon( int index )
    {
        danger.ui.Bitmap bitmap = danger.ui.IconGallery.getIcon( 1, 2, index );
        // A missing gallery icon falls back to the small app icon, so callers never get null.
        return ( bitmap == null ) ? mIcon_Small : bitmap;
    }

    /**
     * Test hooks chosen by number; all do nothing when Config.EXTERNAL() is true.
     */
    static void Test( final int test )
    {
        EventRecord event = null;

        if ( Config.EXTERNAL() ) return;

        switch ( test ) {
        case 0: {
            DEBUG.p( "Calendar: Creating reminder test event" );
            danger.internal.Date d = new danger.internal.Date();
            // The start is 16 * 60 = 960 seconds later and the reminder fires 15 * 60 = 900 before
            // the start, leaving 60 seconds.
            d.setTime( d.getTime() + 60 * 16 );
            event = new EventRecord( d, 60 * 60, "A reminder for this event should fire in one minute." );
            event.AddReminder( 0, 15 * 60 );
            mMe.AddEvent( event );
            mMe.mCalendarWindow.EventChanged( event );
            break;
        }
        case 1:
            DEBUG.p( "Calendar: Firing event reminder..." );
            
            danger.internal.Date date = new danger.internal.Date();
            event = new EventRecord( date, 60 * 60, "This is a test of the system alert mechanism." );
            // The entry is fired straight away rather than scheduled.
            ReminderCacheEntry reminder = new ReminderCacheEntry( event, date.getUnixTimeLocal() + 5, date.getUnixTimeLocal() );
            mMe.mReminderManager.FireEventReminder( reminder );
            break;
            
        case 2:
            DEBUG.p( "Calendar: Birthday test" );
            
            danger.internal.Date birth = new danger.internal.Date( 1970, 6, 26 );
            birth.setHours( 7 );
            birth.setMinutes( 11 );
            
            event = new EventRecord( birth, 60 * 60 * 8, "Robin's Birthday" );
            // Makes the test event a yearly-style repeat with interval 1; the meaning of the
            // values lies with EventRecord.
            event.RepeatType( 5 );
            event.RepeatInterval( 1 );
            event.RepeatPrimary( 0 );
            event.RepeatWeekDays( 0 );
            mMe.AddEvent( event );
            mMe.mCalendarWindow.EventChanged( event );
            break;
            
        case 3:
            DEBUG.p( "Calendar: Displaying time info..." );
            
            danger.internal.Date now;
            now = new danger.internal.Date();
            event = new EventRecord( now, 60 * 60, new StringBuffer( "Date/time is: " ).append( now.getShortDateString() ).append( " - " ).append( now.getTimeString() ).append( "\n(" ).append( danger.system.Hardware.getDate() ).append( ')' ).toString() );
            // Set repeat warning time 5 seconds into the future
            ReminderCacheEntry rci = new ReminderCacheEntry( event, now.getUnixTimeLocal() + 5, now.getUnixTimeLocal() );
            mMe.mReminderManager.FireEventReminder( rci );
            break;
            
        case 4: {
            DEBUG.p( "Calendar: Creating 3000 events..." );
            
            danger.internal.Date d = new danger.internal.Date();
            
            for ( int x = 0; x < 3000; x++ ) {
                event = new EventRecord( d, 3600, new StringBuffer( "#" ).append( x ).toString() );
                d.setHours( d.getHours() + 2 );
                // These 3000 events, two hours apart, only enter mEvents: they are not stored, not
                // synced and not checked against kLimit_EventCount.
                mMe.InsertEventSorted( event );
            }
            mMe.mCalendarWindow.EventChanged( event );
            break;
        }
        case 5: // set zone
            DEBUG.p( "Calendar: Setting timezone to EST" );
            danger.internal.TimeZone.setDefault( 2 );
            break;

        case 6:
            DEBUG.p( "Calendar: Creating demo data" );
            mMe.CreateDemoData();
            break;
        }
    }

    /**
     * Diagnostic only: it logs to stderr when the two lists' total differs from the store's record
     * count, then logs each record's fields; nothing is repaired.
     */
    void ValidateEvents()
    {
        danger.app.DataStore dataStore = EventRecord.mDataStore;
    
        System.err.println( "Validating Calendar DataStore" );
        if ( GetTotalEventCount() != dataStore.getRecordCount() ) {
            System.err.println( "ValidateEvents: event counts don't match! (" + GetTotalEventCount() + " != " + dataStore.getRecordCount() + ')' );
        }
        ValidateEvents( mEvents, dataStore );
        ValidateEvents( mTrash, dataStore );
    }

    void ValidateEvents( final java.util.Vector list, final danger.app.DataStore dataStore )
    {
        int uid;
        int deviceLastMod;
        int serviceLastMod;
        int count = list.size();
    
        EventRecord event;
        for ( int i = 0; i < count; i++ ) {
            event = ( EventRecord )list.elementAt( i );
            uid = event.UID();
            deviceLastMod = event.DeviceLastMod();
            serviceLastMod = event.ServiceLastMod();
                
            System.err.println( " Event mUID=" + event.mUID + "    UID()=" + uid + "    mDLM=" + event.mDeviceLastMod + "    DLM()=" + deviceLastMod + "    mSLM=" + event.mServiceLastMod + "    SLM()=" + serviceLastMod );
            // Compares each cached field with the value its accessor returns.
            if ( event.mUID != uid ) {
                System.err.println( "Event #" + i + " UIDs don't match!" );
            }
            if ( event.mDeviceLastMod != deviceLastMod ) {
                System.err.println( "Event #" + i + " DLMs don't match!" );
            }
            if ( event.mServiceLastMod != serviceLastMod ) {
                System.err.println( "Event #" + i + " SLMs don't match!" );
            }
        }
    }

    void Dump()
    {
        EventRecord event = mCalendarWindow.GetSelectedEvent();
        // Any exception, including one from having no selected event, is swallowed.
        try {
            System.err.println( "Calendar: dumping event (" + event.mUID + ')' );
            if ( event.mRootEvent != null ) System.err.println( "root UID:" + event.mRootEvent.mUID );
            event.mRecord.dump( "i*iiii" );
        }
        catch ( Exception e ) {
        }
    }

    /**
     * Builds a fixed set of sample events around the current week, inserted only in memory, so
     * nothing is stored or synced. Each later date is copied from the previous one, so the days
     * follow one another. The window is refreshed at the end.
     */
    final void CreateDemoData()
    {
        danger.internal.Date date = new danger.internal.Date();

        EventRecord event;

        // Fixed date: month 7, day 23 at 8pm
        date.setMonth( 7 );
        date.setDay( 23 );
        date.setHours( 20 );
        date.setMinutes( 0 );
        date.setSeconds( 0 );

        event = new EventRecord( date, 60 * 60 * 5, "Jane Roe & Kissing Contest @ Bottom Of The Hill" );
        event.Notes( "Doors open at 8, Kissing Contest begins PROMPTLY at 9pm, so don't be late!!!\nBottom Of The Hill\n1235 17th St. at Mariposa\nSan Francisco" );
        InsertEventSorted( event );

        // Go back to the start of the current week
        danger.internal.Date lunchDate = new danger.internal.Date();
        // Steps back getDayOfWeek() days to reach the first day of the current week.
        lunchDate.addDays( -lunchDate.getDayOfWeek() );
        lunchDate.setTime( 0 );
        lunchDate.setHours( 12 );
        lunchDate.setMinutes( 0 );
        InsertEventSorted( new EventRecord( lunchDate, 60 * 90, "Lunch at Darbar" ) );

        // Adjust hours
        danger.internal.Date recoverDate = new danger.internal.Date( lunchDate );
        recoverDate.setTime( 0 );
        recoverDate.setHours( 16 );
        recoverDate.setMinutes( 0 );
        InsertEventSorted( new EventRecord( recoverDate, 60 * 60 * 3, "Recover from Lunch" ) );

        // Adjust to next day
        danger.internal.Date breachDate = new danger.internal.Date( recoverDate );
        breachDate.addDays( 1 );
        breachDate.setHours( 10 );
        breachDate.setMinutes( 0 );
        InsertEventSorted( new EventRecord( breachDate, 60 * 60 * 2, "Once more into the breach" ) );

        // Same day, evening
        danger.internal.Date testDate = new danger.internal.Date( breachDate );
        testDate.setHours( 19 );
        testDate.setMinutes( 0 );
        InsertEventSorted( new EventRecord( testDate, 60 * 135, "Test Calendar" ) );

        // Next day
        danger.internal.Date joesDate = new danger.internal.Date( testDate );
        joesDate.addDays( 1 );
        joesDate.setHours( 8 );
        joesDate.setMinutes( 30 );
        InsertEventSorted( new EventRecord( joesDate, 60 * 60, "Eat at Joes" ) );

        danger.internal.Date goodMenDate = new danger.internal.Date( joesDate );
        goodMenDate.setHours( 10 );
        goodMenDate.setMinutes( 30 );
        InsertEventSorted( new EventRecord( goodMenDate, 60 * 60, "Now is the time for all good men to come to the aid of their country." ) );

        danger.internal.Date feedDate = new danger.internal.Date( goodMenDate );
        feedDate.setHours( 14 );
        feedDate.setMinutes( 15 );

        InsertEventSorted( new EventRecord( feedDate, 60 * 60 * 2, "Feed Miso & Kiko" ) );

        // Next day
        danger.internal.Date breachAgainDate = new danger.internal.Date( feedDate );
        breachAgainDate.addDays( 1 );
        breachAgainDate.setHours( 10 );
        breachAgainDate.setMinutes( 0 );
        InsertEventSorted( new EventRecord( breachAgainDate, 60 * 60, "Once more into the breach" ) );

        // Same day, 8pm
        danger.internal.Date meetingDate = new danger.internal.Date( breachAgainDate );
        meetingDate.setHours( 20 );
        InsertEventSorted( new EventRecord( meetingDate, 60 * 60 * 3, "Calendar meeting" ) );

        danger.internal.Date partyDate = new danger.internal.Date( meetingDate );
        partyDate.setHours( 21 );
        partyDate.setMinutes( 45 );
        event = new EventRecord( partyDate, 60 * 60 * 8, "Thump Party with DJ Nightowl" );
        InsertEventSorted( event );


        // Next day, all day event
        danger.internal.Date bDayDate = new danger.internal.Date( partyDate );
        bDayDate.addDays( 1 );
        bDayDate.setTime( 0 );
        // All-day events last 60 * 60 * 24 - 1 = 86399 seconds, so they end within their own day;
        // the three-day one below lasts 259199.
        event = new EventRecord( bDayDate, 60 * 60 * 24 - 1, "Miso's Birthday" );
        event.Type( 2 );
        InsertEventSorted( event );

        danger.internal.Date longTitleDate = new danger.internal.Date( bDayDate );
        longTitleDate.setHours( 11 );
        longTitleDate.setMinutes( 45 );
        InsertEventSorted( new EventRecord( longTitleDate, 60 * 60 * 5, "This is an event with a very long title so you can see how the text behaves as it is scrolled off the top of the screen." ) );

        danger.internal.Date hockeyDate = new danger.internal.Date( longTitleDate );
        hockeyDate.setHours( 12 );
        hockeyDate.setMinutes( 30 );
        InsertEventSorted( new EventRecord( hockeyDate, 60 * 60 * 3, "Pickup Hockey @ Redwood City" ) );

        // Next day at 8:00am
        danger.internal.Date baseDate = new danger.internal.Date( hockeyDate );
        baseDate.addDays( 1 );
        baseDate.setHours( 8 );
        baseDate.setMinutes( 0 );
        InsertEventSorted( new EventRecord( baseDate, 60 * 60 * 2, "How are you gentlemen!! All your base are belong to us. You are on the way to destruction." ) );

        danger.internal.Date aDDate = new danger.internal.Date( baseDate );
        aDDate.setHours( aDDate.getHours() + 3 );
        InsertEventSorted( new EventRecord( aDDate, 60 * 60 * 2, "In A.D. 2101 war was beginning." ) );

        danger.internal.Date bombDate = new danger.internal.Date( aDDate );
        bombDate.setHours( bombDate.getHours() + 3 );
        InsertEventSorted( new EventRecord( bombDate, 60 * 60 * 2, "Somebody set up us the bomb" ) );

        danger.internal.Date screenDate = new danger.internal.Date( bombDate );
        screenDate.setHours( screenDate.getHours() + 3 );
        screenDate.setMinutes( screenDate.getMinutes() + 15 );
        InsertEventSorted( new EventRecord( screenDate, 60 * 60 * 2, "Main screen turn on" ) );

        // Next day at 8:45am
        danger.internal.Date zigDate = new danger.internal.Date( screenDate );
        zigDate.addDays( 1 );
        zigDate.setHours( 8 );
        zigDate.setMinutes( 45 );
        InsertEventSorted( new EventRecord( zigDate, 60 * 60 * 2, "Play $20,000 ZIG" ) );

        danger.internal.Date bomb2Date = new danger.internal.Date( zigDate );
        bomb2Date.setHours( bomb2Date.getHours() + 3 );
        InsertEventSorted( new EventRecord( bomb2Date, 60 * 60 * 2, "Somebody set up us the bomb" ) );

        // Today, all day event
        danger.internal.Date alldayDate = new danger.internal.Date();
        alldayDate.setTime( 0 );
        event = new EventRecord( alldayDate, 60 * 60 * 24 - 1, "All Day Event" );
        event.Type( 2 );
        InsertEventSorted( event );

        // Today, three day event
        danger.internal.Date ddcDate = new danger.internal.Date();
        ddcDate.setTime( 0 );
        event = new EventRecord( ddcDate, 60 * 60 * 24 * 3 - 1, "Danger Developer Conference" );
        event.Type( 2 );
        InsertEventSorted( event );

        // Remember when the demo data was created
        mDemoDataTime = danger.system.Hardware.getDate();

        // Force calendar window to refresh to show the new events
        mCalendarWindow.EventChanged( null );
    }

    public static String GetAppString( final int id )
    {
        // Reads through the singleton, so it may only be used after the constructor has set mMe.
        return Calendar.GetInstance().getString( id );
    }

    protected final static Calendar GetInstance()
    {
        return mMe;
    }

    // 
    // Constructors
    // 
    private final void initDefaults()
    {
        mCategory = 0;
    }

    public Calendar()
    {
        initDefaults();

        // mMe is set first because GetAppString and the static helpers reach the app through it.
        mMe = this;

        mIcon_Small = getBitmap( -1005 );
        mIcon_Large = getBitmap( -1004 );
        
        // Create event collections
        mEvents = new java.util.Vector();
        mTrash = new java.util.Vector();

        // The reminder manager and the sync store must exist before RestoreFromDataStore, which
        // feeds records into both.
        mReminderManager = new ReminderManager ();

        mObjectStore = new danger.io.SyncObjectStore( 1, this, new CalendarTransaction () );
        mObjectStore.debugAppName ("Calendar");

        Settings.Init();

        // Register for url callback when user clicks on link
        //  with url scheme "date:"
        danger.app.Registrar.registerURLSchemeHandler( "date:" );
        // Registers this app for network objects of kind 30, the path through which networkEvent
        // receives them.
        danger.io.NetworkObject.registerHandler( 30, this, this );

        // Register for time/timezone change events
        danger.ui.EventManager.registerForTimeChangedEvent( this );
        
        // Create and display the main window
        ShowCalendarWindow();
        // The window is shown before records are loaded, because RestoreFromDataStore refreshes
        // it.
        updatePreviewScreen();

        // Read DB records and
        // get any remaining events in the data store
        RestoreFromDataStore();
        
        // Start syncing
        mObjectStore.start( 2 );

        // Set midnight alarm so that we can update the application using
        //  current system time at midnight
        ResetMidnightCheck ();

        // Registration is done last, once events are loaded and syncing has started.
        CalendarServices.Register ();
    }

}
