/*
 * Stores mail bodies, attachments and folder state in three platform DataStores and restores them
 * at startup on a background thread. The constructor shows a progress window and starts run().
 * run() clears stores left under older names, opens the current stores and repairs the attachment
 * records and then the mail records. It then rebuilds folders from the folder record, hands each
 * stored mail body to Email, and finally posts kCmd_RestorationComplete with a success flag. The
 * static stores and UID counters are shared by all callers. Methods lock the store they touch, and
 * take the mail store before the attachment store when they need both.
 */
package apps.email;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.util.BitUtils;
import danger.util.ByteArray;
import danger.util.Lzss;
import danger.util.StringUtils;

/**
 * Implements Runnable so the constructor can run the restore on its own "MailRestorer" thread;
 * EmailCommands supplies the kCmd_RestorationComplete event code.
 */
public class DataManager implements Runnable, EmailResources, EmailCommands
{
    private static DataStore sMailStore;
    private static DataStore sAttachmentStore;
    private static DataStore sFolderStore;
    /**
     * In-memory copy of the folder record: row kFolderNameRow holds each folder's title and row
     * kFlagsRow its flags, with one column per folder index.
     */
    private static DataRecord sFolderData;
	/**
	 * UID counters start at 1. run() raises each to one past the highest UID already stored, so a
	 * last stored UID of 41 makes the next one 42. The counters never move down.
	 */
	private static int  sNextMailUID       = 1;
	private static int  sNextAttachmentUID = 1;

	/**
	 * Set by the constructor and cleared at the end of run(), so every use checks for null.
	 */
	private static RestoringMailWindow sRestoringMailWindow;

    /**
     * Versions are folded into the store names (6 gives "$mail6$"), and EmptyOldStores clears
     * every lower version.
     */
    private static final int kMailStoreVersion = 6;
    private static final int kFolderStoreVersion = 3;

    private static final String kAttachmentStoreName = "$mailattachments$";

    private static final int kFolderNameRow = 0;
    private static final int kFlagsRow      = 1;
    private static final int kNumFolderDataRows = 2;
    
    /**
     * Bit in a folder's flags column that marks the folder as open.
     */
    private static final int kFolderOpen = 1;

	public final void run()
    {
		boolean success = false;
		try {
// CLEANUP: take the following out to not delete old stores
EmptyOldStores();

			// Each store is opened before IntegrityCheck and the restore below, which all read
			// these static fields.
			sMailStore       = DataStore.createDataStore(MailStoreName(kMailStoreVersion));
			sAttachmentStore = DataStore.createDataStore(kAttachmentStoreName);
			sFolderStore     = DataStore.createDataStore(FolderStoreName(kFolderStoreVersion));
			
			// Repairs run before any record is read, so the restore only sees records that passed
			// the checks.
			IntegrityCheck();
			
			// The folder store holds the single record written by TouchFolders; when it yields
			// null, the folder stage is skipped.
			byte[] folderData = sFolderStore.getRecordData(0);
			if (folderData != null) {
				sFolderData = new DataRecord(folderData, kNumFolderDataRows);
				int numFolders = sFolderData.countColumns(kFolderNameRow);

				if (sRestoringMailWindow != null) {
					sRestoringMailWindow.NextStage(
                        Email.GetInstance().getString(60), numFolders);
				}
				for (int n=0; n<numFolders; n++) {
					String folderName = sFolderData.getString(kFolderNameRow, n);
					if (sRestoringMailWindow != null) {
						sRestoringMailWindow.SetCurrentProgress(n+1);
					}

					MailFolder folder = Email.GetInstance().RestoreFolder(folderName);
					// The column number becomes the folder's index, which TouchFolderFlags later
					// uses to find that folder's flags column.
					folder.SetIndex(n);
					int flags = sFolderData.getInt(kFlagsRow, n);
					if ((flags & kFolderOpen) != 0) {
						folder.open();
					}
					else {
						folder.close();
					}
				}
			}

			// Restore the mail
			{
				// Figure out next attachment UID before restoring 
				// mail headers
				if (sAttachmentStore.getRecordCount() > 0) {
					// The integrity check leaves attachment UIDs ascending by index, so the last
					// record carries the highest UID.
					int lastIndex = sAttachmentStore.getRecordCount() - 1;
					int lastUID = sAttachmentStore.getRecordUID(lastIndex);
					if (lastUID >= sNextAttachmentUID) {
						sNextAttachmentUID = lastUID + 1;
					}
				}

				int numMail = sMailStore.getRecordCount();
				if (sRestoringMailWindow != null) {
					sRestoringMailWindow.NextStage(
                        Email.GetInstance().getString(61), numMail);
				}
				// success is set only inside this branch, so an empty mail store reports 0 in the
				// completion event even when nothing failed.
				if (numMail > 0) {
					int lastIndex = sMailStore.getRecordCount() - 1;
					int lastUID = sMailStore.getRecordUID(lastIndex);
					if (lastUID >= sNextMailUID) {
						sNextMailUID = lastUID + 1;
					}
					for (int n=0; n<numMail; n++) {
						if (sRestoringMailWindow != null) {
							sRestoringMailWindow.SetCurrentProgress(n);
						}
						MailBody body = new MailBody(sMailStore.getRecordData(n));
						// The UID comes from the record rather than the mail data; TouchMail and
						// Remove use it to find this record again.
						body.mUID = sMailStore.getRecordUID(n);
						Email.GetInstance().RestoreMail(body);
					}
					success = true;
				}
			}
		}
        catch(Throwable t) {
			EmailUtils.Println(0, "DataManager: Restore thread caught an exception.");
			t.printStackTrace();
			// Clearing the folder record makes the next restore skip the folder stage.
			sFolderStore.removeAllRecords();
		}
        finally
        {
			// Sent from finally, so listeners get the completion event whether the restore
			// succeeded or threw.
			Event event = new Event(kCmd_RestorationComplete, success ? 1 : 0);
			Email.GetInstance().sendEvent(event);
		}
		if (sRestoringMailWindow != null) {
			sRestoringMailWindow.mRepaintTimer.stop();
			sRestoringMailWindow.hide();
			sRestoringMailWindow = null;
		}
	}

