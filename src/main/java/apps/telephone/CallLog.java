package apps.telephone;

import danger.app.DataStore;
import danger.app.ResourceIDs;
import danger.internal.PhoneNumberFormatter;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

//////////////////////////////////////////////////////////////////////

class CallLog implements  Resources, ResourceIDs {
    /**
     * Created on first use, which loads every stored record.
     */
    static CallLog GetCallLog() {
	return (sCallLog == null) ? sCallLog = new CallLog() : sCallLog;
    }
    
    // returns the 5 most recent, unique calls from the call list (a Vector of CallInfos)
    // in the passed-in vectors (all of which must be non-null)
    static void GetUniqueRecentCalls(Vector names, Vector numbers, Vector types) {
	if (names == null || numbers == null || types == null)
	    throw(new NullPointerException("All 3 recent call data vectors need to be non-null."));
	
	int numCallsFound = 0;
	Hashtable names_added = new Hashtable();
	Vector ca_list = GetCallLog().GetAllCalls();
	
	// enumerate over all the logs, collecting "the most recent" 5 calls
	for (int ca_index = (ca_list.size() - 1); ca_index >= 0 && numCallsFound < 5; --ca_index) {
	    // extract some info
	    CallInfo	ci = (CallInfo)ca_list.elementAt(ca_index);
	    
	    // validate-- check for uniqueness
	    if (StringUtils.isEmpty(ci.mDialedNumber)
		|| names_added.containsKey(ci.mDialedNumber)
		|| ci.mIsVoiceMail)
		continue;
	    
	    // remember this number, even if it produces no listing
	    names_added.put(ci.mDialedNumber, ci);
	    
	    // construct the name to store in the returned data structures
	    String displayName = null;
	    String phoneLabel = null;
	    int callType = 0;
	    
	    // calc the (name, label) to display
	    if (ci.mEntryName != null) {
		// Shown as "Name: Label", as the name alone when there is no label, or as the formatted
		// number when there is no name.
		displayName = ci.mEntryName +
		    ((ci.mEntryLabel == null || ci.mEntryLabel.length() == 0) ?
		     "" : (": " + ci.mEntryLabel));
	    } else if (ci.mPhoneNumber != null) {
		displayName = PhoneNumberFormatter.formatPhoneNumber(ci.mPhoneNumber);
	    }
	    
	    // add the new query to our arrays
	    if (displayName != null) {
		// The three vectors stay parallel, with one element each per listed call.
		names.addElement(displayName);
		numbers.addElement(ci.mPhoneNumber);
		
		// finally add the call type
		if (ci.IsIncoming() && (ci.mCallState == 5))
		    callType = -5000;
		else if (ci.IsIncoming())
		    callType = -5010;
		else
		    callType = -5020;
		types.addElement(new Integer(callType));
		
		numCallsFound++;
	    }
	}
	
	if (numCallsFound == 0) {
	    names = null;
	    numbers = null;
	    types = null;
	}
    }
    
    void AddCallInfo(CallInfo newCI) {
	// write out to the store
	try {
	    // The list and the store are appended together so their indexes match. If serializing
	    // fails, neither is changed.
	    byte[] cibuf = newCI.Serialize();
	    if (cibuf != null) {
		// append new calls only.
		mCallInfos.addElement(newCI);
		mStore.addRecord(cibuf);
	    }
	    // trim off the oldest call
	    while (mCallInfos.size() > kMaxCalls)  {
		mCallInfos.removeElementAt(0);
		mStore.removeRecord(0);
	    }
	} catch (IOException exception) {
	    // no noise since a dropped call isn't all that bad
	}
    }
    
    void ClearCallLog() {
	// empty the store
	mStore.removeAllRecords();
	// start over with an empty list
	mCallInfos = new Vector();
    }
    
    Vector GetAllCalls() {
	// Returns the log's own vector, not a copy.
	return mCallInfos;
    }
    
    Vector GetIncomingCalls() {
	// build a vector of the incoming calls.
	Vector	incomingCalls = new Vector();
	int	numPCalls = mCallInfos.size();
	// extract all the incoming
	for (int pcallIndex = 0; pcallIndex < numPCalls; ++pcallIndex) {
	    CallInfo pCallI = (CallInfo)mCallInfos.elementAt(pcallIndex);
	    if (pCallI.IsIncoming()) {
		// skip the missed calls
		if ((pCallI.mCallState != 5))
		    incomingCalls.addElement(pCallI);
	    }
	}
	
	return incomingCalls;
    }
    
    Vector GetOutgoingCalls() {
	// build a vector of the outgoing calls.
	Vector	outgoingCalls = new Vector();
	int	numPCalls = mCallInfos.size();
	// extract all the outgoing
	for (int pcallIndex = 0; pcallIndex < numPCalls; ++pcallIndex) {
	    CallInfo pCallI = (CallInfo)mCallInfos.elementAt(pcallIndex);
	    if (pCallI.IsOutgoing())
		outgoingCalls.addElement(pCallI);
	}
	
	return outgoingCalls;
    }
    
    Vector GetMissedCalls() {
	Vector	missedCalls = new Vector();
	int	numPCalls = mCallInfos.size();
	// extract all the missed
	for (int pcallIndex = 0; pcallIndex < numPCalls; ++pcallIndex) {
	    CallInfo pCallI = (CallInfo)mCallInfos.elementAt(pcallIndex);
	    if (pCallI.IsIncoming() && (pCallI.mCallState == 5))
		missedCalls.addElement(pCallI);
	}
	
	return missedCalls;
    }
    
    ///////////////////////////////////////////////////////////////////////
    // data
    final static int	kSerialInt = 0;
    final static int	kSerialString = 1;
    final static int	kSerialFlagFalse = 2;
    final static int	kSerialFlagTrue = 3;
    static CallLog		sCallLog = null;
    
    final static int	kMaxCalls = 100;
    final static String	kCallLogStoreName = "CallLogStore";
    DataStore	mStore;
    Vector		mCallInfos;
    
    ///////////////////////////////////////////////////////////////////////
    // internals
    private final Vector BuildCallLogFromStore(DataStore inStore) {
	Vector	calls = new Vector();
	// build the call records from the store
	int			numRecords = inStore.getRecordCount();
	for (int recordIndex = 0; recordIndex < numRecords; ++recordIndex) {
	    CallInfo ci = null;
	    
	    try {
		// A record that fails to load, for example one with an older version, is left out of the
		// list but stays in the store.
		ci = CallInfo.Unserialize(inStore.getRecordData(recordIndex));
	    } catch (Exception iox) {
		// nuke the call because it is too hard to try to
		// recover it.
	    }
	    
	    if (ci != null)
		calls.addElement(ci);
	}
	
	return calls;
    }
    
    ///////////////////////////////////////////////////////////////////////
    // construction
    protected CallLog() {
	mStore = DataStore.createDataStore(kCallLogStoreName);
	mCallInfos = BuildCallLogFromStore(mStore);
    }
}
