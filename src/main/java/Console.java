/**
 * Methods a front end implements to show chat events (talk, emote, whisper, joins, leaves, present
 * users, info lines) and status messages tagged with a numeric type.
 */
public interface Console
{
    public void message(int m_type, String message);

    public void onConnect();

    public void onEmote(String username, String message);

    public void onInfo(String message);

    public void onJoin(String username);

    public void onLeave(String username);

    public void onTalk(String username, String message);

    public void onUser(String username);

    public void onWhisper(String username, String message);

    public void updateInfo();


}
