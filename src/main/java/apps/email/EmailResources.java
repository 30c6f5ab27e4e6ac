/*
 * Collects the integer identifiers that the email code uses for its strings, alerts, alert buttons
 * and icons, all as compile-time constants in one interface. A class can implement the interface
 * and use the names unqualified, or it can qualify them with the interface name. Because each
 * value is a constant expression, the number is copied into every class that reads it when that
 * class is compiled, so changing a value means recompiling every user. Numbers are grouped by
 * topic rather than kept in order, and the groups do not all use separate ranges.
 */
package apps.email;

/**
 * Every field here is implicitly public, static and final because it sits in an interface, so the
 * written modifiers change nothing, and every new constant must be given a value where it is
 * declared.
 */
public interface EmailResources {

  // general stuff
  public static final int  kRsrc_AppName   = 26;
  public static final int  kRsrc_DefaultName   = 47;
  /**
   * FullTitle here, with FullText and FullRecent further down, takes 51 to 53, while the
   * NearlyFull trio takes 48 to 50, so each Full name sits exactly three above its NearlyFull
   * partner (Title 51 against 48, Text 52 against 49, Recent 53 against 50).
   */
  public static final int  kRsrc_FullTitle   = 51;
  public static final int  kRsrc_NearlyFullTitle   = 48;

  public static final int  kRsrc_AccountsModuleName   = 181;
  public static final int  kRsrc_AllOther   = 213;
  public static final int  kRsrc_CantSendRestoring   = 24;
  public static final int  kRsrc_DeleteAccountStart   = 218;
  public static final int  kRsrc_DeleteMailProfile   = 219;
  /**
   * The fetch-failure text is one above its title (55 against 54); the alert that carries them has
   * its own number, kAlert_FetchFailed at 267.
   */
  public static final int  kRsrc_FetchFailedText   = 55;
  public static final int  kRsrc_FetchFailedTitle   = 54;
  public static final int  kRsrc_FetchingMessage   = 74;
  public static final int  kRsrc_FetchingMessages   = 75;
  public static final int  kRsrc_InvalidProfile   = 217;
  /**
   * The three unread-count strings run 41, 42 and 43 in the order none, one, many, even though
   * they are declared here in reverse.
   */
  public static final int  kRsrc_ManyUnread   = 43;
  public static final int  kRsrc_OneUnread   = 42;
  public static final int  kRsrc_NoneUnread   = 41;
  /**
   * In each fetch-alert pair the message is one above its title: PopFetch uses 89 and 90, and
   * NoPopFetch uses 91 and 92.
   */
  public static final int  kRsrc_NoPopFetchAlertMessage   = 92;
  public static final int  kRsrc_NoPopFetchAlertTitle   = 91;
  public static final int  kRsrc_NoSubject   = 94;
  public static final int  kRsrc_PopFetchAlertMessage   = 90;
  public static final int  kRsrc_PopFetchAlertTitle   = 89;
  public static final int  kRsrc_PlaySound   = 254;
  public static final int  kRsrc_RestoringFolders   = 60;
  public static final int  kRsrc_RestoringMail   = 61;
  public static final int  kRsrc_RestoringSavedMail   = 56;
  /**
   * These encoding identifiers run 178 to 180 with ISO_8859_1 declared further down; EmailStrings
   * holds matching text names for the same three encodings in that same order.
   */
  public static final int  kRsrc_UTF_8   = 180;
  public static final int  kRsrc_Win_1252   = 179;
  public static final int  kRsrc_VerifyingProfile   = 216;
  public static final int  kRsrc_WarnCantDeleteContents   = 84;
  public static final int  kRsrc_WarnCantDeleteTitle   = 85;
  public static final int  kRsrc_WarnDeleteContents   = 83;
  public static final int  kRsrc_WarnDeleteFolder   = 82;
  public static final int  kRsrc_WarnDeleteFolderContents   = 88;
  /**
   * The delete and empty warnings are spread over 76 to 88 and are not contiguous; for example, 79
   * and 80 to 81 go to CantMove and the new/rename folder strings.
   */
  public static final int  kRsrc_WarnDeleteMessage   = 76;
  public static final int  kRsrc_WarnEmptyTrash   = 77;
  public static final int  kRsrc_WarnNotSent   = 78;
  public static final int  kRsrc_CantMove   = 79;
  /**
   * The four sort-order strings take 279 to 282, above the kAlert block that ends at 278, so they
   * are the highest kRsrc numbers in the interface.
   */
  public static final int  kRsrc_SenderAtoZ   = 279;
  public static final int  kRsrc_SenderZtoA   = 280;
  public static final int  kRsrc_SubjectAtoZ   = 281;
  public static final int  kRsrc_SubjectZtoA   = 282;
  public static final int  kRsrc_EmptyFolder   = 86;
  public static final int  kRsrc_EmptyFolderMessage   = 87;
  public static final int  kRsrc_NewFolder    = 80;
  public static final int  kRsrc_RenameFolder   = 81;
  
