/*
 * Pairs a mail body with its attachment array, keeping both references as given.
 */
package apps.email;

public class DraftRec
{
	public MailBody    mMailBody;
	public Attachment[] mAttachments;

	public DraftRec(MailBody mailBody, Attachment[] array)
    {
		mMailBody    = mailBody;
		mAttachments = array;
	}
}
