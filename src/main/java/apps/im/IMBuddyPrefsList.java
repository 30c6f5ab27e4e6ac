package apps.im;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.LinkedList;

import java.io.IOException;

/**
 * Persistent list of per-buddy notification preferences, keyed by screen name.
 */
public class IMBuddyPrefsList implements Storable, IMCommands
{
    private static IM mApp;
    static int kProtocolVersion = 1;
    
    // LinkedList containing BuddyPref records
    LinkedList mEntries;
    
	/**
	 * Each entry is written as: name, custom flag, then filter flags and ID for the logon, logoff
	 * and new-message sounds. readFromStream must read in exactly this order. When mEntries is
	 * null, nothing is written, not even the count.
	 */
	public void writeToStream( ObjectOutputStream output ) throws IOException
	{
	    if (kProtocolVersion == 1)
	    {
	        if (mEntries == null) 
	            return;    
	        int i, count;
	        count = mEntries.size();
	        output.writeInt( count );
	        for (i = 0; i < count; i++)
	        {
	            BuddyPrefs b = (BuddyPrefs) mEntries.get( i );
	            output.writeString( b.name );
	            output.writeInt( b.hasCustomNotification );
	            // Only the filter flags and ID of each sound are stored, so all three sounds must
	            // be non-null here.
	            output.writeInt( b.logonNotification.getFilterFlags() );
	            output.writeInt( b.logonNotification.getID() );
	            output.writeInt( b.logoffNotification.getFilterFlags() );
	            output.writeInt( b.logoffNotification.getID() );
	            output.writeInt( b.newMessageNotification.getFilterFlags() );
	            output.writeInt( b.newMessageNotification.getID() );
	        }
	    }
	}
	
	/**
	 * Replaces any existing entries. The version argument is not consulted; only kProtocolVersion
	 * decides the layout.
	 */
	public void readFromStream( ObjectInputStream input, int version ) throws IOException
	{
	    if (kProtocolVersion == 1)
	    {
	        mEntries = new LinkedList();
	        int i, count;
	        
	        count = input.readInt();
	        
	        for (i = 0; i < count; i++)
	        {
	            BuddyPrefs b = new BuddyPrefs();
	            b.name = input.readString();
    	        b.hasCustomNotification = input.readInt();
    	        b.logonNotification = new RingToneObject();
    	        b.logonNotification.setFilterFlags( input.readInt() );
    		    b.logonNotification.setID( input.readInt() );
    		    b.logoffNotification = new RingToneObject();
    		    b.logoffNotification.setFilterFlags( input.readInt() );
    		    b.logoffNotification.setID( input.readInt() );
    		    b.newMessageNotification = new RingToneObject();
    		    b.newMessageNotification.setFilterFlags( input.readInt() );
    		    b.newMessageNotification.setID( input.readInt() );
    		    
    		    mEntries.add( b );
	        }
	    }
	}

	public int getClassVersion()
	{
		return kProtocolVersion;
	}

    public int getClassID()
    {
        return IM.mClassID;
    }
    
    /**
     * Linear search by exact, case-sensitive name; returns null when absent.
     */
    public BuddyPrefs FindBuddyPrefs( String screenName )
    {

        int i, count;
        count = mEntries.size();
        
        for (i = 0; i < count; i++)
        {
            BuddyPrefs b = (BuddyPrefs) mEntries.get( i );
            if (b.name.compareTo( screenName ) == 0)
                return b;
        }
        return null;
    }    
        
    /**
     * Removes any old record first, so each name appears at most once; the new record goes to the
     * end.
     */
    public void SaveBuddyPrefs( BuddyRecord b )
    {
        BuddyPrefs bp = FindBuddyPrefs( b.Name() );
        if (bp != null)
            mEntries.remove( bp );
        bp = new BuddyPrefs( b.Name(), b.HasCustomNotification(), b.GetLogonNotification(), b.GetLogoffNotification(), b.GetNewMessageNotification() );
        mEntries.add( bp );
    }
                
    /**
     * Returns false and leaves the buddy untouched when no record exists. Any positive stored flag
     * counts as custom.
     */
    public boolean RestoreBuddyPrefs( BuddyRecord b )
    {
        BuddyPrefs bp = FindBuddyPrefs( b.Name() );
        if (bp != null)
        {
            boolean hasCustomNotification;
            
            hasCustomNotification = (bp.hasCustomNotification > 0) ? true : false;
            b.SetCustomNotification( hasCustomNotification );
            b.SetLogonNotification( bp.logonNotification );
            b.SetLogoffNotification( bp.logoffNotification );
            b.SetNewMessageNotification( bp.newMessageNotification );
            return true;
        }
        return false;
    }
    
    public void RemoveBuddyPrefs( BuddyRecord b )
    {
        BuddyPrefs bp = FindBuddyPrefs( b.Name() );
        if (bp != null)
            mEntries.remove( bp );
    }
    
    // we need to clean out any buddy prefs that don't have buddy
    // records associated with them.
    // the users array is walked in small batches via events; prefs
    // of listed users with custom notification settings are marked
    // to keep, and everything unmarked is deleted afterwards.
    
    final void GCBuddyPrefs( String[] users )
    {
        // let the system do some work
        mApp.sendEvent( new Event( IMCommands.kCmd_MarkPrefsForDelete, 0, 0, users ) );
    }
    
    /**
     * Handles one batch and then reschedules itself with the next start index. Once the array is
     * exhausted it requests deletion instead. For example, startAt 0 looks up users[0], users[2]
     * and users[4], and the next batch starts at 6.
     */
    final void MarkPrefsForDelete( String[] users, int startAt )
    {
        // our goal here is to go thru our 
        // array of screennames and set the save
        // flag of all users that have custom
        // notifications.
        
        int i;
        i = startAt;
        
        // go thru the user array until we exhaust
        // it or we've done a few items
        while (i < users.length && ((i - startAt) < 6))
        {
            String scrname = users[ i++ ];
            // The second increment skips the element after each name, so only every other element
            // is looked up.
            i++;
            BuddyPrefs b = FindBuddyPrefs( BuddyRecord.NormalizeName( scrname ) );
            if (b != null && b.hasCustomNotification != 0)
                b.save = true;
        }
        if (i < users.length)
        {
            mApp.sendEvent( new Event( IMCommands.kCmd_MarkPrefsForDelete, 0, i, users ) );
        }
        else
            mApp.sendEvent( new Event( IMCommands.kCmd_DeleteMarkedPrefs, 0, 0, null ) );
    }
    
    /**
     * The index advances only when an entry is kept, because removal shifts later entries down.
     * Save flags of kept entries are reset here.
     */
    final void DeleteMarkedPrefs()
    {
        int i;
        
        i = 0;
        while (i < mEntries.size())
        {
            BuddyPrefs b = (BuddyPrefs) mEntries.get( i );
            if (b.save == false)
                mEntries.remove( i );
            else { b.save = false; i++; }
        }
    }
    
    private final void clearEntries()
    {
        mEntries = null;
    }
    
    public IMBuddyPrefsList( IM app )
    {
        clearEntries();
        mApp = app;
        mEntries  = new LinkedList();
    }
}
