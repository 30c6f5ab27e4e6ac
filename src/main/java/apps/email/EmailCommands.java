/*
 * Shared integer codes used across the email app. kCmd_ values are command and event types, kSort_
 * values pick a sort field and direction, kNet_ values fall into separate numbered groups, and
 * kErr_ values are error codes. Implementing classes such as DataManager use these names
 * unqualified.
 */
package apps.email;

public interface EmailCommands
{
	/**
	 * Interface fields are implicitly public static final. The kCmd_ values skip some numbers (11,
	 * 12, 20 to 22 and others), so a new command can take a free number without changing existing
	 * ones.
	 */
	int kCmd_ReadMessage             = 1;
	int kCmd_Browse                  = 2;
	int kCmd_NewMessage              = 3;
	int kCmd_AddToContacts           = 4;
	int kCmd_Reply                   = 5;
	int kCmd_ReplyAll                = 6;
	int kCmd_Forward                 = 7;
	int kCmd_MoveToTrash             = 8;
	int kCmd_EmptyTrash              = 9;
	int kCmd_Send                    = 10;
	int kCmd_BrowseNextMessage       = 13;
	int kCmd_BrowsePreviousMessage   = 14;
	int kCmd_MarkReadUnread          = 15;
	int kCmd_BuildDraft              = 16;
	int kCmd_SaveAsDraft             = 17;
	int kCmd_Discard                 = 18;
	int kCmd_ResortFolderItems       = 19;
	int kCmd_FullHeaders             = 23;
	int kCmd_OpenPrefWindow          = 24;
	int kCmd_ResetAccountsWindow     = 27;
	int kCmd_PopFetch                = 28;
	int kCmd_GotoLink                = 29;
	int kCmd_Cancel                  = 30;
	int kCmd_UpdateProfile           = 31;
	int kCmd_MoveMail                = 32;
	int kCmd_AttachPhoto             = 34;
	int kCmd_DiscardAttachment       = 35;
	int kCmd_PhotoAttachments        = 36;
	int kCmd_MoveToTrashReadNextMessage   = 37;
	int kCmd_DeleteMessage                = 38;
	int kCmd_DeleteReadNextMessage        = 39;
	int kCmd_MoveReadNextMessage          = 40;
	int kCmd_Revert                       = 41;
	int kCmd_SendErrorDetails             = 42; 
	int kCmd_Resend                       = 43;
	int kCmd_NewMailAccount               = 44;
	int kCmd_MoreOptions                  = 45;
	int kCmd_Done                         = 46;
	int kCmd_EmptyFolder                  = 47;
	int kCmd_ShowAccountsWindow           = 48;
	/**
	 * DataManager sends this as an event type with 1 for a successful restore and 0 otherwise.
	 */
	int kCmd_RestorationComplete          = 49;

	int kCmd_DeleteMessages  = 50;
	int kCmd_ImportVCard     = 52;
    int kCmd_FetchFinished   = 53;
    int kCmd_PlaySound       = 54;
    int kCmd_AddRingtone     = 55;
    int kCmd_FetchFailed     = 56;
    int kCmd_ReplyToSender   = 57;
    int kCmd_SortOrder                  = 59;
    int kCmd_OpenAttachmentsWindow      = 60;
    int kCmd_OpenMessageManagementWindow    = 61;
    int kCmd_Hide                       = 62;

	/**
	 * Sort field codes, used together with one of the two direction codes below.
	 */
	int kSort_DateReceived    = 0;
	int kSort_Subject         = 1;
	int kSort_Sender          = 2;
	int kSort_Size            = 3;

	int kSort_Descending = 0;
	int kSort_Ascending  = 1;

	/**
	 * These codes 1 to 6 overlap the 1 to 9 of the next group, so a kNet_ value only has meaning
	 * within its own group.
	 */
	int kNet_ProfileVersionPref = 1;
	int kNet_ProfileEdit        = 2;
	int kNet_ProfileDelete      = 3;
	int kNet_ProfileEditFlags   = 4;
	int kNet_ProfileUpdateAll   = 5;
    int kNet_ProfileEditGeneralFlags = 6;

    int kNet_CreateFolder         = 1;
	int kNet_DeleteFolder         = 2;
	int kNet_DeleteFolderContents = 3;
	int kNet_DeleteMessages       = 4;
	int kNet_MoveMessages         = 5;
	int kNet_RenameFolder         = 6;
	int kNet_SetFlags             = 7;
	int kNet_MailQuota            = 8;
	int kNet_MsetFlags            = 9;

	int kNet_DeleteTempID         = 17;
	int kNet_PopFetch             = 19;
	int kNet_GetMessages          = 20;
	int kNet_GetNewMail           = 21;
	int kNet_GetTempIDList        = 22;
	int kNet_SendMessage          = 23;
	int kNet_Ping                 = 24;
	int kNet_MessageList          = 25;
    int kNet_NewMailAlert         = 33;

	/**
	 * This group starts at 64, above the values in the groups before it.
	 */
	int kNet_Attachment         = 64;
	int kNet_MailMessage        = 66;
	int kNet_MessageHeader      = 67;
	int kNet_MovedMessages      = 68;
	int kNet_ResponseNewMail    = 69;
	int kNet_SentMessage        = 70;
	int kNet_TempIDList         = 71;
	
	/**
	 * Error codes start at 2; no code is defined for 1.
	 */
	int kErr_Saving      = 2;
	int kErr_Forwarding  = 3;
	int kErr_ImageNotFound = 4;
}