	/**
	 * Takes the next UID and inserts the record under the mail-store lock, so two callers never
	 * get the same UID. The UID is also written at the index the insert returns.
	 */
	public static final int AddMailRecord(final byte[] mailData) 
    {
		int uid;
		synchronized(sMailStore) {
			uid = sNextMailUID++;

			int index = sMailStore.insertRecordSorted(uid, mailData);
			sMailStore.setRecordUID(index, uid);
		}

		return(uid);
	}
	
	/**
	 * Writes the body's current bytes over its stored record. The method does nothing if the body
	 * was marked invalid or no record has its UID.
	 */
	public static final void TouchMail(MailBody mailBody)
    {
		if (!mailBody.IsValid()) {
			return;	// Mail must have been deleted before we could touch it
		}
		synchronized(sMailStore) {
			int index = sMailStore.binarySearch(mailBody.mUID);
			if (index != -1) {
				sMailStore.setRecordData(index, mailBody.mData.mData.mData);
			}
		}
	}

	/**
	 * Same scheme as AddMailRecord, using the attachment store and its own UID counter.
	 */
	public static final int AddAttachmentRecord(byte[] attachmentData) 
    {
		int uid;
		synchronized (sAttachmentStore) {
			uid = sNextAttachmentUID++;
			sAttachmentStore.insertRecordSorted(uid, attachmentData);
		}
		return(uid);
	}
	
	/**
	 * Returns an empty array when no record matches the attachment's UID. The store lock is
	 * released before any decompression.
	 */
	public static final byte[] GetAttachmentData(Attachment attachment)
    {
		byte[] attachmentData;
        synchronized (sAttachmentStore) {
            int index = sAttachmentStore.binarySearch(attachment.mUID);
            if (index == -1) {
                return new byte[0];
            }
            attachmentData = sAttachmentStore.getRecordData(index);
        }

        // If the attachment was transcoded to a compressed type, decompress it.
        // If the original type was already that compressed type, the data is
        // returned as stored
        //
        String mimeType = attachment.mTranscodedMIMEType;
        // Decompresses only when the transcoded type is "text/lzss" or starts with "audio/x-lzss-"
        // (ignoring case), and differs from the original type.
        if ( (mimeType.equals("text/lzss") && 
              !mimeType.equals(attachment.mOriginalMIMEType)) ||
            (StringUtils.startsWithIgnoreCase(mimeType, "audio/x-lzss-") && 
             !mimeType.equals(attachment.mOriginalMIMEType)) )
        {
            int compressedSize = attachmentData.length;
            // The first 4 bytes hold the decompressed length and the rest is the LZSS stream, so a
            // 1004-byte record decodes 1000 compressed bytes.
            int decompressedSize = ByteArray.readInt(attachmentData, 0);
            byte[] decompressed = new byte[decompressedSize];

            Lzss.decode(attachmentData, 4, compressedSize-4, decompressed);
            attachmentData = decompressed;
        }
        return(attachmentData);
	}

