package danger.system;

import danger.audio.AudioManager;
import danger.io.ATInterface;
import danger.io.Service;
import danger.ui.Screen;
import danger.ui.SimPen;
import danger.ui.TitleBar;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Simulator hardware layer. Many queries return fixed values, and many setters do nothing.
 */
public class SimHardwareImpl extends HardwareImpl
{
    void vibrate (int time)
    {
        AudioManager.vibrate(time);
    }



    void setBacklight(boolean state)
    {
        // All exceptions are swallowed. If invertPen throws, the flag keeps its old value. If a
        // repaint throws, the flag is already updated.
        try {
            SimPen.invertPen(state);
            mIsBacklightOn = state;
            Screen.getActiveAppWindow().invalidate();
            TitleBar.getInstance().invalidate();
        } catch (Exception ignore) {}
    }

    boolean isBacklightOn()
    {
        return mIsBacklightOn;
    }

    void setLEDHSV(int h, int s, int v)
    {
    }

    void setLEDRGB(int r, int g, int b)
    {
    }

    int GetCPUSpeed()
    {
        return 0;
    }

    int getDate()
    {
        // The clock is mBaseSeconds plus the seconds elapsed since mDeltaSeconds. For example,
        // setDate(1000) at wall time 5000 followed by a read at wall time 5030 gives 1030. A zero
        // mDeltaSeconds means no reference has been set, so the first call takes the current time
        // and the date counts up from mBaseSeconds.
        int absSeconds = (int)(System.currentTimeMillis() / 1000);

        if (mDeltaSeconds == 0)
        {
            mDeltaSeconds = absSeconds;
        }
        return mBaseSeconds + (absSeconds - mDeltaSeconds);
    }

    void setDate(int seconds)
    {
        mDeltaSeconds = (int)(System.currentTimeMillis() / 1000);
        mBaseSeconds = seconds;
    }

    void setTimeZoneOffset(int offset)
    {
        // TODO: Implement this!
    }

    String getDeviceID()
    {
        String id = "";
        try {
            byte[] buf = new byte[32];
            FileInputStream in = new FileInputStream("clientid");
            // Reads at most 32 bytes, so any longer content is cut off.
            int len = in.read(buf);
            in.close();

            // Drops a single trailing newline, if there is one.
            if (len > 0 && buf[len-1] == '\n') len--;

            id = new String(buf, 0, Math.max(len, 0));
        } catch (IOException ie) {
            // Used when the clientid file cannot be read: the first fallback is the username
            // setting, and the last is "<simulator>".
            if (id == "") id = SimSettingsImpl.sMe.getStringValue(kUsername);
            if (id == null || id.length() == 0) id = "<simulator>";
        }

        return id;
    }


    String getDeviceIDType()
    {
        // SSIDs are kSSIDLength characters?
        String ssid = getDeviceID();

        // The ID is classed as "ssid" only when it is exactly 23 characters and begins with two
        // hex digits followed by a space. Only those first three characters are checked.
        if (ssid.length() != kSSIDLength) return "simulator";

        // [0-9a-f] && [0-9a-f] && ' '
        if (StringUtils.isHexDigit(ssid.charAt(0)) &&
            StringUtils.isHexDigit(ssid.charAt(1)) &&
            ssid.charAt(2) == ' ')
        {
            return "ssid";
        }

        return "simulator";
    }

    void bootSuccess()
    {
    }

    int lastBootState()
    {
        return 0;
    }

    Phone getPhoneInterface()
    {
        // The phone is created once, lazily, under the lock. The probe succeeds only when
        // SimModemInterface has modem streams set; otherwise the exception selects SimPhone. The
        // probe's result is not used.
        synchronized (this)
        {
            if (mPhone == null)
            {
                // Try to get system phone interface; if we can't, use simulator phone

                try
                {
                    getATInterface(3);
                    mPhone = new SystemPhone();
                    DEBUG.p("Simulator running with SystemPhone");
                }
                catch (Exception e)
                {
                    DEBUG.p("Simulator running with SimPhone");
                    mPhone = SimPhone.getPhoneInterface();
                }
            }
        }
        return mPhone;
    }

    boolean netHasCarrier()
    {
        return true;
    }

    String getBootMode()
    {
        return "normal";
    }

    int getBootCount()
    {
        return 0;
    }

    void reboot()
    {
    }

    void resetSleepTimeout()
    {
    }

    void resetDeepSleepTimeout(int time)
    {
    }

