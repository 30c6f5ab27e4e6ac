package apps.email;

import danger.io.Service;

import java.util.Vector;

/**
* This is the class which is responsible for performing hotsync, deleting messages from
* the server that are no longer in the database on the device, sending message to the server
* that are newly created, and updating message status on the device that have changed on
* the server
**/
public class SyncManager implements EmailResources,EmailCommands,EmailStrings {


	/* The list from the proxy */
	static private TempIDList sProxy;

	/* The list from the DB on the device */
	static private Vector sLocal;

	/**
	 * Pass one handles each proxy temp ID. If it is missing locally, it is deleted on the server;
	 * otherwise it is resolved, which removes it from the local list. Pass two handles only the
	 * local items left unmatched.
	 */
	public static final void Sync(TempIDList proxyList, Vector localList) {
		int index;

		sProxy = proxyList;
		sLocal = localList;

		/*
		 * Iterate through the proxy list.  For each item,
		 * 1. If it is not in the local list, delete it on the server
		 * 2. Else resolve the differences between both sides
		 */

		for (index = 0; index < sProxy.mIDList.length; index++) {
			int local;

			local = FindInLocalList(sProxy.mIDList[index]);;

			if (local == -1)
				Delete(index);
			else
				ResolveMutualItem(index, local);
		}

		/* Scan what is left in the list on the client.
		 *  1. If it is in Sent or Drafts, get it sent
		 *  2. If it is in another folder, move it there
		 */

		MailBody mail;
		String target;
		// The size is taken after pass one, so it counts only items no proxy entry matched.
		int numLocalItems = sLocal.size();

		for (index = 0; index < numLocalItems; index++) {
			mail = (MailBody)sLocal.elementAt(index);
			target = mail.mData.GetCurrentFolder();

			// Sent and Drafts both go through Resend, which skips messages already marked sent.
			if (target.equals("Sent"))
				Resend(mail);
			else if (target.equals("Drafts"))
				Resend(mail);
			else
				Move(mail);
		}

		return;
	}
	
	/**
	 * This searches the list from the last Sync call; it returns -1 when the ID is absent.
	 */
	public static final int FindInProxyList(int uid) {
		for ( int  i = 0; i < sProxy.mIDList.length; i++) {
			if (sProxy.mIDList[i] == uid) {
				return i;
			}
		}
		
		return -1;
	}


	/**
	 * Local items are matched by current index equal to the temp ID. It returns -1 when none
	 * match.
	 */
	public static final int FindInLocalList(int uid) {
		int index;
		int numLocalItems = sLocal.size();
		MailBody mail;

		for (index = 0; index < numLocalItems; index++) {
			mail = (MailBody)sLocal.elementAt(index);
			if (mail.mData.GetCurrentIndex() == uid) {
				return index;
			}
		}

		return -1;
	}

	/*
	 * Tries to patch up the difference found between the two devices
	 */
	private final static void ResolveMutualItem(int proxy, int local) {
		MailBody mail;
		MailSpec spec;

		mail = (MailBody)sLocal.elementAt(local);
		spec = sProxy.mFinal[proxy];

		// When the folder titles match without regard to case, the server's folder and index
		// become both the last and current values. A Sent copy with index 0 is removed locally;
		// any other is marked sent. Only this branch retires the temp ID.
		if (mail.mFolder.getTitle().equalsIgnoreCase(spec.mFolder)) {
			
			mail.mData.SetLastFolder(spec.mFolder);
			mail.mData.SetCurrentFolder(spec.mFolder);
			mail.mData.SetLastIndex(spec.mIndex);
			mail.mData.SetCurrentIndex(spec.mIndex);
			DataManager.TouchMail(mail);
			
			if (spec.mFolder.equals("Sent")) {
				if (spec.mIndex == 0) {
					mail.mFolder.removeItem(mail);
					DataManager.Remove(mail);
				}
				else {
					mail.SetSent();
					DataManager.TouchMail(mail);
				}
			}
			MailTransaction.RetireTempID(sProxy.mIDList[proxy]);
		} else {
			Move(local, proxy);
		}

		/* Remove the mail from the local list as it is resolved */
		sLocal.removeElementAt(local);

		return;
	}

