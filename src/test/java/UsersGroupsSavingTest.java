/*
 * Drives the bot through whispers from chat users and checks each reply against a regular
 * expression, so the constants list every wording the bot may pick for one outcome. The first test
 * creates, regroups, inspects and removes users, and shows which requests the access levels
 * refuse. The second shuts the bot down, starts it again on the same folder, and checks that
 * users, group levels and memos come back; then it tries a raw command and a reconnect.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// Job 4c, users and groups; jobs 4f and 6, bot control and what is saved for the next start.
public class UsersGroupsSavingTest extends BotHarness
{
	static final String DONE = "(Consider it done!|Already done!|As you wish!|Yes, my lord!|Zug zug!)\"";
	static final String CHANGED = "(Group changed!|Consider it done!|Ok!)\"";
	static final String LEVEL_CHANGED = "(Group level changed!|Access level changed!|Consider it done!|Already done!)\"";

	@Test
	public void newChangeInfoAndRemoveUsersAndGroupLevels() throws Exception
	{
		ChatUser op = new ChatUser("Op");
		ChatUser gu = new ChatUser("Gu");
		ChatUser ma = new ChatUser("Ma");
		startBot(folder(user("Op", "operator"), user("Gu", "guest"), user("Ma", "master")), "-console", "none");
		op.expect("^1002 JOIN " + BOT + " ");
		op.whisper("new user Zed as friend");
		op.answer(DONE);
		// A group may be named by its level: level 2 comes back as guest in the info below.
		op.whisper("new user Kid as 2");
		op.answer(DONE);
		op.whisper("user info Kid");
		op.answer("Kid\tguest\t");
		op.whisper("change group for Zed to master");
		op.answer(CHANGED);
		op.whisper("user info Zed");
		op.answer("Zed\tmaster\t");
		op.whisper("change Zed's group to guest");
		op.answer(CHANGED);
		op.whisper("user info Zed");
		op.answer("Zed\tguest\t");

		gu.whisper("user info Op");
		gu.answer("You're not authorized to do that, Gu. friend access required.\"");
		// Gu was just refused for lacking friend access; raising guest to level 3 lets the same
		// question through.
		op.whisper("change guest's level to 3");
		op.answer(LEVEL_CHANGED);
		gu.whisper("user info Op");
		gu.answer("Op\toperator\t");

		// no one raises a user, a group or himself above his own level, nor removes a higher user
		gu.whisper("change Gu's group to operator");
		gu.answer("You're not authorized to do that, Gu. master access required.\"");
		ma.whisper("change group for Zed to operator");
		ma.answer("You're not authorized to do that, Ma. operator access required.\"");
		ma.whisper("change Ma's group to operator");
		ma.answer("You're not authorized to do that, Ma. operator access required.\"");
		ma.whisper("new user Boss as operator");
		ma.answer("You're not authorized to do that, Ma. operator access required.\"");
		ma.whisper("change master's level to 5");
		// The access gate lets a master through here, but the level check refuses a master who
		// sets a level he does not exceed.
		ma.answer("Sorry, can't do that, SorryCantDoThatException: Sorry, you need higher access than the level you're trying to set\"");
		ma.whisper("remove user Op");
		ma.answer("Sorry, can't do that, SorryCantDoThatException: You need higher access than the user you're trying to remove\"");

		op.whisper("remove user Zed");
		op.answer("(Consider it done!|Already done!|Wasted!|Gone.|I never liked him either.)\"");
		op.whisper("user info Zed");
		op.answer("Argument required: Somebody I know\"");
	}

	@Test
	public void shutDownSavesAndTheNextStartReadsBack() throws Exception
	{
		ChatUser op = new ChatUser("Op");
		ChatUser gu = new ChatUser("Gu");
		File dir = folder(user("Op", "operator"), user("Gu", "guest"));
		Process bot = startBot(dir, "-console", "none");
		op.expect("^1002 JOIN " + BOT + " ");
		op.whisper("new user Zed as friend");
		op.answer(DONE);
		op.whisper("change guest's level to 3");
		op.answer(LEVEL_CHANGED);
		op.whisper("memo Zed welcome");
		op.answer("(Memo sent|Postage paid|Memo saved|Consider it done!|On the way!)\"");
		op.whisper("shut down");
		// exitValue throws if the process is still running after the wait, so a bot that does not
		// stop in time fails the test.
		bot.waitFor(DEADLINE, TimeUnit.MILLISECONDS);
		assertEquals(0, bot.exitValue());

		// Clearing leaves the expect below to match the second start's JOIN instead of a line left
		// over from the first run.
		op.unread.clear();
		startBot(dir, "-console", "none");
		op.expect("^1002 JOIN " + BOT + " ");
		// Gu's request passes only if both Zed and guest's level 3 were saved at shutdown.
		gu.whisper("user info Zed");
		gu.answer("Zed\tfriend\t");
		op.whisper("flush memos for Zed");
		op.answer("Done, 1 memos flushed!\"");

		// The chat server turns /me into an EMOTE line for the others in the channel, which is how
		// Op sees it.
		op.whisper("raw /me waves");
		op.expect("^1023 EMOTE " + BOT + " 0010 \"waves\"");
		op.unread.clear();
		op.whisper("reconnect");
		op.expect("^1003 LEAVE " + BOT + " ");
		op.expect("^1002 JOIN " + BOT + " ");
	}
}
