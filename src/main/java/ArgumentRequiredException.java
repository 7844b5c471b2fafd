/**
 * Exception that is thrown when a command requires an argument but doesn't get one.
 */
public class ArgumentRequiredException
	extends Exception {
	/**
	 * The message is passed unchanged to Exception.
	 */
	public ArgumentRequiredException(String message) {
		super(message);
	}
}