  public static final int  kRsrc_Details   = 114;
  public static final int  kRsrc_WarnMissingLoginInfo   = 248;
  public static final int  kRsrc_WarnMissingAddress   = 249;

  /**
   * A button number is a separate count from the kRsrc and kAlert numbers; its value 1 is also the
   * value of kRsrc_ClosedInboxFolderIcon and of every kButton constant further down.
   */
  public static final int kButton_Details = 1;

  public static final int  kRsrc_PleaseWait   = 23;
  public static final int  kRsrc_Accounts  = 93;
  
  /**
   * The protocol names take 238 to 242, numbered downward from IMAP at 242 to POP_SSL at 238;
   * EmailStrings lists text constants for the same five protocols in the opposite order, matching
   * these numbers from 238 upward.
   */
  public static final int  kRsrc_Proto_IMAP   = 242;
  public static final int  kRsrc_Proto_IMAP_SSL   = 241;
  public static final int  kRsrc_Proto_POP   = 240;
  public static final int  kRsrc_Proto_POP_APOP   = 239;
  public static final int  kRsrc_Proto_POP_SSL   = 238;
  /**
   * In each attachment-filter pair the Notes string is one above its heading: AttachmentLimits
   * 193/194, Images 201/202, Multimedia 203/204, SupportedAudio 209/210, UnsupportedAudio 211/212,
   * and AllOther 213 with AllOtherNotes 214.
   */
  public static final int  kRsrc_AttachmentLimits   = 193;
  public static final int  kRsrc_AttachmentLimitsNotes   = 194;
  public static final int  kRsrc_Images   = 201;
  public static final int  kRsrc_ImagesNotes   = 202;
  public static final int  kRsrc_Multimedia   = 203;
  public static final int  kRsrc_MultimediaNotes   = 204;
  public static final int  kRsrc_SupportedAudio   = 209;
  public static final int  kRsrc_SupportedAudioNotes   = 210;
  public static final int  kRsrc_UnsupportedAudio   = 211;
  public static final int  kRsrc_UnsupportedAudioNotes   = 212;
  public static final int  kRsrc_AllOtherNotes   = 214;
  /**
   * Help and note strings keep the same plus-one rule: AutoDiscard 186/187, FilterSpam 189/190,
   * TrashOldSpam 191/192, POPServer 222/223, Port 225/226, UserName 228/229 and SaveFolder
   * 235/236.
   */
  public static final int  kRsrc_AutoDiscard   = 186;
  public static final int  kRsrc_AutoDiscardNote   = 187;
  public static final int  kRsrc_CantSave   = 247;
  public static final int  kRsrc_CopyOutgoing   = 251;
  public static final int  kRsrc_DiscardWeekly   = 188;
  public static final int  kRsrc_EmptyTrashEveryNight   = 185;
  public static final int  kRsrc_FilterSpam   = 189;
  public static final int  kRsrc_FilterSpamHelp   = 190;
  /**
   * The sender and reply-to fields run 230 to 233 as FromName, FromAddress, ReplyToName and
   * ReplyToAddress, with each name directly before its address.
   */
  public static final int  kRsrc_FromAddress   = 231;
  public static final int  kRsrc_FromName   = 230;
  public static final int  kRsrc_POPServerHelp   = 223;
  public static final int  kRsrc_MessageManagement   = 183;
  public static final int  kRsrc_DraftsFolder   = 128;
  public static final int  kRsrc_OutgoingEncoding   = 177;
  public static final int  kRsrc_Password   = 234;
  public static final int  kRsrc_RemoveMail   = 221;
  public static final int  kRsrc_POPServer   = 222;
  public static final int  kRsrc_QuotaUsed   = 46;
  public static final int  kRsrc_QuoteReplies   = 176;
  /**
   * The quoting strings sit together at 132 to 134: QuoteDatePrefix, then QuoteWrote (declared
   * further down), then QuoteDateFormat.
   */
  public static final int  kRsrc_QuoteDateFormat   = 134;
  public static final int  kRsrc_QuoteDatePrefix   = 132;
  public static final int  kRsrc_ReplyToAddress   = 233;
  public static final int  kRsrc_ReplyToName   = 232;
  public static final int  kRsrc_SaveFolder   = 235;
  public static final int  kRsrc_SaveFolderHelp   = 236;
  public static final int  kRsrc_POPFetchHelp   = 237;
  public static final int  kRsrc_SaveCopy   = 184;
  public static final int  kRsrc_SavedFolder   = 126;
  public static final int  kRsrc_Port   = 225;
  public static final int  kRsrc_PortHelp   = 226;
  public static final int  kRsrc_Protocol   = 224;
  public static final int  kRsrc_TrashOldSpam   = 191;
  public static final int  kRsrc_TrashOldSpamHelp   = 192;
  public static final int  kRsrc_UserName   = 228;
  public static final int  kRsrc_UserNameHelp   = 229;


