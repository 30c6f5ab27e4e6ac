/*
 * Keeps a first-in, first-out queue of SMSTaskContainer objects, with every access synchronized on
 * the vector so that several threads can add and remove tasks. The constructor fetches progress
 * dialog 102, and SetShowProgressWindow stores a flag that TaskSetStarted tests.
 */
package apps.sms;

import danger.app.Listener;

import java.util.Vector;

/*
 * A task set is a vector of SMSTaskContainers.
 */
class SMSTaskSet extends Listener implements SMSConstants {


    /** Task set started */
    
    void
    TaskSetStarted() {
        if (mShowProgressWindow == true) {
        }
    }
    
    void
    TaskSetFinished(boolean ok) {
    }

    /** Task Manipulation */

    void 
    AddTask(SMSTaskContainer task) {
        // Tasks are added at the tail, so they come out in the order they were added.
        synchronized(mTasks) { mTasks.addElement(task); }
    }
    
    SMSTaskContainer
    RemoveNextTask() {
        // The method returns null when the queue is empty; adding A then B gives A, then B, then
        // null.
        SMSTaskContainer next_task = null;
        synchronized(mTasks) {
            if (mTasks.size() > 0) {
                next_task = (SMSTaskContainer)mTasks.elementAt(0);
                // The read and the removal share one lock, so two callers can never take the same
                // task.
                mTasks.removeElementAt(0);
            }
        }
        return next_task;
    }
    
    /** Accessors */

    void
    SetShowProgressWindow(boolean showit) { mShowProgressWindow = showit; }

    /** Constructor */

    public SMSTaskSet() { 
        mProgressDialog = (SMSProgressDialog)SMSResources.GetDialogWindow(102);
    }
    
    /** Member Variables */

    private Vector mTasks = new Vector();
    private SMSProgressDialog mProgressDialog;
    /**
     * The flag stays false unless SetShowProgressWindow sets it.
     */
    private boolean mShowProgressWindow = false;
    
  }
