package danger.audio;

/**
 * A sequence of notes to play (a ring tone), made by AudioManagerImpl.createSequence. The
 * simulator is silent and makes none, so only the type exists so far.
 */
public abstract class Sequence
{
}
