/*
 * Abstract sound operations; AudioManager's static vibrate and DTMF calls go straight to the
 * installed instance, on the caller's thread or, for the async tone, a new DTMF thread.
 */
package danger.audio;

/**
 * The sound hardware, as AudioManager reaches it. One instance is installed at boot
 * (AudioManager.installImpl); the simulator's is SimAudioManagerImpl.
 */
public abstract class AudioManagerImpl
{
  public abstract int getTime();
  /**
   * Package-private abstract, so only a danger.audio subclass can implement these two.
   */
  abstract int getVolume(int klass);
  abstract void setVolume(int klass, int volume);
  /**
   * AudioManager.playDTMFTone returns when this does, so it should block until the tone has
   * played.
   */
  public abstract void playDTMFTone(char tone, int durationMS, int volume,
				    int freqOffset);
  public abstract void playDTMFToneString(String tones, int durationMS,
					  int onOffRatio, int freqOffset);
  public abstract void stopAll(int priority);
  public abstract Sound createSound(boolean isStreaming, int woofFlags)
    throws AudioException;
  public abstract Sequence createSequence(boolean isEnhanced, int type)
    throws AudioException;
  public abstract void vibrate(int amplitude);
  public abstract void testToneFrequency(int freq);
  public abstract void testTone(boolean play);
  public abstract int getDebugLevel();
  public abstract boolean isBuiltIn();
}