	/**
	 * Returns the raw stored bytes with no decompression, or an empty array for an unknown UID.
	 */
	public static final byte[] GetAttachmentData(int uid)
	{
		synchronized(sAttachmentStore) {
			int index = sAttachmentStore.binarySearch(uid);
			if (index == -1) {
				return(new byte[0]);
			}
			return(sAttachmentStore.getRecordData(index));
		}
	}

	/**
	 * Removes each attachment record listed in the mail data. It skips UIDs that are no longer
	 * stored, and skips everything when the mail record itself is gone.
	 */
	public static final void RemoveAttachments(MailBody mail)
    {
		synchronized (sMailStore)
        {
			if (sMailStore.binarySearch(mail.mUID) == -1) {
				return;	// mail record is gone, so attachments must be also
			}
	
			int n, numAttachments = mail.mData.NumAttachments();
			synchronized (sAttachmentStore)
			{
				for (n=0; n<numAttachments; n++)
				{
					int index = sAttachmentStore.binarySearch(mail.mData.GetAttachmentUID(n));
					if (index != -1)
						sAttachmentStore.removeRecord(index);
				}
			}
		}
	}

	public static final void RemoveAttachment(int attachmentUID)
    {
		synchronized (sAttachmentStore) {
			int index = sAttachmentStore.binarySearch(attachmentUID);
			if (index != -1) {
				sAttachmentStore.removeRecord(index);
			}
		}
	}
	
	/**
	 * Attachments must be removed before the mail record, because RemoveAttachments returns early
	 * once the record is missing. The nested lock on sMailStore is reentrant. Marking the body
	 * invalid afterwards makes later TouchMail calls skip it.
	 */
	public static final void Remove(MailBody mail)
    {
		synchronized (sMailStore)
		{
			int index = sMailStore.binarySearch(mail.mUID);
			if (index == -1) {
				return;
			}
			RemoveAttachments(mail);
			sMailStore.removeRecord(index);
			mail.IsValid(false);
		}
	}

	/**
	 * Returns null when no record has this UID; otherwise wraps the raw bytes in a MailDataRecord.
	 */
	public static final MailDataRecord GetMailDataByUID(int uid)
    {
		byte[] mailData;
		synchronized (sMailStore) {
			mailData = sMailStore.getRecordDataByUID(uid);
		}
		if (mailData == null) {
			return(null);
		}
		return(new MailDataRecord(mailData));
	}

	/**
	 *	Find a mail by UID.  Mail must already be loaded into memory.
	 */
	public static final MailBody GetMailByUID(int uid)
    {
		// The stored record supplies the folder and index, and the folder view resolves them to
		// the loaded MailBody.
		MailDataRecord  drec = GetMailDataByUID(uid);
		if (drec == null) {
			return(null);
		}
		return(
            Email.GetInstance().GetFolderView().FindMail(drec.GetCurrentFolder(), 
            drec.GetCurrentIndex()));
	}

	/**
	 * Reuses one MailDataRecord via Overlay for every record and takes no lock. Flag 16384 is the
	 * same bit that IntegrityCheckMail tests as 0x4000.
	 */
	public static final void DumpFolders()
    {
		MailDataRecord mdr = new MailDataRecord();
		int n, records = sMailStore.getRecordCount(); 
		for (n=0; n<records; n++)
        {
			mdr.Overlay(sMailStore.getRecordData(n));
			EmailUtils.Println(2, 
                new StringBuffer("Record ").append(n).append(" - ")
                .append(mdr.GetCurrentFolder()).append(':').append(mdr.GetCurrentIndex())
                .append(' ').append(mdr.mData.mData.length)
                .append(" bytes").append(mdr.GetFlag(16384) ? " fully read" : "")
                .toString());
		}
	}


    /**
     * For example, version 6 gives "$mail6$" and version 3 gives "$mailfolders3$".
     */
    private static final String MailStoreName(int version)
    {
        return new StringBuffer("$mail").append(version).append('$').toString();
    }

    private static final String FolderStoreName(int version)
    {
        return new StringBuffer("$mailfolders").append(version).append('$').toString();
    }

