package danger.app;

import danger.system.Preferences;

/**
 * The jump keys: a letter that, typed in the launcher, switches to an application. Each bundle's
 * default key is its metadata `hotkey`; the user's choices are kept in Preferences at once
 * (HOTKEY.<bundle name>, 0 for none). Keys are letters, without regard to case.
 */
public class HotKeyManager {
    static final String kPrefPrefix = "HOTKEY.";

    /** The key as kept: a lower-case letter, or 0 when c cannot be a jump key. */
    public static int validateHotKey(char c) {
	return Character.isLetter(c) ? Character.toLowerCase(c) : 0;
    }

    private static char defaultKey(Bundle b) {
	String s = b.mDatabase.getMeta("hotkey");
	return s == null || s.length() == 0 ? 0 : (char) validateHotKey(s.charAt(0));
    }

    /** The application's jump key, or 0. */
    public static char hotKeyForApp(Bundle b) {
	if (b == null || b.mName == null) {
	    return 0;
	}
	int key = Preferences.getIntValue(kPrefPrefix + b.mName, -1);
	return key < 0 ? defaultKey(b) : (char) key;
    }

    /** The application whose jump key c is, or null. */
    public static Bundle appForHotKey(char c) {
	int key = validateHotKey(c);
	if (key == 0) {
	    return null;
	}
	Bundle[] a = Bundle.getList();
	for (int i = 0; i < a.length; i++) {
	    if (a[i].getClassName() != null && hotKeyForApp(a[i]) == key) {
		return a[i];
	    }
	}
	return null;
    }

    /** Gives the application a jump key; 0 takes its key away. */
    public static void assignHotKey(Bundle b, char c) {
	if (b != null && b.mName != null) {
	    Preferences.setIntValue(kPrefPrefix + b.mName, validateHotKey(c));
	}
    }

    /** Back to every bundle's default key. */
    public static void restoreDefaults() {
	Bundle[] a = Bundle.getList();
	for (int i = 0; i < a.length; i++) {
	    if (a[i].mName != null && Preferences.getStringValue(kPrefPrefix + a[i].mName) != null) {
		Preferences.setStringValue(kPrefPrefix + a[i].mName, null);
	    }
	}
    }
}
