/*
 * Shared integer codes for the SMS app: event types for browser and compose commands, folder
 * notifications, compose modes, query notifications, sort preferences, worker task actions and
 * debug menu items. Windows implement this interface to use the names without qualification.
 * receiveEvent methods switch on event.type against these values, and Java rejects duplicate case
 * labels within one switch.
 */
package apps.sms;

public interface SMSCommands
{
    // Browser Window Commands:
    
    public static final int kCmd_BrowseMessages              = 32;
    // Action Menu
    public static final int kCmd_NewMessage                  = 1;
    /**
     * Reply, forward, move-to-trash and callback are re-posted by the browser to the application
     * with the selected container, and only when a message is selected.
     */
    public static final int kCmd_ReplyMessage                = 2;
    public static final int kCmd_ForwardMessage              = 3;
    public static final int kCmd_MoveToTrash                 = 4;
    public static final int kCmd_ReadMessage                 = 5;
    /**
     * The compose window queues the delivery task and then hides itself.
     */
    public static final int kCmd_SendMessage                 = 6;
    /**
     * The browser forwards this to the application with no argument.
     */
    public static final int kCmd_ShowSettingsScreen          = 9;
    /**
     * The browser sends the selected message's phone number, and the compose window sends the
     * address field's number.
     */
    public static final int kCmd_AddToContacts               = 10;
    public static final int kCmd_SaveSettings                = 11;
    public static final int kCmd_ResortFolderItems           = 12;
    public static final int kCmd_BrowseNextMessage           = 13;
    public static final int kCmd_BrowsePreviousMessage       = 14;
    /**
     * The compose window hides without sending or asking for confirmation.
     */
    public static final int kCmd_Discard                     = 15;
    /**
     * The browser refreshes the preview pane and restarts the mark-read timer.
     */
    public static final int kCmd_UpdateMessagePreview       = 16;
    // Trash Menu
    public static final int kCmd_EmptyFolder                 = 17;
    /**
     * The trash's relabelled menu item sends this to the browser, which forwards it with the
     * selected container.
     */
    public static final int kCmd_RetrieveMessage             = 18;
    // Other
    public static final int kCmd_CallBack                    = 19;
    public static final int kCmd_ConfirmEmptyFolder          = 20;
    public static final int kCmd_HandleSmsReceived           = 21;
    public static final int kCmd_HandleCmtNotification       = 22;
    /**
     * The relabelled reply item in the sent folder sends this, and it is forwarded with the
     * selected container.
     */
    public static final int kCmd_ResendMessage               = 23;
    public static final int kCmd_Done                        = 24;
    public static final int kCmd_Cancel                      = 25;
    public static final int kCmd_MoveToTrashBrowseNext       = 26;
    public static final int kCmd_DialVoicemail               = 27;
    public static final int kCmd_DialLink                    = 28;
    public static final int kCmd_DeleteMessage          = 29;
    public static final int kCmd_ConfirmDeleteMessage        = 30;
    // SIM Library Updated Commands
    public static final int kCmd_SIMReady                    = 31;
    public static final int kCmd_RefreshSplashScreenAndListView  = 35;
    
    
    public static final int kCmd_DialPhoneLink		             = 36;
    public static final int kCmd_OpenUrlLink                  = 37;
	/**
	 * Posted by the compose window's address field whenever its contents change, so the send
	 * button can be re-enabled or disabled.
	 */
	public static final int kCmd_AddressFieldContentsChanged = 38;
    public static final int kCmd_ShowSimFullAlert			= 39;
	/**
	 * The browser forwards this to the application with the trash folder as the argument.
	 */
	public static final int kCmd_ConfirmEmptyTrash			= 40;
    
    /**
     * The browser stores the matching kSort value and then resorts all folders; 34 does the same
     * for ascending.
     */
    public static final int kCmd_SortNewerAtTop         = 33;
    public static final int kCmd_SortNewerAtBottom      = 34;
    
    // Message Folder Generated Commands:
    public static final int kCmd_MessageAddedToFolder   = 4000;
    /**
     * The browser handles both folder notifications by refreshing its subtitle.
     */
    public static final int kCmd_MessageRemovedFromFolder = 4001;
    
    //Menu items
    public static final int kCmd_Cut                         = 40;
    public static final int kCmd_Copy                        = 41;
    public static final int kCmd_CopyURL                     = 42;
    public static final int kCmd_Paste                       = 43;
    public static final int kCmd_SelectAll                   = 44;
    
    // Compose Window Modes:
    
    public static final int kNewMessageComposeMode      = 100;
    /**
     * Modes for SetComposeFields. Any value other than reply, forward or resend, including
     * kNewMessageComposeMode, takes its default branch.
     */
    public static final int kReplyMessageComposeMode    = 101;
    public static final int kForwardMessageComposeMode  = 102;
    public static final int kResendMessageComposeMode   = 103;
    
    // Query Returns (Notifications):
    public static final int kMsg_NameQuery            = 200;
    public static final int kMsg_RingToneQuery        = 201;
    
    // Preferences:
    public static final int kSort_Descending                 = 0;  // Newer items at the top.
    /**
     * Values stored by SMSSettings. The browser tests only for kSort_Descending, so any other
     * stored value behaves as ascending.
     */
    public static final int kSort_Ascending                  = 1;  // Newer items at the bottom.
    
    // Command Queue:
    
    public static final int kCmd_QueueTask               = 300;
    
    // Task group action codes:
    public static final int kTask_SelectMessageService   = 500;
    public static final int kTask_SetMessageStorage      = 501;
    public static final int kTask_SetNewMessageIndication= 502;
    public static final int kTask_SetMessageFormat       = 503;
    public static final int kTask_SyncMessages           = 504;
    // Delete a message from a known container.
    public static final int kTask_DeleteMessage          = 505;
    // Delete a message in a SIM slot.
    public static final int kTask_DeleteMessageInSlot     = 506;
    public static final int kTask_ReadMessage          = 507;
    /**
     * SMSComposeWindow.SendMessage uses this code for a task whose payload is an SMSTransaction of
     * address and body.
     */
    public static final int kTask_DeliverMessage          = 508;
    public static final int kTask_SaveMessageToSIM          = 509;
    public static final int kTask_SendMessageInSlot          = 510;
    public static final int kTask_SendMessage          = 511;
    
    // Modem initialization errors
    public static final int kTask_ModemErrorInit          = 512;
    public static final int kTask_InitSequenceComplete    = 513;
    
    // Debug Menu Items
     public static final int kDebug_ShowTestSuite                 = 9000;
    public static final int kDebug_AutoReplyOn                   = 9001;
    public static final int kDebug_AutoReplyOff                  = 9002;
    /**
     * The event's data field carries the requested body length; the debug menu offers 150, 155 and
     * 160.
     */
    public static final int kDebug_CreateBody                    = 9003;
    public static final int kDebug_SendAtCommand                 = 9004;
    public static final int kDebug_ShowAtCommandWindow           = 9005;
    /**
     * Replaces the compose body with a fixed literal character set.
     */
    public static final int kDebug_CreateDefaultAlphabet         = 9006;
    /**
     * Hands the address field's contents to SMSTestSuite.DecodeUsingCommonEncodingExtension.
     */
    public static final int kDebug_UseCommonEncodingExt			 = 9007;
}
