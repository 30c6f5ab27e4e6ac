package danger.audio;

/**
 * A sound to play: sampled or streamed audio, made by AudioManagerImpl.createSound. The
 * simulator is silent and makes none, so only the type exists so far.
 */
public abstract class Sound
{
}
