/*
 * Part of the service stand-in (see ServiceStandIn.java): what one service (sync, mail, messages,
 * the browser's info) does with the objects of its class ids.
 */

import java.io.IOException;

/** One of the stand-in's services. */
interface Part
{
    /** An object of one of the part's class ids arrived from a device (on its reader thread). */
    void receive(Device from, int classId, int version, byte[] payload) throws IOException;

    /** A device logged in. */
    void loggedIn(Device d);

    /** A device's connection closed. */
    void disconnected(Device d);
}
