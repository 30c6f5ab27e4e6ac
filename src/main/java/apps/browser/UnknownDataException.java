package apps.browser;

// the specified data type is unknown to the parser

public class UnknownDataException extends java.lang.RuntimeException
{
	public UnknownDataException()
	{
		super();
	}
	public UnknownDataException(String s)
	{
		super(s);
	}
}
