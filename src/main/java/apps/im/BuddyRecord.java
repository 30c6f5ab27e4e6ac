/*
 * Models one buddy or chat room in the IM roster: its display name and normalized name, status,
 * device type, door state, pending message count, chat slot and groups. A status change away from
 * offline plays logon alerts, and a change to the pending count refreshes the pending window,
 * title bar icon and screens through the shared IM app. Each alert uses the buddy's own tone when
 * custom notification is on, otherwise the global tone from IMPrefs. A tone plays only when buddy
 * alert rings are enabled. The constructor sets defaults and then lets IMPrefs restore saved
 * per-buddy preferences.
 */
package apps.im;

import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.RingToneObject;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

public class BuddyRecord implements Comparable, IMResources, ResourceIDs {
	/**
	 * Casts its argument, so comparing with anything other than a BuddyRecord throws
	 * ClassCastException.
	 */
	public int compareTo(Object inObj) {
		return compareTo((BuddyRecord) inObj);
	}

	public int compareTo(BuddyRecord inRecord) {
		return this.mName.compareToIgnoreCase(inRecord.mName);
	}

	/**
	 * Static and shared by all records; every constructor overwrites it.
	 */
	private static IM mApp;
	/**
	 * Methods in this class test the raw numbers rather than these names, so changing a value here
	 * does not change their behavior.
	 */
	public static final int kStatusOffline = -1;
	public static final int kStatusAvailable = 0;
	public static final int kStatusCustom = 99;
	public static final int kStatusIdle = 999;
	public static final int kTypeMobile = 1;
	public static final int kTypeHiptop = 2;
	public static final int kNoDoor = 0;
	public static final int kDoorOpened = 1;
	public static final int kDoorClosed = 2;
	/**
	 * These values match the timer length in NotifyLogon and NotifyLogoff and the 20-character cut
	 * of message previews.
	 */
	private static final int kDoorDuration = 10000;
	private static final int kMessagePreviewLength = 20;
	/**
	 * Normalized form of the display name (spaces stripped, lower case); lookups and sorting use
	 * this form.
	 */
	public String mName;
	public Timer mAutoChatTimer;
	public int mAutoChatIndex;
	private String mDisplayName;
	private String mTruncatedBrowserName;
	private String mTruncatedPreviewName;
	private int mStatus;
	private int mDeviceType;
	private String mCustomMessage;
	private int mPendingMessages;
	/**
	 * -1 means no open chat; any other value is an index into IM.mChats.
	 */
	private int mChatSlot;
	private BuddyGroup mGroup;
	private boolean mCustomNotification;
	private RingToneObject mLogonNotification;
	private RingToneObject mLogoffNotification;
	private RingToneObject mNewMessageNotification;
	/**
	 * Holds kNoDoor, kDoorOpened or kDoorClosed; NotifyLogon sets it to opened and NotifyLogoff
	 * sets it to closed.
	 */
	private int mDoorStatus;
	private boolean mIsRoom;
	/**
	 * Groups this record belongs to, compared by identity; mGroup is only the group passed to the
	 * constructor.
	 */
	private Vector mGroups;

	final void IsChatRoom(boolean inIsRoom) {
		this.mIsRoom = inIsRoom;
	}

	final boolean IsChatRoom() {
		return this.mIsRoom;
	}

	final int Status() {
		return this.mStatus;
	}

	/**
	 * Does nothing when the status is unchanged. A move from offline (-1) to any other status
	 * fires logon alerts, but only once the initial buddy list has loaded. The new status is
	 * stored before NotifyLogon, so the chat and browse window refreshes see it. Any other change,
	 * including going offline, only stores the value.
	 */
	final void Status(int inStatus) {
		if (this.mStatus == inStatus)
			return;

		if ((this.mStatus == -1) && (inStatus != -1) && (!(IM.mInitialBuddyList))) {
			int lIndex;
			this.mStatus = inStatus;
			NotifyLogon();
			// Also tells the open chat with this buddy, if there is one.
			if ((lIndex = mApp.FindChatIndex(Name())) >= 0)
				IM.mChats[lIndex].NotifyLogon();
			IM.mBrowseWindow.Update();
		} else {
			this.mStatus = inStatus;
		}
	}

	final int DeviceType() {
		return this.mDeviceType;
	}

	final void DeviceType(int inType) {
		this.mDeviceType = inType;
	}

	final int DoorStatus() {
		return this.mDoorStatus;
	}

	final void DoorStatus(int inDoorStatus) {
		this.mDoorStatus = inDoorStatus;
	}

