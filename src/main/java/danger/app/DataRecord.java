package danger.app;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A record of rows of columns, each column an int, a string or a byte array, kept as bytes in
 * mData so that it can be stored in a DataStore as it is. Callers read and assign mData
 * directly; the record reads it again whenever it has been given another array.
 *
 * Layout of mData (ints big-endian): row count, then per row its column count and per column a
 * tag byte (0 int, 1 string as UTF-8, 2 byte array, 3 null string) followed by the int, or by the
 * length and the bytes.
 */
public class DataRecord
{
    public byte[] mData;

    static final int kTag_Int = 0;
    static final int kTag_String = 1;
    static final int kTag_Bytes = 2;
    static final int kTag_Null = 3;

    /** The rows as read from mParsedFrom: each a Vector of Integer, String, byte[] or null. */
    Vector[] mRows;
    /** The array mRows was read from; when mData is another array, it is read again. */
    byte[] mParsedFrom;
    int mRowCount;

    public DataRecord(int rows)
    {
        mRowCount = rows;
        mRows = newRows(rows);
        store();
    }

    /** Wraps bytes stored before; bytes that do not parse give empty rows. */
    public DataRecord(byte[] data, int rows)
    {
        mRowCount = rows;
        mData = data;
    }

    public synchronized int getInt(int row, int col)
    {
        Object cell = cell(row, col);
        return (cell instanceof Integer) ? ((Integer)cell).intValue() : 0;
    }

    public synchronized void putInt(int row, int col, int value)
    {
        put(row, col, Integer.valueOf(value), Integer.valueOf(0));
    }

    /** The string in a column, or "" when it is missing, null or holds an int. */
    public synchronized String getString(int row, int col)
    {
        String s = toString(cell(row, col));
        return s == null ? "" : s;
    }

    public synchronized void putString(int row, int col, String value)
    {
        put(row, col, value, null);
    }

    /** True when the string in a column holds text (UTF-8 bytes) as the finder's flags ask. */
    public synchronized boolean findString(DataFinder finder, byte[] text, int row, int col, int flags)
    {
        return finder.matches(getString(row, col), text, flags);
    }

    /** The bytes in a column (a string's UTF-8 bytes), or null. */
    public synchronized byte[] getByteArray(int row, int col)
    {
        Object cell = cell(row, col);
        if (cell instanceof byte[]) {
            return ((byte[])cell).clone();
        }
        if (cell instanceof String) {
            return utf8((String)cell);
        }
        return null;
    }

    public synchronized void putByteArray(int row, int col, byte[] value)
    {
        put(row, col, value == null ? null : value.clone(), null);
    }

    /** Length in characters of the string in a column; 0 when there is none. */
    public synchronized int getStringLength(int row, int col)
    {
        String s = toString(cell(row, col));
        return s == null ? 0 : s.length();
    }

    public synchronized int countColumns(int row)
    {
        Vector[] rows = rows();
        return (row >= 0 && row < rows.length) ? rows[row].size() : 0;
    }

    /** Removes every column of an int row. */
    public synchronized void clearRowInt(int row)
    {
        clearRow(row);
    }

    /** Removes every column of a string row. */
    public synchronized void clearRowString(int row)
    {
        clearRow(row);
    }

    /** Compares two strings ignoring case; a missing string counts as empty. */
    public int stringCompareIgnoreCase(int row, int col, DataRecord other, int otherRow, int otherCol)
    {
        return stringCompareIgnoreCase(row, col, 0, other, otherRow, otherCol, 0);
    }

    public int stringCompareIgnoreCase(int row, int col, String other)
    {
        return compare(getString(row, col), 0, other, 0);
    }

    /** Compares the strings from the given character offsets on (a subject past its "Re: "). */
    public int stringCompareIgnoreCase(int row, int col, int index,
                                       DataRecord other, int otherRow, int otherCol, int otherIndex)
    {
        return compare(getString(row, col), index, other.getString(otherRow, otherCol), otherIndex);
    }

    /** Prints the record's rows on the console after a label. */
    public synchronized void dump(String label)
    {
        Vector[] rows = rows();
        StringBuffer buf = new StringBuffer();
        buf.append(label).append(": DataRecord, ").append(rows.length).append(" rows\n");
        for (int r = 0; r < rows.length; r++) {
            buf.append("  row ").append(r).append(':');
            for (int c = 0; c < rows[r].size(); c++) {
                Object cell = rows[r].elementAt(c);
                buf.append(' ');
                if (cell instanceof String) {
                    buf.append('"').append(cell).append('"');
                } else if (cell instanceof byte[]) {
                    buf.append("<").append(((byte[])cell).length).append(" bytes>");
                } else {
                    buf.append(cell);
                }
            }
            buf.append('\n');
        }
        System.err.print(buf.toString());
    }

    // internals

    static int compare(String a, int aIndex, String b, int bIndex)
    {
        a = from(a, aIndex);
        b = from(b, bIndex);
        return a.compareToIgnoreCase(b);
    }

    static String from(String s, int index)
    {
        if (s == null || index >= s.length()) {
            return "";
        }
        return index > 0 ? s.substring(index) : s;
    }

