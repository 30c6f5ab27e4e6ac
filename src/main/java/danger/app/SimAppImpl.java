/*
 * Tracks which Application belongs to each thread group and starts every launched bundle on a new
 * thread in a group of its own, so a lookup by the current thread's group finds that bundle's app.
 * The constructor creates the shared map, so it must run before any lookup.
 */
package danger.app;

import java.util.Hashtable;

public class SimAppImpl extends AppImpl {
  private static Hashtable sAppMap;

  Application getCurrentApp()
  {
    ThreadGroup tg = Thread.currentThread().getThreadGroup();
    return (Application)sAppMap.get(tg);
  }

  void registerApp(Application app)
  {
    ThreadGroup tg = Thread.currentThread().getThreadGroup();
    synchronized (sAppMap) {
      // Only the first app registered for a thread group is kept; later calls from the same group
      // are ignored.
      if (sAppMap.get(tg) == null) {
	sAppMap.put(tg, app);
      }
    }
  }

  void launchApp(Bundle bundle)
  {
    Dispatcher disp = new Dispatcher();
    Thread main = new Thread(new ThreadGroup(bundle.getClassName()),
			     new Starter(bundle, disp),
			     bundle.getDisplayName());
    bundle.mDispatcher = disp;
    main.start();
  }

  public final Bundle findNextBundle() {
    return SimLoader.nextBundle();
  }

  public SimAppImpl()
  {
    sAppMap = new Hashtable();
  }
}