	/**
	 * Tests in priority order: pending messages in an open chat, chat room (no icon), blocked
	 * user, door state, custom status, then idle by device type. For example, an idle buddy of
	 * device type 2 with no door state gets icon 4, while an available buddy of device type 0 gets
	 * null.
	 */
	final Bitmap GetStatusIcon() {
		Bitmap icon = null;

		int status = Status();
		int doorState = DoorStatus();
		int deviceType = DeviceType();

		if ((ChatSlot() != -1) && (PendingMessages() > 0))
			icon = IM.mStatusIcons[1];
		else if (IsChatRoom())
			icon = null;
		else if (IMPrefs.IsBlockedUser(DisplayName()))
			icon = IM.mStatusIcons[2];
		else if (doorState != 0) {
			if (doorState == 1)
				icon = IM.mDoorOpenedIcon;
			else
				icon = IM.mDoorClosedIcon;
		} else if (status == 99)
			icon = IM.mStatusIcons[0];
		else if (deviceType == 1) {
			if (status == 999)
				icon = IM.mStatusIcons[5];
			else
				icon = IM.mStatusIcons[7];
		} else if (deviceType == 2) {
			if (status == 999)
				icon = IM.mStatusIcons[4];
			else
				icon = IM.mStatusIcons[6];
		} else if (status == 999)
			icon = IM.mStatusIcons[3];

		return icon;
	}

	final String Name() {
		return this.mName;
	}

	/**
	 * For example, "Jane Doe" becomes "janedoe"; mName and the BuddyGroup lookup both depend on
	 * this form.
	 */
	static String NormalizeName(String inName) {
		return StringUtils.stripChar(inName, ' ').toLowerCase();
	}

	final String DisplayName() {
		return this.mDisplayName;
	}

	final String TruncatedNameForBrowser() {
		return this.mTruncatedBrowserName;
	}

	final void TruncatedNameForBrowser(String inName) {
		this.mTruncatedBrowserName = inName;
	}

	final String TruncatedNameForPreview() {
		return this.mTruncatedPreviewName;
	}

	final void TruncatedNameForPreview(String inName) {
		this.mTruncatedPreviewName = inName;
	}

	final int PendingMessages() {
		return this.mPendingMessages;
	}

	/**
	 * Zero resets the count, and any other value is added, so a negative value lowers it. Each
	 * call then refreshes the pending window, shows or hides the title bar icon depending on
	 * whether that window still lists any buddies, and repaints.
	 */
	final void PendingMessages(int inNum) {
		if (inNum == 0)
			this.mPendingMessages = 0;
		else {
			this.mPendingMessages += inNum;
		}

		PendingWindow.Update(this);
		if (PendingWindow.BuddyNodes() == 0)
			mApp.HideTitleBarIcon();
		else {
			mApp.ShowTitleBarIcon();
		}

		mApp.TouchWindows();
		mApp.updatePreviewScreen();
	}

	final void CustomMessage(String inMessage) {
		this.mCustomMessage = inMessage;
	}

