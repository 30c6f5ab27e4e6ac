/*
 * Keeps the IM application's preferences as static state in two SettingsDB stores: "im_settings"
 * holds global flags, notification sounds, the last logon and per-screen-name data, and
 * "im_accounts" maps each username to an IMLogonInfo. Init must run first, because every accessor
 * goes through mSettings or mAccounts. Per-account keys are built by prefixing the screen name
 * currently typed in the logon window's field to a fixed key, so those methods depend on that
 * field at call time. Getters read the store and fall back to defaults or cached fields on
 * SettingsDBException, while setters update the cache and write through.
 */
package apps.im;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.RingToneObject;

public class IMPrefs implements IMSounds
{
    /**
     * Package-private, unlike the other fields, so other classes in apps.im can reach the store
     * directly.
     */
    static SettingsDB mSettings;		// for prefs and username,password
    private static IM mApp; // the IM application
    /**
     * Keys are usernames and values are IMLogonInfo records, and GetUserNames lists these keys.
     */
    private static SettingsDB mAccounts;	// store of per-account stuff
    private static RingToneObject mLogonNotification;
    private static RingToneObject mLogoffNotification;
    private static RingToneObject mNewMessageNotification;
    /**
     * The three lists below serve as the objects getObject fills in place, and each is replaced by
     * a fresh empty list when a read fails.
     */
    private static IMUsernameList mBlockedList;
    /**
     * Cached array that IsBlockedUser scans; it is rebuilt after every block or unblock and at
     * logon.
     */
    private static String[] mBlockedUserNames;
    private static IMUsernameList mSendToList;
    private static IMBuddyPrefsList mBuddyPrefsList;
    /**
     * Only the cache is returned by GetLastAwayMessage, and it is loaded from the store in
     * InitAccountPrefsFromStore.
     */
    private static String mLastAwayMessage;

    // keys for per-Preferences stuff
    //
    final static String kStr_LogonKey = "$logon$";
    final static String kStr_LogoffKey = "$logoff$";
    final static String kStr_NewMessageKey = "$newmessage$";
    /**
     * In this class the user-list key is only ever removed, in InitPrefsFromStore.
     */
    final static String kStr_UserListKey = "$userlist$";
    /**
     * This key and the send-to, buddy-prefs and last-away-message keys are always appended to a
     * screen name, so "alice" gives "alice$blockedlist$".
     */
    final static String kStr_BlockedListKey = "$blockedlist$";
    final static String kStr_SendToListKey = "$sendtolist$";
    final static String kStr_BuddyPrefsListKey = "$buddyprefslist$";
    final static String kStr_DoAcceptMessageKey = "$doacceptmessage$";
    final static String kStr_DoBuddyAlertRingsKey = "$dobuddyalertrings$";
    /**
     * The last screen name and password keys are global, not prefixed by a screen name.
     */
    final static String kStr_LastScreenNameKey = "$lastscreenname$";
    final static String kStr_LastPasswordKey = "$lastpassword$";
    final static String kStr_LastAwayMessageKey = "$lastawaymessage$";
    final static String kStr_DoSmileysKey = "$dosmileys$";
    final static String kStr_DoTimestampsKey = "$dotimestamps$";
    final static String kStr_IdleTimeoutKey = "$idletimeout$";

    // defaults
    final static int kDefaultDoAcceptMessage = 1;
    /**
     * These are the fallbacks the matching getters return when a key is absent, stored as ints
     * through setIntValue.
     */
    final static int kDefaultDoBuddyAlertRings = 1;
    final static int kDefaultSavePasswordFlag = 0;
    final static int kDefaultDoTimestamps = 0;
    final static int kDefaultIdleTimeout = 0;

    // Initialize the IMPrefs object
    //
    static final void Init(IM app)
    {
	// Must be set before either init path, since both build an IMBuddyPrefsList from mApp.
	mApp = app; 

	// open the SettingsDB to store all the per-Prefs stuff
	// if it doesn't exist, set up the default prefs
	//
	boolean setupDefaults = SettingsDB.findDB("im_settings") ? false : true;
	mSettings = new SettingsDB("im_settings", true);
	if (setupDefaults) 
	    InitPrefsWithDefaults();
	else
	    InitPrefsFromStore();

	// open the SettingsDB to store all the per-Account stuff
	//
	mAccounts = new SettingsDB("im_accounts", true);
    }


