/*
 * Assigns fixed integer ids to the instant messaging app's images, sounds, smileys, menu items,
 * strings and dialog items, so that a class implementing this interface can name them unqualified.
 * Ids 1 to 29 are named for backgrounds, icons and sounds, and 30 to 98 for four parallel smiley
 * blocks. Strings and later items start at 100, and a separate set from 1 to 6 numbers the items
 * of the delete-group dialog.
 */
package apps.im;

/**
 * Every field of an interface is implicitly public, static and final, so these are compile-time
 * constants inlined into each class that uses them; a changed value takes effect only in classes
 * compiled again.
 */
public interface IMResources
{
	/**
	 * The 21 smiley ids run from 30 to 50 in one fixed order; the menu, string and name blocks
	 * below repeat that order for the first 16 entries, through Laughing.
	 */
	static final int kSmiley_Smiling = 30;
	static final int kSmiley_Frowning = 31;
	static final int kSmiley_Winking = 32;
	static final int kSmiley_StickingOutTongue = 33;
	static final int kSmiley_Surprised = 34;
	static final int kSmiley_Kissing = 35;
	static final int kSmiley_Yelling = 36;
	static final int kSmiley_Cool = 37;
	static final int kSmiley_MoneyMouth = 38;
	static final int kSmiley_FootInMouth = 39;
	static final int kSmiley_Embarrassed = 40;
	static final int kSmiley_Innocent = 41;
	static final int kSmiley_Undecided = 42;
	static final int kSmiley_Crying = 43;
	static final int kSmiley_LipsAreSealed = 44;
	static final int kSmiley_Laughing = 45;
	/**
	 * Monkey through WinkingYuck, 46 to 50, have no kMenu_, kString_ or kName_ counterpart in this
	 * interface.
	 */
	static final int kSmiley_Monkey = 46;
	static final int kSmiley_EvilGrin = 47;
	static final int kSmiley_EvilWink = 48;
	static final int kSmiley_MrYuck = 49;
	static final int kSmiley_WinkingYuck = 50;

	/**
	 * Each menu id is its kSmiley_ id plus 21, for example Smiling 30 to 51 and Laughing 45 to 66;
	 * reordering or inserting an entry in either block breaks that offset.
	 */
	static final int kMenu_Smiley_Smiling = 51;
	static final int kMenu_Smiley_Frowning = 52;
	static final int kMenu_Smiley_Winking = 53;
	static final int kMenu_Smiley_StickingOutTongue = 54;
	static final int kMenu_Smiley_Surprised = 55;
	static final int kMenu_Smiley_Kissing = 56;
	static final int kMenu_Smiley_Yelling = 57;
	static final int kMenu_Smiley_Cool = 58;
	static final int kMenu_Smiley_MoneyMouth = 59;
	static final int kMenu_Smiley_FootInMouth = 60;
	static final int kMenu_Smiley_Embarrassed = 61;
	static final int kMenu_Smiley_Innocent = 62;
	static final int kMenu_Smiley_Undecided = 63;
	static final int kMenu_Smiley_Crying = 64;
	static final int kMenu_Smiley_LipsAreSealed = 65;
	static final int kMenu_Smiley_Laughing = 66;

	/**
	 * Each string id is its menu id plus 16, for example Smiling 51 to 67.
	 */
	static final int kString_Smiling = 67;
	static final int kString_Frowning = 68;
	static final int kString_Winking = 69;
	static final int kString_StickingOutTongue = 70;
	static final int kString_Surprised = 71;
	static final int kString_Kissing = 72;
	static final int kString_Yelling = 73;
	static final int kString_Cool = 74;
	static final int kString_MoneyMouth = 75;
	static final int kString_FootInMouth = 76;
	static final int kString_Embarrassed = 77;
	static final int kString_Innocent = 78;
	static final int kString_Undecided = 79;
	static final int kString_Crying = 80;
	static final int kString_LipsAreSealed = 81;
	static final int kString_Laughing = 82;

	/**
	 * Each name id is its string id plus 16, so Smiling runs 30, 51, 67, 83 across the four blocks
	 * and Laughing runs 45, 66, 82, 98.
	 */
	static final int kName_Smiling = 83;
	static final int kName_Frowning = 84;
	static final int kName_Winking = 85;
	static final int kName_StickingOutTongue = 86;
	static final int kName_Surprised = 87;
	static final int kName_Kissing = 88;
	static final int kName_Yelling = 89;
	static final int kName_Cool = 90;
	static final int kName_MoneyMouth = 91;
	static final int kName_FootInMouth = 92;
	static final int kName_Embarrassed = 93;
	static final int kName_Innocent = 94;
	static final int kName_Undecided = 95;
	static final int kName_Crying = 96;
	static final int kName_LipsAreSealed = 97;
	static final int kName_Laughing = 98;

