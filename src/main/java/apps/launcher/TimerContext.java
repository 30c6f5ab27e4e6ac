package apps.launcher;

// Used to pass extra info through to the timers when they go off.
class TimerContext
{
    final static int kSIMUnlock = 1;
    final static int kSIMToggleLock = 2;
    final static int kUnlockPUK = 3;
    final static int kSIMChangePIN = 4;
    final static int kPrivacyLockVerifyCode = 5;
    final static int kPrivacyLockEnabled = 6;
    final static int kPrivacyLockCodeMismatch = 7;

    /**
     * mType holds one of the k constants above; mArg1 and mArg2 stay null until a caller sets
     * them.
     */
    int mType;
    Object mArg1, mArg2;

    TimerContext(int type)
    {
        mType = type;
    }
};
