package danger.util;

/** An int a method can hand back through its argument, or keep in a list of objects. */
public class IntegerObject {
    public int mValue;

    public IntegerObject(int value) {
	mValue = value;
    }

    public int getValue() {
	return mValue;
    }

    public void setValue(int value) {
	mValue = value;
    }
}