    /**
     * Empties the unversioned stores and every numbered version below the current one (mail 0 to
     * 5, folders 0 to 2). Stores are emptied, not deleted, and missing stores are skipped.
     */
    private static final void EmptyOldStores()
    {
		DataStore ds;
		ds = DataStore.findDataStore("$mail$");
		if (ds != null) {
			ds.removeAllRecords();
		}
		ds = DataStore.findDataStore("$mailfolders$");
		if (ds != null) {
			ds.removeAllRecords();
		}

        int i;
        for (i=0; i < kMailStoreVersion; i++) {
			ds = DataStore.findDataStore(MailStoreName(i));
			if (ds != null) {
				ds.removeAllRecords();
			}
        }

        for (i=0; i < kFolderStoreVersion; i++) {
			ds = DataStore.findDataStore(FolderStoreName(i));
			if (ds != null) {
				ds.removeAllRecords();
			}
        }
    }

    /**
     * Rebuilds the folder record from scratch out of the folder view, renumbering each folder's
     * index to its column. It locks the folder store first and the view second.
     */
    public static final void TouchFolders()
    {
        synchronized (sFolderStore)
        {
            sFolderStore.removeAllRecords();

            sFolderData = new DataRecord(kNumFolderDataRows);
            DataRecord folderData = sFolderData;
            MailFolderView folderView = Email.GetInstance().GetFolderView();

            synchronized(folderView) {
                int numFolders = folderView.folderCount();
                for (int col=0; col<numFolders; col++) {
                    MailFolder folder = (MailFolder) folderView.getFolder(col);
                    folderData.putString(kFolderNameRow, col, folder.getTitle());
                    if (folder.isOpen()) {
                        folderData.putInt(kFlagsRow, col, kFolderOpen);
                    }
                    else {
                        folderData.putInt(kFlagsRow, col, 0);
                    }
                    folder.SetIndex(col);
                }
            }
            // The store is emptied above, so it ends up holding just this one record.
            sFolderStore.addRecord(folderData.mData);
        }
    }

    /**
     * Changes only the in-memory sFolderData column at the folder's index; nothing here writes
     * sFolderStore. The folder's index must match its column, as set by TouchFolders or run().
     */
    public static final void TouchFolderFlags(MailFolder folder)
    {
        if (sFolderData == null) {
            TouchFolders();
        }
        synchronized (sFolderData)
        {
            if (folder.isOpen()) {
                sFolderData.putInt(kFlagsRow, folder.GetIndex(), kFolderOpen);
            }
            else {
                sFolderData.putInt(kFlagsRow, folder.GetIndex(), 0);
            }
        }
    }

	/**
	 * Logs each attachment record's UID and size, and reports any UID that is not greater than the
	 * previous one.
	 */
	public static final void DumpAttachments()
    {
		synchronized(sAttachmentStore)
		{
			int n, records, oldUID = -1; 
			EmailUtils.Println(3, "----- Mail Attachment Store Dump -----");
			for (n=0, records=sAttachmentStore.getRecordCount(); n<records; n++)
			{
				int currentUID = sAttachmentStore.getRecordUID(n);
				if (currentUID <= oldUID) {
					EmailUtils.Println(1, 
                        new StringBuffer(">>>>> Attachments out of order ")
                        .append(currentUID).append(':').append(oldUID).toString());
				}
				EmailUtils.Println(3, 
                    new StringBuffer("Record ").append(n).append(": UID = ")
                    .append(currentUID).append(' ')
                    .append(sAttachmentStore.getRecordData(n).length).append(" bytes")
                    .toString());
				oldUID = currentUID;
			}
			EmailUtils.Println(3, "----- Mail Attachment Store Dump -----");
		}
	}

	/**
	 * Attachments are checked first, so IntegrityCheckMail's lookups also catch attachments that
	 * were just deleted as damaged.
	 */
	public static final void IntegrityCheck()
    {
		IntegrityCheckAttachments();
		IntegrityCheckMail();
	}
	
