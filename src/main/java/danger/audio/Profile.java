package danger.audio;

/**
 * A sound profile: a name, the volumes (0 to getMaxVolume()) of the foreground application's
 * sounds, of the other applications' sounds, of the system's sounds and of the key clicks, and
 * whether alerts may flash the LED and buzz the vibrator.
 */
public class Profile
{
  static final int kMaxVolume = 100;

  String mName;
  int mForegroundVolume;
  int mBackgroundVolume;
  int mSystemVolume;
  int mKeyVolume;
  boolean mFlash;
  boolean mBuzz;

  /**
   * The last two values are not read by anything; the callers pass 0.
   */
  public Profile(String name, int foregroundVolume, int backgroundVolume, int systemVolume,
		 int keyVolume, boolean flash, boolean buzz, int unused1, int unused2)
  {
    mName = name;
    mForegroundVolume = foregroundVolume;
    mBackgroundVolume = backgroundVolume;
    mSystemVolume = systemVolume;
    mKeyVolume = keyVolume;
    mFlash = flash;
    mBuzz = buzz;
  }

  public String getName()
  {
    return mName;
  }

  public void setName(String name)
  {
    mName = name;
  }

  public int getMaxVolume()
  {
    return kMaxVolume;
  }

  public int getForegroundVolume()
  {
    return mForegroundVolume;
  }

  public void setForegroundVolume(int volume)
  {
    mForegroundVolume = clamp(volume);
  }

  public int getBackgroundVolume()
  {
    return mBackgroundVolume;
  }

  public void setBackgroundVolume(int volume)
  {
    mBackgroundVolume = clamp(volume);
  }

  public int getSystemVolume()
  {
    return mSystemVolume;
  }

  public void setSystemVolume(int volume)
  {
    mSystemVolume = clamp(volume);
  }

  public int getKeyVolume()
  {
    return mKeyVolume;
  }

  public void setKeyVolume(int volume)
  {
    mKeyVolume = clamp(volume);
  }

  public boolean allowFlash()
  {
    return mFlash;
  }

  public void setFlash(boolean flash)
  {
    mFlash = flash;
  }

  public boolean allowBuzz()
  {
    return mBuzz;
  }

  public void setBuzz(boolean buzz)
  {
    mBuzz = buzz;
  }

  private static int clamp(int volume)
  {
    return volume < 0 ? 0 : volume > kMaxVolume ? kMaxVolume : volume;
  }
}
