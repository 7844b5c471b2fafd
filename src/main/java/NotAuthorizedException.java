/**
 * The message is the name of the first group with the given level, or "unknown" when none matches.
 */
public class NotAuthorizedException extends Exception
{
	public NotAuthorizedException(int groupLevel)
	{
		super((GroupNode.getGroupByLevel(groupLevel) == null ? "unknown" : GroupNode.getGroupByLevel(groupLevel).getName()));
	}
	
	public NotAuthorizedException(String s)
	{
		super(s);
	}
}
