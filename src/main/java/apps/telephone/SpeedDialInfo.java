/*
 * Keeps the speed-dial favorites in a static nine-slot array indexed by shortcut digit minus '1'.
 * Slot 0 holds a shared voicemail entry whose number comes from the phone hardware. GetInfos
 * lazily builds the array from the SPEEDDIAL preference, and Add, Update, Delete and RestoreInfos
 * rewrite that whole preference through UpdateStore. Add, Delete and Update of a normal entry then
 * post the changed event if one is set. GetInfosCopy and RestoreInfos let a caller snapshot the
 * slots and put them back later.
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.PhoneUtils;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Hardware;
import danger.system.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class SpeedDialInfo extends Listener implements Resources
{
    /**
     * Built by GetInfos; Add, Update and PrivateDelete index it directly, so GetInfos must have
     * run before them.
     */
    static SpeedDialInfo[] sInfos;
    /**
     * The single voicemail instance; identity with it is how every method tells the voicemail
     * entry apart.
     */
    static SpeedDialInfo sVMEntry;

    static void SetOnRestoredEvent(Event ev)
    {
        sOnRestoredEvent = ev;
    }

    static void SetEventFavoritesChanged(Event ev)
    {
        sChangedEvent = ev;
    }

    /**
     * Returns true as soon as any slot is empty; with slot 0 normally holding voicemail, slots 1
     * to 8 decide.
     */
    static boolean AvailableSlots()
    {
        GetInfos();
        for (int x = 0; x < sInfos.length; x++)
        {
            if (sInfos[x] == null)
                return true;
        }

        return false;
    }

    static SpeedDialInfo[] GetInfos()
    {
        if (sInfos == null)
        {
            sInfos = new SpeedDialInfo[kMaxFavorites];
            sInfos[0] = GetVoiceMailEntry();

            byte[] bytes = Preferences.getByteValue("SPEEDDIAL");

            if (bytes != null)
            {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                SpeedDialInfo info;
                // Records are read until Unserialize returns null, at the end of the data or at a
                // version other than kFavoriteVersion such as the -1 terminator; each record lands
                // in its shortcut's slot, so '4' goes to index 3.
                while ((info = Unserialize(in)) != null)
                    sInfos[info.mShortcut - '1'] = info;
            }
        }

        return sInfos;
    }

    static SpeedDialInfo[] GetInfosCopy()
    {
        GetInfos(); //ensure sInfos is valid
        SpeedDialInfo[] copy = new SpeedDialInfo[sInfos.length];
        for (int x = 0; x < sInfos.length; x++)
        {
            // Voicemail keeps its shared identity in the copy so IsVoiceMailEntry still works on
            // restored slots; other entries are duplicated so later edits to the live entries
            // leave the snapshot unchanged.
            if (sInfos[x] == sVMEntry)
                copy[x] = sVMEntry;
            else if (sInfos[x] != null)
                copy[x] = new SpeedDialInfo(sInfos[x]);
        }

        return copy;
    }

    static void RestoreInfos(SpeedDialInfo[] infos)
    {
        // The given array replaces the live one outright and is persisted immediately.
        sInfos = infos;
        UpdateStore();
    }

    static void UpdateStore()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(out);
        // Slot 0 is skipped, so the voicemail entry is never written, and entries whose number is
        // null write nothing.
        for (int x = 1; x < sInfos.length; x++)
            if (sInfos[x] != null)
                sInfos[x].Serialize(o);

        if (out.size() == 0)
        {
            //write a terminator so the stored value is never empty.
            try
            {
                o.writeInt(-1);
            }
            catch (IOException e) {}
        }

        Preferences.setByteValue("SPEEDDIAL", out.toByteArray());
    }

    static SpeedDialInfo GetVoiceMailEntry()
    {
        if (sVMEntry == null)
            sVMEntry = new SpeedDialInfo();

        return sVMEntry;
    }

    static SpeedDialInfo Add(String name, String pn, char shortcut)
    {
        // Shortcut '1' maps to 0 and '9' to 8; anything else returns null without storing.
        int i = shortcut - '1';
        if (i < 0 || i >= kMaxFavorites)
            return null;

        // An occupied slot is cleared through Delete, which persists and posts a change event, so
        // replacing an entry posts twice.
        if (sInfos[i] != null)
            sInfos[i].Delete();

        SpeedDialInfo newInfo = new SpeedDialInfo(name, pn, shortcut);

        sInfos[i] = newInfo;
        sInfos[i].Store();

        if (sChangedEvent != null)
            Application.getCurrentApp().sendEvent(sChangedEvent);

        return newInfo;
    }

    static SpeedDialInfo FindByNumber(String number)
    {
        GetInfos(); //ensure info is synthesized

        int length = sInfos.length;
        for (int x = 1; x < length; x++) // ignore voicemail
        {
            SpeedDialInfo info = sInfos[x];
            if (info == null || info.mPhoneNumber == null)
                continue;

            // Uses PhoneUtils number comparison, and the first match in slot order wins.
            if (PhoneUtils.comparePhoneNumbers(number, info.mPhoneNumber))
                return info;
        }

        return null;
    }

    static final int kFavoriteVersion = 1;
    static final int kMaxFavorites = 9;

    boolean IsVoiceMailEntry()
    {
        return this == sVMEntry;
    }

    public void Update(String name, String pn, char shortcut)
    {
        // For voicemail the name and shortcut are ignored, only the dialable form of the number
        // goes to the phone, and no change event is posted.
        if (this == sVMEntry)
        {
            Hardware.getPhoneInterface().setVoiceMailNumber(
                    PhoneUtils.filterStringForDial(pn), null);
            return;
        }

        // Moving slots clears and persists the old index, then claims the new one; an entry
        // already there is overwritten in the array without Delete.
        if (mShortcut != shortcut)
        {
            //update the shortcut index
            PrivateDelete();
            sInfos[shortcut - '1'] = this;
            mShortcut = shortcut;
        }

        mFavoriteLabel = name;
        mPhoneNumber = pn;
        Store();
        if (sChangedEvent != null)
            Application.getCurrentApp().sendEvent(sChangedEvent);
    }

    public void Delete()
    {
        PrivateDelete();

        if (sChangedEvent != null)
            Application.getCurrentApp().sendEvent(sChangedEvent);
    }

    public String GetPhoneNumber()
    {
        // Voicemail reads its number live from the phone, since its mPhoneNumber stays null.
        if (IsVoiceMailEntry())
            return Hardware.getPhoneInterface().getVoiceMailboxNumber();
        else
            return mPhoneNumber;
    }

    private final void PrivateDelete()
    {
        // Voicemail is never removed from slot 0.
        if (this == sVMEntry)
            return;

        try
        {
            sInfos[mShortcut - '1'] = null;
        }
        catch (RuntimeException e)
        {
            throw e;
        }

        UpdateStore();
    }

    private final void Store()
    {
        UpdateStore();
    }

    public boolean Serialize(ObjectOutputStream o)
    {
        // A null number writes no record and returns false; a null label is stored as empty.
        if (mPhoneNumber == null)
            return false;

        try
        {
            // Record layout is version, shortcut code, label, number, the same order Unserialize
            // reads.
            o.writeInt(kFavoriteVersion);
            o.writeInt(mShortcut);
            o.writeString(mFavoriteLabel == null ? "" : mFavoriteLabel);
            o.writeString(mPhoneNumber);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    static SpeedDialInfo Unserialize(ObjectInputStream o)
    {
        try
        {
            if (o.readInt() != kFavoriteVersion)
                return null;

            int shortCutInt = o.readInt();
            String label = o.readString();
            String pn = o.readString();
            // The shortcut int is cast back to char, so a record written for '5' reads back as
            // '5'.
            return new SpeedDialInfo(label, pn, (char)shortCutInt);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private SpeedDialInfo()
    {
        // Voicemail entry: label from the phone's voicemail tag, no stored number, fixed shortcut
        // '1'.
        mFavoriteLabel = Telephone.sMe.GetVMAlphaTag();
        mPhoneNumber = null;
        mShortcut = '1';
    }
    private SpeedDialInfo(SpeedDialInfo copyMe)
    {
        mFavoriteLabel = copyMe.mFavoriteLabel;
        mPhoneNumber = copyMe.mPhoneNumber;
        mShortcut = copyMe.mShortcut;
    }
    private SpeedDialInfo(String label, String pn, char shortcut)
    {
        mFavoriteLabel = label;
        mPhoneNumber = pn;
        mShortcut = shortcut;
    }

    String mFavoriteLabel;
    private String mPhoneNumber;
    char mShortcut;

    static Event sOnRestoredEvent;
    /**
     * Sent to the current application after Add, Delete and Update of a normal entry.
     */
    static Event sChangedEvent;
}
