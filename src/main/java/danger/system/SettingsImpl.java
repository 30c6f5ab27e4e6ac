package danger.system;

import java.io.InputStream;

/**
 * The store behind Settings: string values by key, kept across restarts. One instance is
 * installed at boot (Settings.installImpl); the simulator's is SimSettingsImpl.
 */
public abstract class SettingsImpl
{
    public abstract void initialize();

    abstract int getIntValue(String key, int dIntValue);
    abstract void setIntValue(String key, int value);
    abstract byte[] getByteValue(String key);
    abstract void setByteValue(String key, byte[] value);
    abstract String getStringValue(String key);
    abstract void setStringValue(String key, String s);

    abstract void save();
    abstract void restore();
    abstract void restore(InputStream is);
    abstract void clear();
    abstract void remove(String key);
}
