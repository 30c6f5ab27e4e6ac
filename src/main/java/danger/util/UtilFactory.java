package danger.util;

/**
 * Holds the platform's installed utility factory.
 */
public class UtilFactory {
    static UtilFactory sFactory;

    public static void installFactory(UtilFactory factory) {
	sFactory = factory;
    }
}
