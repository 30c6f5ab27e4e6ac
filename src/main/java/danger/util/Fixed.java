package danger.util;

/**
 * Fixed-point numbers in an int: 16 bits of whole part, 16 bits of fraction.
 */
public class Fixed {
    static final int kShift = 16;

    public static int fromInt(int i) {
	return i << kShift;
    }

    /** The whole part, rounded toward minus infinity. */
    public static int toInt(int f) {
	return f >> kShift;
    }

    /** whole + numerator/denominator; fromReal(0, 3, 4) is 0.75. */
    public static int fromReal(int whole, int numerator, int denominator) {
	return (whole << kShift) + (int) (((long) numerator << kShift) / denominator);
    }

    public static int add(int a, int b) {
	return a + b;
    }

    public static int subtract(int a, int b) {
	return a - b;
    }

    private Fixed() { }
}
