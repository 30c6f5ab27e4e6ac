package danger.util;

/**
 * A boolean a method can hand back through its argument (as the telephone's call forwarding
 * query tells whether forwarding is on).
 */
public class BooleanObject {
    boolean mValue;

    public BooleanObject(boolean value) {
	mValue = value;
    }

    public boolean getValue() {
	return mValue;
    }

    public void setValue(boolean value) {
	mValue = value;
    }
}
