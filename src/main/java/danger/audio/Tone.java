package danger.audio;

/**
 * A sound an application adds to the tone gallery: its id, its volume, the class of tones it
 * belongs to, its name and the category it is listed under. The simulator is silent, so a tone
 * is only listed.
 */
public class Tone
{
  int mID;
  boolean mLoop;
  boolean mVibrate;
  int mVolume;
  int mMaxVolume;
  int mPriority;
  int mMetaClass;
  int mType;
  String mName;
  String mCategory;

  public Tone(int id, boolean loop, boolean vibrate, int volume, int maxVolume, int priority,
      int metaClass, int type, String name, String category)
  {
    mID = id;
    mLoop = loop;
    mVibrate = vibrate;
    mVolume = volume;
    mMaxVolume = maxVolume;
    mPriority = priority;
    mMetaClass = metaClass;
    mType = type;
    mName = name;
    mCategory = category;
  }
}