  /**
   * The forwarding, image-not-found and sending errors each pair a title with a message one above
   * it (120/121, 122/123, 115/116); the three saving errors, 117 to 119, are not such pairs.
   */
  public static final int  kRsrc_ErrorForwarding   = 120;
  public static final int  kRsrc_ErrorForwardingMessage   = 121;
  public static final int  kRsrc_ErrorImageNotFound   = 122;
  public static final int  kRsrc_ErrorImageNotFoundMessage   = 123;
  public static final int  kRsrc_ErrorSaving   = 117;
  public static final int  kRsrc_ErrorSavingDraft   = 119;
  public static final int  kRsrc_ErrorSavingSent   = 118;
  public static final int  kRsrc_ErrorSending   = 115;
  public static final int  kRsrc_ErrorSendingMessage   = 116;
  /**
   * The delete and empty confirmations put the question one above its title in the same way:
   * DeleteMessage 70/71, DeleteFolder 72/73, and EmptyTrash 138/139 further down.
   */
  public static final int  kRsrc_DeleteMessage   = 70;
  public static final int  kRsrc_DeleteMessageQuestion   = 71;
  public static final int  kRsrc_NewMenu   = 64;
  public static final int  kRsrc_NewMessage   = 63;
  public static final int  kRsrc_EmptyTrashMenuItem   = 69;
  public static final int  kRsrc_Preferences   = 66;
  public static final int  kRsrc_MessageManagementMenuItem   = 68;
  public static final int  kRsrc_MoveMessage   = 33;
  public static final int  kRsrc_MoveMenuTitle   = 34;
  public static final int  kRsrc_PercentUsed   = 44;
  public static final int  kRsrc_PercentUsedTitle   = 45;
  
  public static final int  kRsrc_DeleteFolder   = 72;
  public static final int  kRsrc_DeleteFolderMessage   = 73;
  public static final int  kRsrc_NewAccount   = 243;
  public static final int  kRsrc_EditAccount   = 244;
  public static final int  kRsrc_Create   = 245;