    static String toString(Object cell)
    {
        if (cell instanceof String) {
            return (String)cell;
        }
        if (cell instanceof byte[]) {
            try {
                return new String((byte[])cell, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return null;
    }

    static byte[] utf8(String s)
    {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    static Vector[] newRows(int count)
    {
        Vector[] rows = new Vector[count];
        for (int i = 0; i < count; i++) {
            rows[i] = new Vector();
        }
        return rows;
    }

    Object cell(int row, int col)
    {
        Vector[] rows = rows();
        if (row < 0 || row >= rows.length || col < 0 || col >= rows[row].size()) {
            return null;
        }
        return rows[row].elementAt(col);
    }

    /** Sets a column, filling the columns before it with the given filler, and stores. */
    void put(int row, int col, Object value, Object filler)
    {
        Vector[] rows = rows();
        if (row >= rows.length) {
            Vector[] grown = newRows(row + 1);
            System.arraycopy(rows, 0, grown, 0, rows.length);
            mRows = rows = grown;
        }
        Vector cells = rows[row];
        while (cells.size() <= col) {
            cells.addElement(filler);
        }
        cells.setElementAt(value, col);
        store();
    }

    void clearRow(int row)
    {
        Vector[] rows = rows();
        if (row >= 0 && row < rows.length && rows[row].size() > 0) {
            rows[row].removeAllElements();
            store();
        }
    }

    /** The parsed rows of the current mData. */
    Vector[] rows()
    {
        if (mRows == null || mParsedFrom != mData) {
            mRows = parse(mData, mRowCount);
            mParsedFrom = mData;
        }
        return mRows;
    }

    static Vector[] parse(byte[] data, int minRows)
    {
        if (data == null || data.length < 4) {
            return newRows(minRows);
        }
        try {
            int[] pos = { 0 };
            int count = readInt(data, pos);
            if (count < 0 || count > data.length) {
                return newRows(minRows);
            }
            Vector[] rows = newRows(Math.max(count, minRows));
            for (int r = 0; r < count; r++) {
                int cols = readInt(data, pos);
                for (int c = 0; c < cols; c++) {
                    int tag = data[pos[0]++];
                    switch (tag) {
                    case kTag_Int:
                        rows[r].addElement(Integer.valueOf(readInt(data, pos)));
                        break;
                    case kTag_String:
                    case kTag_Bytes:
                        int len = readInt(data, pos);
                        byte[] bytes = new byte[len];
                        System.arraycopy(data, pos[0], bytes, 0, len);
                        pos[0] += len;
                        rows[r].addElement(tag == kTag_String ? (Object)new String(bytes, "UTF-8") : bytes);
                        break;
                    default:
                        rows[r].addElement(null);
                        break;
                    }
                }
            }
            return rows;
        } catch (Exception e) {
            // Bytes of another layout: the record starts out empty.
            return newRows(minRows);
        }
    }

    static int readInt(byte[] b, int[] pos)
    {
        int p = pos[0];
        pos[0] = p + 4;
        return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
    }

    static int writeInt(byte[] b, int p, int v)
    {
        b[p] = (byte)(v >> 24);
        b[p + 1] = (byte)(v >> 16);
        b[p + 2] = (byte)(v >> 8);
        b[p + 3] = (byte)v;
        return p + 4;
    }

    /** Writes the rows into a new mData array. */
    void store()
    {
        Vector[] rows = mRows;
        // Strings are encoded once, for both the size and the copy.
        Object[][] cells = new Object[rows.length][];
        int size = 4;
        for (int r = 0; r < rows.length; r++) {
            int n = rows[r].size();
            cells[r] = new Object[n];
            size += 4;
            for (int c = 0; c < n; c++) {
                Object cell = rows[r].elementAt(c);
                if (cell instanceof String) {
                    cell = new Object[] { utf8((String)cell) };
                }
                cells[r][c] = cell;
                size += 1;
                if (cell instanceof Integer) {
                    size += 4;
                } else if (cell instanceof byte[]) {
                    size += 4 + ((byte[])cell).length;
                } else if (cell instanceof Object[]) {
                    size += 4 + ((byte[])((Object[])cell)[0]).length;
                }
            }
        }
        byte[] data = new byte[size];
        int p = writeInt(data, 0, rows.length);
        for (int r = 0; r < rows.length; r++) {
            p = writeInt(data, p, cells[r].length);
            for (int c = 0; c < cells[r].length; c++) {
                Object cell = cells[r][c];
                if (cell instanceof Integer) {
                    data[p++] = kTag_Int;
                    p = writeInt(data, p, ((Integer)cell).intValue());
                } else if (cell instanceof byte[] || cell instanceof Object[]) {
                    boolean isString = cell instanceof Object[];
                    byte[] bytes = isString ? (byte[])((Object[])cell)[0] : (byte[])cell;
                    data[p++] = (byte)(isString ? kTag_String : kTag_Bytes);
                    p = writeInt(data, p, bytes.length);
                    System.arraycopy(bytes, 0, data, p, bytes.length);
                    p += bytes.length;
                } else {
                    data[p++] = kTag_Null;
                }
            }
        }
        mData = data;
        mParsedFrom = data;
    }
}
