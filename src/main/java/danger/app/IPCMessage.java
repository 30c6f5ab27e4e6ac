package danger.app;

import java.util.Vector;

/**
 * A message between applications: named items holding strings, ints or other values.
 */
public class IPCMessage {
    private Vector mNames = new Vector();
    private Vector mValues = new Vector();

    public void addItem(String name, String value) {
	addItem(name, (Object) value);
    }

    public void addItem(String name, int value) {
	addItem(name, Integer.valueOf(value));
    }

    public void addItem(String name, Object value) {
	mNames.addElement(name);
	mValues.addElement(value);
    }

    private Object find(String name) {
	int i = mNames.indexOf(name);
	return i < 0 ? null : mValues.elementAt(i);
    }

    public String findString(String name) {
	Object o = find(name);
	return o == null ? null : o.toString();
    }

    /** The item's int value; 0 when absent. */
    public int findInt(String name) {
	Object o = find(name);
	if (o instanceof Integer) {
	    return ((Integer) o).intValue();
	}
	return o == null ? 0 : danger.util.StringUtils.toInt(o);
    }

    /** 0 when absent, 1 for an int, 2 for a string, 3 for any other value. */
    public int findType(String name) {
	Object o = find(name);
	return o == null ? 0 : o instanceof Integer ? 1 : o instanceof String ? 2 : 3;
    }

    public IPCMessage[] findMessageArray(String name) {
	return (IPCMessage[]) find(name);
    }

    public String[] findStringArray(String name) {
	return (String[]) find(name);
    }

    public int[] findIntArray(String name) {
	return (int[]) find(name);
    }

    public byte[] findByteArray(String name) {
	return (byte[]) find(name);
    }
}
