/*
 * Captures each folder's title and the current index of every message in it, under the folder
 * view's lock, and writes that snapshot to an ObjectOutputStream.
 */
package apps.email;

import danger.io.ObjectOutputStream;

import java.io.IOException;

/** MessageList
 *
 *  This is a snapshot of the list of email message IDs (folder +
 *  index) that are currently included in the folder view.
 *
 */

public class MessageList
{
	/**
	 * Writes a short folder count, then for each folder its name, a short message count and that
	 * many ints. A count above 32767 does not fit in a short.
	 */
	public final void WriteToStream(ObjectOutputStream s) throws IOException
    {
        s.writeShort((short)mFolderNames.length);
        for (int i = 0; i < mFolderNames.length; ++i) {
            s.writeString(mFolderNames[i]);
            s.writeShort((short)mMailIndices[i].length);
            for (int j = 0; j < mMailIndices[i].length; ++j) {
                s.writeInt(mMailIndices[i][j]);
            }
        }
    }

    public MessageList()
    {
        MailFolderView fView = Email.GetInstance().GetFolderView();
        synchronized (fView) {
            int count = fView.folderCount();
            mFolderNames = new String[count];
            mMailIndices = new int[count][];
            // mMailIndices[i] lines up with mFolderNames[i], with one entry per message position
            // in that folder.
            for (int i = 0; i < count; ++i) {
                MailFolder f = (MailFolder)fView.getFolder(i);
                mFolderNames[i] = f.getTitle();
                mMailIndices[i] = new int[f.numItems()];
                for (int k = 0; k < mMailIndices[i].length; ++k) {
                    MailBody body = f.GetMessage(k);
                    mMailIndices[i][k] = body.mData.GetCurrentIndex();
                }
            }
        }
    }

    // fields
    int[][] mMailIndices;
    String[] mFolderNames;
};
