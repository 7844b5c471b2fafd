import java.io.File;

import org.junit.Test;

// Job 1: start, log in, join the home channel, answer; log in again when the server comes back.
public class StartTest extends BotHarness
{
	@Test
	public void startsJoinsAnswersAndLogsInAgainAfterTheServerStops() throws Exception
	{
		ChatUser alice = new ChatUser("Alice");
		File dir = folder(user("Alice", "friend"));
		startBot(dir, "-console", "none", "-loglevel", "0", "-msglevel", "3", "-timeout", "60");

		// The bot's join in the home channel is the first sign that it started and logged in.
		alice.expect("^1002 JOIN " + BOT + " 0010 \\[CHAT\\]");
		alice.whisper("hi");
		alice.answer("(Hello|Hi|Hey|Nice to meet you,) Alice\"");
		awaitFile(new File(dir, "Bot.log"), "0: IN: 1004 WHISPER Alice 0010 \"hi\"");

		// The server's end of the stream: the bot logs in again once it is back
		stopServer();
		startServer();
		// The old Alice was on the stopped server, so a new one logs in; either the bot's USER
		// line or its JOIN line shows it is back.
		alice = new ChatUser("Alice");
		alice.expect("^100[12] (USER|JOIN) " + BOT + " ");
	}
}
