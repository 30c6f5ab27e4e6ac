/*
 * Defines the integer event codes that launcher screens use for menu commands, dialog buttons and
 * alerts: reordering, discarding and replacing apps, network, battery and sound actions. All
 * values sit in one hexadecimal block starting at 0x00008000, and a handler can tell two codes
 * apart only while their values differ.
 */
package apps.launcher;

public interface LauncherResourceEvents
{
	/**
	 * Interface fields are implicitly public, static and final, so these modifiers add nothing,
	 * and a class that implements this interface can use the names unqualified.
	 */
	static final int EVENT_REORDER_CANCEL = 0x00008000;
	static final int EVENT_REORDER_DONE = 0x00008001;
	static final int EVENT_DISCARD_APP = 0x00008002;
	static final int EVENT_REPLACE_APP_CANCEL = 0x00008003;
	static final int EVENT_REPLACE_APP_DONE = 0x00008004;

	static final int kRestoreDefaults = 0x00008005;
	static final int kDeleteCurrentRule = 0x00008006;
	
	/**
	 * The numbering is not contiguous: 0x00008009, 0x0000800A and 0x00008024 are not assigned
	 * anywhere in this interface.
	 */
	static final int kEvent_Hide							= 0x00008007;
	static final int kEvent_Cancel							= 0x00008008;
	static final int kEvent_EnterComboDone					= 0x0000800B;
	static final int kEvent_EnterNewCombo					= 0x0000800C;
	static final int kEvent_EraseFlash						= 0x0000800D;
	static final int kEvent_EraseSignInInfo					= 0x0000800E;
	static final int kEvent_ClearBrowserInfo				= 0x0000800F;
	static final int kEvent_RestoreNetworkDefaults			= 0x00008010;
	static final int kEvent_NetworkAutoScan					= 0x00008011;
	static final int kEvent_NetworkManualScan				= 0x00008012;
	static final int kEvent_ChangeNetworkBand				= 0x00008013;
	static final int kEvent_ChangeBandConfirmed				= 0x00008014;
	static final int kEvent_RestoreDefaultNetworkConfirmed	= 0x00008015;
	static final int kEvent_SetAutomatic					= 0x00008016;
	static final int kEvent_RescanNetworks					= 0x00008017;
	static final int kEvent_BandMoreInfoOK					= 0x00008018;
	static final int kEvent_NetworkScanCancel				= 0x00008019;
	static final int kEvent_ChangeNetworkDialogDone			= 0x0000801A;
	static final int kEvent_ChangeNetworkBandConfirmed		= 0x0000801B;
	static final int kEvent_ChangeNetworkBandMoreInfo		= 0x0000801C;
	
	static final int kEvent_BatteryDone						= 0x0000801D;
	static final int kEvent_BatteryDefaults					= 0x0000801E;
	static final int kEvent_BatteryCancel					= 0x0000801F;
	
	static final int kEvent_Contrast						= 0x00008020;
	static final int kCmdAutoBacklightEnable				= 0x00008021;
	static final int kCmdUseLightMeter						= 0x00008022;
	
	static final int kCmdDeepSleepEnable					= 0x00008023;
	
	static final int kEvent_SoundDone 						= 0x00008025;
	static final int kEvent_SoundDefaults 					= 0x00008026;
	static final int kEvent_SoundCancel 					= 0x00008027;
	static final int kEvent_EditProfiles					= 0x00008028;
}
