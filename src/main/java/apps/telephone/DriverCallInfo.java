/*
 * Holds one call's fields as parsed from a modem "+CLCC:" response line and checks them against
 * expected values. NewFromCLCCLine builds an instance from the line and normalises the number.
 * Verify only logs differences and changes nothing.
 */
package apps.telephone;

import danger.system.ATDriver;
import danger.util.DEBUG;

import java.util.Vector;

/* DriverCallInfo *****************************************************************
*********************************************************************************/
public class DriverCallInfo {


    /* Verify ********************************************************************
    Checks that this DriverCallInfo object matches the given state.  The only
    generated output should be error messages for any mismatches.
    **************************************************************************/
    public void Verify(int index, boolean isMT, int state, String number) {
    // The numbers match when both are null or when they are equal strings. Any other combination,
    // or a different index, direction or state, is logged.
    if (this.index != index || this.isMT != isMT || this.state != state ||
        (null == this.number || false == this.number.equals(number)) &&
           this.number != number) {
        DEBUG.p("DriverCallInfo.Verify"+" failed: is ("+this.index+","
                +(this.isMT?"true":"false")+","+this.state+","+this.number+")"+
                " expected ("+index+","+(isMT?"true":"false")+","+state+","
                +number+")");
            }
    }

    /* NewFromCLCCLine ***********************************************************
    This is really a factory method that creates a new DriverCallInfo from the 
    modem's "+CLCC: ..." line.
    ********************************************************************************/
    public static DriverCallInfo NewFromCLCCLine(String line) {
    DriverCallInfo info = new DriverCallInfo();
    // The format reads five integers, a string and a final integer: index, direction, state, mode,
    // multiparty flag, the number, and a value compared with 145 below.
    Vector v = ATDriver.parseResponseLine("iiiiisi", line);
    // If any of the five leading integers is missing, the line is rejected and null is returned.
    try {
        info.index = ((Integer)v.elementAt(0)).intValue();
        info.isMT = ((Integer)v.elementAt(1)).intValue() != 0;
        info.state = ((Integer)v.elementAt(2)).intValue();
        info.mode = ((Integer)v.elementAt(3)).intValue();
        info.isMpty = ((Integer)v.elementAt(4)).intValue() != 0;
    } catch (ArrayIndexOutOfBoundsException e) {
        return null;
    }
    // An empty number, or one that does not start with '+', a digit, '#' or '*', becomes null.
    // E.g. "12345" with a final field of 145 becomes "+12345". If the final field is missing, the
    // out-of-range catch also nulls a number that was otherwise valid.
    try {
        info.number = (String)v.elementAt(5);
        if (info.number.length() == 0) {
        info.number = null;
        } else if (info.number.charAt(0) != '+' && 
               !Character.isDigit(info.number.charAt(0)) &&
               info.number.charAt(0) != '#' &&
               info.number.charAt(0) != '*') {
        info.number = null;
        }
	else if ((145 == ((Integer)v.elementAt(6)).intValue()) && !info.number.startsWith("+"))
		info.number = "+" + info.number;   // A fully qualified number
    } catch (ArrayIndexOutOfBoundsException e) {
        info.number = null;
    } catch (NullPointerException e) {
        // A null in the number slot fails at length() and ends up here.
        info.number = null;
    }
    return info;
    }
        

    /* Members ******************************************************************
    ******************************************************************************/
    // Call states
    public static final int kActive = 0;
    public static final int kHeld = 1;
    public static final int kDialing = 2;
    public static final int kAlerting = 3;
    public static final int kIncoming = 4;
    public static final int kWaiting = 5;

    // Mode
    public static final int kMode_Voice = 0;
    public static final int kMode_Data = 1;
    public static final int kMode_Fax = 2;

    public int      index;
    public boolean  isMT; // Is the call initiated by another party
    public int      state;
    public int      mode;
    public boolean  isMpty;
    public String   number;

}
