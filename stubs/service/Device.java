/*
 * Part of the service stand-in (see ServiceStandIn.java): one device logged in to it.
 */

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A connected device and the user logged in on it. */
class Device
{
    String mUser;
    int mUserId;
    DataOutputStream mOut;

    Device(OutputStream out)
    {
        mOut = new DataOutputStream(out);
    }

    /** Sends a frame (class id, version, length, payload); a closed connection drops it. */
    synchronized void send(int classId, int version, byte[] payload)
    {
        try {
            mOut.writeInt(classId);
            mOut.writeInt(version);
            mOut.writeInt(payload.length);
            mOut.write(payload);
            mOut.flush();
        } catch (IOException e) {
            ServiceStandIn.log(mUser + ": not sent (" + e + ")");
        }
    }
}
