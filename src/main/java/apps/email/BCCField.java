/*
 * Address field for BCC recipients: its finder reports here, with commands 3 and 6.
 */
package apps.email;

class BCCField
extends AddressField
{
	BCCField()
	{
		mFinder.mListener = this;
		SetAddCommand(3);
		SetDeleteCommand(6);
	}
}
