package danger.audio;

/**
 * Thrown when a sound or sequence cannot be made or played.
 */
public class AudioException extends Exception
{
  public AudioException() {}
}
