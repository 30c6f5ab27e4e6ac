package danger.audio;

/**
 * Static access to sound and vibration, over the AudioManagerImpl installed at boot.
 */
public class AudioManager
{
  static AudioManagerImpl sImpl;

  public static void installImpl(AudioManagerImpl impl)
  {
    sImpl = impl;
  }

  public static void vibrate(int amplitude)
  {
    sImpl.vibrate(amplitude);
  }

  /**
   * Plays a DTMF tone and returns when it has played.
   */
  public static void playDTMFTone(char tone, int durationMS, int volume,
				  int freqOffset)
  {
    sImpl.playDTMFTone(tone, durationMS, volume, freqOffset);
  }

  /**
   * Plays a DTMF tone on a thread of its own, so the caller goes on at once.
   */
  public static void playDTMFToneAsync(final char tone, final int durationMS,
				       final int volume, final int freqOffset)
  {
    new Thread(new Runnable() {
	public void run()
	{
	  sImpl.playDTMFTone(tone, durationMS, volume, freqOffset);
	}
      }, "DTMF").start();
  }
}
