/**
 * Checked exception that carries no message or cause.
 */
public class NotImplementedYetException extends Exception
{
    public NotImplementedYetException()
    {
    }

} // End NotImplementedYetException.java