	/*
	 * Move this message on the service
	 */
	private final static void Move(int local, int proxy) {
		MailTransaction req;
		MoveMessagesRec move;
		MailBody mail;
		MailSpec hr;

		req = new MailTransaction();
		move = new MoveMessagesRec(1);
		mail = (MailBody)sLocal.elementAt(local);
		hr = sProxy.mFinal[proxy];

		move.mFromFolder = hr.mFolder;
		move.mToFolder = mail.mData.GetCurrentFolder();
		move.mIndices[0].mOriginalID = hr.mIndex;
		move.mIndices[0].mDestinationID = mail.mData.GetCurrentIndex();
		Email.GetInstance().AddToTempList(mail, mail.mData.GetCurrentIndex());
		req.mCommand = 5;
		req.mArgument = move;
		Service.send(req);

		return;
	}


	/*
	 * Move this message on the service
	 */
	private final static void Move(MailBody mail) {
		MailTransaction req;
		MoveMessagesRec move;

		req = new MailTransaction();
		move = new MoveMessagesRec(1);

		move.mFromFolder = mail.mData.GetLastFolder();
		move.mToFolder = mail.mData.GetCurrentFolder();
		move.mIndices[0].mOriginalID = mail.mData.GetLastIndex();
		move.mIndices[0].mDestinationID = mail.mData.GetCurrentIndex();
		Email.GetInstance().AddToTempList(mail, mail.mData.GetCurrentIndex());
		req.mCommand = 5;
		req.mArgument = move;
		Service.send(req);

		return;
	}

	private final static void Resend(MailBody email) {
		MailTransaction t;

		/* Don't resend already sent messages */
		if (email.Sent())
			return;

		t = new MailTransaction();
		t.mCommand = 23;
		t.mArgument = email;
		Email.GetInstance().AddToTempList(email, email.mData.GetCurrentIndex());
		Service.send(t);

		return;
	}

	/**
	 * This sends command 4 for one index, then retires the proxy's temp ID.
	 */
	private final static void Delete(int proxy) {
		MailTransaction req;
		DeleteMessagesRec del;
		MailSpec spec;

		req = new MailTransaction();
		del = new DeleteMessagesRec(1);
		spec = sProxy.mFinal[proxy];

		del.mFolder = spec.mFolder;
		del.mIndices[0] = spec.mIndex;
		req.mCommand = 4;
		req.mArgument = del;
		Service.send(req);
		MailTransaction.RetireTempID(sProxy.mIDList[proxy]);

		return;
	}

	private final static void DumpServiceList() {
	  if (EmailUtils.GetDebugLevel() > 0)
	  	return;

		EmailUtils.Println(0, "SyncManager: Server Temp List");

	  for (int j = 0; j < sProxy.mFinal.length; j++) {
	  	EmailUtils.Print(0, sProxy.mIDList[j] + ", ");
	  	EmailUtils.Println(0, sProxy.mFinal[j].mFolder + ':' +  sProxy.mFinal[j].mIndex);
	  }
	  return;
	}

	private final static void DumpLocalList() {
	  MailBody body;
	  int numLocalItems;

	  if (EmailUtils.GetDebugLevel() > 0)
	  	return;

		EmailUtils.Println(0, "SyncManager: Device Temp List");
	  numLocalItems = sLocal.size();

	  for (int j = 0; j < numLocalItems; j++) {
	    body = (MailBody)sLocal.elementAt(j);
	    EmailUtils.Println(0, body.mData.GetCurrentFolder() + ':' +
	                       body.mData.GetCurrentIndex() + " - " +
	                       body.mData.GetSubject());
	  }

		return;
	}

}
