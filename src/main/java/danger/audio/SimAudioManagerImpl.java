/*
 * Stands in for audio hardware with methods that do nothing. Time and debug level read 0, volume
 * reads 100 whatever is set, creating a sound or sequence throws AudioException, and vibrate only
 * prints a debug line.
 */
package danger.audio;

import danger.util.DEBUG;

public class SimAudioManagerImpl extends AudioManagerImpl
{
  public SimAudioManagerImpl() {}

  public int getTime() { return 0; }
  int getVolume(int klass) { return 100; }
  void setVolume(int klass, int volume) {}
  public void playDTMFTone(char tone, int durationMS, int volume,
			   int freqOffset) {}
  public void playDTMFToneString(String tones, int durationMS, int onOffRatio,
				 int freqOffset) {}
  public void stopAll(int priority) {}
  public Sound createSound(boolean isStreaming, int woofFlags)
    throws AudioException {
    throw new AudioException();
  }
  public Sequence createSequence(boolean isEnhanced, int type)
    throws AudioException {
    throw new AudioException();
  }

  public void vibrate(int amplitude) {
    DEBUG.p("*buzz* *buzz*");
  }

  public void testToneFrequency(int freq) {}
  public void testTone(boolean play) {}

  public int getDebugLevel() { return 0; }

  public boolean isBuiltIn() { return false; }
}
