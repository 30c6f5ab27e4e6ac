/*
 * Address field that registers itself as its finder's listener and sets fixed add and delete
 * command numbers.
 */
package apps.email;

class ToField extends AddressField
{
    ToField()
    {
        super();
        mFinder.mListener = this;
        SetAddCommand(1);
        SetDeleteCommand(4);
    }
}
