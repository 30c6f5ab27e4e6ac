/*
 * Holds the numeric resource identifiers the launcher passes in to fetch strings, bitmaps, alerts,
 * dialogs, menus, screens, widgets and menu items. They are interface constants, so implementing
 * classes such as LocaleModule and LocaleWindow can write getString(kRsrc_LocaleModuleName)
 * without qualification. The kRsrc_ values run from 1 to 242, and the alert, dialog, menu and
 * screen names run from 187 to 248. The kID_ and kMenuItem_ values are small per-container
 * numbers, and each run of them restarts at 1.
 */
package apps.launcher;

public interface LauncherResources
{
	/**
	 * Every entry from here down to kWirelessOffPhoneCallAlert is sorted by name in character
	 * order, not by value. Uppercase sorts before lowercase, so kRsrc_APNControl comes before
	 * kRsrc_AboutBoxBitmap. To find a free number you have to scan the whole block.
	 * ALERT_DISCARD_APP_CONFIRM and ALERT_REORDER_APP_CONFIRM are the only names without a k
	 * prefix.
	 */
	int ALERT_DISCARD_APP_CONFIRM = 188;
	int ALERT_REORDER_APP_CONFIRM = 187;
	int kAutomaticModeSetAlert = 222;
	int kAutomaticModeSetFailedAlert = 223;
	int kBadNetworkSelectionAlert = 201;
	int kBadPasscodeAlert = 207;
	/**
	 * kBatteryColorScreen (244) and kBatteryGrayScreen (245) are separate IDs. Further down, the
	 * widget IDs likewise come in a kID_Battery run (1–12) and a kID_GrayBattery run (1–15).
	 */
	int kBatteryColorScreen = 244;
	int kBatteryGrayScreen = 245;
	int kBatteryMenu = 243;
	int kChangeNetworkBandAlert = 220;
	int kChangeNetworkBandDialog = 232;
	int kChangingNetworkBandAlert = 227;
	int kChangingPINAlert = 216;
	int kChooseNetworkDialog = 229;
	int kClearBrowserInfoAlert = 213;
	int kDisablingSIMLockAlert = 214;
	int kDiscardRuleAlert = 193;
	int kDuplicateRuleAlert = 194;
	int kDuplicateShortcutAlert = 198;
	int kEnablingSIMLockAlert = 215;
	int kEraseFlashAlert = 211;
	int kEraseSignInInfoAlert = 212;
	int kManualNetworkFailedAlert = 224;
	int kNameAlreadyUsedAlert = 197;
	int kNetworkBandInfoAlert = 226;
	int kNetworkBandSettingMenu = 231;
	int kNetworkMenu = 218;
	int kNetworkScanningDialog = 228;
	int kNetworkScreen = 219;
	int kNoMoreProfilesAlert = 195;
	int kNoNetworkAlert = 225;
	int kNoOperatorsAlert = 200;
	int kPINCodeChangedAlert = 205;
	int kPasscodeEnabledAlert = 206;
	int kPendingRingSecondsMenu = 246;
	int kRegisterBeforeLockAlert = 208;
	int kRestoreDefaultNetworkAlert = 221;
	int kRestoreDefaultsAlert = 192;
	int kRestoreSoundProfileDefaultsAlert = 196;
	/**
	 * Related strings are scattered because of the name ordering. For example, 171 to 178
	 * (kRsrc_APNControl, kRsrc_APNLabel, kRsrc_DNSControl and onward to kRsrc_UserLabel) appear
	 * far apart in the list.
	 */
	int kRsrc_APNControl = 171;
	int kRsrc_APNLabel = 172;
	int kRsrc_AboutBoxBitmap = 18;
	int kRsrc_AddRuleWindowTitle = 111;
	int kRsrc_At = 76;
	int kRsrc_AttemptDisableSIMMessage = 151;
	int kRsrc_AttemptEnableSIMMessage = 150;
	int kRsrc_AutoReplaceStr = 106;
	int kRsrc_AutoTextLabelRectTitle = 103;
	int kRsrc_AutoTextModuleName = 102;
	int kRsrc_Automatic = 167;
	int kRsrc_Automatically = 168;
	int kRsrc_BackgroundDesc = 69;
	int kRsrc_BackgroundRings = 68;
	int kRsrc_BatteryBacklightModuleName = 234;
	int kRsrc_BatteryPercentageFormat = 236;
	int kRsrc_BecomesStr = 113;
	int kRsrc_BottomSnow = 29;
	int kRsrc_BuildName = 165;
	int kRsrc_CallLog = 4;
	int kRsrc_CantDisableSIMPIN = 153;
	int kRsrc_CantDisableSIMPINTitle = 152;
	int kRsrc_CapitalizeNewSentenceStr = 104;
	int kRsrc_CarrierIcon = 21;
	int kRsrc_ChangePINFailedMessage = 147;
	int kRsrc_ChangePinLabel = 148;
	int kRsrc_ChangePinMessage = 149;
	int kRsrc_Charging = 235;
	int kRsrc_ControlPanels = 5;
	int kRsrc_Controls = 6;
	int kRsrc_CopyrightAndCredits = 46;
	int kRsrc_CopyrightIcon = 19;
	/**
	 * kRsrc_Crashing1 to kRsrc_Crashing6 (36–41) and kRsrc_KnockedOut1 to kRsrc_KnockedOut3
	 * (33–35) are consecutive runs. Stepping from a run's first value by an offset stays inside
	 * the run only while its numbers remain unbroken.
	 */
	int kRsrc_Crashing1 = 36;
	int kRsrc_Crashing2 = 37;
	int kRsrc_Crashing3 = 38;
	int kRsrc_Crashing4 = 39;
	int kRsrc_Crashing5 = 40;
	int kRsrc_Crashing6 = 41;
	int kRsrc_CreateAPeriod = 105;
	int kRsrc_DNSControl = 173;
	int kRsrc_DNSServer1 = 174;
	int kRsrc_DNSServer2 = 175;
	int kRsrc_DangerIcon = 20;
	int kRsrc_DateLabel = 91;
	int kRsrc_DateTimeModuleName = 90;
	int kRsrc_DeviceID = 156;
	int kRsrc_DisablePasscodeLabel = 139;
	int kRsrc_DisableSIMLabel = 143;
	int kRsrc_DisableSIMMessage = 144;
	int kRsrc_DisabledArrowGlyph = 42;
	int kRsrc_DisplayControls = 13;
	int kRsrc_EditApplication = 16;
	int kRsrc_EditProfiles = 65;
	int kRsrc_EditRuleWindowTitle = 112;
	int kRsrc_EnableSIMLabel = 145;
	int kRsrc_EnableSIMMessage = 146;
	int kRsrc_EnabledArrowGlyph = 43;
	int kRsrc_EnterNewPasscodeLabel = 137;
	int kRsrc_EveryDay = 74;
	int kRsrc_EveryWeek = 79;
	int kRsrc_FifteenMinutes = 131;
	int kRsrc_FiveMinutes = 130;
	int kRsrc_FlashWheel = 85;
	int kRsrc_FormatSample = 51;
	int kRsrc_GMTOffset = 96;
	int kRsrc_GPRSDataRoaming = 185;
	int kRsrc_GPRSDataRoamingWarning = 186;
	int kRsrc_GuardDisplayMessage = 118;
	int kRsrc_GuardNever = 128;
	int kRsrc_HintTitleFormat = 2;
	int kRsrc_HintTitles = 1;
	int kRsrc_Hints = 9;
	int kRsrc_Hiptop = 25;
	int kRsrc_HiptopOS = 163;
	int kRsrc_HoldString = 116;
	int kRsrc_HotKeyGlyph = 44;
	int kRsrc_Hour = 241;
	int kRsrc_Hours = 242;
	int kRsrc_Info = 237;
	int kRsrc_JumpShortcutsMapping = 57;
	int kRsrc_JumpShortcutsModuleName = 56;
	int kRsrc_KeyAssignment = 61;
	int kRsrc_KeyClicks = 88;
	int kRsrc_KeyGuard = 8;
	int kRsrc_KeyGuardMsg = 115;
	int kRsrc_Keyboard = 98;
	int kRsrc_KeyboardModuleName = 97;
	int kRsrc_KeyboardTestString = 101;
	int kRsrc_KnockedOut1 = 33;
	int kRsrc_KnockedOut2 = 34;
	int kRsrc_KnockedOut3 = 35;
	int kRsrc_Library = 162;
	/**
	 * kRsrc_LocaleModuleName (49), kRsrc_FormatSample (51), kRsrc_SampleDate (52),
	 * kRsrc_SampleTime (53), kRsrc_LocaleInfo (54) and kRsrc_LocaleNote (55) are the strings
	 * LocaleModule and LocaleWindow read through getString. They supply the window title, the
	 * group box label, the sample labels and the two text boxes.
	 */
	int kRsrc_LocaleInfo = 54;
	int kRsrc_LocaleMenuLabel = 50;
	int kRsrc_LocaleModuleName = 49;
	int kRsrc_LocaleNote = 55;
	int kRsrc_Lock = 26;
	int kRsrc_Manually = 169;
	int kRsrc_MenuTextCancel = 47;
	int kRsrc_MenuTextDelete = 108;
	int kRsrc_MenuTextDone = 48;
	int kRsrc_MenuTextNewProfile = 62;
	int kRsrc_MenuTextNewRule = 107;
	int kRsrc_MenuTextRestoreDefaults = 109;
	int kRsrc_Minute = 239;
	int kRsrc_Minutes = 240;
	int kRsrc_Move = 83;
	int kRsrc_MoveAppInstructions = 89;
	int kRsrc_MoveInstructions = 17;
	int kRsrc_MovingNormal = 32;
	int kRsrc_Name = 84;
	int kRsrc_NetStat = 10;
	int kRsrc_Network = 166;
	int kRsrc_NetworkBandControl = 176;
	int kRsrc_NewProfileName = 63;
	int kRsrc_NoShortcut = 58;
	int kRsrc_NoTimeMessage = 94;
	int kRsrc_NoneSelected = 170;
	int kRsrc_Obstacle = 30;
	int kRsrc_OneHour = 133;
	int kRsrc_PassLabel = 179;
	int kRsrc_PasscodeMask = 140;
	int kRsrc_PendingHelp = 72;
	int kRsrc_PendingMessageRing = 71;
	int kRsrc_PhoneNumber = 160;
	int kRsrc_PowerOff = 7;
	int kRsrc_PressDeleteClearMapping = 60;
	int kRsrc_PressKeyToMap = 59;
	int kRsrc_PriorityDesc = 67;
	int kRsrc_PriorityRings = 66;
	int kRsrc_PrivacyLock = 119;
	int kRsrc_PrivacyLockDisplay = 123;
	int kRsrc_PrivacyLockDisplayMsg = 124;
	int kRsrc_PrivacyMessage = 122;
	int kRsrc_ProfileXofY = 82;
	int kRsrc_RadioFirmware = 158;
	int kRsrc_RecoveryROM = 164;
	int kRsrc_RegisterBeforeLockMessage = 135;
	int kRsrc_RegisterBeforeLockTitle = 136;
	int kRsrc_RepeatDelayLabel = 99;
	int kRsrc_RepeatRateLabel = 100;
	int kRsrc_RestoreDefaultsEllipsis = 110;
	int kRsrc_Roaming = 184;
	int kRsrc_SIMChangePin = 127;
	int kRsrc_SIMID = 157;
	int kRsrc_SIMLock = 125;
	int kRsrc_SIMLockMsg = 126;
	int kRsrc_SampleDate = 52;
	int kRsrc_SampleTime = 53;
	int kRsrc_Schedule = 73;
	int kRsrc_ScreenSaverString = 117;
	int kRsrc_Seconds = 238;
	int kRsrc_SecurityBitmap1 = 22;
	int kRsrc_SecurityBitmap2 = 23;
	int kRsrc_SecurityBitmap3 = 24;
	int kRsrc_SecurityModuleName = 114;
	int kRsrc_ServiceName = 154;
	int kRsrc_SignIn = 14;
	int kRsrc_SoundControls = 12;
	int kRsrc_SoundModuleName = 64;
	int kRsrc_SpeedDialLookUp = 3;
	int kRsrc_SwitchBack = 77;
	int kRsrc_SwitchTo = 75;
	int kRsrc_SystemAndApplications = 70;
	int kRsrc_SystemInfoModuleName = 159;
	int kRsrc_SystemSounds = 87;
	int kRsrc_ThirtyMinutes = 132;
	int kRsrc_TimeLabel = 92;
	int kRsrc_TimeSetMessage = 95;
	int kRsrc_TimeZone = 93;
	int kRsrc_TitleName = 45;
	int kRsrc_To = 78;
	int kRsrc_TopSnow = 28;
	int kRsrc_TurnOffPrivacy = 121;
	int kRsrc_TurnOffSIMLabel = 142;
	int kRsrc_TurnOnPrivacy = 120;
	int kRsrc_TurnOnSIMLabel = 141;
	int kRsrc_TwoHours = 134;
	int kRsrc_TwoMinutes = 129;
	int kRsrc_Unlock = 27;
	int kRsrc_UnlockSIM = 15;
	int kRsrc_UserLabel = 178;
	int kRsrc_UserPassControl = 177;
	int kRsrc_Username = 161;
	int kRsrc_VerifyPasscodeLabel = 138;
	int kRsrc_Vibrate = 86;
	int kRsrc_WebProxyName = 155;
	int kRsrc_Weekdays = 80;
	int kRsrc_Weekends = 81;
	int kRsrc_Wireless = 181;
	int kRsrc_WirelessOff = 183;
	int kRsrc_WirelessOn = 182;
	int kRsrc_WirelessOptions = 11;
	int kRsrc_WirelessOptionsTitle = 180;
	int kRsrc_XmasObstacle = 31;
	int kSIMLockDisabledAlert = 210;
	int kSIMLockEnabledAlert = 209;
	int kSelectingNetworkDialog = 230;
	int kServiceScreen = 233;
	int kSoundMenu = 247;
	int kSoundScreen = 248;
	int kSwitchServiceAlert = 202;
	int kSwitchingServiceAlert = 217;
	int kUnrevertableAlert = 204;
	int kWirelessOffPhoneCallAlert = 203;
	/**
	 * From here on the entries are not sorted and the values are only unique within one container.
	 * kReplaceButton and kReplaceShortcutButton are both 1, and each following kID_ or kMenuItem_
	 * run restarts at 1. Two runs must therefore never be looked up in the same parent, or equal
	 * IDs would collide.
	 */
	int kReplaceButton = 1;
	int kReplaceShortcutButton = 1;
	int kID_NetworkScrollView = 1;
	int kID_NetworkSelectionGroupBox = 2;
	int kID_NetworkNameText = 3;
	int kID_NetworkSelectionTypeText = 4;
	int kID_AutomaticScanButton = 5;
	int kID_NetworkBandGroupBox = 6;
	/**
	 * kID_NetworkScanningText, kID_SelectNetworkText and kID_SelectingNetworkText are all 1, and
	 * kID_ScanningProgressBar, kID_NetworkPopup and kID_SelectingProgressBar are all 2. They are
	 * told apart only by the container they are looked up in.
	 */
	int kID_NetworkScanningText = 1;
	int kID_ScanningProgressBar = 2;
	int kID_SelectNetworkText = 1;
	int kID_NetworkPopup = 2;
	int kID_SelectingNetworkText = 1;
	int kID_SelectingProgressBar = 2;
	/**
	 * Menu items count from 1, not 0, here and in the kMenuItem_OneMinute run below.
	 */
	int kMenuItem_1900Mhz = 1;
	int kMenuItem_9001800Mhz = 2;
	int kID_ChangeBandStopIcon = 1;
	int kID_ChangeBandText = 2;
	int kID_NetworkBandText = 3;
	int kID_NetworkBandMenu = 4;
	int kID_ServiceHostText = 1;
	int kID_ServiceMenu = 2;
	int kID_WebProxyMenu = 3;
	int kID_PacketTracingBox = 4;
	int kID_BatteryScrollView = 1;
	int kID_BatteryGroupBox = 2;
	int kID_BatteryStatusView = 3;
	int kID_BatteryStatusText = 4;
	int kID_BacklightGroupBox = 5;
	int kID_BrightnessSlider = 6;
	int kID_BrightnessText = 7;
	int kID_AutoBacklight = 8;
	int kID_TurnOffText = 9;
	int kID_TurnOffPopup = 10;
	int kID_ConserveText = 11;
	int kID_BacklightWhenNeeded = 12;
	/**
	 * The gray run matches the battery run only for 1 to 4. After that the numbers diverge:
	 * kID_GrayBacklightGroupBox is 9 where kID_BacklightGroupBox is 5. You cannot map one layout's
	 * widget to the other by reusing its number.
	 */
	int kID_GrayBatteryScrollView = 1;
	int kID_GrayBatteryGroupBox = 2;
	int kID_GrayBatteryStatusView = 3;
	int kID_GrayBatteryStatusText = 4;
	int kID_GrayPowerSavingMode = 5;
	int kID_GrayPowerSaveGroupBox = 6;
	int kID_GrayIdleTimeText = 7;
	int kID_GrayIdleTimePopup = 8;
	int kID_GrayBacklightGroupBox = 9;
	int kID_GrayBrightnessSlider = 10;
	int kID_GrayBrightnessText = 11;
	int kID_GrayAutoBacklight = 12;
	int kID_GrayTurnOffText = 13;
	int kID_GrayTurnOffPopup = 14;
	int kID_GrayConserveText = 15;
	/**
	 * These values are positions, not durations. kMenuItem_TenMinutes is 4, not 10, so any code
	 * needing a time length must convert the position itself.
	 */
	int kMenuItem_OneMinute = 1;
	int kMenuItem_TwoMinutes = 2;
	int kMenuItem_FiveMinutes = 3;
	int kMenuItem_TenMinutes = 4;
	/**
	 * The sound run is consecutive with no gaps, from 1 to 37, so the next sound widget ID would
	 * be 38.
	 */
	int kID_SoundScrollView = 1;
	int kID_SoundGroupBox = 2;
	int kID_SoundGroupPopup = 3;
	int kID_RingsText = 4;
	int kID_RingsVolumeImage = 5;
	int kID_FlashImage = 6;
	int kID_BuzzImage = 7;
	int kID_MessageAlertsText = 8;
	int kID_AlertsVolumeImage = 9;
	int kID_SystemText = 10;
	int kID_SystemVolumeImage = 11;
	int kID_EditProfilesButton = 12;
	int kID_PendingGroupBox = 13;
	int kID_PendingPlayText = 14;
	int kID_PendingMessagePicker = 15;
	int kID_PendingEveryText = 16;
	int kID_PendingRingSecondsPopup = 17;
	int kID_ScheduleGroupBox = 18;
	int kID_EveryDayCheckBox = 19;
	int kID_EveryDayGroupBox = 20;
	int kID_SwitchToText = 21;
	int kID_ProfilePopup = 22;
	int kID_SwitchAtText = 23;
	int kID_SwitchToTimeEditor = 24;
	int kID_SwitchBackCheckBox = 25;
	int kID_SwitchBackGroupBox = 26;
	int kID_ToText = 27;
	int kID_SwitchBackPopup = 28;
	int kID_SwitchBackAtText = 29;
	int kID_SwitchBackTimeEditor = 30;
	int kID_EveryWeekCheckBox = 31;
	int kID_EveryWeekGroupBox = 32;
	int kID_SwitchToWeekText = 33;
	int kID_SwitchToWeekPopup = 34;
	int kID_WeekRadioGroup = 35;
	int kID_WeekdaysButton = 36;
	int kID_WeekendsButton = 37;
}
