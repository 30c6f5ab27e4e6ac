/*
 * Runs the tour loop of the current Tourist on its own named thread.
 */
package apps.browser;

class TouristThread extends Thread {
    TouristThread()
    {
	super("browser:TouristThread");
    }

    /* Thread */
    public void run()
    {
	Tourist.mSelf.Start();
    }
}
