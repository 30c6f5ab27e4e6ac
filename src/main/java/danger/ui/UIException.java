package danger.ui;

/** Thrown when a view cannot do what it is asked (a text too long for its field, ...). */
public class UIException extends RuntimeException
{
}