	/**
	 * The ids from 1 to 29 are declared out of order below, but each value in that range is used
	 * exactly once: sounds 1 to 3, backgrounds 4 to 6, folders 7 and 8, kIcon_ and other single
	 * images 9 to 21, popup button 22 to 24, banner 25, scroll 26 and 27, and move buddy 28 and
	 * 29.
	 */
	static final int kAOLBackground = 4;

	/**
	 * IMSounds declares these three names again with the same values; a class implementing both
	 * interfaces must qualify them, because Java rejects an unqualified field name inherited from
	 * two interfaces.
	 */
	static final int kSoundDooropen = 1;
	static final int kSoundDoorslam = 2;
	static final int kSoundImrcv = 3;

	static final int kAOLBackground10IMs = 5;

	static final int kAOLBackgroundNoIMs = 6;

	/**
	 * Closed is declared first but numbered after open: open is 7, closed is 8.
	 */
	static final int kClosedFolderIcon = 8;

	static final int kOpenFolderIcon = 7;

	static final int kIMBannerLarge = 25;

	/**
	 * The popup button states are disabled 22, unfocused 23 and focused 24, the same three states
	 * IconButton chooses among when painting.
	 */
	static final int kPopupButtonUnfocused = 23;

	static final int kPopupButtonDisabled = 22;

	/**
	 * Scroll down is 27 and scroll up is 26, declared in reverse order.
	 */
	static final int kScrollDownIcon = 27;

	static final int kScrollUpIcon = 26;

	static final int kPopupButtonFocused = 24;

	static final int kMoveBuddyIcon = 28;

	static final int kMoveBuddySelector = 29;

	/**
	 * The kIcon_ ids run from 9 to 16 in declaration order; the idle variants at 13 and 14 pair
	 * with the plain ones at 15 and 16.
	 */
	static final int kIcon_Away = 9;

	static final int kIcon_NewMessage = 10;

	static final int kIcon_Block = 11;

	static final int kIcon_Idle = 12;

	static final int kIcon_IdleHiptop = 13;

	static final int kIcon_IdleMobile = 14;

	static final int kIcon_Hiptop = 15;

	static final int kIcon_Mobile = 16;

	static final int kDotIcon = 17;

	static final int kDoorOpenedIcon = 18;

	static final int kDoorClosedIcon = 19;

	static final int kChatBalloon = 20;

	static final int kDottedLine = 21;

