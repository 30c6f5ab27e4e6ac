/*
 * Callbacks for new calls, call list updates, service state and call log changes.
 */
package apps.telephone;

interface PhoneControllerEvents
{
	void NewCall(CallInfo inCall);
	void CallListUpdated();
	
	void ServiceStateChanged(boolean inIsServiceEnabled);
	
	void CallLogChanged();
}
