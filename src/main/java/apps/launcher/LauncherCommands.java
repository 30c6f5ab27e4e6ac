package apps.launcher;

/**
 * Standard commands for the launcher.
 */
public interface LauncherCommands {
	// Commands for system service.

	/** Goes into keyguard mode. */
	static final int kCmd_KeyGuard = 100;

	/** Shows the power-off confirmation dialog. */
	static final int kCmd_PowerOff = 110;

	/** Switches to the application given as the argument. */
	static final int kCmd_SwitchToApp = 120;

	/** Shows the network status dialog. */
	static final int kCmd_ShowNetStat = 130;

	static final int kCmd_EditApplication = 140;

	/** Shows the hint screens. */
	static final int kCmd_Hints = 150;

	/**
	 * Brings the launcher to the foreground, showing the control panel named
	 * by the argument.
	 */
	static final int kCmd_ShowControlPanel = 160;

	/** Shows the sound controls. */
	static final int kCmd_SoundControls = 170;

	/** Shows the screen controls. */
	static final int kCmd_DisplayControls = 180;

	/** Shows the wireless options window. */
	static final int kCmd_WirelessOptions = 190;

	// Commands for editing applications.
	static final int kCmd_EditApplicationMove = 200;
	/**
	 * The edit commands act on the launcher window's currently selected app.
	 */
	static final int kCmd_EditApplicationDiscard = 210;
	static final int kCmd_EditApplicationSetDefault = 220;

	static final int kCmd_EditApplicationSetAutoBoot = 230;
	static final int kCmd_EditApplicationClearAutoBoot = 240;
	static final int kCmd_EditApplicationToggleAnimation = 250;

	// System upgrade commands.
	static final int kCmd_SystemUpgradeNow = 1000;
	/**
	 * "In a day" defers through a one-day alarm; "Later" re-offers after two minutes.
	 */
	static final int kCmd_SystemUpgradeIn_a_Day = 1100;
	static final int kCmd_SystemUpgradeLater = 1200;
	/**
	 * Offers the upgrade with an empty IPCMessage, so the default text is used.
	 */
	static final int kCmd_DebugSystemUpgrade = 1500;

	// Speed dial commands.
	static final int kCmd_SpeedDialQueryComplete = 2000;
	static final int kCmd_SpeedDialEntrySelected = 3000;
	static final int kCmd_SpeedDialRecentEntrySelected = 4000;
	static final int kCmd_SpeedDialLookUp = 5000;
	static final int kCmd_SpeedDialCallLog = 6000;

	// Battery Too Low
	static final int kCmd_BatteryTooLowOK = 7000;

	// failed to verify loaded upgrade image
	static final int kCmd_UpgradeVerifyFailedOK = 7100;

	/**
	 * Each of these starts a polling timer in Launcher and stops any timer already running.
	 */
	static final int kEvent_SignIn = 8000;
	static final int kEvent_UnlockSIM = 8001;

	static final int kEvent_SetHotKey = 10002;
	/**
	 * This is a different constant from the kEvent_Cancel declared in KeyboardControlWindow, which
	 * is 500.
	 */
	static final int kEvent_Cancel = 10003;
	static final int kEvent_EnterNewCombo = 10007;
	static final int kEvent_EnterComboDone = 10008;

	/**
	 * Launcher handles these by selecting network modules that are not in the control module list.
	 */
	static final int kEvent_SwitchToAPNModule = 13000;
	static final int kEvent_SwitchToDNSModule = 13001;
	static final int kEvent_SwitchToUserPassModule = 13002;
}
