package danger.system;

/**
 * Static access to the system settings, over the SettingsImpl installed at boot. Besides the
 * plain get/set by key, it names the keys of the settings the system itself keeps. Flags are
 * stored as the ints 1 and 0.
 */
public class Settings
{
    static SettingsImpl sImpl;

    // Keys. USERNAME is set at boot from com.danger.username; the others are written by whoever
    // learns the value (the service login, the browser info, the apps' settings screens).
    static final String kUserName = "USERNAME";
    static final String kUserID = "USERID";
    static final String kPassword = "PASSWORD";
    static final String kUserFirstName = "FIRSTNAME";
    static final String kUserLastName = "LASTNAME";
    static final String kAccountDeactivated = "account_deactivated";
    static final String kMailQuota = "mail_quota";
    static final String kWebProxyHost = "webproxy_host";
    static final String kWebProxyPort = "webproxy_port";
    static final String kWebProxySecure = "webproxy_secure";
    static final String kSkipCurrentChatSounds = "im_skip_current_chat_sounds";
    static final String kEnableAutoChat = "im_auto_chat";
    static final String kUseLightMeter = "use_light_meter";
    static final String kContrast = "contrast";
    static final String kLocale = "locale";
    static final String kDataRoaming = "data_roaming";

    static final String kDefaultLocale = "en_US";

    public static void installImpl(SettingsImpl impl)
    {
        sImpl = impl;
    }

    /**
     * Reads the stored settings back, merging them into those already set.
     */
    public static void restore()
    {
        sImpl.restore();
    }

    /**
     * Forgets every setting.
     */
    public static void clear()
    {
        sImpl.clear();
    }

    public static void remove(String key)
    {
        sImpl.remove(key);
    }

    // Values by key

    /**
     * Returns null when the key is not set.
     */
    public static String getStringValue(String key)
    {
        return sImpl.getStringValue(key);
    }

    public static void setStringValue(String key, String value)
    {
        sImpl.setStringValue(key, value);
    }

    public static int getIntValue(String key, int defaultValue)
    {
        return sImpl.getIntValue(key, defaultValue);
    }

    public static void setIntValue(String key, int value)
    {
        sImpl.setIntValue(key, value);
    }

    public static boolean getBooleanValue(String key, boolean defaultValue)
    {
        return sImpl.getIntValue(key, defaultValue ? 1 : 0) != 0;
    }

    public static void setBooleanValue(String key, boolean value)
    {
        sImpl.setIntValue(key, value ? 1 : 0);
    }

    // The user's account

    public static String getUserName()
    {
        return getStringValue(kUserName);
    }

    /**
     * The service's number for the user; 0 until a login has stored it.
     */
    public static int getUserID()
    {
        return getIntValue(kUserID, 0);
    }

    public static String getPassword()
    {
        return getStringValue(kPassword);
    }

    public static String getUserFirstName()
    {
        return getStringValue(kUserFirstName);
    }

    public static String getUserLastName()
    {
        return getStringValue(kUserLastName);
    }

    public static boolean getAccountDeactivated()
    {
        return getBooleanValue(kAccountDeactivated, false);
    }

    /**
     * Forgets the user ID and password, so the next login starts from the user name.
     */
    public static void clearAuthenticationInfo()
    {
        remove(kUserID);
        remove(kPassword);
    }

    /**
     * The mail storage allowed to the user; 0 or less while not known.
     */
    public static int getMailQuota()
    {
        return getIntValue(kMailQuota, 0);
    }

    public static void setMailQuota(int quota)
    {
        setIntValue(kMailQuota, quota);
    }

    // Browser proxy. With no host set, the browser takes all three from the service instead.

    public static String getWebProxyHost()
    {
        return getStringValue(kWebProxyHost);
    }

    public static int getWebProxyPort()
    {
        return getIntValue(kWebProxyPort, 0);
    }

    public static boolean getWebProxySecure()
    {
        return getBooleanValue(kWebProxySecure, false);
    }

    public static void clearBrowserConnectionInfo()
    {
        remove(kWebProxyHost);
        remove(kWebProxyPort);
        remove(kWebProxySecure);
    }

    // Instant messages

    public static boolean skipCurrentChatSounds()
    {
        return getBooleanValue(kSkipCurrentChatSounds, false);
    }

    public static boolean enableAutoChat()
    {
        return getBooleanValue(kEnableAutoChat, false);
    }

    // Display

    public static boolean getUseLightMeter()
    {
        return getBooleanValue(kUseLightMeter, true);
    }

    public static void setUseLightMeter(boolean use)
    {
        setBooleanValue(kUseLightMeter, use);
    }

    /**
     * Keeps the contrast the user chose; Hardware.setContrast applies it.
     */
    public static void setContrast(int contrast)
    {
        setIntValue(kContrast, contrast);
    }

    // Locale

    /**
     * The locale name, such as "en_US"; it takes effect at the next boot.
     */
    public static String getLocale()
    {
        String locale = getStringValue(kLocale);
        if (locale == null || locale.length() == 0)
            locale = kDefaultLocale;

        return locale;
    }

    public static void setLocale(String locale)
    {
        setStringValue(kLocale, locale);
    }

    // Radio

    public static boolean isDataRoamingEnabled()
    {
        return getBooleanValue(kDataRoaming, false);
    }

    public static void enableDataRoaming(boolean enable)
    {
        setBooleanValue(kDataRoaming, enable);
    }
}
