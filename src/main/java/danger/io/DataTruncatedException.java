package danger.io;

import java.io.IOException;

/** Thrown when a stream ends before all the data it announced has been read. */
public class DataTruncatedException extends IOException
{
}