    // InitPrefsWithDefaults() - set up the default Prefs
    //
    static final void InitPrefsWithDefaults()
    {
	// The default tones get IDs 1, 2 and 3, the same IDs the Get...Notification methods preset on
	// the object they fill.
	mLogonNotification = new RingToneObject();
	mLogonNotification.setID(1);
	mLogoffNotification = new RingToneObject();
	mLogoffNotification.setID(2);
	mNewMessageNotification = new RingToneObject();
	mNewMessageNotification.setID(3);
	mBlockedList = new IMUsernameList();	// start with empty block list
	mSendToList = new IMUsernameList();	// start with empty send to list
	mBuddyPrefsList = new IMBuddyPrefsList(mApp);
    }


    // InitPrefsFromStore - load in values we've stored to the store
    //
    static final void InitPrefsFromStore()
    {
	// get the pre-set prefs
	//
	mLogonNotification = GetLogonNotification();
	mLogoffNotification = GetLogoffNotification();
	mNewMessageNotification = GetNewMessageNotification();
	if (mLogonNotification==null || mLogoffNotification==null || mNewMessageNotification==null)
	    InitPrefsWithDefaults();

	// blank the userlist
	mSettings.remove(kStr_UserListKey);
	
	// start the per-account prefs empty
	mBlockedList = new IMUsernameList();	// start with empty block list
	mSendToList = new IMUsernameList();	// start with empty send to list
	mBuddyPrefsList = new IMBuddyPrefsList(mApp);
    }


    // SetLogonNotification - set Logon notification sound
    //
    static final void SetLogonNotification(RingToneObject r)
    {
	// Cache and store are updated together, so the getter's fallback after a failed read returns
	// this same value.
	mLogonNotification = r;
	mSettings.setObject(kStr_LogonKey, r);
    }

    // GetLogonNotification - get Logon notification sound
    //
    static final RingToneObject GetLogonNotification()
    {
	// A fresh object preset with ID 1 is filled by getObject; on success it replaces the cache,
	// and on SettingsDBException r is discarded and the previous cached value, which may be null,
	// is returned.
	RingToneObject r = new RingToneObject();
	r.setID(1);
	try {
	    mSettings.getObject(kStr_LogonKey, r);
	    mLogonNotification = r; // save it til next time
	    return r;
	} catch(SettingsDBException e) {
	    return mLogonNotification;
	}
    }
    

    // SetLogoffNotification - set Logoff notification sound
    //
    static final void SetLogoffNotification(RingToneObject r)
    {
	mLogoffNotification = r;
	mSettings.setObject(kStr_LogoffKey, r);
    }

    // GetLogoffNotification - get Logoff notification sound
    //
    static final RingToneObject GetLogoffNotification()
    {
	// Same pattern as GetLogonNotification, with ID 2.
	RingToneObject r = new RingToneObject();
	r.setID(2);
	try {
	    mSettings.getObject(kStr_LogoffKey, r);
	    mLogoffNotification = r; // save it til next time
	    return r;
	} catch(SettingsDBException e) {
	    return mLogoffNotification;
	}
    }
    

    // SetNewMessageNotification - set New Message notification sound
    //
    static final void SetNewMessageNotification(RingToneObject r)
    {
	mNewMessageNotification = r;
	mSettings.setObject(kStr_NewMessageKey, r);
    }

    // GetNewMessageNotification - get New Message notification sound
    //
    static final RingToneObject GetNewMessageNotification()
    {
	// Same pattern as GetLogonNotification, with ID 3.
	RingToneObject r = new RingToneObject();
	r.setID(3);
	try {
	    mSettings.getObject(kStr_NewMessageKey, r);
	    mNewMessageNotification = r; // save it til next time
	    return r;
	} catch(SettingsDBException e) {
	    return mNewMessageNotification;
	}
    }
 
    
    // GetBuddyPrefsList - return the IMBuddyPrefsList
    //
    static final IMBuddyPrefsList GetBuddyPrefsList()
    {
	// The screen name is read from the logon field on each call, so the key follows whatever name
	// is typed there now.
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	try {
	    // On success the existing list is refilled in place; on failure it is replaced by an empty
	    // one rather than kept.
	    mSettings.getObject(thisScreenName+kStr_BuddyPrefsListKey, mBuddyPrefsList);
	} catch(SettingsDBException e) {
	    mBuddyPrefsList = new IMBuddyPrefsList(mApp);
	}
	return mBuddyPrefsList;
    }


