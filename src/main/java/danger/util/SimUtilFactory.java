package danger.util;

/**
 * The simulator's utility factory.
 */
public class SimUtilFactory extends UtilFactory {
}
