/**
 * Checked exception that carries no message or cause.
 */
public class SpeakEnglishBitteException extends Exception
{
    public SpeakEnglishBitteException()
    {
    }

} // End SpeakEnglishBitteException.java
