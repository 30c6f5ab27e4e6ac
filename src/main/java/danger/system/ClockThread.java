package danger.system;

import danger.ui.TitleBar;
import danger.util.DEBUG;

/**
 * Keeps the device clock. It sets the date from the host's clock when it starts (moved by as much
 * as the user last set the clock apart from it, see Hardware.setDate), then wakes at each new
 * minute of the date and redraws the title bar, which shows the time.
 */
public class ClockThread extends Thread
{
    public ClockThread()
    {
        super("ClockThread");
        // The clock must not keep the simulator running once everything else has stopped.
        setDaemon(true);
    }

    public void run()
    {
        Hardware.sImpl.setDate((int) (System.currentTimeMillis() / 1000)
                               + Settings.getIntValue(Hardware.kClockOffset, 0));

        for (;;) {
            int seconds = Hardware.getDate();

            try {
                Thread.sleep((60 - seconds % 60) * 1000L);
            } catch (InterruptedException e) {
                DEBUG.p("ClockThread: interrupted, stopping");
                return;
            }

            // The bar may be painted by its application meanwhile; invalidate only marks it.
            try {
                TitleBar.getInstance().invalidate();
            } catch (Exception ignore) {}
        }
    }
}
