package danger.io;

/**
 * Access to files on the device, over the SimFileReaderImpl installed at boot.
 */
public class FileReader
{
    static SimFileReaderImpl sImpl;

    public static void installImpl(SimFileReaderImpl impl)
    {
        sImpl = impl;
    }
}
