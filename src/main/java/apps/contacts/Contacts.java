/*
 * Runs the contacts application: each contact card is a record in a positional DataStore, and a
 * ContactCacheItem mirrors it in one of two vectors kept sorted by mComparator, one for active
 * contacts and one for the trash. A third vector holds the non-trashed items that have a custom
 * ring tone, kept in their natural order. UI commands arrive through receiveEvent. Sync traffic
 * arrives through networkEvent, where the object store gets the first chance to handle it, and
 * ContactsTransaction commands replace or edit labels, categories and IM services, each saved as
 * one serialized record in its own DataStore. Code that adds, removes or moves a contact keeps
 * each item's mIndex equal to its record's position, re-sorts the vectors and refreshes the lookup
 * list and browser. The constructor sets mMe first, restores saved state, builds the comparator,
 * loads contacts, then opens the browser and starts the object store.
 */
package apps.contacts;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.SyncObjectTransaction;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.NotificationManager;
import danger.ui.StandardAlertWindow;
import danger.util.Collections;
import danger.util.DEBUG;
import danger.util.TextFinder;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

public class Contacts extends Application
        implements ContactCommands, SystemStrings, Resources, ResourceIDs, AppResources
{

    /**
     * Names of the DataStores this class finds or creates; the settings store has an older and a
     * newer name, and RestoreSettingsFromDataStore tries the newer one first.
     */
    static final String kStr_ContactsDataStoreName = "Contacts:Base";
    static final String kStr_SettingsDataStoreName = "Contacts:Settings";
    static final String kStr_SettingsDataStoreName2 = "Contacts:SettingsV2";
    static final String kStr_CategoriesDataStoreName = "Contacts:Categories";
    static final String kStr_LabelsDataStoreName = "Contacts:Labels";
    static final String kStr_IMServicesDataStoreName = "Contacts:IMServices";

    /**
     * Display strings for the unlabeled label and the built-in category views, loaded from app
     * resources in the constructor.
     */
    static String kStrUnlabeled;
    static String kStrAll;
    static String kStrUnfiled;
    static String kStrTrash;
    
    /**
     * Sort direction values passed to the comparators and stored as one settings byte.
     */
    static final int kSortOrder_AtoZ = 0;
    static final int kSortOrder_ZtoA = 1;

    /**
     * Shared label and IM service lists of IDString entries; the static accessors return these
     * vectors themselves, so callers see later changes.
     */
    static Vector mLabels;
    static Vector mIMServices;

    /**
     * Single running instance, set in the constructor, through which the static helpers reach the
     * contact lists and the string resources.
     */
    static Contacts mMe;
    static ContactBrowser mBrowseWindow;
    static Font mBoldFont;
    /**
     * Default ordering used until the constructor rebuilds it from the restored sort settings;
     * insertSorted and Collections.sort both rely on it.
     */
    static Comparator mComparator = new LastNameComparator(kSortOrder_AtoZ);
    /**
     * Protocol version agreed with the service, clamped by HandleObjectVersionPref so it never
     * exceeds kAppProtocolVersion.
     */
    static int mProtocolVersion = 1;
    /**
     * Raised only while RestoreContactsFromDataStore runs its loop, and lowered again on both the
     * success and the exception path.
     */
    static boolean mIsRestoringContacts = false;  // We are restoring contacts from the datastore
    static Bitmap mIcon_Small;
    static Bitmap mIcon_Large;

    static final int kAppProtocolVersion = 2;
  
    /**
     * Built-in category IDs: All and Trash are views that no contact record holds, and 0 is the
     * Unfiled category that contacts fall back to when their category is deleted.
     */
    static final int kCategory_All = -2;
    static final int kCategory_Unfiled = 0;
    static final int kCategory_Trash = -1;
  
    static final int kSortType_FirstName = 0;
    static final int kSortType_LastName = 1;

    //events 
    public static final int EVENT_CONTACT_BASE = -400;
    /**
     * Transaction command codes, each an offset below EVENT_CONTACT_BASE; networkEvent switches on
     * them and the Send methods put them in mCommand.
     */
    public static final int EVENT_CONTACT_UPDATE_LABELS = EVENT_CONTACT_BASE - 4;
    public static final int EVENT_CONTACT_UPDATE_CATEGORIES = EVENT_CONTACT_BASE - 6;
    public static final int EVENT_CONTACT_DELETE_CATEGORIES = EVENT_CONTACT_BASE - 8;
    public static final int EVENT_CONTACT_DELETE_LABELS = EVENT_CONTACT_BASE - 9;
    public static final int EVENT_CONTACT_EDIT_CATEGORIES = EVENT_CONTACT_BASE - 10;
    public static final int EVENT_CONTACT_EDIT_LABELS = EVENT_CONTACT_BASE - 11;
    public static final int EVENT_CONTACT_CREATE_CATEGORIES = EVENT_CONTACT_BASE - 12;
    public static final int EVENT_CONTACT_CREATE_LABELS = EVENT_CONTACT_BASE - 13;
    public static final int EVENT_CONTACT_UPDATE_IMSERVICES = EVENT_CONTACT_BASE - 14;

    // limits on contact counts and field lengths
    public static final int kLimit_ContactCount        = 1000;
    public static final int kLimit_PhoneNumberCount = 10; 
    public static final int kLimit_EmailCount       = 5;
    public static final int kLimit_IMCount          = 5;
    public static final int kLimit_URLCount         = 3;
    public static final int kLimit_AddressCount     = 3;
    public static final int kLimit_FirstNameLength = 32;
    public static final int kLimit_LastNameLength       = 32;
    public static final int kLimit_NickNameLength       = 32;
    public static final int kLimit_MiddleNameLength     = 32;
    public static final int kLimit_CompanyLength        = 32;
    public static final int kLimit_JobTitleLength       = 32;
    public static final int kLimit_UserNameLength       = 32;
    public static final int kLimit_TaglineLength        = 32;
    public static final int kLimit_PhoneNumberLength = 32;
    public static final int kLimit_IMLength         = 32;
    public static final int kLimit_EmailLength      = 40;
    public static final int kLimit_URLLength        = 80;
    public static final int kLimit_StreetLength     = 80;
    public static final int kLimit_CityLength           = 32;
    public static final int kLimit_StateLength          = 32;
    public static final int kLimit_CountryLength        = 32;
    public static final int kLimit_ZipLength        = 10;
    public static final int kLimit_NotesLength          = 250;

    /**
     * Caps on the browser match text and on label and category names; the two counts below are
     * also checked when network updates and datastore restores arrive.
     */
    public static final int kLimit_MatchLength          = 50;
    public static final int kLimit_LabelLength = 12;
    public static final int kLimit_CategoryLength = 32;

    public static final int kLimit_LabelCount = 10;
    public static final int kLimit_CategoryCount = 10;



    // main card list
    DataStore mContactsDB;      // datastore of person cards
    /**
     * Each ContactCacheItem in these two vectors stores the datastore position of its record in
     * mIndex, and RemoveContactFromDB shifts those positions down when an earlier record is
     * removed.
     */
    Vector    mContacts;  // vector of active contacts, sorted by name
    Vector    mTrash;               // vector of deleted contacts, sorted by name

    /**
     * Non-trashed items that have a custom ring tone, kept in natural order so binarySearch can
     * locate them; UpdateFastLookupList decides membership.
     */
    Vector mFastLookupList;

    /**
     * Category list of IDString entries; unlike labels it is an instance field, reached statically
     * through mMe.
     */
    Vector mCategories; 

    /**
     * Sort settings and the category to show at startup, all read by readSettingsFromDataStore and
     * written as single bytes by SaveSettingsToDataStore.
     */
    int mSortType;
    int mSortOrder;
    int mBrowseCategory;
    /**
     * Cache item of the card flagged as the user's own; cleared when that contact is deleted and
     * set whenever an added or updated card reports IsMine.
     */
    ContactCacheItem mMyContact;

    /**
     * Sync layer that receives added, changed, trashed and removed items from this class and
     * reports remote changes back as events handled in receiveEvent.
     */
    ContactObjectStore mObjectStore;
    PrefsWindow mPrefsWindow;

    /**
     * Result of RestoreContactsFromDataStore: false when the contacts store had to be created or
     * restoring threw.
     */
    boolean mRestoredContacts;
    boolean mForceUpdate;

    /**
     * On resume only brings the browser back if it has been hidden; a visible browser is left as
     * it is.
     */
    public void resume()
    {
        if (!mBrowseWindow.isVisible())
            mBrowseWindow.show();
    }

    /**
     * Dispatches UI commands and sync events by event type; any type not listed here falls through
     * to Application.receiveEvent.
     */
    public boolean receiveEvent(Event ev)
    {
        boolean consumed = true;

        switch (ev.type) {
        case 12:
            HandleRetrieve();
            break;

        case 16:
            HandleSortBy();
            break;

        case 17:
            HandleSortType(ev.data, ev.what);
            break;

        case 15:
            mBrowseWindow.showMatchField();
            mBrowseWindow.invalidate();
            break;

        // Type 3 moves the current selection into the trash via HandleDiscard.
        case 3:
            HandleDiscard();
            break;

        case 1:
            HandleNewContact();
            break;
      
        case 5:
            ViewContact();
            break;

        case 18:
            HandleMyContact();
            break;

        case 2:
            HandleAddContact((ContactRecord)ev.argument);
            break;

        // Type 13 arrives twice in the empty-trash flow: first with data 0, which only shows the
        // warning, then with data 1 from the warning's confirm button, which actually empties the
        // trash.
        case 13:
            if (ev.data == 1)
                HandleEmptyTrash();
            else
                WarnEmptyTrash();
            break;

        case 11:
            HandleCategory(ev.data);
            break;

        case 19:
            HandleSettingsLabels();
            break;

        case 23:
            HandleSettingsCategories();
            break;

        // Type 14 empties the trash unconditionally, then treats ev.data as an event type and
        // ev.argument as its listener; CheckContactLimit supplies both, so after making room the
        // blocked command runs again.
        case 14:
            HandleEmptyTrash();
            
            // re-send the event that ran into the contact limit
            if (ev.data != 0)
                sendEvent(new Event((Listener)ev.argument, ev.data, 0, 0, null));
            break;

        case 501:
            HandleDump();
            break;

        // Type 500 restarts the object store at this app's protocol version, the same call made at
        // the end of the constructor.
        case 500:
            mObjectStore.start(kAppProtocolVersion);
            break;

        // Negative types from -1000 to -1007 come from the sync layer and carry the affected cache
        // item, or a whole vector for -1002, in ev.argument.
        case -1000:
            HandleObjectVersionPref(ev.data);
            break;

        case -1006:
            HandleObjectAdd((ContactCacheItem)ev.argument);
            break;

        case -1001:
            HandleObjectUpdate((ContactCacheItem)ev.argument);
            break;

        case -1002:
            HandleObjectUpdateAll((Vector)ev.argument);
            break;

        case -1003:
            HandleObjectDelete((ContactCacheItem)ev.argument);
            break;

        case -1004:
            HandleObjectDeleteAll();
            break;

        case -1007:
            HandleObjectSetTrash((ContactCacheItem)ev.argument, ev.data);
            break;
      
        default:
            consumed = false;
            break;
        }
        
        // Only unhandled events reach the superclass, so types used here cannot also be handled by
        // Application.
        return consumed ? true : super.receiveEvent(ev);
    }

    /**
     * Clamps the version offered by the peer to what this app supports: an offer of 3 stores 2, an
     * offer of 1 stores 1.
     */
    void HandleObjectVersionPref(int protocolVersion)
    {
        if (protocolVersion > kAppProtocolVersion)
            mProtocolVersion = kAppProtocolVersion;
        else
            mProtocolVersion = protocolVersion;
    }

    /**
     * An mIndex of -1 marks an item with no local record yet, so its data is appended with its UID
     * and the returned position is kept; items that already have a position are only inserted into
     * the lists.
     */
    void HandleObjectAdd(ContactCacheItem item)
    {
        if (item.mIndex == -1)
            item.mIndex = mContactsDB.addRecord(item.mRecord.mData, 0, item.mUID);

        // The item's own trash flag picks the vector, so a contact that arrives already trashed
        // never appears in the active list.
        if (item.InTrash())
            VectorUtils.insertSorted(mTrash, item, mComparator);
        else
            VectorUtils.insertSorted(mContacts, item, mComparator);

        UpdateFastLookupList(item);

        mBrowseWindow.contactChanged();
        UpdatePrefsWindow();
    }

    /**
     * Replaces the cached instance having the same UID with the new item, possibly moving it
     * between the active and trash lists; when neither list holds the UID, nothing is inserted but
     * the browser and prefs window still refresh.
     */
    void HandleObjectUpdate(ContactCacheItem item)
    {
        ContactCacheItem ci;
        int id = item.mUID;

        ci = FindContactByID(mContacts, id);
        if (ci == null) {
            ci = FindContactByID(mTrash, id);
            if (ci != null)
                VectorUtils.eqRemoveElement(mTrash, ci);
        }
        else
            VectorUtils.eqRemoveElement(mContacts, ci);

        if (ci != null) {                        
            DEBUG.p("Contacts: updating contact " + ci.mUID);

            // Insertion goes through the comparator because the update may have changed the name
            // the list is sorted by.
            if (item.InTrash())
                VectorUtils.insertSorted(mTrash, item, mComparator);    
            else
                VectorUtils.insertSorted(mContacts, item, mComparator);

            if (item.IsMine())
                mMyContact = item;

            UpdateFastLookupList(item);
        }

        mBrowseWindow.contactChanged();
        UpdatePrefsWindow();
    }

    /**
     * Rebuilds all local state from a full item set: both lists, the datastore and the lookup list
     * are emptied first, then each item is re-added, so every item's mIndex becomes its position
     * in the order given.
     */
    void HandleObjectUpdateAll(Vector items)
    {
        ContactCacheItem ci;
        mMyContact = null;
        mContacts.removeAllElements();
        mTrash.removeAllElements();
        mContactsDB.removeAllRecords();
        mFastLookupList.removeAllElements();
        int len = items.size();
        int i;
        for (i = 0; i < len; i++) {
            ci = (ContactCacheItem)items.elementAt(i);
            if (ci.InTrash())
                VectorUtils.insertSorted(mTrash, ci, mComparator);
            else
                VectorUtils.insertSorted(mContacts, ci, mComparator);

            // The first item that reports IsMine wins; any later ones are inserted normally but do
            // not replace mMyContact.
            if (mMyContact == null && ci.IsMine())
                mMyContact = ci;
            
            // Because the store was just emptied, the first item gets position 0, the second 1,
            // and so on, matching their order in items rather than their sorted order.
            ci.mIndex = mContactsDB.addRecord(ci.mRecord.mData, 0, ci.mUID);

            UpdateFastLookupList(ci);
        }

        mBrowseWindow.contactChanged();
        UpdatePrefsWindow();
    }
    
    /**
     * DeleteContactByID removes the item from whichever list holds it, its record and its lookup
     * entry; the browser is both notified and redrawn.
     */
    void HandleObjectDelete(ContactCacheItem item)
    {
        DeleteContactByID(item.mUID);

        mBrowseWindow.contactChanged();
        mBrowseWindow.invalidate();
        UpdatePrefsWindow();
    }
    
    /**
     * Clears every list and the datastore but leaves mMyContact as it was; the browser is then
     * pointed at the now-empty list that matches its current category.
     */
    void HandleObjectDeleteAll()
    {
        mContacts.removeAllElements();
        mTrash.removeAllElements();
        mContactsDB.removeAllRecords();
        mFastLookupList.removeAllElements();

        if (mBrowseWindow.mCategory != kCategory_Trash)
            mBrowseWindow.setContactList(mContacts);
        else
            mBrowseWindow.setContactList(mTrash);

        mBrowseWindow.invalidate();
        UpdatePrefsWindow();
    }

    /**
     * Moves a contact between the active and trash lists: a trash value of 1 trashes it and any
     * other value restores it; the cached instance found by UID is kept, not the passed item.
     */
    void HandleObjectSetTrash(ContactCacheItem item, int trash)
    {
        ContactCacheItem ci;
        int id = item.mUID;

        ci = FindContactByID(mContacts, id);
        if (ci == null) {
            ci = FindContactByID(mTrash, id);
            if (ci != null)
                VectorUtils.eqRemoveElement(mTrash, ci);
        }
        else
            VectorUtils.eqRemoveElement(mContacts, ci);

        if (ci != null) {                        
            ci.InTrash(trash == 1);

            if (ci.InTrash())
                VectorUtils.insertSorted(mTrash, ci, mComparator);   
            else
                VectorUtils.insertSorted(mContacts, ci, mComparator);  

            // Re-checked because the lookup list only holds non-trashed items, so trashing drops
            // the entry and restoring may add it back.
            UpdateFastLookupList(ci);
            mBrowseWindow.contactChanged();
        }

        UpdatePrefsWindow();
    }

    /**
     * The object store sees each network payload first and consumes what it recognises; only
     * payloads it declines are checked for a ContactsTransaction carrying a label, category or IM
     * service command.
     */
    public void networkEvent(Object data)
    {
        if (mObjectStore.handleNetworkEvent(data))
            return;
        
        if (data instanceof ContactsTransaction) {
            ContactsTransaction tx = 
                (ContactsTransaction)data;
            int protocolVersion = tx.mVersion;
            try {
                SyncObjectTransaction syncTX = (ContactsTransaction)data;
                // When the transaction has no bytes the stream stays null, so any handler that
                // reads from it throws, and the catch below logs the error and drops the command.
                ObjectInputStream inStream = null;
                if (syncTX.mBytes != null)
                    inStream = new ObjectInputStream(new ByteArrayInputStream(syncTX.mBytes));

                // Unknown command codes are ignored without error; each known one reads its own
                // layout from the stream, starting with either a count or an update time.
                switch (tx.mCommand) {
                case EVENT_CONTACT_UPDATE_LABELS:
                    DEBUG.p("Contacts: Received an EVENT_CONTACT_UPDATE_LABELS");
                    HandleNetworkUpdateLabels(inStream, protocolVersion);
                    break;

                case EVENT_CONTACT_UPDATE_CATEGORIES:
                    DEBUG.p("Contacts: Received an EVENT_CONTACT_UPDATE_CATEGORIES");
                    HandleNetworkUpdateCategories(inStream, protocolVersion);
                    break;

                case EVENT_CONTACT_EDIT_CATEGORIES:
                    DEBUG.p("Contacts: Received an EVENT_CONTACT_EDIT_CATEGORIES");
                    HandleNetworkEditCategories(inStream, protocolVersion);
                    break;

                case EVENT_CONTACT_EDIT_LABELS:
                    DEBUG.p("Contacts: Received an EVENT_CONTACT_EDIT_LABELS");
                    HandleNetworkEditLabels(inStream, protocolVersion);
                    break;

                case EVENT_CONTACT_CREATE_CATEGORIES:
                    DEBUG.p("Contacts: Received an EVENT_CONTACT_CREATE_CATEGORIES");
                    HandleNetworkCreateCategories(inStream, protocolVersion);
                    break;

                case EVENT_CONTACT_CREATE_LABELS:
                    DEBUG.p("Contacts: Received an EVENT_CONTACT_CREATE_LABELS");
                    HandleNetworkCreateLabels(inStream, protocolVersion);
                    break;

                case EVENT_CONTACT_DELETE_LABELS:
                    DEBUG.p("Contacts: Received an EVENT_CONTACT_DELETE_LABELS");
                    HandleNetworkDeleteLabels(inStream, protocolVersion);
                    break;

                case EVENT_CONTACT_DELETE_CATEGORIES:
                    DEBUG.p("Contacts: Received an EVENT_CONTACT_DELETE_CATEGORIES");
                    HandleNetworkDeleteCategories(inStream, protocolVersion);
                    break;

                case EVENT_CONTACT_UPDATE_IMSERVICES:
                    DEBUG.p("Contacts: Received an EVENT_CONTACT_UPDATE_IMSERVICES");
                    HandleNetworkUpdateIMServices(inStream, protocolVersion);
                    break;

                default:
                    break;
                }
            }
            catch (Exception e) {
                System.err.println("Contacts.NeworkEvent caught exception: " + e);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Looks in the active list first and then in the trash; both are linear scans by UID, so cost
     * grows with the total contact count.
     */
    final ContactCacheItem FindContactByID(int id)
    {
        ContactCacheItem ci = FindContactByID(mContacts, id);
        if (ci == null)
            ci = FindContactByID(mTrash, id);
        return ci;
    }

    final ContactCacheItem FindContactByID(Vector list, int id)
    {
        int len = list.size();
        int i;
        ContactCacheItem ci;
        for (i = 0; i < len; i++) {
            ci = (ContactCacheItem)list.elementAt(i);
            if (ci.mUID == id)
                return ci;
        }
        return null;
    }

    /**
     * Decodes the record at cci.mIndex into the caller's card, so one ContactRecord can be reused
     * across many calls; also stores the raw DataRecord in cci.mRecord. Returns null for a null
     * item, an index outside 0..count-1, an empty record or any decode error.
     */
    final ContactRecord GetContact(ContactCacheItem cci, ContactRecord card)
    {
        if (cci == null)
            return null;

        // The index is checked against the live record count, so a stale mIndex beyond the end of
        // the store gives null instead of an exception.
        if (!(cci.mIndex >= 0 && cci.mIndex < mContactsDB.getRecordCount())) {
            DEBUG.p("Contacts.GetContact index out of range");
            return null;
        }

        byte[] data = mContactsDB.getRecordData(cci.mIndex);
        if (data == null || data.length == 0) {
            DEBUG.p("Contacts.GetContact couldn't get record data");
            return null;
        }

        try {
            // ReadDataRecord fills card and returns the underlying DataRecord, which becomes the
            // item's cached copy.
            cci.mRecord = card.ReadDataRecord(data);
            return card;
        }
        catch (Throwable e) {
            DEBUG.p("Contacts.GetContact caught exception:" + e);
            e.printStackTrace();
            return null;
        }
    }
    
    final ContactRecord GetContact(ContactCacheItem cci)
    {
        if (cci == null)
            return null;

        ContactRecord card = new ContactRecord();        
        return GetContact(cci, card);
    }

    /**
     * Serializes the card and overwrites the record at cci.mIndex; the cache's DataRecord is
     * replaced only after the store write succeeds, and if serializing throws nothing is changed
     * and the error is only logged.
     */
    final void SetContact(ContactCacheItem cci, ContactRecord card)
    {
        try {
            DataRecord dr = card.WriteDataRecord();
            mContactsDB.setRecordData(cci.mIndex, dr.mData);
            cci.mRecord = dr;
        }
        catch (Exception e) {
            DEBUG.p("Contacts.SetContact caught exception: " + e);
            e.printStackTrace();
        }
    }


    /**
     * Replaces the whole label list with a stream of a count followed by that many ID and name
     * pairs. A count over 10 throws before anything is cleared; a zero or negative count leaves
     * the list empty.
     */
    final void HandleNetworkUpdateLabels(ObjectInputStream in, int protocolVersion)
         throws IOException
    {
        int count = in.readInt();
        if (count > kLimit_LabelCount)
            throw new IOException("label count " + count + " exceeds limit");
        // Cleared before reading, so a stream that ends early leaves only the labels read so far,
        // and the exception skips the save below.
        mLabels.removeAllElements();
        for (int i = 0; i < count; i++)
            mLabels.addElement(new IDString(in.readInt(), in.readString()));

        SaveLabelsToDataStore();
        UpdatePrefsWindow();
    }

    /**
     * Same layout and rules as the label update, applied to categories with their own limit of 10.
     */
    final void HandleNetworkUpdateCategories(ObjectInputStream in, int protocolVersion)
        throws IOException
    {
        int count = in.readInt();
        if (count > kLimit_CategoryCount)
            throw new IOException("category count " + count + " exceeds limit");
        mCategories.removeAllElements();
        for (int i = 0; i < count; i++)
            mCategories.addElement(new IDString(in.readInt(), in.readString()));

        SaveCategoriesToDataStore();
        UpdatePrefsWindow();
    }

    /**
     * IM service entries use the label count limit, and unlike labels and categories no prefs
     * window refresh follows.
     */
    final void HandleNetworkUpdateIMServices(ObjectInputStream in, int protocolVersion)
        throws IOException
    {
        int count = in.readInt();
        if (count > kLimit_LabelCount)
            throw new IOException("IM service count " + count + " exceeds limit");
        mIMServices.removeAllElements();
        for (int i = 0; i < count; i++)
            mIMServices.addElement(new IDString(in.readInt(), in.readString()));

        SaveIMServicesToDataStore();
    }

    /**
     * Stream layout: an unused update time, an edit count, then ID and new name pairs. Each pair
     * renames the first category with that ID; an unknown ID is logged and skipped, and no
     * contacts are rewritten because they store category IDs rather than names.
     */
    final void HandleNetworkEditCategories(ObjectInputStream in, int protocolVersion)
        throws IOException
    {
        in.readInt(); // update time, not used for categories

        int len = mCategories.size();
        int i, j, editCount, resID;
        String resString;
        IDString idString;

        editCount = in.readInt();
        for (i = 0; i < editCount; i++) {
            resID = in.readInt();
            resString = in.readString();
            for (j = 0; j < len; j++) {
                idString = (IDString)mCategories.elementAt(j);
                if (idString.mID == resID) {
                    idString.mString = resString;
                    break;
                }
            }
            if (j == len) {
                DEBUG.p("HandleNetworkEditCategory: we didn't find the edited category, something is screwy");
            }
        }

        SaveCategoriesToDataStore();
        UpdatePrefsWindow();
    }

    /**
     * Appends new categories after checking that the total stays within the limit: with 8
     * categories and a limit of 10, a count of 2 is accepted and a count of 3 throws before
     * anything is added.
     */
    final void HandleNetworkCreateCategories(ObjectInputStream in, int protocolVersion)
        throws IOException
    {
        int i, newCount, newID;

        newCount = in.readInt();
        if (newCount > kLimit_CategoryCount - mCategories.size())
            throw new IOException("category count exceeds limit");
        for (i = 0; i < newCount; i++) {
            newID = in.readInt();
            String addstring = in.readString();
            mCategories.addElement(new IDString(newID, addstring));
        }

        SaveCategoriesToDataStore();
        UpdatePrefsWindow();
    }

    /**
     * Same headroom check as categories, against the label limit; new labels are appended with the
     * IDs given by the sender.
     */
    final void HandleNetworkCreateLabels(ObjectInputStream in, int protocolVersion)
        throws IOException
    {
        int i, newCount, newID;

        newCount = in.readInt();
        if (newCount > kLimit_LabelCount - mLabels.size())
            throw new IOException("label count exceeds limit");
        for (i = 0; i < newCount; i++) {
            newID = in.readInt();
            mLabels.addElement(new IDString(newID, in.readString()));
        }

        SaveLabelsToDataStore();
        UpdatePrefsWindow();
    }

    /**
     * Renames labels by ID. Because contacts refer to labels through LabelObject slots, each
     * matching label's slot is found by its old name and the contacts using that slot are
     * rewritten first, then the slot takes the new name.
     */
    final void HandleNetworkEditLabels(ObjectInputStream in, int protocolVersion)
        throws IOException
    {
        int updateTime = in.readInt();

        int len = mLabels.size();
        int i, j, editCount, resID;
        String resString;
        IDString idString;

        editCount = in.readInt();
        for (i = 0; i < editCount; i++) {
            resID = in.readInt();
            resString = in.readString();
            for (j = 0; j < len; j++) {
                idString = (IDString)mLabels.elementAt(j);
                if (idString.mID == resID) {
                    int ls_index = LabelObject.GetLabelIndex(idString.mString);
                    if (ls_index != -1) {
                        // An update time of -1 skips rewriting contacts and only renames the
                        // LabelObject slot; otherwise the time becomes the service modification
                        // time of each rewritten contact, while the device time is left unchanged.
                        if (updateTime != -1) {
                            SetContactsLabel(mContacts, idString.mString, resString, ls_index, 0, updateTime);
                            SetContactsLabel(mTrash, idString.mString, resString, ls_index, 0, updateTime);
                        }
                        LabelObject.SetLabel(resString, ls_index);
                    }
                    // The IDString is renamed even when its name has no LabelObject slot.
                    idString.mString = resString;
                    break;
                }
            }
            if (j == len) {
                DEBUG.p("HandleNetworkEditLabel: we didn't find the edited label, something is screwy");
            }
        }

        SaveLabelsToDataStore();
        
        // Re-sort and draw the contact list (label order might've changed)
        mBrowseWindow.contactChanged();
        UpdatePrefsWindow();
    }

    /**
     * Deletes categories by ID; unless the update time is -1, contacts in a deleted category are
     * first moved to Unfiled and stamped with that time. IDs not in the list are ignored without a
     * log message.
     */
    final void HandleNetworkDeleteCategories(ObjectInputStream in, int protocolVersion)
        throws IOException
    {
        int updateTime = in.readInt();

        int len = mCategories.size();
        int i, j, deleteCount, deleteID;
        IDString idString;

        deleteCount = in.readInt();

        for (i = 0; i < deleteCount; i++) {
            deleteID = in.readInt();
            for (j = 0; j < len; j++) {
                idString = (IDString)mCategories.elementAt(j);
                if (idString.mID == deleteID) {
                    if (updateTime != -1)
                        CategoryDeleted(deleteID, 0, updateTime);
                    // Removing shifts later entries down, so len is reduced to keep the inner loop
                    // within the shrunk vector; only the first entry with a matching ID is
                    // removed.
                    mCategories.removeElementAt(j);
                    len--;
                    break;
                }
            }
        }

        SaveCategoriesToDataStore();
        UpdatePrefsWindow();
    }

    /**
     * Deletes labels by ID; each deleted label's slot is renamed to the unlabeled string, and
     * unless the update time is -1 the contacts using that slot are rewritten first with that
     * service time.
     */
    final void HandleNetworkDeleteLabels(ObjectInputStream in, int protocolVersion)
        throws IOException
    {
        int updateTime = in.readInt();

        int len = mLabels.size();
        int i, j, deleteCount, deleteID;
        IDString idString;

        deleteCount = in.readInt();
        for (i = 0; i < deleteCount; i++) {
            deleteID = in.readInt();
            for (j = 0; j < len; j++) {
                idString = (IDString)mLabels.elementAt(j);
                if (idString.mID == deleteID) {
                    int ls_index = LabelObject.GetLabelIndex(idString.mString);
                    if (ls_index != -1) {
                        if (updateTime != -1) {
                            SetContactsLabel(mContacts, idString.mString, kStrUnlabeled, ls_index, 0, updateTime);
                            SetContactsLabel(mTrash, idString.mString, kStrUnlabeled, ls_index, 0, updateTime);
                        }
                        LabelObject.SetLabel(kStrUnlabeled, ls_index);
                    }
                    mLabels.removeElementAt(j);
                    len--;
                    break;
                }
            }
        }

        SaveLabelsToDataStore();
        UpdatePrefsWindow();
    }

    /**
     * Category switches from the menu go through changeCategory and are saved to the settings
     * store.
     */
    final void HandleCategory(int category)
    {
        changeCategory(category, true);
    }

    /**
     * Does nothing when the category is already shown, so repeated selections neither redraw the
     * browser nor write settings; the constructor passes false so its startup switch does not
     * write back the settings it just read.
     */
    final void changeCategory(int category, boolean save)
    {
        if (mBrowseWindow.mCategory != category) {
            mBrowseWindow.setCategory(category);
            
            // The Trash category shows the trash list, all others the active contacts
            if (category != kCategory_Trash)
                mBrowseWindow.setContactList(mContacts);
            else
                mBrowseWindow.setContactList(mTrash);
        
            mBrowseWindow.invalidate();
        
            if (save)
                SaveSettingsToDataStore();
        }
    }

    /**
     * Opens a new prefs window each time and keeps only the latest in mPrefsWindow, which
     * UpdatePrefsWindow then refreshes.
     */
    final void HandleSettingsLabels()
    {
        PrefsWindow prefs = new PrefsWindow();
        mPrefsWindow = prefs;
        prefs.show();
        prefs.OpenLabelEditor();
    }
    
    final void HandleSettingsCategories()
    {
        PrefsWindow prefs = new PrefsWindow();
        mPrefsWindow = prefs;
        prefs.show();
        prefs.OpenCategoryEditor();
    }

    /**
     * Refreshes the prefs window only while it is visible; a hidden or never-opened window is left
     * untouched.
     */
    void UpdatePrefsWindow()
    {
        if (mPrefsWindow != null) {
            if (mPrefsWindow.isVisible())
                mPrefsWindow.UpdateDisplay();
        }
    }

    /**
     * The notification is posted even when the trash is empty; in that case the method returns
     * before touching the browser.
     */
    final void HandleEmptyTrash()
    {
        int count = mTrash.size();
        NotificationManager.notify(1879048284);

        if (count > 0) {
            int i;
            // Records are removed while their items are still in mTrash, so each removal also
            // shifts the mIndex of the trash items still to come. For example, with trash records
            // at positions 2 and 5, removing 2 changes the second item's mIndex to 4, which is the
            // right position for the next removal.
            for (i = 0; i < count; i++)
                RemoveContactFromDB((ContactCacheItem)mTrash.elementAt(i));

            mObjectStore.removeObjects(mTrash);
            mTrash.removeAllElements();
        }
        else
            return;

        mBrowseWindow.contactChanged();
        mBrowseWindow.invalidate();
    }

    /**
     * The confirm button sends event type 13 back to this object with data 1, which receiveEvent
     * routes to HandleEmptyTrash rather than showing the warning again.
     */
    final void WarnEmptyTrash()
    {
        StandardAlertWindow warn = getAlert(113, this);
    
        warn.setEventForControlWithID(1, new Event(this, 13,
                                                   0, 1, null));
        warn.show();
    }

    /**
     * Restores the selected contact only when it is in the trash; a selection from the active
     * list, a missing selection or an unreadable record leaves everything unchanged.
     */
    final void HandleRetrieve()
    {
        int index;
        ContactCacheItem item = mBrowseWindow.currentSelection();
        if (item == null)
            return;

        // remove from trash
        index = VectorUtils.eqIndexOf(mTrash, item);
        if (index == -1)
            return;

        ContactRecord contact = this.GetContact(item);
        if (contact == null)
            return;

        contact.InTrash(false);
        // The same device timestamp goes on both the record and the cache item so the sync layer
        // sees a consistent modification time.
        contact.mDeviceLastMod = Hardware.getDate();
        item.mDeviceLastMod = contact.mDeviceLastMod;

        mTrash.removeElementAt(index);

        // add to contact list
        VectorUtils.insertSorted(mContacts, item, mComparator);

        // The record is written after the lists change, so if SetContact fails the contact is
        // still shown as active in memory while its stored record keeps the trash flag.
        SetContact(item, contact);

        mObjectStore.retrieveFromTrash(item);
        UpdateFastLookupList(item);
    
        mBrowseWindow.contactChanged();
        mBrowseWindow.invalidate();
    }

    /**
     * The sort window reports the choice as event type 17, whose data and what fields receiveEvent
     * passes to HandleSortType as sort type and order.
     */
    final void HandleSortBy()
    {
        SortWindow sortw = 
            new SortWindow(mSortType, mSortOrder, 17, this);
        sortw.show();
    }

    /**
     * Settings are saved before the comparator is rebuilt; the new comparator then re-sorts both
     * lists in place, while the lookup list keeps its own ordering and is not touched.
     */
    final void HandleSortType(int sortType, int sortOrder)
    {
        mSortType = sortType;
        mSortOrder = sortOrder;
        SaveSettingsToDataStore();

        if (mSortType == kSortType_FirstName)
            mComparator = new FirstNameComparator(mSortOrder);
        else
            mComparator = new LastNameComparator(mSortOrder);

        Collections.sort(mContacts, mComparator);
        Collections.sort(mTrash, mComparator);

        mBrowseWindow.contactChanged();
        mBrowseWindow.invalidate();
    }

    final void HandleMyContact()
    {
        if (mMyContact != null) {
            CardWindow cw = new CardWindow(mMyContact, kCategory_Unfiled, true);
            cw.show();
        }
    }

    /**
     * Opens a blank card only when under the contact limit; otherwise CheckContactLimit shows the
     * warning, and passes 1, the event type that leads back here, for its button to repeat after
     * emptying the trash.
     */
    final void HandleNewContact()
    {
        if (CheckContactLimit(this, 1, 101))
            NewContact();
    }

    void HandleAddContact(ContactRecord card)
    {
    	AddContact(card);
    }

    /**
     * Returns true while active plus trashed contacts stay under 1000; otherwise shows a warning
     * and returns false. With 600 active and 400 trashed the total is 1000, so the warning is
     * shown, and because the active count is under the limit it offers the empty-trash button.
     */
    boolean CheckContactLimit(Listener target, int moreContactsID, int limiterStringID)
    {
        int activeCount = mContacts.size();
        int allCount    = activeCount + mTrash.size();
        
        if (allCount < kLimit_ContactCount)
            return true;
        
        // The message resource chosen depends on whether the total equals the limit or exceeds it:
        // 1000 contacts selects resource 99, 1001 selects resource 100.
        int timesToWarn = (allCount == kLimit_ContactCount) ? 1 : 0;
        
        String warnNumber = StringFormat.fromRsrc(100 - timesToWarn, 
                                                  String.valueOf(kLimit_ContactCount));
        String warnCondition;
        
        if (activeCount < kLimit_ContactCount)
            warnCondition = StringFormat.fromRsrc(104, warnNumber, getString(limiterStringID));
        else
            warnCondition = StringFormat.fromRsrc(103, warnNumber, getString(limiterStringID));
        
        StandardAlertWindow warn = getAlert(114, this);
        warn.setMessage(warnCondition);

        // The extra button only appears when emptying the trash would free room; it sends event
        // type 14 carrying moreContactsID and target, which receiveEvent uses to empty the trash
        // and resend the blocked command.
        if (activeCount < kLimit_ContactCount)
            warn.addBottomFrameButton(GetAppString(15), 
                                      14,
                                      moreContactsID,
                                      target, 0);
                                  
        warn.show();
        
        return false;
    }

    /**
     * New cards start in the category being browsed, except that the All and Trash views give
     * Unfiled because neither is a real category a contact can hold.
     */
    final void NewContact()
    {
        int category;

        if (mBrowseWindow.mCategory != kCategory_All &&
            mBrowseWindow.mCategory != kCategory_Trash)
            category = mBrowseWindow.mCategory;
        else
            category = kCategory_Unfiled;

        CardWindow cw = new CardWindow(null, category, false);
        cw.show();
        cw.EditIdentity();
    }

    /**
     * Moves the current selection into the trash and posts a notification only if there is a
     * selection; MoveToTrash itself ignores items that are not in the active list.
     */
    final void HandleDiscard()
    {
        ContactCacheItem item = mBrowseWindow.currentSelection();
        if (item != null) {
            MoveToTrash(item);
            NotificationManager.notify(1879048283);
        }
    }
    
    /**
     * Cards open from the stored record; a missing selection or an unreadable record opens
     * nothing, and the card's IsMine flag is passed to the window.
     */
    final void ViewContact()
    {
        ContactCacheItem item = mBrowseWindow.currentSelection();
        ContactRecord contact = GetContact(item);
        if (contact != null) {
            CardWindow cw = new CardWindow(item, 0, contact.IsMine());    
            cw.show();
        }
    }

    /**
     * Static entry used from outside the app: with an item it opens that contact's card; with null
     * it opens a new card that already holds the number with the unlabeled label, ready for
     * editing.
     */
    static void GotoOrCreateContact(ContactCacheItem item, String number)
    {
        mMe.bringToForeground();

        ContactRecord card;
        if (item != null)
            card = mMe.GetContact(item);
        
        CardWindow cardwin = new CardWindow(item, 0, false);
        cardwin.show();

        if (item == null) {
            card = cardwin.mContact;
            
        
            card.AddPhoneNumber(
                                new ContactPhoneRecord(number, 
                                                       kStrUnlabeled));
            card.Touch();
            cardwin.Update();
            cardwin.EditIdentity();
        }
    }
    

    /**
     * Writes an edited card back under its UID. The cache item is removed from its current list,
     * refreshed and reinserted into the list chosen by the card's trash flag, so a save can move
     * it between lists; an unknown UID only refreshes the browser.
     */
    final void SaveContact(ContactRecord contact)
    {
        ContactCacheItem item = FindContactByID(mContacts, contact.mUID);
        if (item == null) {
            item = FindContactByID(mTrash, contact.mUID);
            if (item != null)
                VectorUtils.eqRemoveElement(mTrash, item);
        }
        else
            VectorUtils.eqRemoveElement(mContacts, item);
        
        if (item != null) {
            SetContact(item, contact);
            item.Set(contact);
            UpdateFastLookupList(item);
        
            if (contact.InTrash())
                VectorUtils.insertSorted(mTrash, item, mComparator);
            else
                VectorUtils.insertSorted(mContacts, item, mComparator);

            mObjectStore.updateObject(item);
        }

        mBrowseWindow.contactChanged();
    }

    /**
     * The Send methods put a command code and an argument on a ContactsTransaction and send it
     * through the platform service; the whole list is sent for updates, and a one-element array
     * for single creates, edits and deletes.
     */
    void SendUpdateLabels()
    {
        ContactsTransaction sendTX = new ContactsTransaction();
        
        sendTX.mCommand = EVENT_CONTACT_UPDATE_LABELS;
        sendTX.mArgument = mLabels;
        DEBUG.p("Contacts: Sending EVENT_CONTACT_UPDATE_LABELS");
        danger.io.Service.send(sendTX, true);
    }

    void SendUpdateCategories()
    {
        ContactsTransaction sendTX = new ContactsTransaction();
        
        sendTX.mCommand = EVENT_CONTACT_UPDATE_CATEGORIES;
        sendTX.mArgument = mCategories;
        DEBUG.p("Contacts: Sending EVENT_CONTACT_UPDATE_CATEGORIES");
        danger.io.Service.send(sendTX, true);
    }

    static void SendCreateLabel(IDString newLabel)
    {
        ContactsTransaction ctx = new ContactsTransaction();
        IDString[] sendLabel = new IDString[1]; // so we get it out like an array
        sendLabel[0] = newLabel;

        ctx.mCommand = EVENT_CONTACT_CREATE_LABELS;
        ctx.mArgument = (Object)sendLabel;
        DEBUG.p("Contacts: Sending EVENT_CONTACT_CREATE_LABELS");
        danger.io.Service.send(ctx, true);
    }

    static void SendCreateCategory(IDString newCategory)
    {
        ContactsTransaction ctx = new ContactsTransaction();
        IDString[] sendCat = new IDString[1]; // so we get it out like an array
        sendCat[0] = newCategory;

        ctx.mCommand = EVENT_CONTACT_CREATE_CATEGORIES;
        ctx.mArgument = (Object)sendCat;
        DEBUG.p("Contacts: Sending EVENT_CONTACT_CREATE_CATEGORIES");
        danger.io.Service.send(ctx, true);
    }

    static void SendEditLabel(IDString editLabel, int time)
    {
        ContactsTransaction ctx = new ContactsTransaction();
        IDString[] sendLabel = new IDString[1]; // so we get it out like an array
        sendLabel[0] = editLabel;

        ctx.mCommand = EVENT_CONTACT_EDIT_LABELS;
        ctx.mArgument = (Object)sendLabel;
        // The edit time goes in mData; incoming edit and delete streams begin with a time value
        // that the handlers above read first.
        ctx.mData = time;
        DEBUG.p("Contacts: Sending EVENT_CONTACT_EDIT_LABELS");
        danger.io.Service.send(ctx, true);
    }

    static void SendEditCategory(IDString editCategory, int time)
    {
        ContactsTransaction ctx = new ContactsTransaction();
        IDString[] sendCat = new IDString[1]; // so we get it out like an array
        sendCat[0] = editCategory;

        ctx.mCommand = EVENT_CONTACT_EDIT_CATEGORIES;
        ctx.mArgument = (Object)sendCat;
        ctx.mData = time;
        DEBUG.p("Contacts: Sending EVENT_CONTACT_EDIT_CATEGORIES");
        danger.io.Service.send(ctx, true);
    }

    static void SendDeleteCategories(int category, int time)
    {
        ContactsTransaction ctx = new ContactsTransaction();
        
        ctx.mCommand = EVENT_CONTACT_DELETE_CATEGORIES;
        ctx.mData = time;
        int[] deleteCategory = new int[1];
        deleteCategory[0] = category;
        
        ctx.mArgument = (Object)deleteCategory;
        DEBUG.p("Contacts: Sending EVENT_CONTACT_DELETE_CATEGORIES");
        danger.io.Service.send(ctx, true);
    }

    static void SendDeleteLabels(int label, int time)
    {
        ContactsTransaction ctx = new ContactsTransaction();
        
        ctx.mCommand = EVENT_CONTACT_DELETE_LABELS;
        ctx.mData = time;
        int[] deleteCategory = new int[1];
        deleteCategory[0] = label;
        
        ctx.mArgument = (Object)deleteCategory;
        DEBUG.p("Contacts: Sending EVENT_CONTACT_DELETE_LABELS");
        danger.io.Service.send(ctx, true);
    }


    /**
     * Debug aid: re-serializes the selected card and dumps the record using the given layout
     * string. With no selection GetContact returns null, so the next call throws and the catch
     * below logs it.
     */
    void HandleDump()
    {
        ContactCacheItem i = mBrowseWindow.currentSelection();
        ContactRecord card;
        
        try {
            card = GetContact(i);

            DataRecord testRecord = card.WriteDataRecord();
            testRecord.dump("i*i*i*i*i*ii*");
        }
        catch (Exception e) {
            System.err.println("TestContactReadWrite caught exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Removes a contact by UID, searching the trash first and then the active list. Loop counter i
     * equals len after a miss, so the second search only runs when the trash has no match, and the
     * cleanup below only runs when one of the searches found the contact.
     */
    final void DeleteContactByID(int uid)
    {
        int len, i;
        ContactCacheItem ci = null;

        len = mTrash.size();
        for (i = 0; i < len; i++) {
            ci = (ContactCacheItem)mTrash.elementAt(i);
            if (uid == ci.mUID) {
                if (mMyContact != null && mMyContact.mUID == ci.mUID)
                    mMyContact = null;

                mTrash.removeElementAt(i);
                break;
            }
        }

        if (i == len) {
            len = mContacts.size();
            for (i = 0; i < len; i++) {
                ci = (ContactCacheItem)mContacts.elementAt(i);
                if (uid == ci.mUID) {
                    if (mMyContact != null && mMyContact.mUID == ci.mUID)
                        mMyContact = null;

                    mContacts.removeElementAt(i);
                    break;
                }
            }
        }

        // Cleanup happens after the item has left its list, so the index shift in
        // RemoveContactFromDB does not touch the removed item itself.
        if (i < len && ci != null) {
            RemoveContactFromDB(ci);

            int ll_index = Collections.binarySearch(mFastLookupList, ci);
            if (ll_index >= 0)
                mFastLookupList.removeElementAt(ll_index);
        }
    }

    /**
     * Appends the card as a new record, then lists, selects and syncs its cache item; returns null
     * and changes nothing else if serializing or storing throws.
     */
    final ContactCacheItem AddContact(ContactRecord contact)
    {
        ContactCacheItem item = AddContactToDB(contact);
        if (item != null) {
            if (contact.InTrash())
                VectorUtils.insertSorted(mTrash, item, mComparator);
            else
                VectorUtils.insertSorted(mContacts, item, mComparator);

            if (contact.IsMine()) 
                mMyContact = item;

            mBrowseWindow.contactChanged();
            mBrowseWindow.selectContact(item.mUID);
            mObjectStore.addAndUpdateObject(item);

            UpdateFastLookupList(item);
        }

        return item;
    }

    /**
     * Keeps the lookup list limited to non-trashed items with a custom ring tone: a missing
     * qualifying item is inserted in natural order, and an item that no longer qualifies is
     * removed. Calling it twice has no further effect.
     */
    void UpdateFastLookupList(ContactCacheItem item)
    {
        int ll_index = Collections.binarySearch(mFastLookupList, item);

        if (item.HasCustomRingTone() && !item.InTrash()) {
            if (ll_index < 0) 
                VectorUtils.insertSorted(mFastLookupList, item);
        }
        else if (ll_index >= 0)
            mFastLookupList.removeElementAt(ll_index);
    }

    /**
     * Re-sorts one lookup entry after its sort key has changed; a linear scan by UID is used
     * because binarySearch cannot find an item whose key moved. Unknown IDs are ignored.
     */
    void UpdateFastLookupItem(int id)
    {
        int len = mFastLookupList.size();
        int i;
        ContactCacheItem item;

        for (i = 0; i < len; i++) {
            item = (ContactCacheItem)mFastLookupList.elementAt(i);
            if (item.mUID == id) {
                mFastLookupList.removeElementAt(i);
                VectorUtils.insertSorted(mFastLookupList, item);
                return;
            }
        }
    }

    /**
     * Debug output of the lookup list as UID and first display string, one line per entry.
     */
    void DumpFastLookupList()
    {
        int len = mFastLookupList.size();
        int i;
        ContactCacheItem item;

        System.err.println("FastLookupList ----------------");
        for (i = 0; i < len; i++) {
            item = (ContactCacheItem)mFastLookupList.elementAt(i);
            System.err.println("(" + item.mUID + ") " + item.mDisplayFirstString);
        }
        System.err.println("-------------------------------");
    }

    /**
     * Appends the serialized card at the end of the store and wraps the returned position in a new
     * cache item; any Throwable gives null so AddContact can skip the list updates.
     */
    private final ContactCacheItem AddContactToDB(ContactRecord card)
    {
        try {
            DataRecord dr = card.WriteDataRecord();
            int index = mContactsDB.addRecord(dr.mData);
            ContactCacheItem item = new ContactCacheItem(index, card);
            return item;
        }
        catch (Throwable e) {
            DEBUG.p("Contacts.AddContactToDB caught exception: " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removing a record shifts every later record down one position, so every cached index at or
     * above the removed one is reduced by one. For example, after removing position 3, items at 3,
     * 4 and 5 become 2, 3 and 4; an item still listed at 3 is also shifted, which HandleEmptyTrash
     * relies on.
     */
    final void RemoveContactFromDB(ContactCacheItem item)
    {
        int index = item.mIndex;
        mContactsDB.removeRecord(index);

        // Shift down the datastore indices of the records after the removed one
        int len = mContacts.size();
        int i;
        ContactCacheItem ci;
        for (i = 0; i < len; i++) {
            ci = (ContactCacheItem)mContacts.elementAt(i);
            if (ci.mIndex >= index)
                ci.mIndex--;
        }
        len = mTrash.size();
        for (i = 0; i < len; i++) {
            ci = (ContactCacheItem)mTrash.elementAt(i);
            if (ci.mIndex >= index)
                ci.mIndex--;
        }
    }

    /**
     * Trashes an active contact: the record gets the trash flag and a new device time, the item
     * moves to the sorted trash list, and the browser, datastore, object store and lookup list are
     * updated in that order. Items not in the active list, or whose record can't be read, are left
     * alone.
     */
    final void MoveToTrash(ContactCacheItem item)
    {
        int index;

        index = VectorUtils.eqIndexOf(mContacts, item);
        if (index == -1)
            return;

        ContactRecord contact = GetContact(item);
        if (contact == null)
            return;

        contact.InTrash(true);
        contact.mDeviceLastMod = Hardware.getDate();
        item.mDeviceLastMod = contact.mDeviceLastMod;

        mContacts.removeElementAt(index);
        VectorUtils.insertSorted(mTrash, item, mComparator);

        mBrowseWindow.contactRemoved(item);
        SetContact(item, contact);
        mObjectStore.moveToTrash(item);
        UpdateFastLookupList(item);
    }

    // List lookups

    static ContactRecord GetContactAt(ContactRecord contact, int index)
    {
        // Static access by position in the sorted active list, filling the caller's card; an index
        // outside the list makes Vector throw.
        ContactCacheItem item = 
            (ContactCacheItem)mMe.mContacts.elementAt(index);
        return mMe.GetContact(item, contact);
    }

    static int GetContactCount()
    {
        return mMe.mContacts.size();
    }

    static ContactRecord GetTrashContactAt(ContactRecord contact, int index)
    {
        ContactCacheItem item = 
            (ContactCacheItem)mMe.mTrash.elementAt(index);
        return mMe.GetContact(item, contact);
    }

    static int GetTrashContactCount()
    {
        return mMe.mTrash.size();
    }
    
    static int GetTotalContactCount()
    {
        return mMe.mContacts.size() + mMe.mTrash.size();
    }

    // Category lookups
    static Vector GetCategories()
    {
        return mMe.mCategories;
    }
    
    /**
     * Counts active contacts per category: slot j+1 counts category j of mCategories, and slot 0
     * counts contacts whose category matches none of them. For categories with IDs 5 and 7 and
     * contacts in 5, 5 and 0, the result is [1, 2, 0]. With no categories it returns a single
     * zero, and trashed contacts are not counted.
     */
    static int[] GetCategoryCounts()
    {
        Vector categories = mMe.mCategories;
        Vector contacts = mMe.mContacts;
        int len = categories.size();

        if (len <= 0) {
            int[] counts = new int[1];
            counts[0] = 0;
            return counts;
        }

        int[] categoryCounts = new int[len + 1];
        ContactCacheItem item;
        int clen = contacts.size();
        int i, j;
        IDString idString;

        for (i = 0; i < clen; i++) {
            item = (ContactCacheItem)contacts.elementAt(i);
            for (j = 0; j < len; j++) {
                idString = (IDString)categories.elementAt(j);
                if (idString.mID == item.mCategory) {
                    categoryCounts[j + 1]++;
                    break;
                }
            }
            if (j == len) 
                categoryCounts[0]++;
        }
        
        return categoryCounts;
    }

    /**
     * Maps the built-in IDs -2, -1 and 0 to their fixed strings and looks other IDs up in the
     * category list; an unknown ID gives null.
     */
    static String GetCategoryString(int index)
    {
        String strResult = null;
        IDString idString;

        switch (index) {
        case kCategory_All:
            strResult = kStrAll;
            break;
        case kCategory_Trash:
            strResult = kStrTrash;
            break;
        case kCategory_Unfiled:
            strResult = kStrUnfiled;
            break;
        default:
            Vector categories = GetCategories();
            int len = categories.size();
            int i;

            for (i = 0; i < len; i++) {
                idString = (IDString)categories.elementAt(i);
                if (idString.mID == index) {
                    strResult = idString.mString;
                    break;
                }
            }
            break;
        }
        return strResult;
    }
    
    /**
     * Only the browser's title is refreshed, and only when the renamed category is the one on
     * screen.
     */
    static void CategoryNameChanged(int category)
    {
        // Simply update if it's the current list
        if (mBrowseWindow.mCategory == category)
            mBrowseWindow.updateCategoryName(category);
    }

    /**
     * Moves every contact, active or trashed, from the deleted category to Unfiled (0); a dlm or
     * updateTime of 0 leaves that timestamp unchanged. If the deleted category is on screen, the
     * browser switches to All, which also saves settings.
     */
    static void CategoryDeleted(int deleteID, int dlm, int updateTime)
    {
        Contacts me = mMe;
        me.SetContactsCategory(me.mContacts, deleteID, 0, dlm, updateTime);
        me.SetContactsCategory(me.mTrash, deleteID, 0, dlm, updateTime);

        // Reset category if it's the current list
        if (mBrowseWindow.mCategory == deleteID)
            me.HandleCategory(kCategory_All);
    }

    /**
     * Rewrites each item in the given list whose category is oldCategory, reusing one
     * ContactRecord for all reads. The cache item's category changes before its record is read, so
     * it is updated even when the read fails and the stored record is skipped.
     */
    final void SetContactsCategory(Vector contacts, int oldCategory, int newCategory, int dlm, int updateTime)
    {
        ContactRecord contact = new ContactRecord();
        int len = contacts.size();
        ContactCacheItem item;
            
        for (int i = 0; i < len; i++) {
            item = (ContactCacheItem)contacts.elementAt(i);
            if (item.mCategory == oldCategory) {
                item.mCategory = newCategory;
                if (GetContact(item, contact) == null) {
                    continue;
                }
                contact.mCategoryID = newCategory;
                if (dlm != 0) {
                    contact.mDeviceLastMod = dlm;
                    item.mDeviceLastMod = dlm;
                }
                if (updateTime != 0) {
                    contact.mServiceLastMod = updateTime;
                    item.mServiceLastMod = updateTime;
                }
                SetContact(item, contact);
            }
        }
    }

    // Label lookups
    static void SetLabel(IDString idString, String newName, int dlm)
    {
        int ls_index = -1;
        String oldName;

        DEBUG.p("SetLabel(" + idString.mString + ')');

        oldName = idString.mString;
        ls_index = LabelObject.GetLabelIndex(oldName);
        if (ls_index != -1) {
            // Set the labels to the new NAME for this label
            mMe.SetContactsLabel(mMe.mContacts, oldName, newName, ls_index, dlm, 0);
            mMe.SetContactsLabel(mMe.mTrash, oldName, newName, ls_index, dlm, 0);
            
            // Store the new name in the LabelSet for this label
            LabelObject.SetLabel(newName, ls_index);
        }

        idString.mString = newName;
    }

    /**
     * Points the deleted label's slot at the unlabeled string after rewriting the contacts that
     * use it, with the given device time and no service time; the IDString itself is left
     * unchanged here.
     */
    static void LabelDeleted(IDString idString, int dlm)
    {
        int ls_index = -1;

        DEBUG.p("LabelDeleted(" + idString.mString + ')');

        ls_index = LabelObject.GetLabelIndex(idString.mString);
        if (ls_index != -1) {
            int updateTime = 0;
            // Set the labels to unlabeled for this label
            mMe.SetContactsLabel(mMe.mContacts, idString.mString, kStrUnlabeled, ls_index, dlm, updateTime);
            mMe.SetContactsLabel(mMe.mTrash, idString.mString, kStrUnlabeled, ls_index, dlm, updateTime);
            
            // Set to unlabeled for this label
            LabelObject.SetLabel(kStrUnlabeled, ls_index);
        }
    }

    /**
     * Rewrites each contact that uses slot ls_index on a phone number, email, IM account, URL or
     * street address; the checks stop at the first field found. A dlm or updateTime of 0 leaves
     * that timestamp unchanged.
     */
    static void SetContactsLabel(Vector contacts, String oldLabel, String newLabel, int ls_index, int dlm, int updateTime)
    {
        ContactRecord contact = new ContactRecord();
        Contacts me = mMe;
        int len = contacts.size();
        int i;
        ContactCacheItem item;

        for (i = 0; i < len; i++) {
            item = (ContactCacheItem)contacts.elementAt(i);
            if (me.GetContact(item, contact) == null) {
                continue;
            }

            boolean needToSet = false;
            int j, count;

            for (j = 0, count = contact.GetPhoneNumberCount(); j < count; j++) {
                if (contact.mPhoneNumbers[j].mLabelIndex == ls_index) {
                    needToSet = true;
                    break;
                }
            }

            if (!needToSet) {
                for (j = 0, count = contact.GetEmailAddressCount(); j < count; j++) {
                    if (contact.mEmailAddresses[j].mLabelIndex == ls_index) {
                        needToSet = true;
                        break;
                    }
                }
            }

            if (!needToSet) {
                for (j = 0, count = contact.GetIMAccountCount(); j < count; j++) {
                    if (contact.mIMAccounts[j].mLabelIndex == ls_index) {
                        needToSet = true;
                        break;
                    }
                }
            }

            if (!needToSet) {
                for (j = 0, count = contact.GetURLCount(); j < count; j++) {
                    if (contact.mURLs[j].mLabelIndex == ls_index) {
                        needToSet = true;
                        break;
                    }
                }
            }

            if (!needToSet) {
                for (j = 0, count = contact.GetStreetAddressCount(); j < count; j++) {
                    if (contact.mStreetAddresses[j].mLabelIndex == ls_index) {
                        needToSet = true;
                        break;
                    }
                }
            }


            if (needToSet) {
                if (dlm != 0) {
                    contact.mDeviceLastMod = dlm;
                    item.mDeviceLastMod = dlm;
                }
                if (updateTime != 0) {
                    contact.mServiceLastMod = updateTime;
                    item.mServiceLastMod = updateTime;
                }
                // The slot is switched to the new name only around the write and the display
                // string rebuild, then set back to the old name; because LabelObject.GetLabelIndex
                // finds slots by name, the callers keep the old name in place until both lists are
                // processed and then set the new name themselves.
                LabelObject.SetLabel(newLabel, ls_index);
                me.SetContact(item, contact);
                item.MakeDisplayString(contact);
                LabelObject.SetLabel(oldLabel, ls_index);
            }
        }        
    }

    // Labels
    static final Vector GetLabels()
    {
        return mLabels;
    }

    static final Vector GetIMServices()
    {
        return mIMServices;
    }

    /**
     * The finder searches only the active contacts list, so trashed contacts never match.
     */
    public static TextFinder GetEmailFinder()
    {
        return new ContactEmailFinder(mMe.mContacts);
    }

    /**
     * Hands dialing to the telephone application through an IPC message carrying the action and
     * the number.
     */
    static void InitiatePhoneCall(String phoneNumber)
    {
        IPCMessage message = new IPCMessage();
        message.addItem( "action", "dial" );
        message.addItem( "number", phoneNumber );
        Registrar.sendMessage( "telephone", message, null );
    }

    /**
     * A URLException is logged and swallowed, so callers get no sign that the URL did not open.
     */
    static void GotoURL(String url)
    {
        try {
            DEBUG.p("GotoURL: " + url);
            danger.net.URL.gotoURL(url);
        }
        catch (danger.net.URLException e) {
            DEBUG.p("Exception in GotoURL: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Loads every stored record into a cache item whose mIndex is its position, sorting it into
     * the active or trash list. A missing store is created empty and false is returned; an
     * unreadable record is skipped but stays in the store.
     */
    final boolean RestoreContactsFromDataStore()
    {
        DataStore store = DataStore.findDataStore(kStr_ContactsDataStoreName);
        if (store == null) {
            DEBUG.p("Contacts: couldn't find Contacts datastore");
            mContactsDB = DataStore.createDataStore(kStr_ContactsDataStoreName, false, false);
            return false;
        }

        // If we get here, we have a valid datastore
        // this.mContactsDB will be valid, but this.mContacts will be empty.
        // we need to fill this vector using the DataStore selected above.
        mContactsDB = store;

        ContactRecord card = new ContactRecord();
        int i;
        int len = store.getRecordCount();
        DEBUG.p("Contacts: RestoreContactsFromDataStore found " + len + " contacts");
        ContactCacheItem item;

        mIsRestoringContacts = true;
        try {
            // The loop holds this object's lock so other code synchronizing on the app cannot run
            // part way through the restore.
            synchronized (this) {
                for (i = 0; i < len; i++) {
                    item = new ContactCacheItem(i);
                    if (GetContact(item, card) == null)
                        continue; 

                    // Sort the contact into mContacts or mTrash
                    item.Set(card);

                    if (card.InTrash())
                        VectorUtils.insertSorted(mTrash, item, mComparator);
                    else
                        VectorUtils.insertSorted(mContacts, item, mComparator);

                    // Update mFastLookupList
                    UpdateFastLookupList(item);

                    if (card.IsMine())
                        mMyContact = item;

                    mObjectStore.addObject(item);
                }
            }

            // The logged count is the record count, including any records skipped as unreadable.
            DEBUG.p("Contacts: RestoreContactsFromDataStore restored " + len + " contacts");
            mIsRestoringContacts = false;
            return true;
        }
        catch (Throwable e) {
            DEBUG.p("Contacts: RestoreContactsFromDataStore caught exception " + e);
            e.printStackTrace();
            mIsRestoringContacts = false;
            return false;
        }
    }

    /**
     * Creates the store on first save; the list is written as a single record by
     * SaveIDStringsToDataStore.
     */
    final void SaveCategoriesToDataStore()
    {
        DataStore store = 
            DataStore.findDataStore(kStr_CategoriesDataStoreName);
        if (store == null)
            store = DataStore.createDataStore(kStr_CategoriesDataStoreName, false, false);

        if (store != null)
            SaveIDStringsToDataStore(mCategories, store);
    }

    /**
     * The current list is replaced only when the store exists and its record decodes within the
     * limit; otherwise the list stays as it was, empty at startup.
     */
    final void RestoreCategoriesFromDataStore()
    {
        DataStore store = 
            DataStore.findDataStore(kStr_CategoriesDataStoreName);
        if (store != null) {
            Vector categories = RestoreIDStringsFromDataStore(store,kLimit_CategoryCount);
            if (categories != null)
                mCategories = categories;
        }
    }

    final void SaveLabelsToDataStore()
    {
        DataStore store = 
            DataStore.findDataStore(kStr_LabelsDataStoreName);
        if (store == null)
            store = DataStore.createDataStore(kStr_LabelsDataStoreName, false, false);

        if (store != null)
            SaveIDStringsToDataStore(mLabels, store);
    }

    final void RestoreLabelsFromDataStore()
    {
        DataStore store = 
            DataStore.findDataStore(kStr_LabelsDataStoreName);
        if (store != null) {
            Vector labels = RestoreIDStringsFromDataStore(store,kLimit_LabelCount);
            if (labels != null)
                mLabels = labels;
        }
    }

     final void SaveIMServicesToDataStore()
    {
        DataStore store = 
            DataStore.findDataStore(kStr_IMServicesDataStoreName);
        if (store == null)
            store = DataStore.createDataStore(kStr_IMServicesDataStoreName, false, false);

        if (store != null)
            SaveIDStringsToDataStore(mIMServices, store);
    }

    final void RestoreIMServicesFromDataStore()
    {
        DataStore store = 
            DataStore.findDataStore(kStr_IMServicesDataStoreName);
        if (store != null) {
            Vector imserv = RestoreIDStringsFromDataStore(store,kLimit_LabelCount);
            if (imserv != null)
                mIMServices = imserv;
        }
    }


    /**
     * Writes the list as one record: an int count, then an int ID and a string for each entry. All
     * records are removed before encoding, so a failure while writing leaves the store empty.
     */
    final void SaveIDStringsToDataStore(Vector vec, DataStore store)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ObjectOutputStream stream    = new ObjectOutputStream(output);
        store.removeAllRecords();

        int len = vec.size();
        int i;

        try {
            stream.writeInt(len);
            for (i = 0; i < len; i++) {
                IDString idString  = (IDString)vec.elementAt(i);
                stream.writeInt(idString.mID);
                stream.writeString(idString.mString);
            }
            store.addRecord(output.toByteArray());
        }
        catch(Throwable e) {
            DEBUG.p("Contacts.SaveIDStringsToDataStore caught exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the single record written by SaveIDStringsToDataStore. Returns null for a missing or
     * empty record, a count over the limit or a decode error, so callers keep their current list.
     */
    final Vector RestoreIDStringsFromDataStore(DataStore store, int limit)
    {
        byte[] data = store.getRecordData(0);
        if (data == null || data.length == 0)
            return null;

        try {
            Vector vec = new Vector();
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            ObjectInputStream stream = new ObjectInputStream(input);
            int len = stream.readInt();
            if (len > limit) {
                return null;
            }
            int i;

            for (i = 0; i < len; i++)
                vec.addElement(new IDString(stream.readInt(), stream.readString()));
        
            return vec;
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores sort type, sort order and the browsed category as three single bytes; write keeps
     * only the low 8 bits, so the category -2 is stored as 254.
     */
    final void SaveSettingsToDataStore()
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataStore store = DataStore.findDataStore(kStr_SettingsDataStoreName2);
        if (store == null)
            store = DataStore.createDataStore(kStr_SettingsDataStoreName2, false, false);

        store.removeAllRecords();
        try {
            output.write(mSortType);
            output.write(mSortOrder);
            output.write(mBrowseWindow.getCategory());
            store.addRecord(output.toByteArray());
        }
        catch (Throwable e) {
            DEBUG.p("Contacts.SaveSettingsToDataStore caught exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Prefers the newer settings store; the older one, which has no category byte, is read as
     * version 1 and then emptied, and its settings go to the newer store at the next save.
     */
    final void RestoreSettingsFromDataStore()
    {
        DataStore store = DataStore.findDataStore(kStr_SettingsDataStoreName2);
        if (store != null) {
            readSettingsFromDataStore(store, 2);
        }
        else {
            store = DataStore.findDataStore(kStr_SettingsDataStoreName);
            if (store != null) {
                readSettingsFromDataStore(store, 1);
                store.removeAllRecords();
            }
        }
    }

    /**
     * Reads the bytes written by SaveSettingsToDataStore; the category byte is only present in
     * version 2 and later.
     */
    final void readSettingsFromDataStore(DataStore store, int protocolVersion)
    {
        byte[] data = store.getRecordData(0);
        if (data == null || data.length == 0)
            return;

        try {
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            mSortType = input.read();
            mSortOrder = input.read(); 
            if (protocolVersion > 1) {
                mBrowseCategory = input.read();
                // make signed
                if ((mBrowseCategory & 0x80) != 0)
                    mBrowseCategory -= 256;
            }
        }
        catch (Throwable e) {
            DEBUG.p("Contacts.readSettingsFromDataStore caught exception:" + e);
            e.printStackTrace();
        }
    }

    static int GetIconCount()
    {
        return danger.ui.IconGallery.getIconCount(0, 1);
    }

    /**
     * Falls back to a system bitmap when the gallery has no icon at that index.
     */
    static Bitmap GetIcon(int index)
    {
        Bitmap bitmap = danger.ui.IconGallery.getIcon(0, 1, index);
        if (bitmap == null)
            return Bitmaps.get(-7190);

        return bitmap;
    }

    static String GetAppString(int index)
    {
        return mMe.getString(index);
    }

    /**
     * Diagnostic: checks that the number of cached items equals the record count and prints
     * mismatches, then compares each item's cached fields with its record.
     */
    void ValidateContacts()
    {
        DataStore datastore = mContactsDB;
        System.err.println("Validating Contacts DataStore");
        if (GetTotalContactCount() != datastore.getRecordCount()) {
            System.err.println(
                               "ValidateContacts: contact counts don't match! (" +
                               GetTotalContactCount() +
                               " != " +
                               datastore.getRecordCount() +
                               ')');
        }
        ValidateContacts(mContacts, datastore);
        ValidateContacts(mTrash, datastore);
    }

    /**
     * For each item, compares the cached UID and the two modification times with the values read
     * from its DataRecord, printing every value and each mismatch.
     */
    void ValidateContacts(Vector vec, DataStore datastore)
    {
        int i, len = vec.size();
        ContactCacheItem item;
        int uid, dlm, slm;

        for (i = 0; i < len; i++) {
            item = (ContactCacheItem)vec.elementAt(i);
            uid = item.mRecord.getInt(0, 1);
            dlm = item.mRecord.getInt(0, 11);
            slm = item.mRecord.getInt(0, 10);

            System.err.println(" Contact mUID="+item.mUID+"    UID()="+uid+
                               "    mDLM="+item.mDeviceLastMod+"    DLM()="+dlm+
                               "    mSLM="+item.mServiceLastMod+"    SLM()="+slm);
            
            if (item.mUID != uid) {
                System.err.println("Contact #" + i + " UIDs don't match!");
            }
            

            if (item.mDeviceLastMod != dlm) {
                System.err.println("Contact #" + i + " DLMs don't match!");
            }
            
            if (item.mServiceLastMod != slm) {
                System.err.println("Contact #" + i + " SLMs don't match!");
            }
        }

    }

    /**
     * Clears the own-contact bit in the cached DataRecord of the current selection unless it is
     * the recorded own contact. A null selection or a null mMyContact throws inside the try and is
     * swallowed; nothing here writes the change to mContactsDB.
     */
    void FixMyContact()
    {
        ContactCacheItem current = mBrowseWindow.currentSelection();
        
        try {
            if (current.mUID == mMyContact.mUID)
                return;
            
            // clear the "my record" status bit
            int myData = current.mRecord.getInt(0, 8);
            myData = myData & ~2;
            current.mRecord.putInt(0, 8, myData);
        }
        catch (Exception e) {
            
        }

    }

    /**
     * Sets per-instance defaults: empty lists, sort by last name from A to Z, the All category and
     * no own contact; restored settings may override them later in the constructor.
     */
    private final void this_()
    {
        mContacts = new Vector();
        mTrash    = new Vector();

        mFastLookupList = new Vector();

        mSortType = kSortType_LastName;
        mSortOrder = kSortOrder_AtoZ;
        mBrowseCategory = kCategory_All;
        mMyContact = null;
        mRestoredContacts = false;
        mForceUpdate = false;
    }

    public Contacts()
    {
        this_();

        // Must be set before GetAppString below, which reads strings through mMe.
        mMe = this;

        mIcon_Small = getBitmap(-1005);
        mIcon_Large = getBitmap(-1004);

        kStrUnlabeled =
            GetAppString(93);

        kStrAll = 
            GetAppString(11);

        kStrUnfiled =
            GetAppString(92);

        kStrTrash = 
            GetAppString(12);

        mCategories = new Vector();
        mLabels     = new Vector();
        mIMServices = new Vector();
        mBoldFont   = Font.findBoldSystemFont();

        // The object store and the network handler are set up before any data is restored, but the
        // store is only started at the end, after the browser exists for the sync events to
        // update.
        mObjectStore = new ContactObjectStore(1,
                                              this, new ContactsTransaction());
        mObjectStore.debugAppName("Contacts");
        NetworkObject.registerHandler(7, this, this);

        ContactQueryService.Register();

        // Settings have to be restored before the comparator is chosen, and the comparator before
        // contacts are loaded, because each contact is inserted into its list with it.
        RestoreCategoriesFromDataStore();
        RestoreLabelsFromDataStore();
        RestoreIMServicesFromDataStore();
        RestoreSettingsFromDataStore();

        if (mSortType == kSortType_FirstName)
            mComparator = new FirstNameComparator(mSortOrder);
        else
            mComparator = new LastNameComparator(mSortOrder);


        mRestoredContacts = RestoreContactsFromDataStore();

        // The browser starts on the active list; changeCategory then switches it to the restored
        // category, including the trash list, without saving settings again.
        mBrowseWindow = new ContactBrowser(mContacts);
        
        mObjectStore.start(kAppProtocolVersion);
        changeCategory(mBrowseCategory, false);
    }
}
