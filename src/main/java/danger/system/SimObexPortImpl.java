package danger.system;

/**
 * The simulator's OBEX port. The simulator has no infrared port, so there is nothing to listen
 * on and no object ever arrives.
 */
public class SimObexPortImpl
{
    void startListener()
    {
    }
}