	/**
	 * String ids run without gaps from 100 to 240, and the kFmt_ ids continue from 241; no
	 * constant here takes 99.
	 */
	static final int kStr_StartChat = 100;
	static final int kStr_SendMessageTo = 101;
	static final int kStr_Buddy = 102;
	static final int kStr_BuddyDotDotDot = 103;
	static final int kStr_NewBuddy = 104;
	static final int kStr_NewBuddyDotDotDot = 105;
	static final int kStr_EditBuddy = 106;
	static final int kStr_BlockBuddy = 107;
	static final int kStr_MoveBuddy = 108;
	static final int kStr_DiscardDotDotDot = 109;
	static final int kStr_AwayMessages = 110;
	static final int kStr_Preferences = 111;
	static final int kStr_Signoff = 112;
	static final int kStr_Logon = 113;
	static final int kStr_BuddyOptions = 114;
	static final int kStr_GroupOptions = 115;
	static final int kStr_RemoveName = 116;
	static final int kStr_EditTitle = 117;
	static final int kStr_BuddyListDisplay = 118;
	static final int kStr_CustomNotify = 119;
	static final int kStr_CustomNotifyWarning = 120;
	static final int kStr_NotifyLogon = 121;
	static final int kStr_NotifyLogoff = 122;
	static final int kStr_NotifyMessage = 123;
	static final int kStr_DefaultGroup = 124;
	static final int kStr_BlockUser = 125;
	static final int kStr_Yes = 126;
	static final int kStr_Decline = 127;
	static final int kStr_TooManyBuddies = 128;
	static final int kStr_TooManyBuddiesMsg = 129;
	static final int kStr_ScreenNameColon = 130;
	static final int kStr_ScreenName = 131;
	static final int kStr_Password = 132;
	static final int kStr_SignOn = 133;
	static final int kStr_SaveScreenName = 134;
	static final int kStr_NewAccount = 135;
	static final int kStr_NewAccountMessage = 136;
	static final int kStr_NewScreenName = 137;
	static final int kStr_RemoveMessage = 138;
	static final int kStr_RemoveScreenNames = 139;
	static final int kStr_ScreenNames = 140;
	static final int kStr_PrivacyNotice = 141;
	static final int kStr_MoreInfo = 142;
	static final int kStr_ForgotPassword = 143;
	static final int kStr_PrivacyPolicy = 144;
	static final int kStr_ViewBuddyList = 145;
	static final int kStr_EndChat = 146;
	static final int kStr_InsertSmiley = 147;
	static final int kStr_GoTo = 148;
	static final int kStr_Email = 149;
	static final int kStr_Phone = 150;
	static final int kStr_AddInto = 151;
	static final int kStr_NoBuddyNameTitle = 152;
	static final int kStr_NoBuddyNameMessage = 153;
	static final int kStr_NoDuplicateBuddiesTitle = 154;
	static final int kStr_NoDuplicateBuddiesMessage = 155;
	static final int kStr_NewGroup = 156;
	static final int kStr_NewGroupDotDotDot = 157;
	static final int kStr_GroupDotDotDot = 158;
	static final int kStr_NewGroupName = 159;
	static final int kStr_SendTo = 160;
	static final int kStr_StartConversation = 161;
	static final int kStr_NewInstantMessage = 162;
	/**
	 * kStr_ImAway titles both away dialogs; from 165 to 176 each preset label is followed by its
	 * Message id at the next number.
	 */
	static final int kStr_ImAway = 163;
	static final int kStr_ImAwayDotDotDot = 164;
	static final int kStr_Unavailable = 165;
	static final int kStr_UnavailableMessage = 166;
	static final int kStr_OnPhone = 167;
	static final int kStr_OnPhoneMessage = 168;
	static final int kStr_OutToLunch = 169;
	static final int kStr_OutToLunchMessage = 170;
	static final int kStr_Meeting = 171;
	static final int kStr_MeetingMessage = 172;
	static final int kStr_GoneHome = 173;
	static final int kStr_GoneHomeMessage = 174;
	static final int kStr_Vacation = 175;
	static final int kStr_VacationMessage = 176;
	/**
	 * CreateDetails is the description text in ImAwayMessageWindow and SendDetails the one in
	 * ImAwayStatusWindow; Set and ImBack title their buttons.
	 */
	static final int kStr_ImAwayCreateDetails = 177;
	static final int kStr_ImAwaySendDetails = 178;
	static final int kStr_Set = 179;
	static final int kStr_ImBack = 180;
	static final int kStr_ShowGraphicalSmileys = 181;
	static final int kStr_DefaultNotify = 182;
	static final int kStr_PrefsText = 183;
	static final int kStr_AcceptMessage = 184;
	static final int kStr_AcceptMessageTitle = 185;
	static final int kStr_AcceptMessageBox = 186;
	static final int kStr_BlockedUsersList = 187;
	static final int kStr_BlockedUser = 188;
	static final int kStr_Unblock = 189;
	static final int kStr_NoBlockedUsersItem = 190;
	static final int kStr_ShowIdleStatus = 191;
	static final int kStr_Buddies = 192;
	static final int kStr_Offline = 193;
	/**
	 * Wherever a Title has a matching Message, the Message sits one id higher, as 194 and 195 or
	 * 202 and 203 show.
	 */
	static final int kStr_DisconnectTitle = 194;
	static final int kStr_DisconnectMessage = 195;
	static final int kStr_UnknownFailureTitle = 196;
	static final int kStr_UnknownFailureMessage = 197;
	static final int kStr_LogonFailedPswdNotSavedTitle = 198;
	static final int kStr_LogonFailedPswdNotSavedMessage = 199;
	static final int kStr_LogonFailedPswdSavedTitle = 200;
	static final int kStr_LogonFailedPswdSavedMessage = 201;
	static final int kStr_ServerUnreachableTitle = 202;
	static final int kStr_ServerUnreachableMessage = 203;
	static final int kStr_TooManyLogonsTitle = 204;
	static final int kStr_TooManyLogonsMessage = 205;
	static final int kStr_MessageBouncedTitle = 206;
	static final int kStr_AttentionBang = 207;
	static final int kStr_TooManyMessagesTitle = 208;
	static final int kStr_TooManyMessagesMessage = 209;
	/**
	 * LoadingBuddiesWindow uses these two ids as its title and description.
	 */
	static final int kStr_LoadingBuddiesTitle = 210;
	static final int kStr_LoadingBuddiesMessage = 211;
	static final int kStr_BuddiesGroup = 212;
	static final int kStr_FamilyGroup = 213;
	static final int kStr_CoWorkersGroup = 214;
	static final int kStr_SendToBlockedTitle = 215;
	static final int kStr_SendToBlockedMessage = 216;
	static final int kStr_RenameDotDotDot = 217;
	static final int kStr_RenameGroup = 218;
	static final int kStr_MoveGroup = 219;
	static final int kStr_NoGroupNameTitle = 220;
	static final int kStr_NoGroupNameMessage = 221;
	/**
	 * Declared out of numeric order: Message 223 comes before Title 222, and DeleteBuddyTitle 225
	 * comes before DiscardGroupTitle 224. The values still keep Title before Message.
	 */
	static final int kStr_NoDuplicateGroupsMessage = 223;
	static final int kStr_NoDuplicateGroupsTitle = 222;
	static final int kStr_DeleteBuddyTitle = 225;
	static final int kStr_DiscardGroupTitle = 224;
	static final int kStr_CopyConversation = 226;
	static final int kStr_PlaceBuddy = 227;
	static final int kStr_PlaceGroup = 228;
	/**
	 * Cancel and Done ids pair up for the two settings screens: 234 with 237 and 235 with 238.
	 */
	static final int kStr_CancelMoveBuddy = 229;
	static final int kStr_CancelMoveGroup = 230;
	static final int kStr_CancelDiscardBuddy = 231;
	static final int kStr_CancelDiscardGroup = 232;
	static final int kStr_CancelSignOn = 233;
	static final int kStr_CancelEditBuddySettings = 234;
	static final int kStr_CancelEditAppSettings = 235;
	static final int kStr_IM_OK = 236;
	static final int kStr_DoneEditBuddySettings = 237;
	static final int kStr_DoneEditAppSettings = 238;
	static final int kStr_DiscardBuddy = 239;
	static final int kStr_DiscardGroup = 240;
	/**
	 * kFmt_ ids run from 241 to 262; no constant in this interface takes 260, which falls between
	 * LastMsg 259 and LastMsgTime 261.
	 */
	static final int kFmt_HasSignedOn = 241;
	static final int kFmt_HasSignedOff = 242;
	static final int kFmt_IsCurrentlyBlocked = 243;
	static final int kFmt_BuddyBrowserTitle = 244;
	static final int kFmt_AcceptMessage = 245;
	static final int kFmt_MessageBounced = 246;
	static final int kFmt_DeleteBuddy = 247;
	static final int kFmt_ConversationWith = 248;
	static final int kFmt_PreviewOnline = 249;
	static final int kFmt_PreviewOffline = 250;
	static final int kFmt_PreviewAway = 251;
	static final int kFmt_ReplaceMessage = 252;
	static final int kFmt_BuddyMarqueeMsg = 253;
	static final int kFmt_BuddyOnline = 254;
	static final int kFmt_BuddiesOnline = 255;
	static final int kFmt_ChatLineLabel = 256;
	static final int kFmt_LoggedOnAt = 257;
	static final int kFmt_LoggedOffAt = 258;
	static final int kFmt_LastMsg = 259;
	static final int kFmt_LastMsgTime = 261;
	static final int kFmt_SignOnOffTime = 262;

	/**
	 * kFirstItem to kThirdItem take 263 to 265, right after the last kFmt_ id.
	 */
	static final int kFirstItem = 263;

	static final int kSecondItem = 264;

	static final int kThirdItem = 265;

	/**
	 * The delete-group dialog and its two kFmt_ entries take 266 to 268.
	 */
	static final int kDeleteGroupDialog = 266;
	static final int kFmt_DeleteGroupGroupTitle = 267;
	static final int kFmt_DeleteGroupGroupCount = 268;
	/**
	 * These dialog item ids, 1 to 6, repeat values already used by the sound and background ids
	 * above, so they cannot be told apart from those constants by value alone.
	 */
	static final int kDeleteGroupStopIconID = 1;
	static final int kDeleteGroupMessageID = 2;
	static final int kDeleteGroupGroupTitleID = 3;
	static final int kDeleteGroupGroupCountID = 4;
	static final int kDeleteGroupListViewID = 5;
	static final int kDeleteGroupDoneButtonID = 6;
}
