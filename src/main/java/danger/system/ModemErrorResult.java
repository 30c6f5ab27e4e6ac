package danger.system;

/**
 * The modem's final result for a command was an error: "ERROR", "+CME ERROR: ..." or
 * "+CMS ERROR: ...". response is that line as the modem sent it.
 */
public class ModemErrorResult extends ATDriverError
{
    public String response;

    public ModemErrorResult(String response)
    {
        super(2, response);
        this.response = response;
    }
}
