package danger.util;

import danger.system.Preferences;

/**
 * The auto-text switches: capitalize the first word of a sentence, and replace words by their
 * ShortcutDictionary rules. Changes apply at once; save() keeps them in Preferences, and
 * restore() goes back to what was kept.
 */
public class ShortcutRules {
    static final String kAutoCapKey = "AUTOCAP";
    static final String kAutoReplaceKey = "AUTOREPLACE";

    private static ShortcutRules sInstance;

    private boolean mAutoCapitalization;
    private boolean mAutoReplace;

    public static synchronized ShortcutRules getInstance() {
	if (sInstance == null) {
	    sInstance = new ShortcutRules();
	    sInstance.restore();
	}
	return sInstance;
    }

    /** Back to the kept values; both are on until the user turns them off. */
    public void restore() {
	mAutoCapitalization = Preferences.getBooleanValue(kAutoCapKey, true);
	mAutoReplace = Preferences.getBooleanValue(kAutoReplaceKey, true);
    }

    public void save() {
	Preferences.setBooleanValue(kAutoCapKey, mAutoCapitalization);
	Preferences.setBooleanValue(kAutoReplaceKey, mAutoReplace);
    }

    public boolean getAutoCapitalization() {
	return mAutoCapitalization;
    }

    public void setAutoCapitalization(boolean on) {
	mAutoCapitalization = on;
    }

    public boolean getAutoReplace() {
	return mAutoReplace;
    }

    public void setAutoReplace(boolean on) {
	mAutoReplace = on;
    }

    private ShortcutRules() { }
}
