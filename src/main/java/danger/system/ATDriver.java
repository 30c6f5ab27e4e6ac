package danger.system;

/**
 * A driver that speaks AT commands to the modem over one channel of an ATInterface.
 *
 * Empty for now: SimPhone names it only as the return type of getSysATDriver(). The modem issue
 * fills it (commands, responses, unsolicited messages) together with SystemPhone.
 */
public abstract class ATDriver
{
}
