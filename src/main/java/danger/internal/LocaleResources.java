package danger.internal;

/**
 * Names for the ids of the per-locale system strings (the locale's name, its time and date
 * formats, -2000 and up). The callers use the literal ids, so it holds no names yet.
 */
public interface LocaleResources {
}
