/*
 * Nine event-type constants numbered consecutively from 0x8000 to 0x8008. None equals a code
 * declared in Telephone, whose codes run from 1 to 10.
 */
package apps.telephone;

/** Events for the telephone package. */

public interface TelephoneEvents {

    static public final int kEventDeleteConfirmed = 0x8000;
    static public final int kEventClearNegativeConfirmed = 0x8001;
    static public final int kEventClearConfirmed = 0x8002;
    static public final int kEvent_SetACMMaxDialog_Done = 0x8003;
    static public final int kEventClearACMClicked = 0x8004;   
    static public final int kEventSetMaxACMClicked = 0x8005;
    static public final int kEventEditNumberClicked = 0x8006;
    static public final int kEventResetCallTime = 0x8007;
    static public final int kEvent_EnterPhoneNumberDone = 0x8008;
}
