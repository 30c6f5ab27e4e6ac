package danger.system;

import danger.util.DEBUG;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The user's preferences: values by key, as Settings holds the system's, kept in the file
 * FLASH.Preferences.out in the working directory and rewritten on every change, so they are there
 * after a restart. The framework's own stores (sound profiles, auto-text, jump keys, privacy lock)
 * keep their data here too.
 */
public class Preferences
{
    static final String kFileName = "FLASH.Preferences.out";

    private static Properties sValues;

    private static synchronized Properties values()
    {
        if (sValues == null) {
            sValues = new Properties();
            try {
                Reader in = new InputStreamReader(new FileInputStream(kFileName),
                                                  StandardCharsets.UTF_8);
                sValues.load(in);
                in.close();
            }
            catch (java.io.FileNotFoundException e) {
                // Nothing stored yet.
            }
            catch (Exception e) {
                DEBUG.p("Preferences: cannot read " + kFileName + ": " + e);
            }
        }
        return sValues;
    }

    private static synchronized void put(String key, String value)
    {
        if (value == null)
            values().remove(key);
        else
            values().setProperty(key, value);

        try (Writer out = new OutputStreamWriter(new FileOutputStream(kFileName),
                                                 StandardCharsets.UTF_8)) {
            sValues.store(out, null);
        }
        catch (Exception e) {
            DEBUG.p("Preferences: cannot write " + kFileName + ": " + e);
        }
    }

    /**
     * Returns null when the key is not set.
     */
    public static synchronized String getStringValue(String key)
    {
        return values().getProperty(key);
    }

    /**
     * A null value removes the key.
     */
    public static void setStringValue(String key, String value)
    {
        put(key, value);
    }

    public static int getIntValue(String key, int defaultValue)
    {
        String s = getStringValue(key);
        if (s == null)
            return defaultValue;

        try {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void setIntValue(String key, int value)
    {
        put(key, Integer.toString(value));
    }

    public static boolean getBooleanValue(String key, boolean defaultValue)
    {
        return getIntValue(key, defaultValue ? 1 : 0) != 0;
    }

    public static void setBooleanValue(String key, boolean value)
    {
        setIntValue(key, value ? 1 : 0);
    }

    /**
     * Returns null when the key is not set. Bytes are kept as hex digits.
     */
    public static byte[] getByteValue(String key)
    {
        String s = getStringValue(key);
        return s == null ? null : SimSettingsImpl.hexStringToByteArray(s, 0, s.length());
    }

    public static void setByteValue(String key, byte[] value)
    {
        put(key, value == null ? null : SimSettingsImpl.byteArrayToHexString(value));
    }
}
