package danger.app;

/**
 * Names for the ids of the system bundle's bitmaps, alerts and other resources. The applications
 * use the literal negative ids, so it holds no names yet.
 */
public interface ResourceIDs {
}
