/*
 * Holds the mail application's preferences and up to four account profiles in static fields,
 * backed by two settings databases: one for sort, size-display and new-mail tone settings, and a
 * shared one for general mail flags, the default account slot and the profiles. Init must run
 * first, because the getters and setters use the stores and fields it fills. Setters update the
 * field and then write it back. Those taking a transaction flag also report the change through
 * ProfileTransaction, while SetGeneralMailInfo without it refreshes the open preference views
 * instead.
 */
package apps.email;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.RingToneObject;
import danger.system.Settings;
import danger.util.StringUtils;

public class MailPrefs
	implements EmailCommands
	{
	/**
	 * mPrefsStore holds the sort, size-display and new-mail tone keys; mSharedInfoStore holds the
	 * general flags, the default account slot and the profiles under keys profile0 to profile3.
	 */
	private static SettingsDB mPrefsStore, mSharedInfoStore;
	private static int mSortType;
	private static int mSortOrder;

  	private static RingToneObject	mNewMailNotification;
	private static boolean			mShowSizes;
	
	/**
	 * Indexed by slot with length kMaxProfiles, where a null entry is an empty slot; slot 0 is
	 * filled at start-up by InitProfilesFromStore or InitProfilesWithDefaults.
	 */
	private static MailProfile[] mProfiles;
	private static GeneralMailInfo mMailInfo;
	private static int mDefaultAccountSlot;

    // Strings
    private static final String		kStr_MailPrefDBName		= "email_settings4";
    private static final String		kStr_SharedInfoDBName	= "email_sharedinfo2";
	private static final String		kStr_SortOrderKey		= "sortorder";
	private static final String 	kStr_SortTypeKey		= "sorttype";
	private static final String		kStr_NewMailKey			= "notify_new";
	private static final String     kStr_ShowSizes			= "showsizes";
	private static final String     kStr_Profile			= "profile";
	private static final String		kStr_GeneralFlags		= "general";
	private static final String		kStr_DefaultAccount		= "defaultaccount";

	private static final int		kMaxProfiles			= 4;
	
	/**
	 * Each store's existence is tested before it is opened, and the two are judged separately:
	 * with prefs present but the shared store missing, sort and tone settings load from storage
	 * while the profiles start from defaults.
	 */
	static void Init()
		{
		boolean firsttime=false, shared_firsttime=false;
		
		//Create the unified mail prefs settings db
		
		
		// Verify that the 'email settings' database exists. If not, 
		// then this is the first time.
		
		if(!SettingsDB.findDB(kStr_MailPrefDBName))
			firsttime = true;
		
			mPrefsStore = new SettingsDB(kStr_MailPrefDBName, true);

		if(!SettingsDB.findDB(kStr_SharedInfoDBName))
			shared_firsttime = true;
		
		mSharedInfoStore = new SettingsDB(kStr_SharedInfoDBName, false);
		
		if (firsttime) InitPrefsWithDefaults();
		else InitPrefsFromStore();
		
		if (shared_firsttime) InitProfilesWithDefaults();
		else InitProfilesFromStore();
		
 		}
 	
 	/**
 	 * Applies first-run values and writes each one back with the third argument true. Show-sizes
 	 * is stored as 0 without assigning mShowSizes, which keeps its static default of false.
 	 * SetSaveCopy writes the general flags once, and they are written again below with save copies
 	 * on and auto-purge at 7 days.
 	 */
 	static void InitPrefsWithDefaults()
 		{
 		mSortType = 0;
		mSortOrder = 0;
		mNewMailNotification = new RingToneObject();
		mDefaultAccountSlot = 0;
		mMailInfo = new GeneralMailInfo();
		mMailInfo.AutoPurgeDays(7);
		SetSaveCopy(true, false);
		
		mPrefsStore.setIntValue(kStr_SortOrderKey, mSortOrder, true);
		mPrefsStore.setIntValue(kStr_SortTypeKey, mSortType, true);
		mPrefsStore.setIntValue(kStr_ShowSizes, 0, true);
		mPrefsStore.setObject(kStr_NewMailKey, mNewMailNotification, true);
		mSharedInfoStore.setObject(kStr_GeneralFlags, mMailInfo, true);
		mSharedInfoStore.setIntValue(kStr_DefaultAccount, mDefaultAccountSlot, true);
 		}
 		
 	/**
 	 * Builds a fresh four-slot array holding only slot 0, named after the device user and marked
 	 * valid, and stores it as profile0. Any profiles already in mProfiles are dropped from the
 	 * array, which is why InitProfilesFromStore keeps its loaded array aside around this call.
 	 */
 	static void InitProfilesWithDefaults()
 		{
 		String SendersName = Settings.getUserName();
 		
 		
 		mProfiles = new MailProfile[kMaxProfiles];
 		mProfiles[0] = new MailProfile();
 		mProfiles[0].SetSlot(0);
 		mProfiles[0].SetValid(true);
 		mProfiles[0].SetLogin(SendersName);
	 	mSharedInfoStore.setObject(kStr_Profile + "0", mProfiles[0], true);
 		}		
		
	/**
	 * Reads each key on its own, so a failure on one does not stop the later ones; a key that
	 * fails to read gets its default assigned and written back, so the next start finds it.
	 */
	static void InitPrefsFromStore()
		{
		mMailInfo = new GeneralMailInfo();		
		
		try{
			mSortType = mPrefsStore.getIntValue(kStr_SortTypeKey);
			}
		catch(SettingsDBException e)
			{
			mSortType = 0;
			mPrefsStore.setIntValue(kStr_SortTypeKey, mSortType);
			}
		
		try{
			mSortOrder = mPrefsStore.getIntValue(kStr_SortOrderKey);
			}
		catch(SettingsDBException e)
			{
			mSortOrder = 0;
			mPrefsStore.setIntValue(kStr_SortOrderKey, mSortOrder);
			}

		try{
			// Stored as an int: 1 means on, and any other value means off.
			mShowSizes = (mPrefsStore.getIntValue(kStr_ShowSizes) == 1 ? true : false);
			}
		catch(SettingsDBException e)
			{
			mShowSizes = false;
			mPrefsStore.setIntValue(kStr_ShowSizes, 0);
			}
		
		try{
			mDefaultAccountSlot = mSharedInfoStore.getIntValue(kStr_DefaultAccount);
			}
		catch(SettingsDBException e)
			{
			mDefaultAccountSlot = 0;
			mSharedInfoStore.setIntValue(kStr_DefaultAccount, 0);
			}
			
		try{
			// getObject fills the GeneralMailInfo created at the top of this method in place.
			mSharedInfoStore.getObject(kStr_GeneralFlags, mMailInfo);
		 	}
		catch(SettingsDBException e)
		 	{
		 	mMailInfo = new GeneralMailInfo();
			mSharedInfoStore.setObject(kStr_GeneralFlags, mMailInfo);
			}
		Email.GetInstance().ResortFolderItems();
			
		mNewMailNotification = new RingToneObject();
		
		// If the tone cannot be read, the blank RingToneObject made just above is kept and stored.
		try{
			mPrefsStore.getObject(kStr_NewMailKey, mNewMailNotification);
	   		}
		catch(SettingsDBException e)
			{
			mPrefsStore.setObject(kStr_NewMailKey, mNewMailNotification);
			}
   		}
   		
   	/**
   	 * Loads profile0 to profile3 into their slots, and a missing key leaves its slot null. A key
   	 * that exists but fails to read still leaves a MailProfile with constructor defaults (slot -1,
   	 * folder Inbox) in that slot, and the slot number is logged.
   	 */
   	static void InitProfilesFromStore()
   		{
   		mProfiles = new MailProfile[kMaxProfiles];
   		for (int i = 0; i < kMaxProfiles; i++)
   			{
   			if (mSharedInfoStore.find(kStr_Profile + i) != -1)
	  	 		{
	 			mProfiles[i] = new MailProfile();
	  			try{
 					mSharedInfoStore.getObject(kStr_Profile+i, mProfiles[i]);
   	   				}
				catch(SettingsDBException e)
					{
					EmailUtils.Println(1, "MailPrefs - InitFromStore could not find profile " + i);
					}
				}
			}
			
		// Handle the case where we have profiles but no local account
		if (mProfiles[0] == null || StringUtils.isEmpty(mProfiles[0].GetLogin()))
			{
			// InitProfilesWithDefaults replaces mProfiles, so the loaded array is held aside,
			// given the new slot 0, and put back. For example, with profile1 and profile2 stored
			// but no profile0, both remain after this step.
			MailProfile[] loaded = mProfiles;
			InitProfilesWithDefaults();
			loaded[0] = mProfiles[0];
			mProfiles = loaded;
			}
   		}
	
	/**
	 * Stores the flag as 1 or 0, then redraws the browse window subtitle, so the browse window
	 * must already exist.
	 */
	static void ShowSizes(boolean flag)
		{
		mShowSizes = flag;
		mPrefsStore.setIntValue(kStr_ShowSizes, (mShowSizes ? 1 : 0));
		Email.GetInstance().mBrowseWindow.SetSubtitle();
		}
	
	static boolean ShowSizes()
		{
		return mShowSizes;
		}
		
	
	static void SetSortOrder(int order)
		{
		mSortOrder = order;
		mPrefsStore.setIntValue(kStr_SortOrderKey, mSortOrder);
		}
	
	static int GetSortOrder()
		{
		return mSortOrder;
		}
	
	/**
	 * Reduces a sort order to two values: 0 and 3 give 0, and every other value, negatives
	 * included, gives 1.
	 */
	static int StandardSortOrder(int order)
		{
		switch (order)	
			{
			case 0:
			case 3:
				return 0;
				
			default:
				return 1;
			}
		}
		
	static void SetSortType(int sorttype)
		{
		mSortType = sorttype;
		mPrefsStore.setIntValue(kStr_SortTypeKey, mSortType);
		}
	
	static int GetSortType()
		{
		return mSortType;
		}
		
	static final GeneralMailInfo GetGeneralMailInfo()
		{
		return mMailInfo;
		}
	
	/**
	 * Keeps the passed object itself as mMailInfo and writes it. With bTransact the change goes to
	 * ProfileTransaction.EditGeneralFlags; without it the prefs window, attachment limits and
	 * message management views are refreshed. Only one of the two happens.
	 */
	static final void SetGeneralMailInfo(GeneralMailInfo mailinfo, boolean bTransact)
		{
		mMailInfo = mailinfo;
		mSharedInfoStore.setObject(kStr_GeneralFlags, mMailInfo);
		if (bTransact)
			{
			ProfileTransaction.EditGeneralFlags();
			}
		else
			{
			Email.GetInstance().GetPrefsWindow().Refresh();
			Email.GetInstance().GetAttachmentLimits().Refresh();
			Email.GetInstance().GetMessageManagement().Refresh();
			}
		}

	/**
	 * Falls back to 0 without changing the stored value: if slot 2 is the default but its profile
	 * is null, 0 is returned while mDefaultAccountSlot stays 2. The slot must lie in 0 to 3, or
	 * the array access throws.
	 */
	static final int GetDefaultAccountSlot()
		{
		if (MailPrefs.mProfiles[mDefaultAccountSlot] == null)
			return 0;
		else
			return mDefaultAccountSlot;
		}
		
	/**
	 * Returns at once when the slot is unchanged, so nothing is written and no transaction is
	 * issued.
	 */
	static final void SetDefaultAccountSlot(int newslot, boolean save)
		{
		if (newslot == mDefaultAccountSlot) return;
		
		mDefaultAccountSlot = newslot;
		mSharedInfoStore.setIntValue(kStr_DefaultAccount, mDefaultAccountSlot);
		if (save)
			{
			ProfileTransaction.EditGeneralFlags();
			}
		}
		
	static void SetNewMailNotification(RingToneObject mp3)
		{
		mNewMailNotification = mp3;
		mPrefsStore.setObject(kStr_NewMailKey, mNewMailNotification);
		}

	static RingToneObject GetNewMailNotification()
		{
		return mNewMailNotification;
		}
		
	/**
	 * Locks on the profile array while it walks the slots and points each profile whose folder
	 * matches oldname, ignoring case, to newname. Each match is saved with transact true, so it
	 * also goes through ProfileTransaction.Edit and is marked verifying.
	 */
	static final void ProcessFolderNameChange(String oldname, String newname)
		{
		MailProfile p;
		int i, numProfiles;
		
		synchronized (MailPrefs.mProfiles)
			{
			numProfiles = MaxProfiles();
			for (i = 0; i < numProfiles; i++)
				{
				p = MailPrefs.GetProfile(i);
				if (p != null && oldname.equalsIgnoreCase(p.GetFolder()))
					{
					p.SetFolder(newname);
					MailPrefs.SetProfile(p, i, true);
					}
				}
			}
		}
		
	/**
	 * A null profile clears the slot: the delete transaction is issued before the store key is
	 * removed, and if that slot was the default, the default moves to 0 with the same transact
	 * flag. A non-null profile takes this slot number, which for slot 0 also sets it valid. With
	 * transact, the verifying bit is set before the store write, so the stored copy carries it.
	 */
	static void SetProfile(MailProfile p, int slot, boolean transact)
		{
		MailPrefs.mProfiles[slot] = p;
		if (p == null)
			{
			if (transact)
				ProfileTransaction.Delete(slot);
			MailPrefs.mSharedInfoStore.remove(kStr_Profile + slot);	
			if (slot == mDefaultAccountSlot)
				SetDefaultAccountSlot(0, transact);
			}
		else
			{
			p.SetSlot(slot);
			if (transact)
				{
				ProfileTransaction.Edit(p, slot);
				p.SetVerifying();
				}
			MailPrefs.mSharedInfoStore.setObject(kStr_Profile + slot, p);
			}
		}
		
	static MailProfile GetProfile(int slot)
		{
		return MailPrefs.mProfiles[slot];
		}
	
	/**
	 * Counts non-null slots, so the result is not a top index: with slots 0 and 2 filled it
	 * returns 2 while slot 2 is in use. Loops over profiles use MaxProfiles instead.
	 */
	static final int NumProfiles()
		{
		int i = 0, numProfiles;
		for (numProfiles = 0; i < kMaxProfiles; i++)
			if (mProfiles[i] != null)
				numProfiles++;
		return numProfiles;
		}
	
	static final int MaxProfiles()
		{
		return kMaxProfiles;
		}

	public static final boolean GetAutoPurge()
		{
		return mMailInfo.AutoPurge();
		}

	/**
	 * These general-flag setters change the shared mMailInfo in place and then write the whole
	 * object, so each write also carries the other general flags.
	 */
	static final void SetAutoPurge(boolean purge, boolean bTransact)
		{
		mMailInfo.AutoPurge(purge);
		mSharedInfoStore.setObject(kStr_GeneralFlags, mMailInfo);
		if (bTransact)
			ProfileTransaction.EditGeneralFlags();
		}
	
	public static final int GetAutoPurgeDays()
		{
		return mMailInfo.GetAutoPurgeDays();
		}

	public static final boolean GetAutoEmptyTrash()
		{
		return mMailInfo.AutoEmptyTrash();
		}

	static final void SetAutoEmptyTrash(boolean purge, boolean bTransact)
		{
		mMailInfo.AutoEmptyTrash(purge);
		mSharedInfoStore.setObject(kStr_GeneralFlags, mMailInfo);
		if (bTransact)
			{
			ProfileTransaction.EditGeneralFlags();
			}
		}
		
	public static final boolean GetSaveCopy()
		{
		return mMailInfo.SaveCopies();
		}

	static final void SetSaveCopy(boolean save, boolean bTransact)
		{
		mMailInfo.SaveCopies(save);
		mSharedInfoStore.setObject(kStr_GeneralFlags, mMailInfo);
		if (bTransact)
			{
			ProfileTransaction.EditGeneralFlags();
			}
		}
		
	}
