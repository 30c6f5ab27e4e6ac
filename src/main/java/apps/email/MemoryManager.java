/*
 * Keeps stored mail under a byte limit by stripping the non-header parts of mail bodies. The limit
 * comes from the mail_memory setting, with sStorageLimit passed as its default.
 * EnforceStorageLimits repeatedly asks FindMailToUncache for the best candidate in the mail store
 * and strips it through the folder view. It stops once the store is under the limit or a pass
 * makes no progress. MailWorker also calls FindMailToUncache directly when deciding whether to
 * skip a background fetch.
 */
package apps.email;

import danger.app.DataStore;
import danger.system.Settings;

/** MemoryManager
 *
 *  Wrapper for optimization routines to limit the memory footprint
 *  of the email reader
 */


class MemoryManager implements EmailResources, EmailStrings
{
    /**
     * Applies the new default at once by enforcing the limit.
     */
    public final static void SetStorageLimit(int limit) {
        sStorageLimit = limit;
        EnforceStorageLimits();
    }

    public static int GetStorageLimit() {
        return Settings.getIntValue("mail_memory", sStorageLimit);
    }

    public final static void EnforceStorageLimits()
    {
        for ( ; ; ) {
            int sizeBefore = DataManager.TotalStorageSize();
            if (sizeBefore < GetStorageLimit())
                break;
            MailDataRecord drec;
            if ((drec = FindMailToUncache()) == null)
                break;
            // A Sent or Drafts candidate without flag 0x400 ends the whole pass rather than moving
            // on, because the store is unchanged and the next search would return the same record.
            if (drec.FolderNameCompareIgnoreCase("Sent") == 0
                || drec.FolderNameCompareIgnoreCase("Drafts") == 0)
            {
                // messages in these folders are only stripped when flag 0x400 is set
                if ((drec.GetFlags() & 0x400) == 0)
                    break;
            }
            /* Found a mail record to drop */
            MailSpec spec = new MailSpec();
            spec.mIndex = drec.GetCurrentIndex();
            spec.mFolder = drec.GetCurrentFolder();

            // make sure the mail still exists in memory
            MailFolderView folderView = Email.GetInstance().GetFolderView();
            MailBody mb = folderView.FindMail(spec);

            // A record that isn't in the folder view cannot be stripped, so enforcement stops.
            if (mb == null)
                break;
            EmailUtils.Println(1, "MemoryManager: Dropping " + mb.mData.GetCurrentFolder() + ':' + mb.mData.GetCurrentIndex() + " to recover memory");
            if (!mb.RemoveNonHeaderParts())
                break;

            mb.DontFetch();
            folderView.invalidate();

            // If the size did not shrink, the same record would be chosen again, so the loop stops
            // instead of spinning.
            if (sizeBefore == DataManager.TotalStorageSize())
                break;
        }
    }

    /* Warning this is an expensive operation */
    public final static MailDataRecord FindMailToUncache()
    {
        // Scans every record under the store's lock and keeps the best one that has flag 0x4000
        // set; on ties the earlier record stays. The result is the shared sBest, which the next
        // call overwrites.
        DataStore store = DataManager.MailStore();
        boolean found = false;
        int now = EmailUtils.GetUnixTime();

        synchronized (store) {
            int numRecords = store.getRecordCount();
            for (int i = 0; i < numRecords; ++i) {
                byte[] bytes = store.getRecordData(i);
                sMaybe.Overlay(bytes);
                if ((sMaybe.GetFlags() & 0x4000) != 0) {
                    if (!found) {
                        sBest.Overlay(bytes);
                        found = true;
                    } else if (MailRecordComparator.CompareForUncaching(sBest, sMaybe, now) < 0) {
                        sBest.Overlay(bytes);
                    }
                }
            }
        }
        return (found ? sBest : null);
    }

    // by default, allow up to four megabytes
    private static int sStorageLimit = 4 * 1048576;

    /* Static locals */
    private static MailDataRecord sBest = new MailDataRecord();
    /**
     * Scratch record overlaid with each record's bytes in turn.
     */
    private static MailDataRecord sMaybe = new MailDataRecord();
};
