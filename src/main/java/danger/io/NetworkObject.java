package danger.io;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The table of who handles the objects the service sends: for each class id, the application
 * whose networkEvent gets the objects of that class, on the thread of the application it runs in,
 * or a listener that gets them; and the class each id is made as, which is the class of the objects of that id the device sends
 * (a SyncObjectStore's transaction class, or the last object sent by Service.send).
 */
public class NetworkObject
{
    /** Class id (Integer) to its Handler, or the Listener registered for it. */
    static Hashtable sHandlers = new Hashtable();
    /** Class id (Integer) to the Class its objects are made as. */
    static Hashtable sClasses = new Hashtable();

    /** Hands objects to an application's networkEvent on the thread that registered it. */
    static class Handler extends Listener
    {
        Application mHandler;

        Handler(Application handler)
        {
            mHandler = handler;
        }

        public boolean receiveEvent(Event e)
        {
            mHandler.networkEvent(e.argument);
            return true;
        }
    }

    /** Called on the application's thread; its handler's networkEvent runs on that thread. */
    public static void registerHandler(int classID, Application handler, Application application)
    {
        registerListener(classID, new Handler(handler));
    }

    /**
     * The objects of the class id, and the connection's changes (a ConnectionStatus), go to the
     * listener as the argument of event 0.
     */
    public static void registerListener(int classID, Listener listener)
    {
        sHandlers.put(Integer.valueOf(classID), listener);
        if (Service.isUp()) {
            listener.sendEvent(new Event(0, 0, 0, new ConnectionStatus(1)));
        }
    }

    /** The objects of the class id are made as objects of that class. */
    static void noteClass(int classID, Class c)
    {
        sClasses.put(Integer.valueOf(classID), c);
    }

    /**
     * Makes the object of a frame the service sent and hands it to its handler; an object of a
     * class id with no handler or no known class is dropped.
     */
    static void deliver(int classID, int version, byte[] payload)
    {
        Listener h = (Listener)sHandlers.get(Integer.valueOf(classID));
        Class c = (Class)sClasses.get(Integer.valueOf(classID));
        if (h == null || c == null) {
            danger.util.DEBUG.p("Service: no handler for class " + classID + ", dropped");
            return;
        }
        try {
            Constructor ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Storable object = (Storable)ctor.newInstance();
            object.readFromStream(new ObjectInputStream(new java.io.ByteArrayInputStream(payload)), version);
            h.sendEvent(new Event(0, 0, 0, object));
        } catch (Exception e) {
            danger.util.DEBUG.p("Service: cannot read a " + c.getName() + ": " + e);
        }
    }

    /** Tells every handler that the connection went up (1) or down (2). */
    static void connectionChanged(int status)
    {
        Vector told = new Vector();
        Enumeration e = sHandlers.elements();
        while (e.hasMoreElements()) {
            Listener h = (Listener)e.nextElement();
            Object to = h instanceof Handler ? ((Handler)h).mHandler : h;
            if (!told.contains(to)) {
                told.addElement(to);
                h.sendEvent(new Event(0, 0, 0, new ConnectionStatus(status)));
            }
        }
    }
}
