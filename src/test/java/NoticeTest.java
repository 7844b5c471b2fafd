/*
 * Checks that the bot notices a friend who was already logged on in another channel. It tells him
 * which friends are online, tells the operator he logged on, and reports his channel through seen.
 * When his connection closes, the operator hears that he left.
 */
import org.junit.Test;

// Job 5: the whois round finds who logs on and off, and tells those who want notices.
public class NoticeTest extends BotHarness
{
	@Test
	public void logOnAndLogOffAreNoticed() throws Exception
	{
		ChatUser op = new ChatUser("Op");
		ChatUser late = new ChatUser("Late");
		late.send("/join Mining");
		late.expect("^1007 CHANNEL \"Mining\"");
		startBot(folder(user("Op", "operator"), user("Late", "friend")), "-console", "none");

		late.answer("(These friends are online: |These friends are currently online: |Friends of mine right now are: )Op Late\"");
		op.answer("Late (has logged on! :\\)|has entered the building! :\\)|has joined us! :\\)|is online! :\\)|is here! :\\)"
			+ "|has beamed down :\\))\"");
		op.whisper("seen Late");
		op.answer("(Logged on|Online|On battle.net) in channel Mining.\"");
		// Closing the socket logs Late off without a word to the bot.
		late.socket.close();
		op.answer("Late (has left us :\\(|has logged off :\\(|has left the building :\\(|is no longer with us :\\(|is gone :\\("
			+ "|has been taken by aliens :\\(|has beamed up :\\()\"");
	}
}
