package apps.telephone;

// works as a tag for timers so they can be mapped back to logical elements
class TimerContext {
    int mType;
    Object mArg1; // dont care about arbitrary stuff from the system directly
    Object mArg2; // ditto

    TimerContext(int t)
    {
        mType = t;
    }
}
