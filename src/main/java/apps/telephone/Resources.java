/*
 * Integer ids shared across the telephone app: images and bitmaps, localized strings (the kRsrc_
 * names, passed to getString), alerts, and control ids inside single dialogs and panes. Interface
 * fields are implicitly public static final, so a class that implements Resources, as
 * PleaseWaitDialog and RingtonesWindow do, uses the names unqualified. The values are compile-time
 * constants copied into each caller when it is compiled, so changing one means rebuilding every
 * class that uses it.
 */
package apps.telephone;

public interface Resources {

         /**
          * Call log icons occupy 3 to 5 and by value run incoming, outgoing, missed, which is not
          * the alphabetical order in which they are listed.
          */
         int kCallLogIncoming = 3;
         int kCallLogMissed = 5;
         int kCallLogOutgoing = 4;
         int kDevClosedImage = 9;
         int kDevOpenImage = 10;
         /**
          * Dial pad digits are not in numeric order: 1 through 9 are 17 to 25, star is 26, then 0
          * is 27 and pound 28. A digit d from 1 to 9 therefore maps to kDialPad1 + d - 1, but 0
          * needs its own case; for example 5 gives 17 + 4 = 21.
          */
         int kDialPad0 = 27;
         int kDialPad1 = 17;
         int kDialPad2 = 18;
         int kDialPad3 = 19;
         int kDialPad4 = 20;
         int kDialPad5 = 21;
         int kDialPad6 = 22;
         int kDialPad7 = 23;
         int kDialPad8 = 24;
         int kDialPad9 = 25;
         int kDialPadPound = 28;
         int kDialPadStar = 26;
         /**
          * Emergency-call images are 74 to 76; the kRsrc_Emergency strings are a separate run at
          * 253 to 257.
          */
         int kEmergencyPhoneCallBanner = 74;
         int kEmergencySpeakIntoDevice = 76;
         int kEmergencyUsingHeadset = 75;
         int kEmptyDotMatrixBitmap = 16;
         /**
          * Entry characters form one contiguous run: plus 29, dash 30, comma 31, semicolon 32,
          * digits 0 to 9 at 33 to 42, star 43, pound 44, and letters A to Z at 45 to 70. So
          * kEntryCharZero + d and kEntryCharA + (c - 'A') both land on the right constant; for
          * example 'C' gives 45 + 2 = 47, which is kEntryCharC.
          */
         int kEntryCharA = 45;
         int kEntryCharB = 46;
         int kEntryCharC = 47;
         int kEntryCharComma = 31;
         int kEntryCharD = 48;
         int kEntryCharDash = 30;
         int kEntryCharE = 49;
         int kEntryCharEight = 41;
         int kEntryCharF = 50;
         int kEntryCharFive = 38;
         int kEntryCharFour = 37;
         int kEntryCharG = 51;
         int kEntryCharH = 52;
         int kEntryCharI = 53;
         int kEntryCharJ = 54;
         int kEntryCharK = 55;
         int kEntryCharL = 56;
         int kEntryCharM = 57;
         int kEntryCharN = 58;
         int kEntryCharNine = 42;
         int kEntryCharO = 59;
         int kEntryCharOne = 34;
         int kEntryCharP = 60;
         int kEntryCharPlus = 29;
         int kEntryCharPound = 44;
         int kEntryCharQ = 61;
         int kEntryCharR = 62;
         int kEntryCharS = 63;
         int kEntryCharSemicolon = 32;
         int kEntryCharSeven = 40;
         int kEntryCharSix = 39;
         int kEntryCharStar = 43;
         int kEntryCharT = 64;
         int kEntryCharThree = 36;
         int kEntryCharTwo = 35;
         int kEntryCharU = 65;
         int kEntryCharV = 66;
         int kEntryCharW = 67;
         int kEntryCharX = 68;
         int kEntryCharY = 69;
         int kEntryCharZ = 70;
         int kEntryCharZero = 33;
         /**
          * kMaxCallAlert and kHACKEndedAlert take 273 and 274, above every kRsrc_ string id.
          */
         int kHACKEndedAlert = 274;
         int kHandsetIconSmall = 73;
         int kHandsetRingingIcon = 72;
         int kHoldIcon = 6;
         int kKeyIcon = 77;
         int kLookupIcon = 8;
         int kMaxCallAlert = 273;
         int kMiniDialIcon = 7;
         int kMiniNoContactIcon = 13;
         int kMiniVoiceMailContactIcon = 15;
         int kNoContactIcon = 11;
         int kNoContactRingAlertIcon = 12;
         int kOnHookBitmap = 71;
         /**
          * The two background images take the lowest ids, 1 here and 2 for kSecondaryBkrnd.
          */
         int kPrimaryBkrnd = 1;
         /**
          * String ids run from 79 (kRsrc_DefaultTitle) to 272 and are listed alphabetically, not
          * by value. Before adding one, search the whole interface for its number, because nothing
          * here stops two names from sharing a value.
          */
         int kRsrc_AddContact = 177;
         int kRsrc_AddToConference = 100;
         int kRsrc_AllCalls = 180;
         int kRsrc_AnswerPhone = 165;
         int kRsrc_AoC = 206;
         int kRsrc_AoCWindow = 269;
         int kRsrc_BusyLabel = 239;
         int kRsrc_CF_Service_Data = 145;
         int kRsrc_CF_Service_Fax = 146;
         int kRsrc_CF_Service_Voice = 144;
         int kRsrc_CF_Status_Active = 147;
         int kRsrc_CF_Status_Active_NoTime = 149;
         int kRsrc_CF_Status_Disabled = 148;
         /**
          * Call forwarding strings form contiguous blocks: the six condition titles at 138 to 143,
          * the three service names at 144 to 146, and the three status texts at 147 to 149.
          */
         int kRsrc_CF_Title_All = 142;
         int kRsrc_CF_Title_AllConditional = 143;
         int kRsrc_CF_Title_Busy = 139;
         int kRsrc_CF_Title_NoReply = 140;
         int kRsrc_CF_Title_NotReachable = 141;
         int kRsrc_CF_Title_Unconditional = 138;
         int kRsrc_CallBack = 168;
         int kRsrc_CallEnd = 96;
         int kRsrc_CallEnded = 160;
         int kRsrc_CallFailed = 155;
         int kRsrc_CallFiltering = 205;
         int kRsrc_CallForwarding = 201;
         int kRsrc_CallIdUnavailable = 97;
         int kRsrc_CallLogTitle = 182;
         int kRsrc_Clear = 105;
         int kRsrc_ClearACM_Failed = 266;
         int kRsrc_ClearCallLog = 181;
         int kRsrc_ClearLog = 191;
         /**
          * Alert ids sit together at 258 to 263: forward unavailable, forward save unavailable,
          * voicemail not ready, invalid speed dial, remove confirmation and clear log
          * confirmation. The title and message strings with the same names have lower values, such
          * as 189 and 190 here.
          */
         int kRsrc_ClearLogConfirmationAlert = 263;
         int kRsrc_ClearLogConfirmationMsg = 189;
         int kRsrc_ClearLogConfirmationTitle = 190;
         int kRsrc_ConfCall = 101;
         int kRsrc_Conference = 99;
         int kRsrc_Connecting = 154;
         int kRsrc_CopyPhNum = 109;
         int kRsrc_Create = 227;
         int kRsrc_DefaultForwardText = 235;
         int kRsrc_DefaultForwardingMenuText = 243;
         /**
          * kRsrc_DefaultTitle is the title that PleaseWaitWindow sets.
          */
         int kRsrc_DefaultTitle = 79;
         int kRsrc_DialPrePost = 204;
         int kRsrc_DialWithWheel = 104;
         int kRsrc_Disable = 246;
         int kRsrc_Discard = 209;
         int kRsrc_DontSave = 228;
         int kRsrc_EditContact = 178;
         int kRsrc_EditSpeedDial = 216;
         int kRsrc_EditSpeedDialTitle = 220;
         int kRsrc_Emergency = 253;
         int kRsrc_EmergencyInstruction1 = 254;
         int kRsrc_EmergencyInstruction2 = 255;
         int kRsrc_EmergencyInstruction3 = 256;
         int kRsrc_EmergencyNumbers = 257;
         int kRsrc_EmergencyOnly = 114;
         int kRsrc_End = 82;
         int kRsrc_EndBoth = 83;
         int kRsrc_EndCall = 88;
         int kRsrc_EnterPhoneNumberDialog = 272;
         int kRsrc_ForwardAllMenuText = 244;
         int kRsrc_ForwardAllText = 237;
         int kRsrc_ForwardCustomMenuText = 245;
         int kRsrc_ForwardDialogTitle = 248;
         int kRsrc_ForwardLabel = 242;
         int kRsrc_ForwardSaveUnavailableAlert = 259;
         int kRsrc_ForwardSaveUnavailableMessage = 233;
         int kRsrc_ForwardToLabel = 236;
         int kRsrc_ForwardToVM = 167;
         int kRsrc_ForwardUnavailable = 231;
         int kRsrc_ForwardUnavailableAlert = 258;
         int kRsrc_ForwardUnavailableMessage = 232;
         int kRsrc_ForwardingTitle = 234;
         int kRsrc_Hold = 81;
         int kRsrc_Incoming = 171;
         /**
          * kRsrc_IncomingCallNotif labels the incoming-call group box in RingtonesWindow, and
          * kRsrc_VMNotif at 230 labels the voicemail one.
          */
         int kRsrc_IncomingCallNotif = 229;
         int kRsrc_IncomingCalls = 183;
         int kRsrc_InvalidSpeedDial = 208;
         int kRsrc_InvalidSpeedDialAlert = 261;
         int kRsrc_InvalidSpeedDialTitle = 207;
         int kRsrc_LineBusy = 158;
         int kRsrc_Line_N = 106;
         int kRsrc_LookUp = 89;
         /**
          * MMI result strings fill 123 to 133, and the four CLIR default/next combinations
          * continue at 134 to 137.
          */
         int kRsrc_MMICompleted = 132;
         int kRsrc_MMIFormatError = 130;
         int kRsrc_MMINewPWMatchError = 131;
         int kRsrc_MMIProcessingError = 129;
         int kRsrc_MMIServiceDisabled = 126;
         int kRsrc_MMIServiceEnabled = 125;
         int kRsrc_MMIServiceIsDisabled = 124;
         int kRsrc_MMIServiceIsEnabled = 123;
         int kRsrc_MMIServiceNotProvisioned = 127;
         int kRsrc_MMIServiceProvisioned = 128;
         int kRsrc_MMI_CLIRPermanent = 133;
         int kRsrc_MMI_CLIR_Default_Not_Restricted_Next_Not_Restricted = 137;
         int kRsrc_MMI_CLIR_Default_Not_Restricted_Next_Restricted = 136;
         int kRsrc_MMI_CLIR_Default_Restricted_Next_Not_Restricted = 135;
         int kRsrc_MMI_CLIR_Default_Restricted_Next_Restricted = 134;
         int kRsrc_MatchLabel = 252;
         int kRsrc_Missed = 173;
         int kRsrc_MissedACall = 169;
         int kRsrc_MissedCall = 162;
         int kRsrc_MissedCalls = 163;
         int kRsrc_MissedNCalls = 170;
         int kRsrc_MptyEndLine = 107;
         int kRsrc_MptyTalkPrivately = 108;
         int kRsrc_Mute = 102;
         int kRsrc_MuteStatus = 157;
         int kRsrc_MyNumberIs = 192;
         int kRsrc_MyNumberNotAvail = 271;
         int kRsrc_Name = 225;
         int kRsrc_NewCall = 98;
         int kRsrc_NewEntry = 218;
         int kRsrc_NewSpeedDial = 217;
         int kRsrc_NewSpeedDialTitle = 219;
         int kRsrc_NoCalls = 188;
         int kRsrc_NoEntries = 251;
         int kRsrc_NoIncomingCalls = 185;
         int kRsrc_NoLabel = 95;
         int kRsrc_NoMissedCalls = 187;
         int kRsrc_NoOutgoingCalls = 186;
         int kRsrc_NoSignal = 159;
         int kRsrc_NoVMNumber = 224;
         int kRsrc_NoVMTitle = 223;
         int kRsrc_Notifications = 202;
         int kRsrc_NotificationsTitle = 203;
         int kRsrc_Number = 226;
         int kRsrc_NumberNoCallerIDLong = 164;
         int kRsrc_OnHoldStatus = 156;
         int kRsrc_OpenScreen = 110;
         int kRsrc_OpenTheControls = 214;
         int kRsrc_OperationFailed = 122;
         int kRsrc_Other = 247;
         int kRsrc_OutOfRangeLabel = 241;
         int kRsrc_Outgoing = 172;
         int kRsrc_OutgoingCalls = 184;
         int kRsrc_PIN2Promot_ClearACM_Msg = 265;
         int kRsrc_PIN2Prompt_ClearACM_Title = 264;
         /**
          * PIN and PUK result strings are contiguous at 117 to 121.
          */
         int kRsrc_PINMMIFail = 118;
         int kRsrc_PINMMISuccess = 117;
         int kRsrc_PINsDontMatch = 121;
         int kRsrc_PUKMMIFail = 120;
         int kRsrc_PUKMMISuccess = 119;
         int kRsrc_PhoneBookTitle = 249;
         int kRsrc_PhoneCall = 161;
         /**
          * Used both as the PleaseWaitDialog title and as the bold message under the progress bar
          * in PleaseWaitWindow.
          */
         int kRsrc_PleaseWait = 250;
         int kRsrc_PrefsMenu = 194;
         int kRsrc_PrefsTitle = 193;
         int kRsrc_PrimaryPaneNoService = 111;
         int kRsrc_PrimaryPaneRadioOff = 113;
         int kRsrc_PrimaryPaneSIMNotReady = 112;
         int kRsrc_Recent = 90;
         int kRsrc_Redial = 85;
         int kRsrc_RemoveConfirmationAlert = 262;
         int kRsrc_RemoveConfirmationMsg = 210;
         int kRsrc_RemoveConfirmationTitle = 211;
         int kRsrc_Reset = 195;
         int kRsrc_Resume = 92;
         int kRsrc_ResumeCall = 93;
         int kRsrc_ReturnCall = 176;
         int kRsrc_SendCall = 87;
         int kRsrc_SetACMMax_Dialog = 268;
         int kRsrc_SetACMMax_Failed = 267;
         int kRsrc_SettingsGeneral = 270;
         int kRsrc_SetupLabel = 198;
         /**
          * These are the two explanatory texts in RingtonesWindow: 212 sits above the
          * sound-controls button and 213 between the incoming-call and voicemail pickers.
          * kRsrc_OpenTheControls at 214 is that button's label, and kRsrc_NotificationsTitle at
          * 203 is the window title.
          */
         int kRsrc_SetupRingtonesText0 = 212;
         int kRsrc_SetupRingtonesText1 = 213;
         int kRsrc_ShortCutLabel = 221;
         int kRsrc_SpeedDial = 91;
         int kRsrc_SpeedDialForDummies = 215;
         int kRsrc_SpeedDialTitle = 200;
         int kRsrc_SplashTotalCallTime = 197;
         int kRsrc_Switch = 94;
         int kRsrc_SwitchCalls = 166;
         int kRsrc_Today = 174;
         int kRsrc_TotalCallTime = 196;
         int kRsrc_UnansweredLabel = 240;
         int kRsrc_UnconditionalLabel = 238;
         int kRsrc_Unlock = 84;
         int kRsrc_Unmute = 103;
         int kRsrc_UntitledEntry = 222;
         int kRsrc_VMNotReadyAlert = 260;
         int kRsrc_VMNotReadyMsg = 153;
         int kRsrc_VMNotReadyTitle = 152;
         int kRsrc_VMNotif = 230;
         int kRsrc_View = 179;
         int kRsrc_VoiceMail = 80;
         int kRsrc_Volume = 86;
         int kRsrc_VolumeLabel = 199;
         int kRsrc_WaitPromptMsg = 116;
         int kRsrc_WaitPromptTitle = 115;
         int kRsrc_Yesterday = 175;
         int kSecondaryBkrnd = 2;
         int kStarPoundHelp = 78;
         int kVMContactRingAlertIcon = 14;
         /**
          * From here on the ids restart at 1 in each group: five for the ACM-max entry, six for
          * the ACM display, six for the kSG_ controls and two for the phone number dialog. They
          * therefore repeat values used above, such as kSecondaryBkrnd = 2, so compare such an id
          * only against others of its own group.
          */
         int kButton_SetACMMax_Done = 1;
         int kSetACMMax_PIN2_Label = 2;
         int kSetACMMax_ACMMax_Label = 3;
         int kSetACMMax_ACMMax = 4;
         int kSetACMMax_PIN2 = 5;
         int kLabelACM = 1;
         int kLabelACMMax = 2;
         int kACM = 3;
         int kACMMax = 4;
         int kClearACMButton = 5;
         int kSetACMmaxButton = 6;
         int kSG_TopBox = 1;
         int kSG_PhoneNumberLabel = 2;
         int kSG_EditPhoneNumberButton = 3;
         int kSG_SecondBox = 4;
         int kSG_TotalCallTime = 5;
         int kSG_ResetCallTime = 6;
         int kPhoneNumberDialog_Label = 1;
         int kPhoneNumberDialog_TextField = 2;
}
