package danger.internal;

/**
 * A repeatable source of pseudo-random numbers: the same seed gives the same numbers.
 */
public class Random {
    private long mState;

    /** Seeded from the clock. */
    public Random() {
        this((int) System.nanoTime());
    }

    public Random(int seed) {
        mState = (seed ^ 0x5DEECE66DL) & ((1L << 48) - 1);
    }

    /** A number from 0 to n - 1; 0 when n is not positive. */
    public int next(int n) {
        if (n <= 0) {
            return 0;
        }
        mState = (mState * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        return (int) (((mState >>> 17) & 0x7fffffffL) % n);
    }
}
