/*
 * Doubly linked queue entry pairing a mail body with a fetch or read action; Dump logs it.
 */
package apps.email;

class QueueNode {
	static final byte		kFetch = 0;
	static final byte		kRead = 1;

	final void Dump() {
		EmailUtils.Println(1, mMail.mData.GetCurrentFolder() + ":"
			+ mMail.mData.GetCurrentIndex() + ", " + mMail.mData.GetSubject());
	}

	MailBody	mMail;
	QueueNode	mNext;
	QueueNode	mPrev;
	byte		mAction;
}
