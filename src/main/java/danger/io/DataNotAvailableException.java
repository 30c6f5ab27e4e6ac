package danger.io;

/** Thrown by a non-blocking read when the data has not arrived yet; the read may be tried again. */
public class DataNotAvailableException extends RuntimeException
{
}
