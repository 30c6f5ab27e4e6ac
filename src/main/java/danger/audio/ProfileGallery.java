package danger.audio;

import danger.system.Preferences;

import java.util.Vector;

/**
 * The list of sound profiles, in the user's order, and which one is in use. Changes stay in
 * memory until save() keeps the list and the current profile in Preferences; load() goes back to
 * what was kept. The list is loaded on first use.
 */
public class ProfileGallery
{
  static final String kCountKey = "PROFILECOUNT";
  static final String kProfileKey = "PROFILE";
  static final String kCurrentKey = "PROFILECURRENT";

  private static Vector sProfiles;
  private static Profile sCurrent;

  private static synchronized Vector profiles()
  {
    if (sProfiles == null)
      load();
    return sProfiles;
  }

  public static synchronized int getSize()
  {
    return profiles().size();
  }

  /**
   * The profile at index, or null.
   */
  public static synchronized Profile get(int index)
  {
    Vector v = profiles();
    return index >= 0 && index < v.size() ? (Profile) v.elementAt(index) : null;
  }

  /**
   * The profile with that name, or null.
   */
  public static synchronized Profile get(String name)
  {
    Vector v = profiles();
    for (int i = 0; i < v.size(); i++) {
      Profile p = (Profile) v.elementAt(i);
      if (p.getName().equals(name))
	return p;
    }
    return null;
  }

  public static synchronized void add(Profile p)
  {
    profiles().addElement(p);
  }

  /**
   * Removes a profile; when it was the current one, the first profile becomes current.
   */
  public static synchronized void remove(Profile p)
  {
    profiles().removeElement(p);
    if (sCurrent == p)
      sCurrent = get(0);
  }

  public static synchronized void swap(int i, int j)
  {
    Vector v = profiles();
    Object a = v.elementAt(i);
    v.setElementAt(v.elementAt(j), i);
    v.setElementAt(a, j);
  }

  public static synchronized Profile getCurrent()
  {
    profiles();
    return sCurrent;
  }

  /**
   * Makes the named profile current; an unknown name changes nothing.
   */
  public static synchronized void setCurrent(String name)
  {
    Profile p = get(name);
    if (p != null)
      sCurrent = p;
  }

  /**
   * Back to the built-in profiles, the first one current.
   */
  public static synchronized void resetDefaults()
  {
    sProfiles = new Vector();
    sProfiles.addElement(new Profile("Normal", 70, 70, 70, 40, true, true, 0, 0));
    sProfiles.addElement(new Profile("Loud", 100, 100, 100, 60, true, true, 0, 0));
    sProfiles.addElement(new Profile("Quiet", 30, 20, 20, 0, true, true, 0, 0));
    sProfiles.addElement(new Profile("Vibrate", 0, 0, 0, 0, true, true, 0, 0));
    sProfiles.addElement(new Profile("Silent", 0, 0, 0, 0, false, false, 0, 0));
    sCurrent = (Profile) sProfiles.elementAt(0);
  }

  /**
   * Reads the kept profiles back, or the built-in ones when none are kept. Each profile is kept as
   * "volumes flags name": four volumes, then f and b for flash and buzz (- when off).
   */
  public static synchronized void load()
  {
    int count = Preferences.getIntValue(kCountKey, 0);
    if (count <= 0) {
      resetDefaults();
      return;
    }
    sProfiles = new Vector();
    for (int i = 0; i < count; i++) {
      String s = Preferences.getStringValue(kProfileKey + i);
      if (s == null)
	continue;
      String[] f = s.split(" ", 6);
      if (f.length < 6)
	continue;
      try {
	sProfiles.addElement(new Profile(f[5], Integer.parseInt(f[0]), Integer.parseInt(f[1]),
					 Integer.parseInt(f[2]), Integer.parseInt(f[3]),
					 f[4].indexOf('f') >= 0, f[4].indexOf('b') >= 0, 0, 0));
      }
      catch (NumberFormatException e) {
      }
    }
    if (sProfiles.isEmpty()) {
      resetDefaults();
      return;
    }
    sCurrent = get(Preferences.getStringValue(kCurrentKey));
    if (sCurrent == null)
      sCurrent = (Profile) sProfiles.elementAt(0);
  }

  public static synchronized void save()
  {
    Vector v = profiles();
    for (int i = 0; i < v.size(); i++) {
      Profile p = (Profile) v.elementAt(i);
      Preferences.setStringValue(kProfileKey + i,
				 p.mForegroundVolume + " " + p.mBackgroundVolume + " "
				 + p.mSystemVolume + " " + p.mKeyVolume + " "
				 + (p.mFlash ? "f" : "-") + (p.mBuzz ? "b" : "-") + " " + p.mName);
    }
    Preferences.setIntValue(kCountKey, v.size());
    if (sCurrent != null)
      Preferences.setStringValue(kCurrentKey, sCurrent.getName());
  }
}
