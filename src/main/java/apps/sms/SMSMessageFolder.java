/*
 * A folder of SMS message containers that keeps a running count of unread messages. Every add and
 * remove path checks the message's unread flag to adjust the count, and the add paths also record
 * this folder in the message's mailbox field. Read-state changes must go through MarkMessageRead
 * or MarkMessageUnread, which update both the message and the count.
 */
package apps.sms;

import danger.util.Folder;

public class SMSMessageFolder extends Folder
{
    private int mNumUnread = 0;
    
    public SMSMessageContainer GetMessage(int inIndex) 
    { 
        return (SMSMessageContainer)getItem(inIndex);
    }

    /**
     * The count changes only when the state really flips, so repeated calls do not count twice;
     * MarkRead also stops the notification.
     */
    public void MarkMessageRead(SMSMessageContainer inMessage)
    {
        if (inMessage.IsUnread())
        {
            --mNumUnread;
            inMessage.MarkRead();
        }
    }

    public void MarkMessageUnread(SMSMessageContainer inMessage)
    {
        if (!inMessage.IsUnread())
        {
            ++mNumUnread;
            inMessage.MarkUnread();
        }
    }

    public int NumUnread() { return mNumUnread; }
    
    public void addItem(Object inMessage)
    {
        SMSMessageContainer message = (SMSMessageContainer)inMessage;
        
        // Tell the message that it's in this folder
        message.SetFolder(this);
        
        if (message.IsUnread())
        {
            ++mNumUnread;
        }
        
        super.addItem(inMessage);
    }
    
    public void AddItemSorted(SMSContainerComparator inComparator, Object inMessage)
    {
        SMSMessageContainer message = (SMSMessageContainer)inMessage;
        
        // Tell the message that it's in this folder
        message.SetFolder(this);
        
        if (message.IsUnread())
        {
            ++mNumUnread;
        }
        
        super.addItemSorted(inComparator, inMessage);
    }
    
    public void removeItem(Object inMessage)
    {    
        SMSMessageContainer message = (SMSMessageContainer)inMessage;
        
        if (message.IsUnread())
        {
            --mNumUnread;
        }
        
        super.removeItem(inMessage);
    }
    
    public void removeItemAt(int inIndex)
    {    
        // The message is fetched before removal so its unread state can still be checked.
        SMSMessageContainer message = (SMSMessageContainer)mItems.elementAt(inIndex);
        
        if (message.IsUnread())
        {
            --mNumUnread;
        }
        
        super.removeItemAt(inIndex);
    }
    
    public SMSMessageFolder(String inTitle)
    {
        super(inTitle);
    }
}