  /**
   * The header labels fill 106 to 111 as Date, From, To, CC, BCC and Subject, which is not the
   * order declared here.
   */
  public static final int  kRsrc_SubjectLabel   = 111;
  public static final int  kRsrc_ToLabel   = 108;
  public static final int  kRsrc_CCLabel   = 109;
  public static final int  kRsrc_BCCLabel   = 110;
  public static final int  kRsrc_DateLabel   = 106;
  public static final int  kRsrc_FromLabel   = 107;
  public static final int  kRsrc_SavingDraft   = 112;
  public static final int  kRsrc_AddressAndServer   = 105;
  public static final int  kRsrc_BuiltInAddress   = 104;
  public static final int  kRsrc_MoreOptions   = 246;
  public static final int  kRsrc_DuplicateFolderStart   = 252;
  public static final int  kRsrc_MagicFolderComplaint   = 253;
  public static final int  kRsrc_SendNow   = 96;
  public static final int  kRsrc_ReplyLabel   = 131;
  public static final int  kRsrc_ForwardLabel   = 135;
  public static final int  kRsrc_PreferencesTitle   = 164;
  public static final int  kRsrc_Compose   = 97;
  public static final int  kRsrc_SavingDraftTitle   = 113;
  public static final int  kRsrc_AddRingtone   = 255;
  
  public static final int  kRsrc_FullText   = 52;
  public static final int  kRsrc_FullRecent   = 53;
  public static final int  kRsrc_FolderName   = 62;
  public static final int  kRsrc_NearlyFullRecent   = 50;
  public static final int  kRsrc_NearlyFullText   = 49;
  public static final int  kRsrc_AttachPhoto   = 102;
  public static final int  kRsrc_DiscardAttachment   = 103;
  public static final int  kRsrc_OverallProgress   = 57;
  public static final int  kRsrc_IntegrityCheckMail   = 58;
  /**
   * The three add-recipient strings are 99 for TO, 100 for CC and 101 for BCC; AddTO is declared
   * last even though it has the lowest number.
   */
  public static final int  kRsrc_AddBCC   = 101;
  public static final int  kRsrc_AddCC   = 100;
  
  public static final int  kRsrc_AddTO   = 99;
  public static final int  kRsrc_SaveAsDraft   = 98;
  public static final int  kRsrc_Send   = 95;
  public static final int  kRsrc_AttachmentIcon   = 22;

  /**
   * The address-problem strings fill 140 to 145 with no gaps, with BadAddrStart first, then
   * NoAtSign, DoubleAtSign, NothingBefore, NothingAfter and BadAddrCantHappen.
   */
  public static final int  kRsrc_BadAddrStart   = 140;
  public static final int  kRsrc_BadAddrCantHappen   = 145;
  public static final int  kRsrc_DoubleAtSign   = 142;
  public static final int  kRsrc_EmptyTrash   = 138;
  public static final int  kRsrc_EmptyTrashQuestion   = 139;
  /**
   * The subject-prefix strings run 146 to 150 as RE, FW, FWD, REandSubject and FWandSubject.
   */
  public static final int  kRsrc_FW   = 147;
  public static final int  kRsrc_FWD   = 148;
  public static final int  kRsrc_FWandSubject   = 150;
  public static final int  kRsrc_NeedAddressee   = 137;
  public static final int  kRsrc_NoAtSign   = 141;
  public static final int  kRsrc_NothingAfter   = 144;
  public static final int  kRsrc_NothingBefore   = 143;
  public static final int  kRsrc_RE   = 146;
  public static final int  kRsrc_REandSubject   = 149;

  /**
   * The three browse date formats are numbered in order of distance from today: 151 for today, 152
   * for this year and 153 for earlier years.
   */
  public static final int  kRsrc_BrowseDateFormatToday   = 151;
  public static final int  kRsrc_BrowseDateFormatThisYear   = 152;
  public static final int  kRsrc_BrowseDateFormatPrevYear   = 153;
  