	/**
	 * Returns null instead of throwing when the slot is -1 or past the end of IM.mChats.
	 */
	final MessengerScreen Chat() {
		try {
			return IM.mChats[this.mChatSlot];
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return null;
	}

	final void ChatSlot(int inSlot) {
		this.mChatSlot = inSlot;
	}

	final int ChatSlot() {
		return this.mChatSlot;
	}

	/**
	 * Slot 0 gives 48, and slots 1 to 9 count down from 57 to 49, e.g. slot 3 gives 10 - 3 + 48 =
	 * 55. Slots 10 to 19 use a fixed table, and any other slot gives 58.
	 */
	static final int ChatSlotToShortcut(int inSlot) {
		int lResult = 0;
		if (inSlot == 0)
			return 48;
		if (inSlot < 10)
			return 10 - inSlot + 48;

		switch (inSlot) {
		case 10:
			lResult = 41;
			break;
		case 11:
			lResult = 40;
			break;
		case 12:
			lResult = 42;
			break;
		case 13:
			lResult = 38;
			break;
		case 14:
			lResult = 94;
			break;
		case 15:
			lResult = 37;
			break;
		case 16:
			lResult = 36;
			break;
		case 17:
			lResult = 35;
			break;
		case 18:
			lResult = 92;
			break;
		case 19:
			lResult = 33;
			break;
		default:
			lResult = 58;
		}

		return lResult;
	}

	/**
	 * Inverse of ChatSlotToShortcut for slots 0 to 19, e.g. 55 gives 10 - (55 - 48) = 3. Unknown
	 * codes, including 58, give 0, the same result as 48.
	 */
	static final int ShortcutToChatSlot(int inShortcut) {
		int lResult = 0;
		if (inShortcut == 48)
			return 0;
		if ((inShortcut >= 49) && (inShortcut <= 57)) {
			return 10 - (inShortcut - 48);
		}
		switch (inShortcut) {
		case 33:
			lResult = 19;
			break;
		case 35:
			lResult = 17;
			break;
		case 36:
			lResult = 16;
			break;
		case 37:
			lResult = 15;
			break;
		case 38:
			lResult = 13;
			break;
		case 40:
			lResult = 11;
			break;
		case 41:
			lResult = 10;
			break;
		case 42:
			lResult = 12;
			break;
		case 92:
			lResult = 18;
			break;
		case 94:
			lResult = 14;
			break;
		default:
			lResult = 0;
		}

		return lResult;
	}

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
	 * NumGroups()-1.
	 */
	final BuddyGroup Group(int inIndex) {
		return (BuddyGroup) this.mGroups.elementAt(inIndex);
	}

	/**
	 * Skips a group that is already present by identity, so mGroups holds no duplicates.
	 */
	final void AddGroup(BuddyGroup inGroup) {
		if (VectorUtils.eqIndexOf(this.mGroups, inGroup) < 0)
			this.mGroups.addElement(inGroup);
	}

	final boolean InGroup(BuddyGroup inGroup) {
		return VectorUtils.eqIndexOf(this.mGroups, inGroup) >= 0;
	}

	final void RemoveGroup(BuddyGroup inGroup) {
		VectorUtils.eqRemoveElement(this.mGroups, inGroup);
	}

	final int NumGroups() {
		return this.mGroups.size();
	}

	final void SetDefaultPrefs() {
		this.mCustomNotification = false;
		this.mLogonNotification = null;
		this.mLogoffNotification = null;
		this.mNewMessageNotification = null;
	}

	/**
	 * A null argument is ignored, so these setters cannot clear a tone; within this class only
	 * SetDefaultPrefs sets the tones back to null.
	 */
	final void SetLogonNotification(RingToneObject inNotification) {
		if (inNotification != null)
			this.mLogonNotification = inNotification;
	}

	final RingToneObject GetLogonNotification() {
		return this.mLogonNotification;
	}

	final void SetLogoffNotification(RingToneObject inNotification) {
		if (inNotification != null)
			this.mLogoffNotification = inNotification;
	}

	final RingToneObject GetLogoffNotification() {
		return this.mLogoffNotification;
	}

	final void SetNewMessageNotification(RingToneObject inNotification) {
		if (inNotification != null)
			this.mNewMessageNotification = inNotification;
	}

	final RingToneObject GetNewMessageNotification() {
		return this.mNewMessageNotification;
	}

	final boolean HasCustomNotification() {
		return this.mCustomNotification;
	}

	final void SetCustomNotification(boolean inUseCustom) {
		this.mCustomNotification = inUseCustom;
	}

	/**
	 * True once IM.mLoggedOnTimer has expired; logon alerts are skipped while this returns false.
	 */
	final boolean AfterLogonFlurry() {
		if (IM.mLoggedOnTimer.hasExpired())
			return true;
		return false;
	}

	final void DoMarqueeAlert(String inString, Bitmap inBitmap, int inTimeout) {
		mApp.DoMarqueeAlert(inString, inBitmap, inTimeout);
	}

	/**
	 * Does nothing until AfterLogonFlurry returns true. After that it picks the buddy's own logon
	 * tone when custom notification is on and that tone is enabled, otherwise the global tone if
	 * it is enabled. It plays the tone with a marquee, then marks the door opened and starts a
	 * timer that targets this record.
	 */
	final void NotifyLogon() {
		RingToneObject ringTone = null;

		if (!(AfterLogonFlurry()))
			;
		else {
			if (IMPrefs.GetDoBuddyAlertRings() == 1) {
				if (this.mCustomNotification) {
					if (this.mLogonNotification.isEnabled())
						ringTone = this.mLogonNotification;
				} else {
					ringTone = IMPrefs.GetLogonNotification();
					if (!(ringTone.isEnabled()))
						ringTone = null;
				}
			}

			if ((ringTone != null) && (AfterLogonFlurry())) {
				NotificationManager.notify(ringTone);
				DoMarqueeAlert(
						StringFormat.fromRsrc(
								241, DisplayName()),
						IM.mDoorOpenedIcon, 1);
			}

			DoorStatus(1);

			new Timer(10000, false, null, 4, this).start();
		}
	}

	/**
	 * Chooses a tone the same way as NotifyLogon but has no early exit. The door is marked closed
	 * and the timer started even during the logon period; only the sound and marquee wait for
	 * AfterLogonFlurry.
	 */
	final void NotifyLogoff() {
		RingToneObject ringTone = null;
		if (IMPrefs.GetDoBuddyAlertRings() == 1) {
			if (this.mCustomNotification) {
				if (this.mLogoffNotification.isEnabled())
					ringTone = this.mLogoffNotification;
			} else {
				ringTone = IMPrefs.GetLogoffNotification();
				if (!(ringTone.isEnabled()))
					ringTone = null;
			}
		}

		if ((ringTone != null) && (AfterLogonFlurry())) {
			NotificationManager.notify(ringTone);
			DoMarqueeAlert(StringFormat.fromRsrc(
					242, DisplayName()),
					IM.mDoorClosedIcon, 1);
		}

		DoorStatus(2);

		new Timer(10000, false, null, 4, this).start();
	}

	final void NotifyNewMessage(String inMessage) {
		NotifyNewMessage(inMessage, true);
	}

	/**
	 * The preview keeps the first 20 characters, e.g. a 50-character message shows characters 0 to
	 * 19. No tone is chosen when IM.mSkipCurrentChatSounds is set and no marquee is requested. The
	 * marquee appears only when a tone plays.
	 */
	final void NotifyNewMessage(String inMessage, boolean inShowMarquee) {
		int lLength = inMessage.length();
		RingToneObject ringTone = null;

		if (lLength > 20)
			lLength = 20;
		String lMessage = inMessage.substring(0, lLength);

		if ((!(IM.mSkipCurrentChatSounds)) || (inShowMarquee)) {
			if (IMPrefs.GetDoBuddyAlertRings() == 1) {
				if (this.mCustomNotification) {
					if (this.mNewMessageNotification.isEnabled())
						ringTone = this.mNewMessageNotification;
				} else {
					ringTone = IMPrefs.GetNewMessageNotification();
					if (!(ringTone.isEnabled()))
						ringTone = null;
				}
			}

		}

		if (ringTone != null) {
			NotificationManager.notify(ringTone);
			if (inShowMarquee)
				DoMarqueeAlert(StringFormat.fromRsrc(
						253, DisplayName(), lMessage),
						IM.mSmallAppIcon, 1);
		}
	}

	/**
	 * Static form for a sender known only by name: it always uses the global new-message tone,
	 * ignores per-buddy settings, and posts the marquee straight through NotificationManager.
	 */
	static final void NotifyQueuedMessage(String inUser, String inMessage) {
		int lLength = inMessage.length();

		if (lLength > 20)
			lLength = 20;
		String lMessage = inMessage.substring(0, lLength);

		if ((!(IM.mSkipCurrentChatSounds))
				&& (IMPrefs.GetDoBuddyAlertRings() == 1)) {
			RingToneObject ringTone = IMPrefs.GetNewMessageNotification();

			if (ringTone.isEnabled()) {
				NotificationManager.notify(ringTone);
				NotificationManager.marqueeAlertNotify(new MarqueeAlert(
						StringFormat.fromRsrc(253,
								inUser, lMessage), IM.mSmallAppIcon, 1));
			}

		}

		// Shown even when no tone plays; no record may have been built yet.
		((IM) danger.app.Application.getCurrentApp()).ShowTitleBarIcon();
	}

	void PrintBuddyRecord() {
	}

	/**
	 * Field defaults: offline, device type 0, no door state, not a room; the constructor then
	 * overwrites the status.
	 */
	private final void this_() {
		this.mStatus = -1;
		this.mDeviceType = 0;
		this.mDoorStatus = 0;
		this.mIsRoom = false;
	}

	/**
	 * Names are set before IMPrefs.RestoreBuddyPrefs runs last, so saved preferences replace the
	 * values from SetDefaultPrefs.
	 */
	BuddyRecord(IM inApp, BuddyGroup inGroup, String inDisplayName, int inStatus) {
		this_();
		mApp = inApp;

		this.mGroup = inGroup;

		this.mGroups = new Vector();
		if (inGroup != null)
			AddGroup(this.mGroup);

		this.mDisplayName = inDisplayName;
		this.mName = NormalizeName(inDisplayName);

		this.mTruncatedBrowserName = null;
		this.mTruncatedPreviewName = null;

		// Assigned directly rather than through Status(int), so creating a record never fires
		// logon alerts.
		this.mStatus = inStatus;

		this.mChatSlot = -1;
		SetDefaultPrefs();

		IMPrefs.RestoreBuddyPrefs(this);
	}
}
