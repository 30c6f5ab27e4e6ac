package apps.telephone;

/**
 * Information about an individual response to a call forwarding control request.
 */
class CallForwardingControlResponse
{
	/**
	 * Fields stay at Java defaults (false, 0, null) until assigned.
	 */
	boolean active;

	int service_class;

	// The number that the call is forwarded to.
	String number;

	// In seconds.
	int time_seconds;

	int toa;
}
