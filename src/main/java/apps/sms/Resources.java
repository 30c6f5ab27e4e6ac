/*
 * Declares the integer IDs the SMS application uses for its resources: menu item IDs, view and
 * control IDs inside screens, menu resource IDs, screen and alert IDs, string-table indices and
 * icon indices. Every member is a constant on an interface, so there is no state and no call order
 * to respect. Values repeat freely between groups, because menu items and controls are numbered
 * within their own menu or screen. Menus take 91 to 97, screens 98 to 102 and alerts 103 to 109,
 * so those three groups never collide.
 */
package apps.sms;

public interface Resources
{
	public static final int ID_SplashScreenEmpty 							= 1;
	/**
	 * Read-screen menu items are numbered 1 to 8. Each menu restarts its own numbering at 1, so an
	 * item ID only identifies an item together with the menu it belongs to.
	 */
	public static final int kReadScreenNewMessageMenuItemID 				= 1;
	public static final int kReadScreenReplyMenuItemID 						= 2;
	public static final int kReadScreenForwardMenuItemID 					= 3;
	public static final int kReadScreenCallBackMenuItemID 					= 4;
	public static final int kReadScreenAddContactMenuItemID 				= 5;
	public static final int kReadScreenDiscardMenuItemID 					= 6;
	public static final int kReadScreenNextMenuItemID 						= 7;
	public static final int kReadScreenPreviousMenuItemID 					= 8;
	/**
	 * The sort menu, the two browse menus, the settings menu and the compose menu each restart at
	 * 1. For example, 2 is both the newer-at-bottom sort item and the browse-message reply item.
	 */
	public static final int kSortNewerAtTopMenuItemID 						= 1;
	public static final int kSortNewerAtBottomMenuItemID 					= 2;
	public static final int kBrowseMessageNewMessageMenuItemID 				= 1;
	public static final int kBrowseMessageReplyMenuItemID 					= 2;
	public static final int kBrowseMessageForwardMenuItemID 				= 3;
	public static final int kBrowseMessageCallBackMenuItemID 				= 4;
	public static final int kBrowseMessageAddContactMenuItemID 				= 5;
	public static final int kBrowseMessageDiscardMenuItemID 				= 6;
	public static final int kBrowseMessageSortMenuItemID 					= 7;
	public static final int kBrowseMessageSettingsMenuItemID 				= 8;
	public static final int kBrowseMessageEmptyTrashMenuItemID 				= 9;
	public static final int kBrowseFolderNewMenuItemID 						= 1;
	public static final int kBrowseFolderSortMenuItemID 					= 2;
	public static final int kBrowseFolderSettingsMenuItemID 				= 3;
	public static final int kBrowseFolderEmptyTrashMenuItemID 				= 4;
	public static final int kSettingsDoneMenuItemID 						= 1;
	public static final int kSettingsCancelMenuItemID 						= 2;
	public static final int kComposeScreenSendMenuItemID 					= 1;
	public static final int kComposeScreenAddContactMenuItemID 				= 2;
	public static final int kComposeScreenTextEditMenuItemID 				= 3;
	public static final int kComposeScreenCancelMenuItemID 					= 4;
	/**
	 * View IDs inside the read screen run from 1 to 10. They form a separate numbering from the
	 * read-screen menu items above, although both start at 1.
	 */
	public static final int kReadScreenScrollViewID 						= 1;
	public static final int kReadScreenAddressLabelID 						= 2;
	public static final int kReadScreenAddressFieldID 						= 3;
	public static final int kReadScreenDateLabelID 							= 4;
	public static final int kReadScreenDateFieldID 							= 5;
	public static final int kReadScreenCallBackButtonID 					= 6;
	public static final int kReadScreenBodyTextBoxID 						= 7;
	public static final int kReadScreenURLButtonViewID 						= 8;
	public static final int kReadScreenDiscardButtonID 						= 9;
	public static final int kReadScreenReplyButtonID 						= 10;
	/**
	 * The compose menu is 93 and the read menu is 91. The text-edit submenu, 92, sits between
	 * them, and the remaining menus follow at 94 to 97.
	 */
	public static final int kComposeScreenMenuResourceID 					= 93;
	public static final int kReadScreenMenuResourceID 						= 91;
	/**
	 * String-table index. Values in this group are looked up through SMSResources.GetString, as
	 * SMS does with the literals 77 and 83.
	 */
	public static final int kStr_SIMFullWarningTrash 						= 76;
	public static final int kRsrc_ClosedTrashFolderIcon 					= 17;
	public static final int kRsrc_OpenTrashFolderIcon 						= 13;
	public static final int kBrowserScreenMessageFolderViewID 				= 1;
	public static final int kBrowserScreenPreviewTextBoxID 					= 2;
	/**
	 * 98 is the value SMS passes to getScreen when it builds the browser window. Compose 99, read
	 * 100 and settings 101 are requested the same way.
	 */
	public static final int kBrowserScreen 									= 98;
	/**
	 * Both confirm alerts use control ID 1 for their OK button. That is the ID SMS passes to
	 * setEventForControlWithID, so renumbering one of these constants would disconnect the
	 * confirmation from its action.
	 */
	public static final int kConfirmDeleteMessageAlertOkButtonID 			= 1;
	public static final int kConfirmEmptyFolderAlertOkButtonID 				= 1;
	public static final int kProgressInfoTextID 							= 1;
	public static final int kProgressProgressBarID 							= 2;
	/**
	 * Compose-screen control IDs run from 1 to 5. Send (5) is declared before status (4), but only
	 * the values matter.
	 */
	public static final int kAddressLabelID 								= 1;
	public static final int kAddressFieldID 								= 2;
	public static final int kBodyEditTextID 								= 3;
	public static final int kSendButtonID 									= 5;
	public static final int kStatusLabelID 									= 4;
	/**
	 * Settings-screen control IDs 1 to 6 are declared out of numeric order; the group box takes 2
	 * between the ring-tone picker at 1 and the auto-discard pair at 3 and 4.
	 */
	public static final int kSettingsGroupBoxID 							= 2;
	public static final int kSettingsSaveOutgoingCheckBoxID 				= 5;
	public static final int kSettingsSaveOutputTextBoxID 					= 6;
	public static final int kSettingsAutoDiscardCheckBoxID 					= 3;
	public static final int kSettingsAutoDiscardTextBoxID 					= 4;
	public static final int kSettingsRingTonePickerID 						= 1;
	/**
	 * Alerts take consecutive IDs from 103. SMS chooses between 104 and 105 by computing 104 plus
	 * 0 or 1 depending on whether the trash is empty, so the SIM-full alert and its trash variant
	 * must stay adjacent and in this order.
	 */
	public static final int kDiscardOrSendAlert 							= 103;
	public static final int kSimFullAlert 									= 104;
	public static final int kSimFullItemsInTrashAlert 						= 105;
	public static final int kConfirmDeleteMessageAlert 						= 106;
	public static final int kConfirmEmptyFolderAlert 						= 107;
	/**
	 * The sort, browse-message, browse-folder and settings menus take 94 to 97, directly below the
	 * first screen ID, 98.
	 */
	public static final int kSortMenuResourceID 							= 94;
	public static final int kBrowseMessageMenuResourceID 					= 95;
	public static final int kBrowseFolderMenuResourceID 					= 96;
	public static final int kSettingsMenuResourceID 						= 97;
	/**
	 * Compose 99, read 100 and settings 101 follow the browser screen at 98, with the progress
	 * dialog at 102 closing the screen range before the alerts begin at 103.
	 */
	public static final int kComposeScreen 									= 99;
	public static final int kReadScreen 									= 100;
	public static final int kSettingsScreen 								= 101;
	public static final int kProgressDialog 								= 102;
	/**
	 * Text-edit submenu items again restart at 1, inside menu resource 92.
	 */
	public static final int kTextEditCutMenuItemID 							= 1;
	public static final int kTextEditCopyMenuItemID 						= 2;
	public static final int kTextEditPasteMenuItemID 						= 3;
	public static final int kTextEditSelectAllMenuItemID 					= 4;
	public static final int kTextEditSubMenuRessourceID 					= 92;
	/**
	 * String indices are declared in no numeric order. Reordering these lines changes nothing, but
	 * changing a value changes which string is displayed. 77 is the title SMS applies when
	 * emptying the trash, and 83 is the text of its SIM-full marquee.
	 */
	public static final int kStr_MarqueTag 									= 82;
	public static final int kStr_SimFullMarqueTag 							= 83;
	public static final int kStr_DeleteMessageConfirmation 					= 81;
	public static final int kStr_DeleteMessageTitle 						= 80;
	public static final int kStr_EmptyFolderConfirmation 					= 79;
	public static final int kStr_EmptyFolderTitle 							= 78;
	public static final int kStr_EmptyTrashTitle 							= 77;
	public static final int kStr_CountSuffix 								= 90;
	public static final int kStr_EditText 									= 88;
	public static final int kStr_SIMFullWarning 							= 75;
	public static final int kStr_OK 										= 31;
	public static final int kStr_DiscardOrSend 								= 71;
	public static final int kStr_UnsupportedMessageTag 						= 72;
	public static final int kStr_SimCardFull 								= 74;
	public static final int kStr_Cancel 									= 89;
	public static final int kStr_Next 										= 25;
	public static final int kStr_Previous 									= 26;
	public static final int kStr_Resend 									= 20;
	public static final int kStr_CallBack 									= 22;
	public static final int kStr_AddContact 								= 23;
	public static final int kStr_RetrieveMessage 							= 24;
	public static final int kStr_Discard 									= 30;
	public static final int kStr_Reply 										= 19;
	public static final int kStr_NewMessage 								= 18;
	public static final int kStr_Forward 									= 21;
	public static final int kStr_AutoDiscardDescription 					= 35;
	public static final int kStr_SaveOutgoingDescription 					= 37;
	public static final int kStr_EmptyTrash 								= 29;
	public static final int kStr_Send 										= 51;
	public static final int kStr_Read 										= 49;
	public static final int kStr_no 										= 57;
	public static final int kStr_max 										= 41;
	public static final int kStr_To 										= 53;
	public static final int kStr_From 										= 47;
	public static final int kStr_msg 										= 40;
	public static final int kStr_DiscardChanges 							= 39;
	public static final int kStr_SaveChanges 								= 38;
	public static final int kStr_Subject 									= 54;
	public static final int kStr_Compose 									= 50;
	public static final int kStr_ReadyToSend 								= 70;
	public static final int kStr_InvalidAddress 							= 73;
	public static final int kStr_Date 										= 48;
	public static final int kStr_SaveOutgoingMessages 						= 36;
	public static final int kStr_AutoDiscardWhenSimFull 					= 34;
	public static final int kStr_Done 										= 32;
	public static final int kStr_Settings 									= 28;
	public static final int kStr_ForwardPrefix 								= 55;
	public static final int kStr_Ampersand 									= 60;
	public static final int kStr_Unread 									= 56;
	public static final int kStr_VoiceMail 									= 58;
	public static final int kStr_SortOrder 									= 62;
	public static final int kStr_SortDialogTitle 							= 61;
	public static final int kStr_SortNewDateAtTop 							= 63;
	public static final int kStr_SortNewDateAtBottom 						= 64;
	public static final int kStr_NewerAtTop 								= 65;
	public static final int kStr_NewerAtBottom 								= 66;
	public static final int kStr_Trash 										= 45;
	public static final int kStr_Alerts 									= 59;
	public static final int kStr_Dial 										= 52;
	public static final int kStr_Sort 										= 27;
	public static final int kStr_Empty 										= 46;
	public static final int kStr_Sent 										= 44;
	public static final int kStr_Inbox 										= 42;
	public static final int kStr_Outbox 									= 43;
	public static final int kStr_Cut 										= 84;
	public static final int kStr_Copy 										= 85;
	public static final int kStr_Paste 										= 86;
	public static final int kStr_SelectAll 									= 87;
	/**
	 * 108 is the alert SMS opens when voicemail starts waiting; 109 is the last ID in the alert
	 * range.
	 */
	public static final int kMessageReceivedAlert 							= 109;
	public static final int kStr_NotifyNewMessage 							= 33;
	public static final int kNewVoiceMailAlert 								= 108;
	/**
	 * Icon indices run from 2 to 17. Open folder icons take 10 to 13 and closed ones 14 to 17,
	 * with the two trash icons declared earlier in the list.
	 */
	public static final int kRsrc_GlobeIcon 								= 2;
	public static final int kRsrc_EnvelopeIcon 								= 3;
	public static final int kRsrc_PhoneIcon 								= 4;
	public static final int kRsrc_ForwardIcon 								= 5;
	public static final int kRsrc_ReplyIcon 								= 6;
	public static final int kRsrc_PendingIcon 								= 7;
	public static final int kRsrc_SendingIcon 								= 8;
	public static final int kRsrc_SendErrorIcon 							= 9;
	public static final int kRsrc_OpenInboxFolderIcon 						= 10;
	public static final int kRsrc_OpenOutboxFolderIcon 						= 11;
	public static final int kRsrc_OpenSentFolderIcon 						= 12;
	public static final int kRsrc_ClosedInboxFolderIcon 					= 14;
	public static final int kRsrc_ClosedOutboxFolderIcon 					= 15;
	public static final int kRsrc_ClosedSentFolderIcon 						= 16;
}
