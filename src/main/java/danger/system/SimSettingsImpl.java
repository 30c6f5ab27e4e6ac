/*
 * Keeps settings as string key/value pairs in one static hashtable shared by every instance, and
 * rewrites a flat file after each change. The constructor publishes the newest instance in sMe,
 * which SimPhone reads its PIN state through. initialize must run before any get, set, restore or
 * remove, since they use the table directly. Integers are stored as decimal text and byte arrays
 * as uppercase hex. save writes key:=value;; lines plus one extra separator, and restore parses
 * that text back in, adding to or overwriting entries already present.
 */
package danger.system;

import danger.app.SimLoader;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class SimSettingsImpl extends SettingsImpl
{
    static SimSettingsImpl sMe;
    static Hashtable sHashtable;
    /**
     * Each mutator sets this before calling save; save clears it only after a write completes, so
     * a failed write leaves it set for the next save.
     */
    static boolean sDirty = false;

    static final int kDefaultHashTableSize = 20;
    static final String kSeparator = ":=";
    static final String kLineSeparator = ";;\n";
    static final String kLineSeparator2 = ";;\r";
    static final String kSettingsFileName = "FLASH.Settings.out";
    
    /**
     * Initialize the Settings subsystem.  Must call this before you
     * can do anything.
     */
    public void initialize()
    {
        if(sHashtable == null) {
            sHashtable = new Hashtable(kDefaultHashTableSize);
        }
    }

    int getIntValue(String key, int dIntValue)
    {
        // The default is returned only when the key is absent; a stored value is always parsed,
        // whatever its text.
        String value = (String)sHashtable.get(key);
        int iIntValue = dIntValue;
        if(value != null)
            iIntValue = StringUtils.toInt(value);

        return iIntValue;
    }

    void setIntValue(String key, int value)
    {
        sHashtable.put(key, Integer.toString(value));
        sDirty = true;
        save();
    }
    
    byte[] getByteValue(String key)
    {
        byte[] returnVal = null;
        
        String value = (String)sHashtable.get(key);

        if(value != null) 
            returnVal = hexStringToByteArray(value, 0, value.length());

        return returnVal;
    }

    void setByteValue(String key, byte[] value)
    {
        sHashtable.put(key, byteArrayToHexString(value));
        sDirty = true;
        save();
    }

    String getStringValue(String key)
    {
        return (String)sHashtable.get(key);
    }

    void setStringValue(String key, String s)
    {
        sHashtable.put(key, s);
        sDirty = true;
        save();
    }
    
    /**
     * Characters outside 0-9, a-f and A-F yield 0 rather than an error.
     */
    static byte hexCharToByte(char c)
    {
        byte b = 0;
        if (c >= '0' && c <= '9') {
            b = (byte)( c - '0');
        }
        else if ( c >= 'a' && c <= 'f') {
            b = (byte)(( c - 'a') + 10);
        }
        else if ( c >= 'A' && c <= 'F') {
            b = (byte)(( c - 'A') + 10);
        }
        return b;
    }

    static char nibbleToHexChar(byte input)
    {
        char c;
        // Only the low four bits count, e.g. 0x3C gives nibble 12, so 'A' + 2 = 'C'.
        if ((input & 0x0F) >= 10) {
            c = (char) ('A' + ( (input & 0x0F) - 10));
        } else {
            c = (char) ('0' + (input & 0x0F));
        }
        return c;
    }

    public static byte[] hexStringToByteArray(String hex, int offset, int length)
    {
        // Length must be even, two characters per byte, e.g. "0A1F" gives {0x0A, 0x1F}.
        byte[] array = new byte[length/2];
        for (int i = offset; (i - offset) < length; i+=2) {
            array[(i - offset)/2] = (byte) (hexCharToByte(hex.charAt(i)) << 4 |
                                            hexCharToByte(hex.charAt(i+1)));
        }
        return array;
    }

    public static String byteArrayToHexString(byte[] array)
    {
        StringBuffer buf = new StringBuffer(2 * array.length);
        for ( int i= 0; i < array.length; i++) {
            // The shift sign-extends negative bytes, but nibbleToHexChar masks to four bits, so -1
            // (0xFF) still becomes "FF".
            buf.append(nibbleToHexChar( (byte) (array[i] >> 4)));
            buf.append(nibbleToHexChar(array[i]));
        }
        return (buf.toString());
    }

    void save()
    {
        if(sDirty) {
            File testFile = new File(kSettingsFileName);
        
            try {
                // Opening the stream truncates the file, so the whole table is rewritten on every
                // save.
                FileOutputStream fos = new FileOutputStream(kSettingsFileName);
                try {

                Enumeration keys = sHashtable.keys();
                Enumeration values = sHashtable.elements();

                while(keys.hasMoreElements()) {
                    String key = (String)keys.nextElement();
                    String value = (String)values.nextElement();

                    // Keys and values are written unescaped, so they must not
                    // contain the separators.
                    fos.write( (key+kSeparator+value+kLineSeparator).getBytes("UTF8"));
                }
                // now write out one ending separator so we know that we wrote all
                // the keys/values correctly.
                fos.write(kLineSeparator.getBytes());
                } finally {
                    fos.close();
                }
            }
            catch(Exception e) {
                // Returning here skips clearing sDirty, so the change is written again on the next
                // save.
                DEBUG.p(e.toString());
                return;
            }
            sDirty = false;
        }
    }

    /**
     ** Restores settings from the given stream.  This is also a good example of how anyone can restore a
     ** desired set of boot settings
     **/
    public static void RESTORE(InputStream is) {
        sMe.restore(is);
    }

    void restore()
    {
        try {
            FileInputStream fis = new FileInputStream(kSettingsFileName);
            restore(fis);
            fis.close();
        }
        catch(Exception e) {
            DEBUG.p(e.toString());
        }
    }

    void restore(InputStream is)
    {
         try {
             // Dropping the last byte turns the trailing ";;\n" into ";;", which matches no
             // separator. An empty stream makes the length -1, which throws and is logged below.
             byte buf []  = SimLoader.getStreamBytes(is);
             is.close();
             // the final byte of the stream is left out
             String readString =  new String(buf, 0, buf.length - 1, "UTF8");
        
            if(readString != null) {
                // Parse and setup the hashtable;

                // The format of the string is such that it's key:=value pairs
                // separated by kLineSeparator, which is a reasonably long pattern
                // of characters to avoid a bad parse due to an unlikely value or key.

                // If a key or value contains the separator, the entry will be
                // invalid.
                int i = 0;
                // The "\r" form is searched for only when no "\n" separator remains after i.
                int j = readString.indexOf(kLineSeparator, i);
                if(j == -1)
                    j = readString.indexOf(kLineSeparator2, i);

                while(j != -1) {
                    String keyValue = readString.substring(i, j);
                    // Splits at the first ":=", so a value may contain ":=" but a key may not;
                    // "PINCODE:=1111" gives key PINCODE, value 1111. Pieces without ":=" are
                    // skipped.
                    int k = keyValue.indexOf(kSeparator);
                    if(k != -1) {
                        String key = keyValue.substring(0, k);
                        String value = keyValue.substring(k+kSeparator.length());
                        sHashtable.put(key, value);
                    }

                    // Both line separators are three characters, so this step fits whichever one
                    // was matched.
                    i = j+kLineSeparator.length();
                    j = readString.indexOf(kLineSeparator, i);
                    if(j == -1)
                        j = readString.indexOf(kLineSeparator2, i);
                }
            }
         }
         catch(Exception e) {
            DEBUG.p(e.toString());
         }
    }

    void clear()
    {
        File testFile = new File(kSettingsFileName);
        // After deleting the file, save rewrites it holding only the terminating separator.
        testFile.delete();
        sHashtable.clear();
        sDirty = true;
        save();
    }

    void remove(String key)
    {
        sHashtable.remove(key);
        sDirty = true;
        save();
    }

    public SimSettingsImpl()
    {
        // Every construction replaces sMe, so the latest instance is the one other code reaches.
        sMe = this;
    }
}
