/*
 * Watches a modem AT channel for unsolicited SMS arrival lines and forwards each one as an event
 * to the SMS worker thread singleton.
 */
package apps.sms;

import danger.app.Event;
import danger.system.ATDriver;
import danger.system.ATDriverError;

class MyATDriver extends ATDriver
{
    protected void onChannelAvailable() {}

    protected void handleUnsolicitedResponse(String response) {
        if (response.startsWith("+CMTI: ")) {
            SMSWorkerThread.Instance().sendEvent(new Event(21, 0, 0, response));
        }
        else if (response.startsWith("+CMT: ")) {
            // The message body follows on the next line of the response
            synchronized (this) {
                try {
                    // Pausing automatic handling lets getNextLine read the body line directly; if
                    // that read fails, the header alone is still sent as event 22.
                    stopAutoHandleResponse();
                    response = new StringBuffer().append(response).append(getNextLine()).toString();
                } catch (ATDriverError e) {
                } finally {
                    resumeAutoHandleResponse();
                }
            }
            SMSWorkerThread.Instance().sendEvent(new Event(22, 0, 0, response));
        }
    }

    public MyATDriver(int channel) throws Exception
    {
        super(channel, "sms");
        init();
    }
}
