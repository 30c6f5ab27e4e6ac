package danger.io;

import java.io.IOException;

/**
 * An object that writes itself to an ObjectOutputStream and reads itself back, tagged with a
 * class id and a class version: what the service exchanges with the device, what SettingsDB keeps
 * with setObject, and what ObjectOutputStream.writeObject writes.
 */
public interface Storable
{
    int getClassID();

    /** The version written with the object; readFromStream gets it back. */
    int getClassVersion();

    void writeToStream(ObjectOutputStream out) throws IOException;

    void readFromStream(ObjectInputStream in, int classVersion) throws IOException, ObjectFormatException;
}
