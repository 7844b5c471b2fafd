/*
 * Starts the bot with user records written straight into its folder, then asks it by whisper who
 * is present, who was seen where and when, and what settings a user holds. The second test
 * switches a user's notify, notify-others and channel monitoring settings, some by that user and
 * some by an operator. It reads them back through who am i.
 */
import org.junit.Test;

// Job 4b, who and seen, and job 4d, the users' own settings.
public class WhoSeenSettingsTest extends BotHarness
{
	@Test
	public void whoAndSeenAnswer() throws Exception
	{
		// Seconds since the epoch, the unit of the last field in the records below.
		long now = System.currentTimeMillis() / 1000;
		ChatUser op = new ChatUser("Op");
		ChatUser fr = new ChatUser("Fr");
		startBot(folder("Op\toperator\ttrue\ttrue\tfalse\t0\t0\t0\tthe channel\t" + (now - 100),
			"Old\tfriend\ttrue\ttrue\tfalse\t0\t0\t0\tElsewhere\t" + (now - 5400), user("Fr", "friend")),
			"-console", "none");
		op.expect("^1002 JOIN " + BOT + " ");
		op.whisper("who");
		// Old has no ChatUser logged in, so he is not listed.
		op.answer("Op Fr " + BOT + "\"");
		op.whisper("who's Fr");
		op.answer("(I know him, |Good friend of mine, |Um, )Fr is a friend\"");
		op.answer("Fr does receive notifies and does trigger a notify\"");
		fr.whisper("who're you");
		fr.answer("I am " + BOT + ", Java Battle.net Bot 1.0.2\"");
		// Old was last seen an hour and a half before Op
		op.whisper("who's been here");
		op.answer("(Seen|Saw|Spotted|Located|I heard|I last saw|I smelled|I remember seeing|I saw) Old in Elsewhere "
			+ "one hour 3\\d minutes( \\d+ seconds)? ago.\"");
		op.whisper("who are in group friend");
		op.answer("Users in group friend: Old Fr\"");
		op.whisper("seen Fr");
		op.answer("(Yes, can't you\\?|Right beside ya|Right here|In channel|See him, right now, right here)\"");
	}

	@Test
	public void notifyAndMonitorSettingsShowInWhoAmI() throws Exception
	{
		ChatUser op = new ChatUser("Op");
		ChatUser set = new ChatUser("Set");
		startBot(folder(user("Op", "operator"), user("Set", "friend")), "-console", "none");
		set.expect("^1002 JOIN " + BOT + " ");
		set.whisper("don't notify me");
		set.answer("(Ok!|You will no longer be notified.|Done!)\"");
		set.whisper("monitor channel");
		set.answer("(You are now monitoring the channel|I am now monitoring the channel for you|Consider it done!"
			+ "|Yes, my lord!|Done!|As you wish!|You will now be notified of channel events)\"");
		op.whisper("don't notify others of Set");
		op.answer("(Ok!|You will no longer trigger a notify.|Done!)\"");
		set.whisper("who am i");
		set.answer("You do not receive notifies and you do not trigger a notify\"");
		set.answer("I am sending channel monitoring information to you\"");

		// Op switches Set's settings back; the replies read the same either way, so only the last
		// who am i shows the new state.
		op.whisper("notify Set");
		op.answer("(Ok!|You will no longer be notified.|Done!)\"");
		set.whisper("notify others");
		set.answer("(Ok!|You will no longer trigger a notify.|Done!)\"");
		set.whisper("don't monitor channel");
		set.answer("(You are no longer montoring the channel|I am no longer monitoring the channel for you"
			+ "|Consider it done!|Yes, my lord!|Done!|You will not be notified of channel events)\"");
		set.whisper("who am i");
		set.answer("You do receive notifies and you do trigger a notify\"");
		set.answer("I am not sending any channel information to you\"");
	}
}
