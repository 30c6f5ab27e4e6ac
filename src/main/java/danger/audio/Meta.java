package danger.audio;

import java.util.Vector;

/**
 * The system's sounds by id (key clicks, alerts, call tones), which can be played, stopped and
 * muted one by one. The simulator is silent: a sound that is played is done at once.
 */
public class Meta
{
  private static Vector sMuted = new Vector();

  public static synchronized void muteID(int id)
  {
    if (!sMuted.contains(Integer.valueOf(id)))
      sMuted.addElement(Integer.valueOf(id));
  }

  public static synchronized void unmuteID(int id)
  {
    sMuted.removeElement(Integer.valueOf(id));
  }

  /**
   * Plays the sound unless it is muted. The simulator has no audio, so nothing sounds either way.
   */
  public static void play(int id)
  {
  }

  /**
   * True once the sound has finished; with no audio, always.
   */
  public static boolean isDone(int id)
  {
    return true;
  }

  public static void stop(int id)
  {
  }
}
