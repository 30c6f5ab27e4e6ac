/*
 * Runs the launcher application: it owns the LauncherWindow, a sorted list of ControlModule panels
 * of which at most one is open at a time, and a receiveEvent switch that routes menu, alert, timer
 * and alarm events to system services, the window or the open module. It also drives a
 * system-upgrade cycle: an alert offers the upgrade, deferrals are recorded as a SystemTimer or a
 * one-day Alarm, resume() and checkPendingSystemUpgradeOffer() re-offer once a timer has expired,
 * and startUpgrade() commits after a 500 ms Timer. Sign-in and SIM unlock each restart a shared
 * 2000 ms Timer whose firing checks the authentication state.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.io.SystemUpgrade;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.Strings;
import danger.system.SysApp;
import danger.system.SystemTimer;
import danger.ui.AlertWindow;
import danger.ui.FlashAlert;
import danger.ui.Font;
import danger.ui.NotificationManager;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StandardAlertWindow;
import danger.ui.Window;
import danger.util.Collections;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * Application that lets the user choose an application.
 */

public class Launcher extends Application implements LauncherCommands,
		LauncherResourceEvents, LauncherResources, SystemStrings, ResourceIDs {
	/**
	 * Integer carried by the upgrade Timer so the timer case in receiveEvent can tell it apart
	 * from MyTimerContext arguments.
	 */
	private static final int TIMER_SYSTEM_UPGRADE = 100;
	private static final int SECONDS_IN_A_DAY = 60 * 60 * 24;
	/**
	 * 2 * 60 * 1000 = 120000, two minutes written in milliseconds; the unsafe timeout below is
	 * 600000, ten minutes.
	 */
	private static final int SYSTEM_UPGRADE_LATER_TIMEOUT = 2 * 60 * 1000;
	private static final int SYSTEM_UPGRADE_UNSAFE_TIMEOUT = 10 * 60 * 1000;
	/**
	 * Once the deferral count reaches this, the offer drops its "in a day" button; for example,
	 * three fired day alarms add 5 each and reach 15.
	 */
	private static final int SYSTEM_UPGRADE_MAX_DEFER_COUNT = 15;
	/**
	 * Argument for the authentication Timers, telling the timer handler whether it is waiting for
	 * SIM unlock or for service sign-in.
	 */
	private static final class MyTimerContext {
		MyTimerContext(int type) {
			mType = type;
		}

		static final int kSIMUnlock = 1;
		static final int kSignIn = 2;
		int mType;
	};

	/** The one and only Launcher instance. */
	static Launcher sMe;

	static final boolean DEBUG_SYSTEM_UPGRADE = false;
	static final boolean DEBUG_SHOW_NETSTAT_ITEM = true;

	private LauncherWindow mWindow;
	/**
	 * Deferral count: +1 per "later", +5 per fired day alarm, reset to 0 by startUpgrade().
	 */
	private int mSystemUpgradeDeferred;
	/**
	 * Identity token for the day alarm; the alarm case compares the argument against it by
	 * reference.
	 */
	private Object mSystemUpgradeIn_a_Day;
	/**
	 * Pending re-offer timer; checkPendingSystemUpgradeOffer() acts only when it is non-null and
	 * expired, then clears it.
	 */
	private SystemTimer mSystemUpgradeTimer;
	/**
	 * Upgrade request whose ForceSystemUpgrade, SystemUpgradeMessage and SystemUpgradeLabel fields
	 * shape the offer alert.
	 */
	private IPCMessage mSystemUpgradeMessage;
	private FlashAlert mUpgradeWindow;
	private Timer mAuthTimer;

	// /////////////////////////////////
	// Standard Application methods
	// /////////////////////////////////

	public void resume() {
		// Order matters: a pending upgrade is offered before windows are shown, and a panel queued
		// by bringToForeground(String) replaces the launcher window for this resume only.
		mWindow.clearPhoneNumberBuffer();

		Screen.setFrontApplication(this);
		mActive = true;

		checkPendingSystemUpgradeOffer();

		Window win = getFrontWindow();
		if (win != null) {
			win.show();
		}

		if (mPanelToShow != null) {
			selectModule(mPanelToShow);
			mPanelToShow = null;
		} else {
			mWindow.show();
			mWindow.paintSplashScreens();
		}
	}

	/**
	 * Closing the open module here lets it persist its edits, as KeyboardModule.close() does
	 * through save().
	 */
	public void suspend() {
		// Close the active panel.
		if (mCurrentModule != null) {
			mCurrentModule.close();
			mCurrentModule = null;
		}

		mActive = false;
	}

	// ///////////////////////////////
	// Event handling
	// ///////////////////////////////

	public boolean receiveEvent(Event theEvent) {
		// Cases that return true stop here; cases that break also reach super.receiveEvent at the
		// end.
		switch (theEvent.type) {
		// Built-in commands from the application, from the
		// context menu, the front stacked window menus, etc.
		case kCmd_KeyGuard:
			SysApp.enterKeyGuardMode();
			break;
		case kCmd_PowerOff:
			SysApp.showConfirmPowerOffDialog();
			break;
		case kCmd_SwitchToApp:
			mWindow.switchToApp((Bundle) theEvent.argument);
			break;
		case kCmd_ShowNetStat:
			SysApp.displayNetStatDialog();
			return true;
		case kCmd_ShowControlPanel:
			bringToForeground((String) theEvent.argument);
			break;
		case kCmd_SoundControls:
			SysApp.displaySoundControls();
			break;
		case kCmd_DisplayControls:
			SysApp.displayScreenControls();
			break;
		case kCmd_WirelessOptions:
			new WirelessOptionsWindow().show();
			break;
		case kCmd_EditApplicationSetAutoBoot:
			Settings.setStringValue(
					"chooser_auto_boot_app", mWindow
							.getSelectedApp().getName());
			return true;
		case kCmd_EditApplicationClearAutoBoot:
			Settings.setStringValue(
					"chooser_auto_boot_app", "");
			return true;
		case kCmd_EditApplicationMove:
			mWindow.reorderStart();
			break;

		case kCmd_EditApplicationDiscard: {
			StandardAlertWindow alert = getAlert(188, this);
			alert.setMessageFormatText(mWindow.getSelectedApp()
					.getDisplayName());
			alert.show();
			break;
		}

		case kCmd_EditApplicationSetDefault: {
			Settings.setStringValue(
					"chooser_default_ring_app", mWindow
							.getSelectedApp().getName());
			LauncherWindow.setDefaultRingApp(mWindow.getSelectedApp().getName());
			return true;
		}

		case kCmd_EditApplicationToggleAnimation: {
			// Flips the stored setting, then reads it back so the static window flag matches what
			// was stored.
			Settings.setBooleanValue(
					"no_animation",
					!Settings.getBooleanValue(
							"no_animation", false));
			LauncherWindow.sWithAnimation = !Settings.getBooleanValue(
					"no_animation", false);
			return true;
		}

		case 32768:
			mWindow.reorderCancel();
			return true;
		case 32769:
			mWindow.reorderEnd();
			return true;
		case 32770:
			mWindow.discardSelectedApp();
			return true;

		case kCmd_Hints:
		case -32870:
			handleHints();
			break;

		case kCmd_SystemUpgradeNow:
			if (Hardware.isSafeToUpgrade()) {
				startUpgrade();
			} else {
				showBatteryTooLowAlert();
			}
			return true;

		// Repaints the splash only while the launcher is active and the argument is the selected
		// app; a bad argument is printed and ignored.
		case -33968:
			try {
				Bundle app = (Bundle) theEvent.argument;
				if (mActive && app == mWindow.getSelectedApp()) {
					mWindow.invalidateSplashScreen();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;

		// Either way the app is marked dirty; only while active is it also sent an event first.
		case -33967:
			try {
				Bundle app = (Bundle) theEvent.argument;
				if (mActive) {
					app.sendEvent(new Event(-33969));
					app.setDirty();
				} else {
					app.setDirty();
				}
			} catch (Exception e) {
				// A missing or unexpected argument is ignored.
			}
			return true;

		/*
		 * Various custom events that the LauncherWindow gives to the
		 * parent...
		 */
		case -32867:
			mWindow.appListChanged();
			return true;
		case -32868:
			mWindow.selectDefaultApp(false);
			return true;
		case -32869:
			mWindow.selectApp((Bundle) theEvent.argument);
			return true;

		// Forward to the currently open control module.
		case -57:
			if (mCurrentModule != null) {
				mCurrentModule.receiveEvent(theEvent);
			}
			return true;

		case -33:
			// The arguments handled here match those passed to the Timers this class creates:
			// MyTimerContext for authentication, Integer for the upgrade.
			if (theEvent.argument instanceof MyTimerContext) {
				int context = ((MyTimerContext) theEvent.argument).mType;
				// After SIM unlock succeeds, the timer is replaced by a sign-in timer so checking
				// moves on to service authentication.
				if (context == MyTimerContext.kSIMUnlock) {
					if (Authentication.isSIMUnlocked()) {
						mAuthTimer.stop();
						mAuthTimer = new Timer(2000, true, this,
								new MyTimerContext(MyTimerContext.kSignIn));
						mAuthTimer.start();
					}
				} else {
					if (Authentication.isServiceAuthenticated()) {
						mAuthTimer.stop();
					}
				}
			} else {
				// Only TIMER_SYSTEM_UPGRADE is acted on; other Integer values are ignored.
				switch (((Integer) theEvent.argument).intValue()) {
				case TIMER_SYSTEM_UPGRADE: {
					Rect r = new Rect(20, 100, 190, 110);
					// The flag is set before commit and removed again when commit returns nonzero,
					// so it stays only after a zero result.
					Settings.setIntValue("AutoUpgradeDone", 1);
					int result = SystemUpgrade.commit(r);
					mUpgradeWindow.hide();
					// Results -3 and -2 show a retry alert; any other nonzero result shows
					// nothing.
					if (result != 0) {
						Settings.remove("AutoUpgradeDone");
						switch (result) {
						case -3:
							showUpgradeVerifyFailedAlert();
							break;
						case -2:
							showBatteryTooLowAlert();
							break;
						}
					}
				}
					break;
				}
			}
			return true;

		case kCmd_BatteryTooLowOK:
			if (Hardware.isSafeToUpgrade()) {
				startUpgrade();
			} else {
				// Not yet safe: the offer is retried ten minutes later through
				// checkPendingSystemUpgradeOffer().
				mSystemUpgradeTimer = new SystemTimer(
						SYSTEM_UPGRADE_UNSAFE_TIMEOUT);
			}
			return true;

		case kCmd_UpgradeVerifyFailedOK:
			startUpgrade();
			return true;

		// Any earlier authentication timer is stopped first so only one is active at a time; SIM
		// unlock below does the same.
		case kEvent_SignIn:
			Authentication.serviceLogin(true);
			if (mAuthTimer != null)
				mAuthTimer.stop();
			mAuthTimer = new Timer(2000, true, this, new MyTimerContext(
					MyTimerContext.kSignIn));
			mAuthTimer.start();
			return true;

		case kEvent_UnlockSIM:
			Authentication.simValidation();
			if (mAuthTimer != null)
				mAuthTimer.stop();
			mAuthTimer = new Timer(2000, true, this, new MyTimerContext(
					MyTimerContext.kSIMUnlock));
			mAuthTimer.start();
			return true;

		// Clears the short timer so only the day alarm can bring the offer back.
		case kCmd_SystemUpgradeIn_a_Day:
			mSystemUpgradeTimer = null;
			mSystemUpgradeIn_a_Day = new Object();
			new Alarm(SECONDS_IN_A_DAY, this, mSystemUpgradeIn_a_Day)
					.activate();
			return true;

		case kCmd_SystemUpgradeLater:
			// Re-offers after two minutes and counts one deferral toward the limit.
			mSystemUpgradeDeferred++;
			mSystemUpgradeTimer = new SystemTimer(SYSTEM_UPGRADE_LATER_TIMEOUT);
			return true;

		case -34:
			// Alarms posted to us; only the system upgrade alarm is handled.
			if (theEvent.argument == mSystemUpgradeIn_a_Day) {
				// Counts five deferrals per day alarm and queues a re-offer for the next check.
				mSystemUpgradeDeferred += 5;
				mSystemUpgradeTimer = new SystemTimer(
						TIMER_SYSTEM_UPGRADE);
			}
			return true;

		case kCmd_DebugSystemUpgrade:
			Registrar.offerSystemUpgrade(new IPCMessage());
			return true;

		case -55:
			// A missing or wrong-typed argument becomes an empty message, so the alert falls back
			// to default strings; the offer always includes the day button here.
			mSystemUpgradeMessage = null;
			try {
				mSystemUpgradeMessage = (IPCMessage) theEvent.argument;
			} catch (Exception e) {
				mSystemUpgradeMessage = new IPCMessage();
			}
			offerSystemUpgrade(false);
			return true;
		case -56:
			checkPendingSystemUpgradeOffer();
			return true;

		case kEvent_SwitchToAPNModule:
			selectModule(sMe.mNetworkAPNModule);
			return true;
		case kEvent_SwitchToDNSModule:
			selectModule(sMe.mNetworkDNSModule);
			return true;
		case kEvent_SwitchToUserPassModule:
			selectModule(sMe.mNetworkUserPassModule);
			return true;

		default:
			break;
		}

		return super.receiveEvent(theEvent);
	}

	public void bringToForeground(String group) {
		mPanelToShow = group;
		bringToForeground();
	}

	void checkPendingSystemUpgradeOffer() {
		if (mSystemUpgradeTimer != null && mSystemUpgradeTimer.hasExpired()) {
			mSystemUpgradeTimer = null;
			boolean noDefer = false;
			// The count only removes the day button; "later" remains unless the upgrade is forced.
			if (mSystemUpgradeDeferred >= SYSTEM_UPGRADE_MAX_DEFER_COUNT) {
				noDefer = true;
			}
			offerSystemUpgrade(noDefer);
		}
	}

	/**
	 * Builds and posts the offer alert; each button reports back to receiveEvent through
	 * setListener(this).
	 */
	void offerSystemUpgrade(boolean noDefer) {
		if (mSystemUpgradeMessage == null) {
			mSystemUpgradeMessage = new IPCMessage();
		}

		// Not safe: no alert is shown, and a ten-minute timer schedules the next offer.
		if (!Hardware.isSafeToUpgrade()) {
			mSystemUpgradeTimer = new SystemTimer(SYSTEM_UPGRADE_UNSAFE_TIMEOUT);
			System.err
					.println("offerSystemUpgrade: not safe to offer upgrade, deferring...");
			return;
		}

		// A nonzero ForceSystemUpgrade leaves only the "now" button.
		boolean forceBegin = mSystemUpgradeMessage
				.findInt("ForceSystemUpgrade") != 0;
		String msg = mSystemUpgradeMessage
				.findString("SystemUpgradeMessage");
		if (msg == null) {
			msg = StringFormat.fromRsrc(-9056, Strings
					.get(-9058), Strings.get(-9058));
		}

		StandardAlertWindow window = new StandardAlertWindow(msg);
		String label = mSystemUpgradeMessage
				.findString("SystemUpgradeLabel");
		if (label == null) {
			label = Strings.get(-9055);
		}
		window.setTitle(label);
		window.setBitmap(Bitmaps.get(-1436));
		window.setSystemDialog(true);

		window.addBottomFrameButton(Strings.get(-9282),
				kCmd_SystemUpgradeNow, 0, null,
				0);

		if (!forceBegin) {
			window.addBottomFrameButton(
					Strings.get(-9283),
					kCmd_SystemUpgradeLater, 0, null,
					2);

			if (!noDefer) {
				window
						.addBottomFrameButton(
								Strings.get(-9284),
								kCmd_SystemUpgradeIn_a_Day,
								0, null, 0);
			}
		}

		window.layoutBottomFrameButtonsVertically(true);

		window.setListener(this);
		NotificationManager.systemAlertNotify(window);
	}

	/**
	 * Resets the deferral count, shows the progress alert, then commits when the 500 ms Timer
	 * fires in receiveEvent.
	 */
	void startUpgrade() {
		mSystemUpgradeDeferred = 0;
		showSystemUpgradeWindow();
		new Timer(500, false, this, new Integer(TIMER_SYSTEM_UPGRADE)).start();
	}

	void showSystemUpgradeWindow() {
		mUpgradeWindow = new FlashAlert(Bitmaps.get(-1430),
				Strings.get(-9069), Strings.get(-9070),
				1);
		mUpgradeWindow.setMessageFont(Font.findBoldSystemFont());
		mUpgradeWindow.SetDuration(0);
		NotificationManager.systemAlertNotify(mUpgradeWindow);
	}

	void showBatteryTooLowAlert() {
		AlertWindow alert = new AlertWindow(1, Strings.get(-9375), false);
		alert.setTitle(Strings.get(-9374));
		alert.setBitmap(Bitmaps.get(-1427));
		alert.addButton(Strings.get(-9170),
				kCmd_BatteryTooLowOK, 0, null,
				3);
		alert.setListener(this);
		alert.show();
	}

	void showUpgradeVerifyFailedAlert() {
		AlertWindow alert = new AlertWindow(1, Strings.get(-9377), false);
		alert.setTitle(Strings.get(-9376));
		alert.setBitmap(Bitmaps.get(-1427));
		alert.addButton(Strings.get(-9170),
				kCmd_UpgradeVerifyFailedOK, 0, null,
				3);
		alert.setListener(this);
		alert.show();
	}

	/** Display the hint screens. */
	void handleHints() {
		HintWindow.newInstance();
	}

	/** True while the launcher is in the foreground. */
	private boolean mActive;

	/**
	 * If this is non-null, the named control panel is shown the next time
	 * resume() gets called.
	 */
	private String mPanelToShow;

	/** The list of ControlModule instances. */
	private Vector mControlModules;

	/** The currently selected ControlModule instance. */
	private ControlModule mCurrentModule;

	private NetworkAPNModule mNetworkAPNModule;
	private NetworkUserPassModule mNetworkUserPassModule;
	private NetworkDNSModule mNetworkDNSModule;

	// ------------------------------------------------------------------------
	// public Methods
	// ------------------------------------------------------------------------
	/** Sort the module instances */
	void sortModules() {
		Collections.sort(mControlModules);
	}

	/** Return the list of control modules */
	Vector getControlModules() {
		return mControlModules;
	}

	/** Select the given module */
	final void selectModule(ControlModule module) {
		// Close this module.
		if (mCurrentModule != null) {
			// Any Throwable from close is printed and swallowed so the new module still opens;
			// passing null just closes the current one.
			try {
				mCurrentModule.close();
			} catch (Throwable thrown) {
				System.err.println("Module Close Problem: " + thrown);
				thrown.printStackTrace();
			}
		}

		// Open the new module.
		mCurrentModule = module;
		if (mCurrentModule != null) {
			mCurrentModule.select();
		}
	}

	/** Return the named ControlModule instance */
	private final ControlModule findModule(String s) {
		// Linear search for the first module whose getName() equals s; returns null if none
		// matches.
		ControlModule module;
		int n, i;

		n = mControlModules.size();
		for (i = 0; i < n; i++) {
			module = (ControlModule) mControlModules.elementAt(i);

			if (module.getName().equals(s))
				return module;
		}
		return null;
	}

	/** Select the given module */
	final void selectModule(String moduleName) {
		// Throws RuntimeException for an unknown name, including a panel name queued through
		// bringToForeground(String).
		ControlModule module = findModule(moduleName);
		if (module == null)
			throw new RuntimeException("Control module " + moduleName
					+ " not found.");

		selectModule(module);
	}

	static void closeCurrentModule() {
		ControlModule current;

		// Also clears the shared field so suspend() and selectModule() do not close the module a
		// second time.
		if ((current = sMe.mCurrentModule) != null) {
			current.close();
			sMe.mCurrentModule = null;
		}
	}

	/** Return a list of the module names */
	protected static String[] getModuleNames() {
		// Names follow the list's order after sortModules().
		Vector v = sMe.mControlModules;
		int n = v.size();
		int i;
		String names[] = new String[n];
		for (i = 0; i < n; i++)
			names[i] = ((ControlModule) v.elementAt(i)).getName();
		return names;
	}

	// ------------------------------------------------------------------------
	// Implementation
	// ------------------------------------------------------------------------
	/** Set up the control modules and the launcher window. */
	public Launcher() {
		// Set first, because modules and their windows look up strings and bitmaps through
		// Launcher.sMe.
		sMe = this;

		// Set up the various modules that allow the user to do
		// advanced configuration.
		mControlModules = new Vector(12);
		// Ten fixed modules, the optional service module and SystemInfoModule make at most 12, the
		// Vector's starting capacity.
		mControlModules.addElement(new AboutBoxModule());
		mControlModules.addElement(new BatteryBacklightModule());
		mControlModules.addElement(new SoundModule());
		mControlModules.addElement(new DateTimeModule());
		mControlModules.addElement(new KeyboardModule());
		mControlModules.addElement(new AutoTextModule());
		mControlModules.addElement(new SecurityModule());
		mControlModules.addElement(new NetworkModule());
		mControlModules.addElement(new LocaleModule());
		mControlModules.addElement(new JumpShortcutsModule());

		// The service module is loaded by name, and only when not Config.EXTERNAL(); any Throwable
		// while loading leaves it out.
		if (!Config.EXTERNAL()) {
			try {
				Class moduleClass = Class
						.forName("apps.launcher.ServiceModule");
				Object moduleInstance = moduleClass.newInstance();
				mControlModules.addElement(moduleInstance);
			} catch (Throwable thrown) {
				// The service module is optional.
			}
		}

		mControlModules.addElement(new SystemInfoModule());

		// These three modules stay out of the list, so findModule and getModuleNames never see
		// them; only the switch events open them.
		mNetworkAPNModule = new NetworkAPNModule();
		mNetworkUserPassModule = new NetworkUserPassModule();
		mNetworkDNSModule = new NetworkDNSModule();

		sortModules();

		Screen.setFrontApplication(this);
		mWindow = new LauncherWindow();

		LauncherWindow.sWithAnimation = !Settings.getBooleanValue(
				"no_animation", false);
		LauncherWindow.sWithDebugCommands = Settings.getBooleanValue(
				"chooser_debug_commands", false);

		String str = Settings.getStringValue("chooser_default_ring_app");
		if (!StringUtils.isEmpty(str)) {
			LauncherWindow.setDefaultRingApp(str);
		}
		// Only a stored value of 1 sets cross-fade; nothing here sets it back to false.
		if (Settings.getIntValue("chooser_cross_fade", 0) == 1) {
			LauncherWindow.sWithCrossFade = true;
		}
	}

}
