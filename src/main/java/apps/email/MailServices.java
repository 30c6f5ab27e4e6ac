/*
 * Registers one listener as the "Email" provider and answers incoming IPC requests that carry the
 * registered query code. A "send" action opens a compose window filled with the request's subject,
 * body, attachments and to/cc/bcc lists, then brings the app forward. The static sRegistered holds
 * the single instance and is cleared if registration fails. While Email.Restoring() is true,
 * requests get an alert and no window.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceIDs;

public class MailServices extends Listener implements SystemStrings, EmailResources, ResourceIDs
{
/**
 * Event code given to the registrar and matched again in receiveEvent, so both uses must stay the
 * same value.
 */
static private final int    kEmailQueryWhat = 1835100524;
static private MailServices sRegistered;

/**
 * A second call does nothing once registration has succeeded; after a failure the field is reset
 * so a later call tries again.
 */
static void Register() 
{
    if (sRegistered == null)
    {
        sRegistered = new MailServices();
        if (!Registrar.registerProvider("Email", sRegistered, kEmailQueryWhat))
            sRegistered = null;            
    }
}

public final boolean receiveEvent(Event event) 
{
    // only synchronous (-44) and asynchronous (-45) incoming IPC events
    if ((event.type != -44) && (event.type != -45))
        return false;
    // Events of the right type but another what code are left unhandled by returning false.
    if (event.what == kEmailQueryWhat)
    {
        HandleMessage((IPCIncoming)event.argument);
        return(true);
    }
    return(false);
}

private final void HandleMessage(IPCIncoming incomingMsg)
{
ComposeWindow win;
IPCMessage  msg = incomingMsg.getMessage();
String      action;
String[]    toAddrs, ccAddrs, bccAddrs;
int         addrCount;

    // During a restore the request is dropped once the alert is shown.
    if (Email.Restoring())
    {
        DisplayRestorationAlert();
        return;
    }

    action = msg.findString("action");
    // A request with no action, or any action other than send, is ignored.
    if (action == null)
        return;
    if(action.equals("send"))
    {
        addrCount = 0;

        // suppress auto-complete
        incomingMsg.setAutoComplete(false);
        
        // compose mail window
        win = Email.GetInstance().NewComposeWindow(null, false, false);
        win.SetSubject(msg.findString("subject"));
        win.SetBody(msg.findString("body"));
        win.AttachImages(msg.findIntArray("attachments"));
        
        // addressees
        toAddrs = msg.findStringArray("to");
        // Any list may be absent: a null list adds nothing to the count but is still passed to
        // SetAddressees as null.
        if (toAddrs != null)
            addrCount += toAddrs.length;
        ccAddrs = msg.findStringArray("cc");
        if (ccAddrs != null)
            addrCount += ccAddrs.length;
        bccAddrs = msg.findStringArray("bcc");
        if (bccAddrs != null)
            addrCount += bccAddrs.length;
        // Focus then goes to the first address field when all three lists are empty or missing,
        // otherwise to the subject.
        win.SetAddressees(toAddrs, ccAddrs, bccAddrs);
        
        // set focus
        if (addrCount < 1)
            win.SwitchToFirstAddress();
        else
            win.SwitchToSubject();
        win.ResetCursors();
        win.SetCallingIPC(incomingMsg);
    
        // show it
        win.show();
        Email.GetInstance().bringToForeground();
        
        Email.GetInstance().ResetCallerSafetyCheck();
    }
}

private final void DisplayRestorationAlert()
{
    Email.GetInstance().getAlert(276, null).show();
    Email.GetInstance().bringToForeground();

}

}
