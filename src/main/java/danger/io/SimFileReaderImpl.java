package danger.io;

/**
 * The simulator's file access, which is the host's (java.io) files in the working directory.
 * Nothing reads files through FileReader yet, so it offers no operations so far.
 */
public class SimFileReaderImpl
{
}
