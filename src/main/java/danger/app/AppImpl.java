package danger.app;

/**
 * The platform side of applications: which application the calling thread belongs to, and how
 * bundles are found and launched.
 */
public abstract class AppImpl {
    abstract Application getCurrentApp();

    abstract void registerApp(Application app);

    abstract void launchApp(Bundle bundle);

    public abstract Bundle findNextBundle();
}
