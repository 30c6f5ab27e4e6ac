package apps.notes;

/**
 * The event numbers of Notes' menu items and alert buttons. Notes implements it, but its code
 * writes the numbers as literals (32768-32784), so it holds no constants.
 */
public interface NotesResourceEvents
{
}
