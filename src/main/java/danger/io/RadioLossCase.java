package danger.io;

import danger.app.Event;
import danger.system.NetworkStatus;

/**
 * One simulated loss of the radio, run on its own thread by SimSocketImpl.simulateRadioLoss once
 * the radio has stopped responding: it stays so for outIterations seconds, then the radio drops
 * (every open socket is closed) for inIterations seconds, then it comes back, which the network
 * status tells the applications.
 */
public class RadioLossCase implements Runnable
{
    private int mOutIterations;
    private int mInIterations;

    public RadioLossCase(int outIterations, int inIterations)
    {
        mOutIterations = outIterations;
        mInIterations = inIterations;
    }

    public void run()
    {
        pause(mOutIterations);

        System.out.println("Simulating radio disconnected\n");
        SimSocketImpl.setState(SimSocketImpl.kRadioDisconnected);

        pause(mInIterations);

        System.out.println("Simulating radio connected\n");
        SimSocketImpl.setState(SimSocketImpl.kRadioConnected);
        NetworkStatus status = NetworkStatus.instance();
        status.sendEvent(new Event(status, 100));
    }

    private static void pause(int seconds)
    {
        for (int i = 0; i < seconds; i++) {
            try { Thread.sleep(1000); } catch (InterruptedException ie) {}
        }
    }
}
