/*
 * Registers one listener as the "Calendar" provider and turns incoming IPC requests whose action
 * is "new" into EventRecord objects, posted to the calendar instance as kEvent_AddEvent.
 * receiveEvent filters by event type and query code before HandleMessage reads the fields.
 */
package apps.calendar;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.internal.Date;

public class CalendarServices extends Listener implements CalendarEvents
{
    // the registered provider; stays null if registration failed
    private static CalendarServices sRegistered = null;
    private static final int kCalendarQueryWhat = 1684108389;
    
    static void Register()
    {
        // Once a provider is registered, later calls do nothing; a failed registration resets the
        // field, so a later call retries.
        if(sRegistered == null)
        {
            sRegistered = new CalendarServices();
            if(Registrar.registerProvider("Calendar",sRegistered,kCalendarQueryWhat) == false)
                sRegistered = null;
        }
    }
    
    public final boolean receiveEvent(Event event)
    {
        if(event.type == -44 || event.type == -45)
        {
            if(event.what == kCalendarQueryWhat)
            {
                HandleMessage((IPCIncoming)event.argument);
                return true;
            }
        }
        return false;
    }
    
    private final void HandleMessage(IPCIncoming msg)
    {
        IPCMessage message = msg.getMessage();
        String action = message.findString("action");
        if(action == null)
            return;
        if(action.equals("new") == false)
            return;
        String eventTitle = message.findString("title");
        String eventNotes = message.findString("notes");
        int eventStart = message.findInt("start");
        int eventEnd = message.findInt("end");
        int eventDuration = message.findInt("duration");
        int eventAllDay = message.findInt("allday"); // zero==false: otherwise the all-day length in days
        
        // An end time overrides the duration, and anything under 1800 seconds is raised to 1800:
        // start 1000 and end 1600 give 600, then 1800.
        if(eventEnd > 0)
            eventDuration = eventEnd - eventStart;
        if(eventDuration < 1800)
            eventDuration = 1800;
        Date when = new Date();
        when.setUnixTimeGMT(eventStart);
        // All-day requests set the time of day to 0 and replace any length with whole days, so
        // allday 2 gives 172800 seconds.
        if(eventAllDay != 0)
        {
            when.setTime(0);
            eventDuration = eventAllDay * 24*3600;
        }
        EventRecord event = new EventRecord(when,eventDuration,eventTitle);
        if(eventAllDay != 0)
            event.Type(2);
        if(eventNotes != null)
            event.Notes(eventNotes);
        sendEvent(new Event(Calendar.GetInstance(),kEvent_AddEvent,0,0,event));
    }
}
