/*
 * Defines the integer command codes carried by the app's events; each value is distinct, the
 * numbering has gaps, and the codes from 100 to 105 form a separate block.
 */
package apps.im;

public interface IMCommands 
{
    final static int kCmd_Browse = 1;
    final static int kCmd_Logoff = 3;
    final static int kCmd_Chat = 4;
    final static int kCmd_NewBuddy = 5;
    final static int kCmd_DeleteBuddy = 6;
    final static int kCmd_CloseChat = 7;
    final static int kCmd_NonBuddyChat = 8;
    final static int kCmd_Logon = 9;
    final static int kCmd_EditBuddy = 10;
    final static int kCmd_ConnectNow = 11;
    final static int kCmd_Preferences = 12;
    final static int kCmd_CancelLogon = 15;
    final static int kCmd_ShowScreenNameMenu = 17;
    final static int kCmd_SignOn = 18;
    final static int kCmd_NewAccount = 19;
    final static int kCmd_Name = 20;
    final static int kCmd_RemoveName = 21;
    final static int kCmd_NewScreenName = 22;
    final static int kCmd_BlockUser = 23;
    final static int kCmd_AcceptMessage = 24;
    final static int kCmd_Decline = 25;
    final static int kCmd_CancelAutoLogon = 26;
    final static int kCmd_SendMessageTo = 30;
    final static int kCmd_AddBuddy = 31;
    final static int kCmd_AwayMessages = 32;
    final static int kCmd_BlockBuddy = 33;
    final static int kCmd_UnblockBuddy = 34;
    final static int kCmd_ShowSendToNameMenu = 35;
    final static int kCmd_ImAway = 36;
    final static int kCmd_Unavailable = 37;
    final static int kCmd_OnPhone = 38;
    final static int kCmd_OutToLunch = 39;
    final static int kCmd_Meeting = 40;
    final static int kCmd_GoneHome = 41;
    final static int kCmd_Vacation = 42;
    final static int kCmd_ImAwayMessage = 43;
    final static int kCmd_ImBack = 44;
    final static int kCmd_SetImAwayMessage = 45;
    final static int kCmd_ReplaceChat = 46;
    final static int kCmd_SavePassword = 47;
    final static int kCmd_ForgotPassword = 48;
    final static int kCmd_PrivacyPolicy = 49;
    /**
     * GCBuddyPrefs posts this with start index 0, and MarkPrefsForDelete reposts it with the next
     * unprocessed index in the event until it reaches the end of the users array.
     */
    final static int kCmd_MarkPrefsForDelete = 52; // performed by IMBuddyPrefsList
    /**
     * Posted once marking reaches the end of the users array; the event carries no array, and
     * handling it deletes every unmarked entry.
     */
    final static int kCmd_DeleteMarkedPrefs = 53; // performed by IMBuddyPrefsList
    final static int kCmd_AutoChat = 54;
    final static int kCmd_NewGroup = 57;
    final static int kCmd_RenameGroup = 58;
    final static int kCmd_DeleteGroup = 59;
    final static int kCmd_Mail = 60;
    final static int kCmd_CancelReplaceChat = 61;
    final static int kCmd_RemoveTitleBarIcon = 62;
    final static int kCmd_CloseAllChats = 63;
    final static int kCmd_AcceptChat = 64;
    final static int kCmd_JoinChat = 65;
    final static int kCmd_GotoThingy = 66;
    final static int kCmd_SetIdle = 68;
    final static int kCmd_CopyConversation = 73;
    /**
     * Highest code below the event block that starts at 100.
     */
    final static int kCmd_SetConfig = 76;
    
    /**
     * These six are positive, so they never equal the negative codes in IMNetworkEvents, which
     * start at -500 and count down, even where the names match.
     */
    final static int kCmd_EVENT_IM_BUDDY = 100;
    final static int kCmd_EVENT_IM_STATUS = 101;
    final static int kCmd_THROTTLE_WARNING = 102;
    final static int kCmd_EVENT_IM_MESSAGE = 103;
    final static int kCmd_EVENT_DISCONNECT = 104;
    final static int kCmd_EVENT_IM_LOGON_INFO = 105;
}
