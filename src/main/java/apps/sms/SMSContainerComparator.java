/*
 * Orders message containers by their GMT Unix time so a sorted collection runs oldest-first by
 * default or newest-first after setDescending. Equal times compare as 0, so their relative order
 * is left to the sorting routine.
 */
package apps.sms;

import java.util.Comparator;

public class SMSContainerComparator implements Comparator
{
    private boolean mAscending;

    public void setAscending()  { mAscending = true; }
    public void setDescending() { mAscending = false; }

    public int compare(Object a, Object b)
    {
        SMSMessageContainer first  = (SMSMessageContainer) a;
        SMSMessageContainer second = (SMSMessageContainer) b;
        int result = (second.GetDate().getUnixTimeGMT() > first.GetDate().getUnixTimeGMT()) ? 1
                   : (second.GetDate().getUnixTimeGMT() == first.GetDate().getUnixTimeGMT()) ? 0
                   : -1;

        // The raw result puts later dates first; negating it flips to oldest-first, e.g. first at
        // 100 and second at 200 gives 1, then -1, so first sorts before second.
        if (mAscending) result = -result;

           return result;
    }

    private final void initAscending()
    {
        setAscending();
    }

    public SMSContainerComparator()
    {
        super();
        initAscending();
    }
}
