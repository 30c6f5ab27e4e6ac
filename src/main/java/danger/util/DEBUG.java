package danger.util;

/**
 * Debug output of the device, printed on the simulator's console.
 */
public class DEBUG {
    public static void p(String s) {
	System.err.println(s);
    }

    private DEBUG() { }
}
