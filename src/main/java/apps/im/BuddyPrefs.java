/*
 * Plain holder of one buddy's saved notification settings: a name, a custom-notification flag
 * stored as 1 or 0, and ring tones for logon, logoff and new messages.
 */
package apps.im;

import danger.audio.RingToneObject;

class BuddyPrefs {
	boolean save;
	String name;
	int hasCustomNotification;
	RingToneObject logonNotification;
	RingToneObject logoffNotification;
	RingToneObject newMessageNotification;

	BuddyPrefs(String inName, boolean inHasCustomNotification,
			RingToneObject inLogon, RingToneObject inLogoff,
			RingToneObject inNewMessage) {
		name = inName;
		hasCustomNotification = inHasCustomNotification ? 1 : 0;
		logonNotification = inLogon;
		logoffNotification = inLogoff;
		newMessageNotification = inNewMessage;
	}

	BuddyPrefs() {
	}
}
