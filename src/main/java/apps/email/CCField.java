/*
 * Address field for CC recipients: its finder reports here, with commands 2 and 5.
 */
package apps.email;

class CCField
extends AddressField
{
    CCField()
    {
        mFinder.mListener = this;
        SetAddCommand(2);
        SetDeleteCommand(5);
    }
}
