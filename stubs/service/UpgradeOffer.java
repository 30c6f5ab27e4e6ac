/*
 * Part of the service stand-in (see ServiceStandIn.java): the system upgrade offer. Started with
 * -upgrade-offer MESSAGE, the stand-in offers each device a system upgrade at its login (class id
 * 90, version 1: int forced, string message); with -upgrade-forced as well the offer may not be put
 * off. The device's system is never upgraded in place, so the device then finds nothing to install.
 */

/** The upgrade offer part of the service stand-in. */
class UpgradeOffer implements Part
{
    static final int kClassId = 90, kVersion = 1;

    /** The offer's message, null for no offer. */
    String mMessage;
    boolean mForced;

    UpgradeOffer()
    {
        String[] args = ServiceStandIn.sArgs;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-upgrade-offer") && i + 1 < args.length)
                mMessage = args[i + 1];
            else if (args[i].equals("-upgrade-forced"))
                mForced = true;
        }
    }

    public void receive(Device from, int classId, int version, byte[] payload)
    {
    }

    public void loggedIn(Device d)
    {
        if (mMessage != null) {
            d.send(kClassId, kVersion, new Wire.Out().writeInt(mForced ? 1 : 0).writeString(mMessage).bytes());
            ServiceStandIn.log(d.mUser + ": system upgrade offered" + (mForced ? ", forced" : ""));
        }
    }

    public void disconnected(Device d)
    {
    }
}