    boolean enterSleepMode( int time )
    {

        synchronized(mSleepLock)
        {
            // Clears any earlier wakeup so that it cannot end this sleep.
            mSleepInterrupted = false;
	}

        // Times are in seconds since construction, and the loop polls every 300 ms. A non-positive
        // end time means there is no deadline; for example, time -1 at absolute time 0 sleeps
        // until wakeupFromSleep is called.
        int endTime = getAbsoluteTime()+time;
        while (!mSleepInterrupted && (endTime <= 0 || endTime > getAbsoluteTime()))
                {
                    try
                    {
                        Thread.sleep(300);
                    }
                    catch (InterruptedException e) {}
                }
        // Returns false when woken and true when the deadline passed. The flag is cleared so the
        // next sleep is not cut short.
        if (mSleepInterrupted)
        {
            synchronized(mSleepLock)
            {
            mSleepInterrupted = false;
            }
            DEBUG.p("SimHardwareImpl - sleep mode interrupted...");
            return false;
        }
        else
        {
            DEBUG.p("SimHardwareImpl - Exiting sleep mode");
            return true;
        }
    }

    void enterKeyGuardMode( boolean state )
    {
    }

    public void wakeupFromSleep()
    {
        synchronized(mSleepLock)
        {
            mSleepInterrupted = true;
        }
    }

    void powerOff()
    {
        // Services are shut down before the JVM exits.
        Service.Shutdown();
        System.exit(0);
    }

    void disconnectBattery()
    {
        powerOff();
    }

    int getLightLevel()
    {
        return 0;
    }

    void useLightMeter(boolean use)
    {
    }

    void setContrast(int contrast)
    {
        mCurrentContrast = contrast;
    }

    int getContrast()
    {
        return mCurrentContrast;
    }

    int getContrastMin()
    {
        return 0;
    }

    int getContrastMax()
    {
        return 31;
    }


    public void startClockThread()
    {
        mClockThread = new ClockThread();
        mClockThread.start();
    }

    int getSystemTime()
    {
        return (int) System.currentTimeMillis();
    }

    int getAbsoluteTime()
    {
        // Seconds elapsed since this object was constructed.
        return (int) ((System.currentTimeMillis() / 1000) - mSystemBootTime);
    }

    boolean isHingeOpen()
    {
        return true;
    }

    int getBatteryLevel()
    {
        return 750;
    }

    int getBatteryState()
    {
        return 0;
    }

    boolean isSIMPresent()
    {
        return true;
    }

    void enableRadio(boolean enable)
    {
        mIsRadioEnabled = enable;
    }

    boolean isRadioEnabled()
    {
        return mIsRadioEnabled;
    }

    void setEnableRadioVoice(boolean enable)
    {
        mIsRadioVoiceEnabled = enable;
    }

    boolean isRadioVoiceEnabled()
    {
        return mIsRadioVoiceEnabled;
    }

    void enableRadioData(boolean enable)
    {
        mIsRadioDataEnabled = enable;
    }

    boolean isRadioDataEnabled()
    {
        return mIsRadioDataEnabled;
    }

    void notifyRadioAttach(boolean attach)
    {
    }

    boolean useProxySockets()
    {
        return false;
    }

    void setKeyRepeatRate(int rate)
    {
        mKeyRepeatRate = rate;
    }

    int getKeyRepeatRate()
    {
        return mKeyRepeatRate;
    }

    void setKeyRepeatDelay(int delay)
    {
        mKeyRepeatDelay = delay;
    }

    int getKeyRepeatDelay()
    {
        return mKeyRepeatDelay;
    }

    void setWheelAcceleration(int accel)
    {
        mWheelAcceleration = accel;
    }

    int getWheelAcceleration()
    {
        return mWheelAcceleration;
    }

    void enableRestartOnX(boolean state)
    {
    }

    void enableKansas(boolean state)
    {
    }

    /**
     * Get an ATInterface object from the hardware layer.
     * @param type which AT interface to retrieve.  Only the modem
     * port (type 3) is implemented; any other type throws an Exception.
     * @return the requested ATInterface object
     */
    public ATInterface getATInterface( int type ) throws Exception
    {
        if (type == 3)
            return SimModemInterface.getModemInterface();
        else
            throw new Exception();
    }

    int getFlashSize()
    {
        return 4 * 1024 * 1024;
    }

    int getRAMSize()
    {
        return 16 * 1024 * 1024;
    }

    String getRadioResetReason()
    {
        return "";
    }

    void debugEnableTracing( String tracelist, boolean answer ) { }

    int ping( String host ) { return 0; }

    void traceroute( String host ) { }

    void hackResetRadio( ) {}

    void notifyCrossedLacBoundary()
    {
    }

