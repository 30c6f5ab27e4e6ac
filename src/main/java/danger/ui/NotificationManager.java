package danger.ui;

import danger.audio.Meta;
import danger.audio.RingToneObject;

import java.util.Vector;

/**
 * Tells the user that something happened: plays the system sound of a notification id (key
 * clicks, refusals, alerts...) or a ring tone, shows system alerts and marquee notices above every
 * application, and keeps the title bar's pending-message icons and call duration. The simulator
 * is silent, so the sounds are only asked of the sound layer.
 */
public class NotificationManager {
    /** Pending icons by name, in the order registered: name, icon, small icon, visible. */
    private static Vector sPendingNames = new Vector();
    private static Vector sPendingIcons = new Vector();
    private static Vector sPendingVisible = new Vector();
    /** The duration of the call in progress for the title bar, or null. */
    private static String sCallDuration;

    /** Plays the system sound with that id. */
    public static void notify(int soundId) {
	Meta.play(soundId);
    }

    /** Plays a ring tone, when one is chosen. */
    public static void notify(RingToneObject tone) {
	notify(tone, false);
    }

    /** Plays a ring tone, when one is chosen; repeat keeps it playing until stopNotify. */
    public static void notify(RingToneObject tone, boolean repeat) {
	if (tone != null && tone.isEnabled()) {
	    Meta.play(tone.getID());
	}
    }

    public static void stopNotify(RingToneObject tone) {
	if (tone != null) {
	    Meta.stop(tone.getID());
	}
    }

    /** Shows a system alert (or a flash alert) above whichever application is in front. */
    public static void systemAlertNotify(Window alert) {
	if (alert != null) {
	    alert.show();
	}
    }

    /** Shows an alarm's alert (a calendar reminder) over whichever application is in front. */
    public static void systemAlarmNotify(StandardAlertWindow alert) {
	if (alert != null) {
	    alert.setSystemDialog(true);
	}
	systemAlertNotify(alert);
    }

    /** Takes a system alert down. */
    public static void removeSystemAlert(DialogWindow alert) {
	if (alert != null) {
	    alert.hide();
	}
    }

    /** Shows an incoming call's alert: its application (the telephone) comes to the front for it. */
    public static void incomingPhoneCallNotify(DialogWindow alert) {
	if (alert != null && alert.app() != null) {
	    danger.app.Registrar.bringToForeground(alert.app());
	}
	systemAlertNotify(alert);
    }

    public static void missedPhoneCallNotify(DialogWindow alert) {
	systemAlertNotify(alert);
    }

    /** Puts a notice up in the title bar. */
    public static void marqueeAlertNotify(MarqueeAlert marquee) {
	if (marquee != null) {
	    marquee.show();
	}
    }

    public static void marqueeAlertRemove(MarqueeAlert marquee) {
	if (marquee != null) {
	    marquee.hide();
	}
    }

    /** Names a pending-message icon ("sms", "voicemail"...) for setPendingIconVisible. */
    public static synchronized void registerPendingIcon(String name, Bitmap icon, Bitmap smallIcon) {
	int i = sPendingNames.indexOf(name);
	if (i < 0) {
	    sPendingNames.addElement(name);
	    sPendingIcons.addElement(icon);
	    sPendingVisible.addElement(Boolean.FALSE);
	} else {
	    sPendingIcons.setElementAt(icon, i);
	}
    }

    /** Shows or hides a registered pending-message icon in the title bar. */
    public static synchronized void setPendingIconVisible(String name, boolean visible) {
	int i = sPendingNames.indexOf(name);
	if (i >= 0 && ((Boolean) sPendingVisible.elementAt(i)).booleanValue() != visible) {
	    sPendingVisible.setElementAt(Boolean.valueOf(visible), i);
	    WindowManager.invalidate();
	}
    }

    /** The pending-message icons to show now, in the order registered. */
    static synchronized Bitmap[] visiblePendingIcons() {
	Vector v = new Vector();
	for (int i = 0; i < sPendingNames.size(); i++) {
	    if (((Boolean) sPendingVisible.elementAt(i)).booleanValue() && sPendingIcons.elementAt(i) != null) {
		v.addElement(sPendingIcons.elementAt(i));
	    }
	}
	Bitmap[] a = new Bitmap[v.size()];
	v.copyInto(a);
	return a;
    }

    /** The call in progress has lasted this long ("1:05"); null when no call is up. */
    public static void phoneCallDurationChanged(String duration) {
	sCallDuration = duration;
	WindowManager.invalidate();
    }

    /** The call duration to show in the title bar, or null. */
    static String callDuration() {
	return sCallDuration;
    }
}