    // SaveBuddyPrefsList - save the whole list
    //
    static final void SaveBuddyPrefsList()
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	mSettings.setObject(thisScreenName+kStr_BuddyPrefsListKey, mBuddyPrefsList);
    }


    // SaveBuddyPrefs - save this stuff
    //
    static final void SaveBuddyPrefs(BuddyRecord b)
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	// The in-memory list changes first and then the whole list is written under the account key;
	// DeleteBuddyPrefs, GCBuddyPrefs and DeleteMarkedPrefs follow the same update-then-write
	// order.
	mBuddyPrefsList.SaveBuddyPrefs(b);
	mSettings.setObject(thisScreenName+kStr_BuddyPrefsListKey, mBuddyPrefsList);
    }

    // RestoreBuddyPrefs - restore buddy's prefs
    //
    static final void RestoreBuddyPrefs(BuddyRecord b)
    {
	// Reads only the in-memory list, so it reflects what was last loaded at logon or by
	// GetBuddyPrefsList.
	mBuddyPrefsList.RestoreBuddyPrefs(b);
    }


    // DeleteBuddyPrefs() - delete this guy's prefs
    //
    static final void DeleteBuddyPrefs(BuddyRecord b)
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	mBuddyPrefsList.RemoveBuddyPrefs(b);
	mSettings.setObject(thisScreenName+kStr_BuddyPrefsListKey, mBuddyPrefsList);
    }

    // GCBuddyPrefs()
    //
    static final void GCBuddyPrefs(String[] validkeys)
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	mBuddyPrefsList.GCBuddyPrefs(validkeys);
	mSettings.setObject(thisScreenName+kStr_BuddyPrefsListKey, mBuddyPrefsList);
    }


    //  Mark/Delete
    //
    static final void MarkPrefsForDelete(String[] validkeys, int markState)
    {
	// Only marks entries in memory and writes nothing; DeleteMarkedPrefs removes the marked
	// entries and persists the list.
	mBuddyPrefsList.MarkPrefsForDelete(validkeys, markState);
    }

    static final void DeleteMarkedPrefs()
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	mBuddyPrefsList.DeleteMarkedPrefs();
	mSettings.setObject(thisScreenName+kStr_BuddyPrefsListKey, mBuddyPrefsList);
    }



    // SetUserName()
    //
    static final void SetUserName(String username)
    {
	// An empty IMLogonInfo is added only when none is stored, so an existing password and last
	// logon survive a repeated call.
	if (username.length()==0) return; // empty, don't add to list
	if (GetLogonInfo(username)==null) {
	    mAccounts.setObject(username, new IMLogonInfo());
	}
    }

    // GetLogonInfo
    //
    static final IMLogonInfo GetLogonInfo(String username)
    {
	// Null stands both for an empty username and for one absent from mAccounts, and callers treat
	// the two alike.
	IMLogonInfo info = new IMLogonInfo();
	if (username.length()==0) return (IMLogonInfo)null; // empty
	try {
	    mAccounts.getObject(username, info);
	} catch (SettingsDBException e) { return (IMLogonInfo)null; }
	return info;
    }

    static final void SetPassword(String username, String password)
    {
	if (username.length()==0) return; // empty, don't add to list
	IMLogonInfo info = GetLogonInfo(username);
	// The read-modify-write keeps the other IMLogonInfo fields, such as mLastLogon, when only the
	// password changes.
	if (info==null) info = new IMLogonInfo();
	info.mPassword = password;
	mAccounts.setObject(username, info);
    }
    static final String GetPassword(String username)
    {
	IMLogonInfo info = GetLogonInfo(username);
	// For an unknown user a fresh IMLogonInfo supplies the result, so its default mPassword is
	// returned rather than an exception being raised.
	if (info==null) info = new IMLogonInfo();
	return info.mPassword;
    }

    static final void SetLastLogon(String username, int lastLogon)
    {
	if (username.length()==0) return; // empty, don't add to list
	IMLogonInfo info = GetLogonInfo(username);
	if (info==null) info = new IMLogonInfo();
	info.mLastLogon = lastLogon;
	mAccounts.setObject(username, info);
    }


    // GetUserNames
    //
    static final String[] GetUserNames()
    {
	// Keys are fetched by index from 0 to num-1, so the array follows the store's own entry order.
	int num = mAccounts.getNumEntries();
	String[] res = new String[num];
	if (num==0) return res;
	for (int i=0; i < num; i++)
	    res[i] = mAccounts.getKey(i);
	return res;
    }


    // RemoveUserName()
    //
    static final void RemoveUserName(String username)
    {
	// Removes the account record and its four suffixed per-account entries; folder-state entries,
	// keyed by screen name plus folder title, stay in the store.
	String currentLogin = GetLastScreenName();
        mAccounts.remove(username);
	DeleteAccountPrefs(username);

	// The saved last screen name and password are blanked when no last name is stored or when it
	// matches the removed user case-insensitively.
	if ((currentLogin == null) || currentLogin.equalsIgnoreCase(username)) {
		SetLastScreenName("");
		SetLastPassword("");
	}
    }


    // SetBlockedUserName
    //
    static final void SetBlockedUserName(String username)
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	// The list is reloaded from the store before adding, so the add applies to the current screen
	// name's stored list; the cached array for IsBlockedUser is then rebuilt.
	mBlockedList = GetBlockedList();
	mBlockedList.AddUser(username);
	mSettings.setObject(thisScreenName+kStr_BlockedListKey, mBlockedList);
	mBlockedUserNames = GetBlockedUserNames();
    }


    // IMUsernameList GetBlockedList()
    //
    static final IMUsernameList GetBlockedList()
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	try {
	    mSettings.getObject(thisScreenName+kStr_BlockedListKey, mBlockedList);
	} catch(SettingsDBException e) {
	    mBlockedList = new IMUsernameList();
	}
	return mBlockedList;
    }


    // GetBlockedUserNames()
    //
    static final String[] GetBlockedUserNames()
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	try {
	    // Also refreshes mBlockedList as a side effect, which InitAccountPrefsFromStore relies on
	    // when it calls this right after GetBlockedList.
	    mSettings.getObject(thisScreenName+kStr_BlockedListKey, mBlockedList);
	} catch(SettingsDBException e) {
	    mBlockedList = new IMUsernameList();
	}
	int num = mBlockedList.GetSize();
        String users[] = new String[num];
        for (int i=0; i < num; i++) {
	    users[i] = mBlockedList.GetUser(i);
	}
	return users;
    }


    // boolean IsBlockedUser(String username)
    //
    static final boolean IsBlockedUser(String username)
    {
	// checks the cached blocked names, not the store
	//
	for (int i=0; i < mBlockedUserNames.length; i++) {
	    // The match ignores case, so a block on "Bob" also catches "bob".
	    if (mBlockedUserNames[i].equalsIgnoreCase(username)) return true;
	}
	return false;
    }
    




    // UnblockUserName()
    //
    static final void UnblockUserName(String username)
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	try {
	    // On a failed read the current in-memory list is kept and the removal applies to it,
	    // unlike GetBlockedList, which would start an empty list.
	    mSettings.getObject(thisScreenName+kStr_BlockedListKey, mBlockedList);
	} catch(SettingsDBException e) {
	}
	mBlockedList.RemoveUser(username);
	mSettings.setObject(thisScreenName+kStr_BlockedListKey, mBlockedList);
	mBlockedUserNames = GetBlockedUserNames();
    }

    // UnblockAll
    //
    static final void UnblockAll()
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	try {
	    mSettings.getObject(thisScreenName+kStr_BlockedListKey, mBlockedList);
	} catch(SettingsDBException e) {
	}
	// The emptied list is written back, so the key stays in the store holding no users rather than
	// being removed.
	mBlockedList.RemoveAll();
	mSettings.setObject(thisScreenName+kStr_BlockedListKey, mBlockedList);
	mBlockedUserNames = GetBlockedUserNames();
    }



    // GetSendToList(), GetSendToUserNames(), SetSendToUserName()
    //
    static final IMUsernameList GetSendToList()
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	try {
	    mSettings.getObject(thisScreenName+kStr_SendToListKey, mSendToList);
	} catch(SettingsDBException e) {
	    mSendToList = new IMUsernameList();
	}
	return mSendToList;
    }

    /**
     * Does the same read as GetSendToList, then copies the users by index into a new array.
     */
    static final String[] GetSendToUserNames()
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	try {
	    mSettings.getObject(thisScreenName+kStr_SendToListKey, mSendToList);
	} catch(SettingsDBException e) {
	    mSendToList = new IMUsernameList();
	}
	int num = mSendToList.GetSize();
        String users[] = new String[num];
        for (int i=0; i < num; i++) {
	    users[i] = mSendToList.GetUser(i);
	}
	return users;
    }


    static final void SetSendToUserName(String username)
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	// Reloads the stored list before adding and writing it back; unlike the blocked list, no
	// cached array is kept.
	mSendToList = GetSendToList();
	mSendToList.AddUser(username);
	mSettings.setObject(thisScreenName+kStr_SendToListKey, mSendToList);
    }

    


    
    // SetDoAcceptMessage()
    //
    static final void SetDoAcceptMessage(int doit)
    {
	// Writes only when the value differs from what the getter reports, including the default:
	// setting 1 on a fresh store writes nothing, the key stays absent, and later reads still yield
	// 1.
	if (GetDoAcceptMessage() != doit)
	    mSettings.setIntValue(kStr_DoAcceptMessageKey, doit);
    }

    // GetDoAcceptMessage()
    //
    static final int GetDoAcceptMessage()
    {
	int iValue;
	try {
	    iValue = mSettings.getIntValue(kStr_DoAcceptMessageKey);
	} catch(SettingsDBException e) {
	    return kDefaultDoAcceptMessage;
	}
	return iValue;		// use this value
    }


    // SetDoBuddyAlertRings()
    //
    static final void SetDoBuddyAlertRings(int doit)
    {
	// Same compare-then-write as SetDoAcceptMessage, with a default of 1.
	if (GetDoBuddyAlertRings() != doit)
	    mSettings.setIntValue(kStr_DoBuddyAlertRingsKey, doit);
    }

    // GetDoBuddyAlertRings()
    //
    static final int GetDoBuddyAlertRings()
    {
	int iValue;
	try {
	    iValue = mSettings.getIntValue(kStr_DoBuddyAlertRingsKey);
	} catch(SettingsDBException e) {
	    return kDefaultDoBuddyAlertRings;
	}
	return iValue;		// use this value
    }


    // SetLastScreenName
    // The Screen Name of the last user to log before we quit
    // for preset
    //
    static final void SetLastScreenName(String lastScreenName)
    {
	if (GetLastScreenName() != lastScreenName)
	    mSettings.setStringValue(kStr_LastScreenNameKey, lastScreenName);
    }

    static final String GetLastScreenName()
    {
	// A missing key is expected to come back as null, which is why RemoveUserName and
	// InitAccountPrefsFromStore check for null.
	return mSettings.getStringValue(kStr_LastScreenNameKey);
    }


    // SetLastPassword
    //
    static final void SetLastPassword(String lastPassword)
    {
	if (GetLastPassword() != lastPassword)
	    mSettings.setStringValue(kStr_LastPasswordKey, lastPassword);
    }

    static final String GetLastPassword()
    {
	return mSettings.getStringValue(kStr_LastPasswordKey);
    }


    // LastAwayMessage
    static final void SetLastAwayMessage(String lastAwayMessage)
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	// Both the cache and the per-screen-name store entry are set, but GetLastAwayMessage reads
	// only the cache.
	mLastAwayMessage = lastAwayMessage;
	mSettings.setStringValue(thisScreenName+kStr_LastAwayMessageKey, lastAwayMessage);
    }

    static final String GetLastAwayMessage()
    {
	return mLastAwayMessage;
    }


    // FolderState
    static final void SaveFolderState(BuddyGroup folder)
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	// The key is the screen name directly followed by the folder title, so "alice" and "Friends"
	// give "aliceFriends", with no $...$ suffix.
	String folderName = thisScreenName+folder.getTitle();
	// An open folder is stored as 1 and a closed one as 0.
	int isOpen = folder.isOpen() ? 1 : 0;
	mSettings.setIntValue(folderName, isOpen);
    }

    static final void RestoreFolderState(BuddyGroup folder)
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	String folderName = thisScreenName+folder.getTitle();
	// Starts from the folder's current state, so when no entry exists that state is saved and then
	// re-applied unchanged.
	int isOpen = folder.isOpen() ? 1 : 0;
	try {
	    isOpen = mSettings.getIntValue(folderName);
	} catch(SettingsDBException e) {
	    SaveFolderState(folder);
	}
	// Any positive stored value opens the folder, and zero or a negative value closes it.
	if (isOpen>0) folder.open(); else folder.close();
    }


    //
    // Initialize the per-Account prefs when Logging On
    //    
    static final void InitAccountPrefsFromStore()
    {
	// Must run after the logon field holds the name being logged on, since every load below builds
	// its key from it.
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	mBlockedList = GetBlockedList();
	// Fills the cached array IsBlockedUser scans, so it must run before any block check for this
	// account.
	mBlockedUserNames = GetBlockedUserNames();
	mSendToList = GetSendToList();
	mBuddyPrefsList = GetBuddyPrefsList();
	mLastAwayMessage = mSettings.getStringValue(thisScreenName+kStr_LastAwayMessageKey);
	// A missing away message becomes "", so GetLastAwayMessage returns "" rather than null for an
	// account that has none.
	if (mLastAwayMessage==null) mLastAwayMessage = "";
    }
    static final void ResetAccountPrefs()
    {
	// Clears only the in-memory per-account state; stored entries are untouched and
	// InitAccountPrefsFromStore can load them again.
	mBlockedList = new IMUsernameList();
	mSendToList = new IMUsernameList();
	mBuddyPrefsList = new IMBuddyPrefsList(mApp);
	mLastAwayMessage = "";
    }

    static final void DeleteAccountPrefs(String thisScreenName)
    {
	// The name comes as a parameter instead of from the logon field, so RemoveUserName can clear
	// any account; only the four suffixed keys are removed.
	mSettings.remove(thisScreenName+kStr_BuddyPrefsListKey);
	mSettings.remove(thisScreenName+kStr_BlockedListKey);
	mSettings.remove(thisScreenName+kStr_SendToListKey);
	mSettings.remove(thisScreenName+kStr_LastAwayMessageKey);
    }


    static final void DeleteFolderState(BuddyGroup folder)
    {
	String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	String folderName = thisScreenName+folder.getTitle();
	mSettings.remove(folderName);
    }

    static final void RenameFolderState(BuddyGroup folder, String newFolderName)
    {
        String thisScreenName = IM.mLogonWindow.mScreenNameField.getString();
	String folderName = thisScreenName+folder.getTitle();
	// A missing old entry leaves 0, so a folder with no saved state is recorded as closed under
	// the new name.
	int isOpen = 0;
	try {
	    isOpen = mSettings.getIntValue(folderName);
	    // Removal happens only after a successful read, so a failed read leaves the store
	    // unchanged apart from the write below.
	    mSettings.remove(folderName);	    
	} catch(SettingsDBException e) {
	}
	// The new key uses newFolderName directly, and the folder object's own title is not changed
	// here.
	mSettings.setIntValue(thisScreenName+newFolderName, isOpen);
    }



    // SetDoSmileys()
    //
    static final void SetDoSmileys(int enabled) {
        // Compares against the getter's result, which is 0 when the key is absent, so disabling on
        // a fresh store writes nothing.
        if (GetDoSmileys() != enabled) {
	    mSettings.setIntValue(kStr_DoSmileysKey, enabled);
	}
    }
    static final int GetDoSmileys() {
        try {
	    return mSettings.getIntValue(kStr_DoSmileysKey);
	} catch(SettingsDBException e) {
	    // An absent key reads as a literal 0, since no named default exists for smileys.
	    return 0;
	}
    }
    
    // GetDoTimestamps()
    //
    static final int GetDoTimestamps() {
        try {
	    return mSettings.getIntValue(kStr_DoTimestampsKey);
	} catch(SettingsDBException e) {
	    // An absent key falls back to kDefaultDoTimestamps, which is 0.
	    return kDefaultDoTimestamps;
	}
    }
    
    // SetIdleTimeout()
    //
    static final void SetIdleTimeout(int timeoutSeconds) {
        // The value is stored and passed to the app as the "idle-timeout" option only on a change,
        // with 300 sent as "300"; setting 0 on a fresh store matches the default and sends
        // nothing.
        if (GetIdleTimeout() != timeoutSeconds) {
	    mSettings.setIntValue(kStr_IdleTimeoutKey, timeoutSeconds);
	    mApp.IMP_Configure("idle-timeout", String.valueOf(timeoutSeconds));
	}
    }
    static final int GetIdleTimeout() {
        try {
	    return mSettings.getIntValue(kStr_IdleTimeoutKey);
	} catch(SettingsDBException e) {
	    return kDefaultIdleTimeout;
	}
    }
    
}