    /**
     * Load the contents of a flash file with the given ID into the provided
     * buffer.  If the file is not exactly the same size as the length
     * of the buffer, nothing is loaded and 0 is returned.
     * @param id  The id of the file to be loaded.
     * @param dst  The byte array buffer to load the file into.
     * @return the number of bytes written to the output buffer
     */
    public int loadFile( int id, byte dst[])
    {
        // For example, id 12 gives "flash_files" + separator + "12", resolved against the working
        // directory.
        final String fileName = getFlashFilesPlace() + Integer.toString(id);
        final File f;
        try
        {
            f = new File(fileName);
            if( f.length() > Integer.MAX_VALUE )
            {
                throw new RuntimeException("File " + fileName + " is too big.");
            }
            final int length = (int)f.length();
            // Every failure, including a missing file, is logged and returns 0. An empty file read
            // into an empty buffer also returns 0.
            if( dst.length != length )
            {
                throw new RuntimeException("buffer is the wrong size.");
            }
            final DataInputStream dis =
                new DataInputStream( new FileInputStream( f ) );
            dis.readFully( dst );
            dis.close();
            return length;
        }
        catch (Throwable t)
        {
            DEBUG.p("Simulator: Failed to load '"+fileName+'\'');
            t.printStackTrace();
            return 0;
        }
    }


    /**
     * Load the contents of a flash file with the given ID into the provided
     * char buffer.  Not implemented in the simulator.
     * @param id  The id of the file to be loaded.
     * @param dst  The char array buffer to load the file into.
     * @return the number of bytes written to the output buffer
     */
    public int loadFile( int id, char dst[])
    {
        throw new RuntimeException( "Implement me!" );
    }


    /**
     * Load the contents of a flash file with the given ID into the provided
     * int buffer.  Not implemented in the simulator.
     * @param id  The id of the file to be loaded.
     * @param dst  The int array buffer to load the file into.
     * @return the number of bytes written to the output buffer
     */
    public int loadFile( int id, int dst[])
    {
        throw new RuntimeException( "Implement me!" );
    }

    /**
     * Return the length of the file with the given id, or 0 on failure.
     * @param id  The id of the file to query for.
     * @return the file length in bytes.
     */
    public int findFile( int id )
    {
        final String fileName = getFlashFilesPlace() + Integer.toString(id);
        try
        {
            final File f = new File(fileName);
            if( f.length() > Integer.MAX_VALUE )
            {
                throw new RuntimeException("File " + fileName + " is too big.");
            }
            // File.length returns 0 for a missing file, so a missing file and an empty file both
            // give 0 without throwing.
            return (int)f.length();
        }
        catch (Throwable t)
        {
            DEBUG.p("Simulator: Failed to find '"+fileName+'\'');
            t.printStackTrace();
            return 0;
        }
    }

    private final String getFlashFilesPlace() {
        return "flash_files" + File.separator;
    }

    private final int stringToColorSpace( final String inSpace )
    {
        // Matches by prefix. Any unknown name is logged and falls back to the gray4 value.
        if( inSpace.startsWith("gray4") ) return 259;
        else if( inSpace.startsWith("color16") ) return 265;
        else DEBUG.p("Unknown color space '" + inSpace + "' - Valid spaces are 'gray4' and 'color16'");
        return 259;
    }

    int getScreenColorSpace() {
        return stringToColorSpace( System.getProperties().getProperty( "com.danger.screen.color_space", "gray4" ) );
    }

    boolean useReducedScreenDepth(boolean reduce) {
        // Returns the previous setting so the caller can restore it.
        boolean oldReduce = mReducedScreenDepth;
        mReducedScreenDepth = reduce;
        return oldReduce;
    }

    void installFont(byte[] info, byte[] info2)
    {
        DEBUG.p("Implement me!");
    }

    private final void init()
    {
        mCurrentContrast = 5;
        mIsBacklightOn = false;
        mIsOffHook = false;
        mBaseSeconds = 0;
        mDeltaSeconds = 0;
        mReducedScreenDepth = false;
        mIsRadioEnabled = true;
        mIsRadioDataEnabled = true;
        mIsRadioVoiceEnabled = true;
        mKeyRepeatRate = 2;
        mKeyRepeatDelay = 3;
        mWheelAcceleration = 2;
        mSleepLock=new Object();
    }

    public SimHardwareImpl()
    {
        init();
        // The reference point for getAbsoluteTime and enterSleepMode.
        mSystemBootTime = (System.currentTimeMillis() / 1000);
    }

    private int mCurrentContrast;
    private boolean mIsBacklightOn;
    private boolean mIsOffHook;
    private ClockThread mClockThread;
    private int mBaseSeconds;
    private int mDeltaSeconds;
    private boolean mReducedScreenDepth;
    private boolean mIsRadioEnabled;
    private boolean mIsRadioDataEnabled;
    private boolean mIsRadioVoiceEnabled;
    private int mKeyRepeatRate;
    private int mKeyRepeatDelay;
    private int mWheelAcceleration;
    private long mSystemBootTime;
    private Phone mPhone;

    private static volatile boolean mSleepInterrupted;
    private Object mSleepLock;
        /**
         * Length of an <em>S</em>etup <em>S</em>ervice<br>
         * <em>Id</em>entifier (SSID.)  Assumed to be kSSIDLength characters
         * which are either '0'-'9', 'A'-'F', 'a'-'f', or ' '.
         * @see getDeviceIDType
         */
        static final int kSSIDLength = 23;

        final static String kUsername = "USERNAME";

}
