package danger.audio;

/**
 * A ring tone chosen by the user: the id of the tone (0 for none) and filter flags that say for
 * which events it sounds. The simulator is silent, so it is only carried and kept. It goes over
 * the wire (and into settings) as a Storable: its id and its filter flags.
 */
public class RingToneObject implements danger.io.Storable
{
  int mID;
  int mFilterFlags;

  public RingToneObject()
  {
  }

  public RingToneObject(int id)
  {
    mID = id;
  }

  public RingToneObject(int id, int filterFlags)
  {
    mID = id;
    mFilterFlags = filterFlags;
  }

  public RingToneObject(RingToneObject other)
  {
    mID = other.mID;
    mFilterFlags = other.mFilterFlags;
  }

  public int getID()
  {
    return mID;
  }

  public void setID(int id)
  {
    mID = id;
  }

  public int getFilterFlags()
  {
    return mFilterFlags;
  }

  public void setFilterFlags(int flags)
  {
    mFilterFlags = flags;
  }

  public int getClassID()
  {
    return 20;
  }

  public int getClassVersion()
  {
    return 1;
  }

  public void writeToStream(danger.io.ObjectOutputStream out) throws java.io.IOException
  {
    out.writeInt(mID);
    out.writeInt(mFilterFlags);
  }

  public void readFromStream(danger.io.ObjectInputStream in, int classVersion) throws java.io.IOException, danger.io.ObjectFormatException
  {
    mID = in.readInt();
    mFilterFlags = in.readInt();
  }

  /**
   * True when a tone is chosen.
   */
  public boolean isEnabled()
  {
    return mID != 0;
  }
}
