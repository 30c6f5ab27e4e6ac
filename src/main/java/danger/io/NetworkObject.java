package danger.io;

import danger.app.Application;

import java.util.Hashtable;

/**
 * The table of who handles the objects the service sends: for each class id, the application
 * whose networkEvent gets the objects of that class, and the application it runs in. The
 * service's reader looks the handler up in sHandlers.
 */
public class NetworkObject
{
    /** Class id (Integer) to { handler, application }. */
    static Hashtable sHandlers = new Hashtable();

    public static void registerHandler(int classID, Application handler, Application application)
    {
        sHandlers.put(Integer.valueOf(classID), new Application[] { handler, application });
    }
}
