package danger;

/**
 * Names for the ids of the system bundle's strings. The applications call system strings by their
 * literal negative ids (Strings.get(-9058)), so no name is needed yet; classes implement this to
 * share the names once there are some.
 */
public interface SystemStrings {
}
