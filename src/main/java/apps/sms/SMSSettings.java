/*
 * Holds the SMS app's preferences in a SettingsDB store behind one lazily created instance that
 * Instance() returns. Each getter reads its key; if the read throws SettingsDBException, the
 * getter writes a default back through the matching setter and returns it, so later reads find the
 * key. Setters write straight through to the store. The constructor checks whether the store
 * exists before opening it, and seeds every key only when it was not found.
 */
package apps.sms;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.RingToneObject;

public class SMSSettings implements SMSCommands {

    /** Instance get method */
    
    static public SMSSettings Instance() {
        // Locking on the sSingleton object means two threads calling at once still create only one
        // instance.
        synchronized(sSingleton) {
            if (sInstance == null) { sInstance = new SMSSettings(); }
        }
        return sInstance;
    }

    /** New Message sound */

    public RingToneObject
    GetNewMessageNotification() {
        // The object is built with the default tone id first because getObject fills it in place
        // rather than returning a new one.
        RingToneObject rto = new RingToneObject(1879048402);
        try { 
            mSettings.getObject(kNewMessageNotificationKey, rto);
        } catch (SettingsDBException ex) {
            // A failed read falls back to a fresh default, not to the object that read may have
            // been filling.
            rto = new RingToneObject(1879048402);
            // Storing the default means the next call reads it instead of failing again.
            SetNewMessageNotification(rto);
        }
        return rto;
    }

    public void
    SetNewMessageNotification(RingToneObject rto) {
        mSettings.setObject(kNewMessageNotificationKey, rto);
    }

    /** Sort order */
    
    public int
    GetSortOrder() {
        int order;
        try {
            // A missing key yields 0, which is also written back, so a second call reads 0 from
            // the store.
            order = mSettings.getIntValue(kSortOrderKey);
        } catch (SettingsDBException ex) {
            order = 0;
            SetSortOrder(order);
        }
        return order;
    }
    
    public void
    SetSortOrder(int order) {
        mSettings.setIntValue(kSortOrderKey, order);
    }
    
    /** Autodiscard */
    
    public int
    GetAutoDiscardMessages() {
        int discard;
        try {
            discard = mSettings.getIntValue(kAutoDisardKey);
        } catch (SettingsDBException ex) {
            discard = 0;
            SetAutoDiscardMessages(discard);
        }
        return discard;
    }
    
    public void
    SetAutoDiscardMessages(int discard) {
        mSettings.setIntValue(kAutoDisardKey, discard);
    }
    
    /** Save Outgoing */

    public int
    GetSaveOutgoingMessages() {
        int save;
        try {
            save = mSettings.getIntValue(kSaveOutgoingMessagesKey);
        } catch (SettingsDBException ex) {
            save = 0;
            SetSaveOutgoingMessages(save);
        }
        return save;
    }
    
    public void
    SetSaveOutgoingMessages(int save) {
        mSettings.setIntValue(kSaveOutgoingMessagesKey, save);
    }

    /** Set default values */
    
    private final void
    InitWithDefaultValues() {
        // These are the same values the getters fall back to, so a new store and a failed read
        // give identical results.
        SetNewMessageNotification(new RingToneObject(1879048402));
        SetSortOrder(0);
        SetAutoDiscardMessages(0);
        SetSaveOutgoingMessages(0);
    }

    /** Constructor */

    private SMSSettings() {
        // The check runs before the SettingsDB is opened, so it reflects whether the store existed
        // before this constructor ran.
        boolean needsdefaults = !SettingsDB.findDB(kSMSSettingsDBName);
        mSettings = new SettingsDB(kSMSSettingsDBName, true);
        // Defaults are written only for a store that was not found, so saved values survive a
        // restart.
        if (needsdefaults) { InitWithDefaultValues(); }
    }

    /** Member Variables */
    
    static private Object sSingleton = new Object();
    /**
     * This stays null until the first Instance() call creates the object.
     */
    static private SMSSettings sInstance = null;
    private SettingsDB mSettings;

    /** Keys */
    
    private static final String kSMSSettingsDBName = "sms:sms_prefdb";
    private static final String kNewMessageNotificationKey = "sms:notify_new";
    private static final String kSortOrderKey = "sms:sortorder";
    private static final String kAutoDisardKey = "sms:auto_discard";
    private static final String kSaveOutgoingMessagesKey = "sms:save_outgoing";

}
