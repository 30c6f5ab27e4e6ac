/*
 * Gathers the calendar's shared int constants in one interface, so a class that implements it, as
 * Settings does, can use every name without qualification. The values fall into overlapping
 * numbering schemes. One main run goes from 1 to 206 for icons, alerts, formats, menus, screens
 * and strings. Short runs restart at 1 for the kMenuItem_ positions and for the control IDs of the
 * event detail view, its done and cancel items, the settings view and the view-event button.
 * Because these runs reuse small numbers, a value alone does not say which constant it came from,
 * so code reading one must already know its group.
 */
package apps.calendar;

/**
 * Declares no methods, so implementing it only brings in names. Java makes every interface field
 * implicitly public, static and final, so the explicit modifiers add nothing, and these
 * compile-time constants are copied into each class that uses them.
 */
public interface Resources {
    public static final int kCalendarSplash = 3;
    public static final int kCalendarSplashEmpty = 4;
    /**
     * The four icon and splash constants hold 1 to 4, the bottom of the main run, just below the
     * first kStr_ value, kStr_DefaultTitle at 5.
     */
    public static final int kDayIcon = 1;
    public static final int kFmt_UpcomingItemDate = 58;
    /**
     * Although they share the kID_ prefix with the control IDs at the end, the alert constants
     * (53, 130, 203, 204 and 206) all lie above the largest control ID, 51.
     */
    public static final int kID_AlertEventLimit = 130;
    public static final int kID_AlertEventReminder = 206;
    public static final int kID_AlertPermanentlyDiscardAll = 203;
    public static final int kID_AlertPermanentlyDiscardOld = 204;
    public static final int kID_AlertWarnEmptyTrash = 53;
    /**
     * The kMenu_ constants cover 179 to 185 with one constant per value, but their order here is
     * not numeric order: kMenu_EventTimerEditor is lowest at 179, and kMenu_RepeatOther (183)
     * comes before kMenu_RepeatFixedInterval (184).
     */
    public static final int kMenu_Duration = 180;
    public static final int kMenu_EventTimerEditor = 179;
    public static final int kMenu_Remind = 181;
    public static final int kMenu_Repeat = 182;
    public static final int kMenu_RepeatFixedInterval = 184;
    public static final int kMenu_RepeatOther = 183;
    public static final int kMenu_RepeatSpecificDays = 185;
    public static final int kRepeatIcon = 2;
    public static final int kScreen_EventDetail = 186;
    public static final int kScreen_Settings = 205;
    public static final int kSettingsCreateEventMenuResID = 201;
    public static final int kSettingsDefaultDurationMenuResID = 202;
    public static final int kSettingsMenuResID = 200;
    /**
     * The kStr_ entries are sorted by name rather than value, so numerically adjacent strings such
     * as 159 to 163 appear far apart; search the whole main run before choosing a number for a new
     * entry.
     */
    public static final int kStr_AddButtonTitle = 163;
    public static final int kStr_AddInviteLabel = 161;
    public static final int kStr_AddReminderLabel = 159;
    public static final int kStr_AlertPopupItem1 = 141;
    public static final int kStr_AlertTypeLabel = 140;
    public static final int kStr_All = 37;
    public static final int kStr_AllDayBullet = 67;
    public static final int kStr_AllDayEventLabel = 66;
    public static final int kStr_AllDayHeading = 8;
    public static final int kStr_AllDayMenuItem = 166;
    public static final int kStr_Before = 175;
    public static final int kStr_BetweenTimeLabel = 155;
    public static final int kStr_CategoryLabel = 156;
    public static final int kStr_ChangeAction = 41;
    public static final int kStr_Close = 65;
    public static final int kStr_CreateEventsTitle = 190;
    public static final int kStr_DateLabel = 153;
    public static final int kStr_DayRepeatPopupItem = 114;
    /**
     * The view menu items form the run 19 to 24 in the order day, week, month, year, upcoming and
     * trash.
     */
    public static final int kStr_DayViewMenuItem = 19;
    public static final int kStr_DaysBefore = 174;
    public static final int kStr_DaysLabel = 172;
    public static final int kStr_DefaultDurationTitle = 191;
    public static final int kStr_DefaultReminderTitle = 199;
    public static final int kStr_DefaultTitle = 5;
    public static final int kStr_DeleteButtonLabel = 144;
    public static final int kStr_DiscardAllEventsButtonTitle = 196;
    public static final int kStr_DiscardEvent = 16;
    public static final int kStr_DiscardOldEventsButtonTitle = 194;
    public static final int kStr_DuplicateEvent = 17;
    public static final int kStr_DurationLabel = 168;
    public static final int kStr_EditEventTitle = 54;
    public static final int kStr_EditNoSelection = 18;
    public static final int kStr_EditReminder = 36;
    public static final int kStr_EditRepeat = 35;
    public static final int kStr_EmptyTrash = 46;
    public static final int kStr_EntireSeries = 57;
    public static final int kStr_EventDetailTitle = 149;
    public static final int kStr_EventManagementTitle = 192;
    public static final int kStr_EventNoTitle = 6;
    public static final int kStr_EventTimeAndTitle = 62;
    public static final int kStr_Every = 116;
    public static final int kStr_ExceededLimitMessage = 71;
    public static final int kStr_GotoLabel = 44;
    public static final int kStr_GotoMenuItem = 13;
    public static final int kStr_GotoTodayMenuItem = 12;
    /**
     * Singular and plural units sit on consecutive values with the plural one higher: kStr_Year 91
     * and kStr_Years 92, kStr_Hour 93 and kStr_Hours 94, kStr_Minute 95 and kStr_Minutes 96.
     */
    public static final int kStr_Hour = 93;
    public static final int kStr_Hours = 94;
    public static final int kStr_HoursMenuItem = 171;
    public static final int kStr_IconLabel = 150;
    /**
     * kStr_IntervalPopupItem at 115 is separate from the numbered kStr_IntervalPopupItem1 to 5,
     * which run consecutively from 124 to 128, so numbered item n has the value 123 + n, for
     * example item 3 at 126.
     */
    public static final int kStr_IntervalPopupItem = 115;
    public static final int kStr_IntervalPopupItem1 = 124;
    public static final int kStr_IntervalPopupItem2 = 125;
    public static final int kStr_IntervalPopupItem3 = 126;
    public static final int kStr_IntervalPopupItem4 = 127;
    public static final int kStr_IntervalPopupItem5 = 128;
    public static final int kStr_InvitesLabel = 160;
    public static final int kStr_ItemTitleToday = 59;
    public static final int kStr_ItemTitleTomorrow = 60;
    public static final int kStr_JustThisEvent = 55;
    /**
     * kStr_Last (90) and kStr_last (89) differ only in letter case yet are two constants with
     * different values; Java names are case-sensitive, so both compile and a one-letter slip picks
     * the other one.
     */
    public static final int kStr_Last = 90;
    public static final int kStr_LastsLabel = 169;
    public static final int kStr_LimitDiscardMessage = 72;
    public static final int kStr_LimitEmptyTrashMessage = 73;
    public static final int kStr_LimitTitle = 69;
    public static final int kStr_LocationLabel = 152;
    public static final int kStr_Minute = 95;
    public static final int kStr_Minutes = 96;
    public static final int kStr_MinutesMenuItem = 170;
    public static final int kStr_MonthViewMenuItem = 21;
    public static final int kStr_MoreEvents = 7;
    public static final int kStr_MoveAction = 42;
    public static final int kStr_MoveButtonLabel = 43;
    public static final int kStr_MoveEvent = 15;
    public static final int kStr_NewEvent = 14;
    /**
     * Next and previous pairs fill 25 to 34, next first in each pair: week 25 and 26, day 27 and
     * 28, month 29 and 30, year 31 and 32, event 33 and 34.
     */
    public static final int kStr_NextDay = 27;
    public static final int kStr_NextEvent = 33;
    public static final int kStr_NextMonth = 29;
    public static final int kStr_NextWeek = 25;
    public static final int kStr_NextYear = 31;
    public static final int kStr_NoEvents = 10;
    public static final int kStr_NoRepeat = 76;
    public static final int kStr_NoUpcoming = 64;
    public static final int kStr_NoUpcomingToday = 63;
    public static final int kStr_NotesLabel = 162;
    public static final int kStr_OldEventTitle = 193;
    public static final int kStr_PermanentlyDiscardAll = 197;
    public static final int kStr_PermanentlyDiscardTitle = 198;
    public static final int kStr_PhoneCallPreamble = 11;
    public static final int kStr_PreviousDay = 28;
    public static final int kStr_PreviousEvent = 34;
    public static final int kStr_PreviousMonth = 30;
    public static final int kStr_PreviousWeek = 26;
    public static final int kStr_PreviousYear = 32;
    /**
     * The seven kStr_PrimaryPopupItem entries run from 117 to 123 without gaps, so item n is 116 +
     * n; item 7 at 123 is followed directly by kStr_IntervalPopupItem1 at 124.
     */
    public static final int kStr_PrimaryPopupItem1 = 117;
    public static final int kStr_PrimaryPopupItem2 = 118;
    public static final int kStr_PrimaryPopupItem3 = 119;
    public static final int kStr_PrimaryPopupItem4 = 120;
    public static final int kStr_PrimaryPopupItem5 = 121;
    public static final int kStr_PrimaryPopupItem6 = 122;
    public static final int kStr_PrimaryPopupItem7 = 123;
    public static final int kStr_PriorPopupItem1 = 176;
    public static final int kStr_PriorPopupItem2 = 177;
    public static final int kStr_PriorPopupItem3 = 178;
    public static final int kStr_ReachedLimitMessage = 70;
    public static final int kStr_Remind = 173;
    public static final int kStr_RemindAlertOK = 145;
    public static final int kStr_RemindAlertSnooze = 146;
    /**
     * The reminder format strings take 134 to 139 as minute, hour and day pairs; in each pair the
     * singular value is even and the plural is the next odd value.
     */
    public static final int kStr_RemindDayFormat = 138;
    public static final int kStr_RemindDaysFormat = 139;
    public static final int kStr_RemindHourFormat = 136;
    public static final int kStr_RemindHoursFormat = 137;
    public static final int kStr_RemindMinuteFormat = 134;
    public static final int kStr_RemindMinutesFormat = 135;
    public static final int kStr_ReminderEmailMenuItem = 143;
    public static final int kStr_ReminderEmailMenuItemTemplate = 142;
    public static final int kStr_ReminderWindowTitle = 129;
    public static final int kStr_RemindersLabel = 158;
    /**
     * The kStr_RepeatEvery constants fill 77 to 87 in an order unlike their alphabetical one: day
     * 77, N days 78, week on 79, N weeks on 80, weekday 81, month on date 82 and 83, ordinal
     * weekday 84 and 85, year 86 and N years 87, each plain form one below its N form where both
     * exist.
     */
    public static final int kStr_RepeatEveryDay = 77;
    public static final int kStr_RepeatEveryMonthOnDate = 82;
    public static final int kStr_RepeatEveryMonthOnOrdinalWeekday = 84;
    public static final int kStr_RepeatEveryNDays = 78;
    public static final int kStr_RepeatEveryNMonthsOnDate = 83;
    public static final int kStr_RepeatEveryNMonthsOnOrdinalWeekday = 85;
    public static final int kStr_RepeatEveryNWeeksOn = 80;
    public static final int kStr_RepeatEveryNYears = 87;
    public static final int kStr_RepeatEveryWeekOn = 79;
    public static final int kStr_RepeatEveryWeekday = 81;
    public static final int kStr_RepeatEveryYear = 86;
    public static final int kStr_RepeatMoreTitle = 75;
    /**
     * The repeat popup strings take 97 to 112 with no gaps: label 97, daily 98, weekdays 99, the
     * seven kStr_RepeatPopupPluralizedWeekday entries 100 to 106 (entry n at 100 + n), MWF 107,
     * TuTh 108, and kStr_RepeatPopupItem6 to 9 at 109 to 112.
     */
    public static final int kStr_RepeatPopupDaily = 98;
    public static final int kStr_RepeatPopupItem6 = 109;
    public static final int kStr_RepeatPopupItem7 = 110;
    public static final int kStr_RepeatPopupItem8 = 111;
    public static final int kStr_RepeatPopupItem9 = 112;
    public static final int kStr_RepeatPopupLabel = 97;
    public static final int kStr_RepeatPopupMWF = 107;
    public static final int kStr_RepeatPopupPluralizedWeekday0 = 100;
    public static final int kStr_RepeatPopupPluralizedWeekday1 = 101;
    public static final int kStr_RepeatPopupPluralizedWeekday2 = 102;
    public static final int kStr_RepeatPopupPluralizedWeekday3 = 103;
    public static final int kStr_RepeatPopupPluralizedWeekday4 = 104;
    public static final int kStr_RepeatPopupPluralizedWeekday5 = 105;
    public static final int kStr_RepeatPopupPluralizedWeekday6 = 106;
    public static final int kStr_RepeatPopupTuTh = 108;
    public static final int kStr_RepeatPopupWeekdays = 99;
    public static final int kStr_RepeatTitle = 74;
    public static final int kStr_RepeatUntil = 88;
    public static final int kStr_RepetitionLabel = 157;
    public static final int kStr_RetrieveEvent = 45;
    public static final int kStr_Revert = 38;
    public static final int kStr_RingReminderCheckboxTitle = 188;
    public static final int kStr_SaveMessage = 40;
    public static final int kStr_SeriesOnward = 56;
    /**
     * Settings screen strings run from 187 to 199 and continue without a break into the three
     * settings menus at 200 to 202, the discard alerts at 203 and 204, and kScreen_Settings at
     * 205.
     */
    public static final int kStr_SettingsTitle = 187;
    public static final int kStr_StartDurationMenuItem = 165;
    public static final int kStr_StartEndMenuItem = 164;
    public static final int kStr_StartsLabel = 167;
    public static final int kStr_TimeLabel = 154;
    public static final int kStr_TimeSettingsTitle = 189;
    public static final int kStr_TitleLabel = 151;
    public static final int kStr_Today = 132;
    public static final int kStr_Tomorrow = 133;
    public static final int kStr_TotalEventsTitle = 195;
    public static final int kStr_TrashEmptyMessage = 68;
    public static final int kStr_TrashViewMenuItem = 24;
    public static final int kStr_TrashViewTitle = 148;
    public static final int kStr_Until = 113;
    public static final int kStr_UpcomingHeading = 9;
    public static final int kStr_UpcomingStartEndTime = 61;
    public static final int kStr_UpcomingTitle = 49;
    public static final int kStr_UpcomingTodayTitle = 48;
    public static final int kStr_UpcomingViewMenuItem = 23;
    public static final int kStr_ViewMenuItem = 39;
    public static final int kStr_WarnEmptyTrashButtonTitle = 52;
    public static final int kStr_WarnEmptyTrashMessage = 51;
    public static final int kStr_WarnEmptyTrashTitle = 50;
    public static final int kStr_WeekViewMenuItem = 20;
    public static final int kStr_WeekViewTitle = 47;
    public static final int kStr_Year = 91;
    public static final int kStr_YearViewMenuItem = 22;
    public static final int kStr_Years = 92;
    public static final int kStr_last = 89;
    /**
     * The kMenuItem_ values restart at 1 for each group: time editor 1 to 3, duration 1 and 2,
     * reminder 1 to 3, and repeat 1 and 2. A value is therefore only meaningful next to its own
     * menu.
     */
    public static final int kMenuItem_StartEnd = 1;
    /**
     * These positions count from 1, while Settings stores its event length specifier as
     * kSettings_Duration 0 or kSettings_EndTime 1. kMenuItem_StartDuration (2) therefore cannot be
     * stored unchanged, and passing 2 to Settings.SetEventLengthSpecifier is only logged.
     */
    public static final int kMenuItem_StartDuration = 2;
    public static final int kMenuItem_AllDay = 3;
    public static final int kMenuItem_DurationMinutes = 1;
    public static final int kMenuItem_DurationHours = 2;
    public static final int kMenuItem_RemindMinutes = 1;
    public static final int kMenuItem_RemindHours = 2;
    public static final int kMenuItem_RemindDays = 3;
    /**
     * kMenuItem_RepeatDaily and kMenuItem_RepeatSpecificDays are both 1, so the number alone
     * cannot tell them apart; code comparing against either must already know which repeat menu
     * produced it.
     */
    public static final int kMenuItem_RepeatDaily = 1;
    public static final int kMenuItem_RepeatSpecificDays = 1;
    public static final int kMenuItem_RepeatFixedInterval = 2;
    /**
     * The event detail control IDs run from 1 to 51 with no gaps or repeats. A new control
     * appended at 52 leaves the existing values unchanged, while one inserted mid-list would mean
     * renumbering every later constant.
     */
    public static final int kID_EventDetailBaseView = 1;
    public static final int kID_EventIconPicker = 2;
    public static final int kID_EventTitleLabel = 3;
    public static final int kID_EventTitleField = 4;
    public static final int kID_EventLocationLabel = 5;
    public static final int kID_EventLocationField = 6;
    public static final int kID_TimeFrame = 7;
    public static final int kID_EventTimeEditorPopup = 8;
    public static final int kID_StartEndContainer = 9;
    public static final int kID_FromLabel = 10;
    /**
     * Each of the three containers is followed by its own start-date editor and picker, numbered
     * by suffix: set 1 at 11 and 12 after kID_StartEndContainer 9, set 2 at 20 and 21 after
     * container 18, and set 3 at 28 and 29 after kID_AllDayContainer 26.
     */
    public static final int kID_StartDate1 = 11;
    public static final int kID_StartDatePicker1 = 12;
    public static final int kID_StartTime1 = 13;
    public static final int kID_ToLabel = 14;
    public static final int kID_EndDate = 15;
    public static final int kID_EndDatePicker = 16;
    public static final int kID_EndTime = 17;
    public static final int kID_StartDurationContainer = 18;
    public static final int kID_StartsLabel = 19;
    public static final int kID_StartDate2 = 20;
    public static final int kID_StartDatePicker2 = 21;
    public static final int kID_StartTime2 = 22;
    public static final int kID_DurationLabel = 23;
    public static final int kID_DurationEditor = 24;
    public static final int kID_DurationPopup = 25;
    public static final int kID_AllDayContainer = 26;
    public static final int kID_DateLabel = 27;
    public static final int kID_StartDate3 = 28;
    public static final int kID_StartDatePicker3 = 29;
    public static final int kID_AllDayDurationLabel = 30;
    public static final int kID_AllDayDurationEditor = 31;
    public static final int kID_DaysLabel = 32;
    /**
     * The repeat, repeat-until, reminder and notes sections each begin with a group box ID (33,
     * 38, 42, 48), followed directly by its check box or icon.
     */
    public static final int kID_RepeatGroupBox = 33;
    public static final int kID_RepeatCheckBox = 34;
    public static final int kID_RepeatContainer = 35;
    public static final int kID_RepeatLabel = 36;
    public static final int kID_RepeatPopup = 37;
    public static final int kID_RepeatUntilGroupBox = 38;
    public static final int kID_RepeatUntilCheckBox = 39;
    public static final int kID_RepeatUntilDateEditor = 40;
    public static final int kID_RepeatUntilDatePicker = 41;
    public static final int kID_ReminderGroupBox = 42;
    public static final int kID_ReminderCheckBox = 43;
    public static final int kID_ReminderContainer = 44;
    public static final int kID_RemindLabel = 45;
    public static final int kID_RemindNumberEditor = 46;
    public static final int kID_RemindPopup = 47;
    public static final int kID_NotesGroupBox = 48;
    public static final int kID_NotesIcon = 49;
    public static final int kID_NotesLabel = 50;
    public static final int kID_NotesField = 51;
    /**
     * The done and cancel items restart at 1 and 2, the same numbers as kID_EventDetailBaseView
     * and kID_EventIconPicker, so they are resolved within their own menu, not among the detail
     * controls.
     */
    public static final int kID_DoneMenuItem = 1;
    public static final int kID_CancelMenuItem = 2;
    /**
     * The settings view IDs restart at 1 and run to 18 without gaps; the two discard buttons at 15
     * and 18 each follow their label and value pair (13 and 14, 16 and 17).
     */
    public static final int kID_SettingsView = 1;
    public static final int kID_RingtoneGroupBox = 2;
    public static final int kID_SettingsReminderRingtonePicker = 3;
    public static final int kID_SettingsTimeSettingsGroupBox = 4;
    public static final int kID_SettingsCreateEventsLabel = 5;
    public static final int kID_SettingsCreateEventsPopup = 6;
    public static final int kID_SettingsDefaultDurationLabel = 7;
    public static final int kID_SettingsDefaultDurationPopup = 8;
    public static final int kID_SettingsDefaultReminderLabel = 9;
    public static final int kID_SettingsDefaultReminderNumber = 10;
    public static final int kID_SettingsDefaultReminderPopup = 11;
    public static final int kID_SettingsEventManagement = 12;
    public static final int kID_SettingsOldEventLabel = 13;
    public static final int kID_SettingsOldEventValue = 14;
    public static final int kID_SettingsButton_DiscardOldEvents = 15;
    public static final int kID_SettingsTotalEventsLabel = 16;
    public static final int kID_SettingsTotalEventsValue = 17;
    public static final int kID_SettingsButton_DiscardAllEvents = 18;
    /**
     * Restarts at 1 once more, matching the first value of each other kID_ control group above.
     */
    public static final int kID_ViewEventButton = 1;
}
