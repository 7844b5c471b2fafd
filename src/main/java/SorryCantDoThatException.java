/**
 * Checked exception whose message is the string passed to its constructor.
 */
public class SorryCantDoThatException extends Exception
{
    public SorryCantDoThatException(String f)
    {
        super(f);
    }

} // End SorryCantDoThatException.java
