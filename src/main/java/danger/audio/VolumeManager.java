package danger.audio;

import java.util.Vector;

/**
 * Mutes and unmutes whole sound channels (1 the ringer, 4 the applications' audio, 5 the key
 * clicks...), for instance while a call is up. The volumes themselves come from the current
 * sound profile.
 */
public class VolumeManager
{
  private static Vector sMuted = new Vector();

  public static synchronized boolean isMuted(int channel)
  {
    return sMuted.contains(Integer.valueOf(channel));
  }

  public static synchronized void mute(int channel)
  {
    if (!isMuted(channel))
      sMuted.addElement(Integer.valueOf(channel));
  }

  public static synchronized void unmute(int channel)
  {
    sMuted.removeElement(Integer.valueOf(channel));
  }

  /**
   * Unmutes every channel.
   */
  public static synchronized void resetDefaults()
  {
    sMuted.removeAllElements();
  }
}
