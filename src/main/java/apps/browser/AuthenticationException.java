/*
 * Unchecked exception with an optional reason, so callers need not declare it.
 */
package apps.browser;

public class AuthenticationException extends RuntimeException
{
    public AuthenticationException()
    {
    }

    public AuthenticationException(String reason)
    {
        super(reason);
    }

}