	/**
	 *	Detect/repair damaged records in the attachments store.
	 */
	private static final void IntegrityCheckAttachments()
    {
		int numAttachments = sAttachmentStore.getRecordCount();
        EmailUtils.Println(1, "DataManager Integrity Check of Attachment Stores");
		if (sRestoringMailWindow != null) {
			sRestoringMailWindow.NextStage(Email.GetInstance().getString(59), 
			numAttachments);
		}

		if (numAttachments == 0) {
			return;	// nothing to check
		}
			
		synchronized(sAttachmentStore)
		{
			int i, j, damagedRecords = 0;
			// One bit per record marks the records to delete.
			byte[] bitVector = BitUtils.newBitVector(numAttachments);
			
			// scan for non-ascending UIDs	
			for (i=0; i < numAttachments; )
			{
				int UIDi  = sAttachmentStore.getRecordUID(i);
				if (sRestoringMailWindow != null) {
					sRestoringMailWindow.SetCurrentProgress(i);
				}

				for (j=i+1; j < numAttachments; j++)
				{
					int UIDj = sAttachmentStore.getRecordUID(j);
					if (UIDi >= UIDj) {
						BitUtils.set(bitVector, i, true);
						BitUtils.set(bitVector, j, true);
						damagedRecords++;
					}
					else {
						break;
					}
				}
				if (j == numAttachments) {
					i++;
				}
				else {
					i = j;
				}
			}

			if (damagedRecords == 0) {
				EmailUtils.Println(1, "* ----------  Complete  ---------- *");
				return;
			}

			// Delete damaged records
			for (i=numAttachments; --i > -1; )
			{
				if (BitUtils.get(bitVector, i)) 
				{
					EmailUtils.Println(1, 
                        new StringBuffer("IntegrityCheckAttachments: ")
                        .append("Deleting damaged record - ").append(i).toString());
					sAttachmentStore.removeRecord(i);
				}
			}
		}

        EmailUtils.Println(1, "* ----------  Complete  ---------- *");
	}

	/**
	 *	Detect/repair damaged records in the lame little header database.
	 */
	private static final void IntegrityCheckMail()
    {
		int i, numHeaders = sMailStore.getRecordCount();
		int initialHeaders = numHeaders;
        EmailUtils.Println(1, "DataManager Integrity Check of Header Stores");
		if (sRestoringMailWindow != null) {
			sRestoringMailWindow.NextStage(
                Email.GetInstance().getString(58), 
			numHeaders);
		}

		if (numHeaders == 0) {
			return;	// nothing to check
		}
		
		MailDataRecord mdr = new MailDataRecord();
		
		synchronized (sMailStore)
		{
			// scan for complete headers
            for (i=numHeaders; --i > -1; ) 
			{
				if (sRestoringMailWindow != null) {
					// Progress counts up from 1 to the initial record count.
					sRestoringMailWindow.SetCurrentProgress(initialHeaders - i);
				}

				mdr.Overlay(sMailStore.getRecordData(i));
				int flags = mdr.GetFlags();
				
				// Check for bad mail records
				if (mdr.GetSize() == 0)
				{
					EmailUtils.Println(1, 
                        new StringBuffer("IntegrityCheckMail: ")
                        .append("removing empty record ").append(i).toString());
					sMailStore.removeRecord(i);
					continue;
				}
				else if ((flags & 0x4000) == 0) {
					// Only records with bit 0x4000 set have their attachments checked.
					continue;
				}
				// Check for orphaned attachments
				int n, numAttachments = mdr.NumAttachments();
				for (n=0; n < numAttachments; n++)
				{
					int UID = mdr.GetAttachmentUID(n);
					int index = sAttachmentStore.binarySearch(UID);
					if (index == -1)
					{
						// Orphaned attachment
						EmailUtils.Println(1, 
                            new StringBuffer("IntegrityCheckMail: ")
                            .append("Marking damaged record unfetched - ").append(i).toString());
						// Clears bit 0x4000 and writes the record back; for example, flags 0x4001
						// become 0x0001.
						flags &= ~0x4000;
						mdr.SetFlags(flags);
						sMailStore.setRecordData(i, mdr.mData.mData);
					}
				}
			}
		}
		
		EmailUtils.Println(1, "* ----------  Complete  ---------- *");
	}

	protected static final DataStore MailStore()
    {
		return(sMailStore);
	}

    /**
     * Sums the mail and attachment stores; the folder store is not counted.
     */
    public static final int TotalStorageSize()
	{
		return(sMailStore.getByteSize() + sAttachmentStore.getByteSize());
	}

    /**
     * The window is created and shown before the thread starts, so run() and the integrity checks
     * find it set.
     */
    public DataManager()
    {
		sRestoringMailWindow = new RestoringMailWindow(4);
		sRestoringMailWindow.show();
        new Thread(this, "MailRestorer").start();
    }
}