  public static final int  kRsrc_ShowFullHeaders   = 155;
  public static final int  kRsrc_HideFullHeaders   = 156;
  public static final int  kRsrc_NewDateAtTop   = 170;
  public static final int  kRsrc_MoreAddresses   = 160;
  public static final int  kRsrc_NofM   = 158;
  
  public static final int  kRsrc_Empty   = 154;
  
  public static final int  kRsrc_InboxFolder   = 124;
  public static final int  kRsrc_Message   = 65;
  public static final int  kRsrc_MailTo   = 130;
  
  public static final int  kRsrc_SentFolder   = 127;
  public static final int  kRsrc_TrashFolder   = 129;

  /**
   * The size choices 196 to 199 rise with the size they name, and RejectLargerThan at 195 comes
   * directly before them.
   */
  public static final int  kRsrc_100K   = 196;
  public static final int  kRsrc_250K   = 197;
  public static final int  kRsrc_500K   = 198;
  public static final int  kRsrc_1M   = 199;
  public static final int  kRsrc_Account   = 227;
  public static final int  kRsrc_AddContact   = 32;
  public static final int  kRsrc_Attachments   = 67;
  public static final int  kRsrc_BrowseWindowTitle   = 25;
  public static final int  kRsrc_FakeDateHeaderFormat   = 161;
  public static final int  kRsrc_FetchMail   = 37;
  public static final int  kRsrc_FolderDisplay   = 175;
  public static final int  kRsrc_Forward   = 30;
  public static final int  kRsrc_ForwardStart   = 136;
  public static final int  kRsrc_General   = 215;
  public static final int  kRsrc_ISO_8859_1   = 178;
  public static final int  kRsrc_Import   = 157;
  public static final int  kRsrc_IntegrityCheckParts   = 59;
  public static final int  kRsrc_JunkFolder   = 125;
  public static final int  kRsrc_LargerAtBottom   = 173;
  public static final int  kRsrc_LargerAtTop   = 172;
  public static final int  kRsrc_MSExcel   = 205;
  public static final int  kRsrc_MSPowerPoint   = 206;
  public static final int  kRsrc_MSWord   = 208;
  public static final int  kRsrc_MarkRead   = 35;
  public static final int  kRsrc_MarkUnread   = 36;
  public static final int  kRsrc_MoveToJunkFolder   = 162;
  public static final int  kRsrc_NewDateAtBottom   = 171;
  public static final int  kRsrc_NewMail   = 39;
  public static final int  kRsrc_NotifyNewMail   = 174;
  public static final int  kRsrc_PDF   = 207;
  public static final int  kRsrc_PrimaryAccount   = 250;
  public static final int  kRsrc_QuoteWrote   = 133;
  public static final int  kRsrc_RejectLargerThan   = 195;
  public static final int  kRsrc_RejectThese   = 200;
  public static final int  kRsrc_Reply   = 27;
  public static final int  kRsrc_ReplyAll   = 28;
  public static final int  kRsrc_ReplyToSender   = 29;
  public static final int  kRsrc_RequestingBody   = 159;
  public static final int  kRsrc_RequestingContents   = 38;
  public static final int  kRsrc_Resend   = 31;
  public static final int  kRsrc_Retrieve   = 163;
  public static final int  kRsrc_RetrieveMail   = 220;
  public static final int  kRsrc_SignatureLabel   = 182;
  public static final int  kRsrc_SortMenuItem   = 169;
  public static final int  kRsrc_Undisclosed   = 40;

