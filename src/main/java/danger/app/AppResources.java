package danger.app;

/**
 * Names for the resource ids every application bundle has in common (icons, splash background).
 * The applications use the literal ids (-1004, -1005, -1006), so it holds no names yet.
 */
public interface AppResources {
}
