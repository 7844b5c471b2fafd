/**
 * Console that writes each event as one line on standard output, each kind marked by its own
 * prefix or brackets, such as "<name> text" for talk and "*name* text" for whispers. message
 * prints every status text with the same "***" prefix, whatever its type. onConnect and updateInfo
 * do nothing.
 */
public class TextConsole implements Console
{
    Bot bot;

    TextConsole(Bot bot)
    {
        this.bot = bot;
    }

    public void message(int m_type, String message)
    {
        System.out.println("*** " + message);
    }

    public void onConnect()
    {
    }

    public void onEmote(String username, String message)
    {
        System.out.println("@ " + username + " " + message);
    }

    public void onInfo(String message)
    {
        System.out.println("-- " + message + " --");
    }

    public void onJoin(String username)
    {
        System.out.println("Joins: " + username);
    }

    public void onLeave(String username)
    {
        System.out.println("Leaves: " + username);
    }

    public void onTalk(String username, String message)
    {
        System.out.println("<" + username + "> " + message);
    }

    public void onUser(String username)
    {
        System.out.println("User: " + username);
    }

    public void onWhisper(String username, String message)
    {
        System.out.println("*" + username + "* " + message);
    }

    public void updateInfo()
    {
    }

} // End TextConsole.java
