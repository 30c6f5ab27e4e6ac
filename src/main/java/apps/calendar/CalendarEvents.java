/*
 * Integer event-type codes shared by the calendar classes that implement this interface, used both
 * as menu item commands and as the type of events sent to listeners and windows. The window
 * switches on many of these in receiveEvent and HandleShortcut, so constants handled in the same
 * switch must keep distinct values or it will not compile.
 */
package apps.calendar;

public interface CalendarEvents
{
    // menu events
    public static final int kEvent_NewEvent = 5;
    /**
     * CalendarServices sends this with a ready EventRecord as the event argument and zero for both
     * int values.
     */
    public static final int kEvent_AddEvent = 6;
    public static final int kEvent_EditEvent = 10;
    public static final int kEvent_Save = 11;
    public static final int kEvent_SaveAndContinue = 12;
    public static final int kEvent_SaveSeriesAndContinue = 13;
    public static final int kEvent_Continue = 14;
    public static final int kEvent_DuplicateEvent = 15;
    /**
     * The window either trashes a single event at once or shows an alert for a repeating one; the
     * confirm event carries the record as argument and passes its data value to
     * DiscardEventSeries.
     */
    public static final int kEvent_DiscardEventRequest = 20;
    public static final int kEvent_DiscardEventConfirm = 21;
    public static final int kEvent_MoveEvent = 25;
    
    /**
     * These view commands also serve as the window's current-view value and as back-list entries,
     * where 0 marks an empty slot, so none may be 0. Shortcuts 0, 9, 8, 7, 6 and T map to
     * Upcoming, Day, Week, Month, Year and Trash.
     */
    public static final int kEvent_ShowUpcoming = 30;
    public static final int kEvent_ShowDay = 35;
    public static final int kEvent_ShowDayFocus = 36;
    public static final int kEvent_ShowWeek = 40;
    public static final int kEvent_ShowMonth = 42;
    public static final int kEvent_ShowYear = 45;
    public static final int kEvent_ShowTrash = 46;
    /**
     * GotoToday jumps to the current date and selects the first visible event; ShowGotoWindow
     * opens a date dialog that replies with GotoDate.
     */
    public static final int kEvent_GotoToday = 50;
    public static final int kEvent_GotoDate = 55;
    public static final int kEvent_ShowGotoWindow = 56;
    public static final int kEvent_EventEditWindowClosed = 57;
    public static final int kEvent_MoveEventConfirm = 58;
    public static final int kEvent_MoveEventCancel = 59;
    public static final int kEvent_EventChanged = 60;
    public static final int kEvent_EventDiscarded = 61;    
    public static final int kEvent_UpdateRepeat = 62;
    
    public static final int kEvent_SetEventType = 65;
    
    public static final int kEvent_ShowCalendar = 70;
    public static final int kEvent_ShowRepeatWindow = 75;
    
    public static final int kEvent_CreateReminder = 85;
    public static final int kEvent_EditReminder = 86;
    public static final int kEvent_UpdateOrAddReminder = 87;
    
    public static final int kEvent_EditInvite = 90;
    
    /**
     * Ask the current view to step forward or back, then refresh the window title.
     */
    public static final int kEvent_GoNext = 95;
    public static final int kEvent_GoPrevious = 100;
    
    public static final int kEvent_DiscardItem = 110;
    
    public static final int kEvent_Cancel = 115;
    public static final int kEvent_ShowViewMenu = 116;
    public static final int kEvent_Close = 117;
    
    public static final int kEvent_ChangeTimeView = 120;
    
    public static final int kEvent_EditEventOrSeries = 130;
    
    public static final int kEvent_DurationPopup = 140;
    
    public static final int kEvent_CategoryPopup = 150;
    /**
     * Carries the category index in the event data, which the window passes to the current view.
     */
    public static final int kEvent_ShowCategory = 155;
    
    public static final int kEvent_PickIcon = 160;
    public static final int kEvent_PickDate = 161;

    public static final int kEvent_SetStartTime = 162;
    public static final int kEvent_SetEndTime = 163;
    public static final int kEvent_SetStartDate = 164;
    public static final int kEvent_SetEndDate = 165;
    
    public static final int kEvent_RetrieveEvent = 170;
    
    public static final int kEvent_EmptyTrash = 175;
    public static final int kEvent_EmptyTrashAndContinue = 176;
    public static final int kEvent_EmptyTrashConfirmed = 177;
    
    public static final int kEvent_Update = 200;
    
    public static final int kEvent_ReminderViewEvent = 300;
    public static final int kEvent_ReminderSnooze = 305;
    
    public static final int kEvent_Done = 555;
    public static final int kEvent_ShowSettings = 600;
    
    public static final int kEvent_DiscardOldRequest = 610;
    public static final int kEvent_DiscardOldConfirm = 615;
    public static final int kEvent_DiscardAllRequest = 620;
    public static final int kEvent_DiscardAllConfirm = 625;
}