  /**
   * The alert numbers run without gaps from 256 to 278, and no kRsrc constant uses a value in that
   * range.
   */
  public static final int  kAlert_ConfirmAccountDeletion   = 256;
  public static final int  kAlert_DuplicateFolder   = 257;
  public static final int  kAlert_MagicFolder   = 258;
  public static final int  kAlert_WarnDeleteFolder   = 259;
  public static final int  kAlert_WarnEmptyFolder   = 260;
  public static final int  kAlert_WarnDeleteFolderAndContents   = 261;
  public static final int  kAlert_CantEmptyFolder   = 262;
  public static final int  kAlert_NeedAddressee   = 263;
  public static final int  kAlert_WarnEmptyTrash   = 264;
  public static final int  kAlert_WarnDeleteMessage   = 265;
  public static final int  kAlert_CantMoveYet   = 266;
  public static final int  kAlert_FetchFailed   = 267;
  public static final int  kAlert_ErrorSendingWithDetails   = 268;
  public static final int  kAlert_ErrorSendingNoDetails   = 269;
  public static final int  kAlert_ErrorForwarding   = 270;
  public static final int  kAlert_ErrorSendingPhoto   = 271;
  public static final int  kAlert_ErrorSavingSent   = 272;
  public static final int  kAlert_ErrorSavingDraft   = 273;
  public static final int  kAlert_QuotaWithTrash   = 274;
  public static final int  kAlert_QuotaWithoutTrash   = 275;
  public static final int  kAlert_WaitUntilAfterRestoring   = 276;
  public static final int  kAlert_ProfileWithoutLogin   = 277;
  public static final int  kAlert_ProfileWithoutAddress   = 278;

  /**
   * Every button constant is 1, the same as kButton_Details, so the value alone cannot tell one
   * button from another; only the name ties each one to its alert.
   */
  public static final int kButton_ConfirmAccountDeletion = 1;
  public static final int kButton_DiscardWarnDeleteFolder = 1;
  public static final int kButton_DiscardWarnDeleteContents = 1;
  public static final int kButton_DiscardWarnEmpty = 1;
  public static final int kButton_EmptyTrashWarned = 1;
  public static final int kButton_DiscardWarnDeleteMessage = 1;
  public static final int kButton_EmptyTrashQuota = 1;
    
  
  // icons
  public static final int  kRsrc_OpenInboxFolderIcon        = 2;
  /**
   * The icon numbers are 1 to 22, with AttachmentIcon at 22 declared above. In every folder pair
   * the open icon is one above the closed icon: Inbox 1/2, SentItems 3/4, Drafts 5/6, Trash 7/8,
   * Junk 9/10 and Saved 20/21.
   */
  public static final int  kRsrc_ClosedInboxFolderIcon      = 1;
  public static final int  kRsrc_OpenSentItemsFolderIcon    = 4;
  public static final int  kRsrc_ClosedSentItemsFolderIcon  = 3;
  public static final int  kRsrc_OpenDraftsFolderIcon        = 6;
  public static final int  kRsrc_ClosedDraftsFolderIcon      = 5;
  public static final int  kRsrc_OpenTrashFolderIcon        = 8;
  public static final int  kRsrc_ClosedTrashFolderIcon      = 7;
  public static final int  kRsrc_OpenJunkFolderIcon         = 10;
  public static final int  kRsrc_ClosedJunkFolderIcon       = 9;
  /**
   * The empty preview is one above the plain preview, 12 against 11.
   */
  public static final int  kRsrc_MailPreview                = 11;
  public static final int  kRsrc_MailPreviewEmpty           = 12;
  /**
   * The message-state icons take 13 to 16 from Forward up to Clock, so they are declared here in
   * reverse order.
   */
  public static final int  kRsrc_ClockIcon                  = 16;
  public static final int  kRsrc_EnclosureIcon              = 15;
  public static final int  kRsrc_ReplyIcon                  = 14;
  public static final int  kRsrc_ForwardIcon                = 13;
  /**
   * Inbound, Outbound and SendError continue at 17 to 19, directly before the Saved folder pair at
   * 20 and 21.
   */
  public static final int  kRsrc_InboundIcon                = 17;
  public static final int  kRsrc_OutboundIcon               = 18;
  public static final int  kRsrc_SendErrorIcon              = 19;
  public static final int  kRsrc_OpenSavedFolderIcon        = 21;
  public static final int  kRsrc_ClosedSavedFolderIcon      = 20;
}
