/*
 * Type-ahead name field fed by a ContactsFinder, which gets this field as its listener. When a
 * contact entry is chosen, the field shows the name and label and sends a copy of the configured
 * event with the chosen phone number.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.ui.TypeAheadTextField;

class NameField extends TypeAheadTextField
{

    static final int kCmd_ItemSelected = 0;

	Event mContactSelectedEvent;

	void SetContactSelectedEvent(Event inEvent)
	{
		mContactSelectedEvent = inEvent;
	}

	public boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
        case kCmd_ItemSelected:
   			// |inEvent.data| is the index of the chosen phone entry
		    
		    IPCMessage theResult = (IPCMessage)inEvent.argument;
		    String theName = theResult.findString("name");
		    
		    // An empty name leaves the text empty and skips the label lookup. A name "A" with
		    // label "work" shows "A: work".
		    if (theName.length() > 0)
		    {
   	    		String[] theLabels = theResult.findStringArray("phone-labels");
   	    		String theLabel = theLabels[inEvent.data];
   	    		if (theLabel.length() > 0)
   	    			theName = theName + ": " + theLabel;
		    }
		    setText(theName);
       		
       		String[] thePhonenumbers = theResult.findStringArray("phones");
        	// The phones array is indexed by the same inEvent.data as the labels, so both must
        	// cover that index.
        	String thePhonenumber = thePhonenumbers[inEvent.data];
        		
        	// notify with a copy of the configured event
        	if (mContactSelectedEvent != null)
        	{
				// Sending a copy leaves the configured event unchanged for the next selection.
				Event		theNotificationEvent = new Event(mContactSelectedEvent);
				theNotificationEvent.argument = thePhonenumber;
				theNotificationEvent.sendToTarget();
        	}
		    return true;
		}
		return super.receiveEvent(inEvent);
	}

    NameField(ContactsFinder inFinder)
    {
    	super(inFinder);
    	inFinder.mListener = this;
	}
	

}
