package danger.internal;

/**
 * Integer helpers of the device runtime that java.lang.Math does not have.
 */
public final class Math {

    /**
     * Returns theValue limited to theLow..theHigh; clamp( 12, 0, 10 ) is 10, clamp( -3, 0, 10 ) is 0.
     */
    public static int clamp( int theValue, int theLow, int theHigh ) {
        if ( theValue < theLow ) return theLow;
        if ( theValue > theHigh ) return theHigh;
        return theValue;
    }

    private Math() {
    }
}
