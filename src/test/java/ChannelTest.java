/*
 * Starts a bot with no console and a folder of known users, then checks the channel watch and the
 * whispered channel commands. The first test checks that a monitoring friend away from the channel
 * hears of joins, that a newcomer is welcomed as a guest and that an enemy is banned. It also
 * checks that a ban by an operator stays, while a ban by a guest is undone. The second test checks
 * kick, ban, a group restriction, and going private and public.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 3, the channel watch, and job 4e, channel control commands.
public class ChannelTest extends BotHarness
{
	@Test
	public void watchWelcomesGuestsBansEnemiesTellsMonitorsUndoesLowBans() throws Exception
	{
		ChatUser op = new ChatUser("Op");
		ChatUser mon = new ChatUser("Mon");
		ChatUser pal = new ChatUser("Pal");
		startBot(folder(user("Op", "operator"), user("Foe", "enemy"), user("Mon", "friend"), user("Pal", "friend")),
			"-console", "none");
		mon.expect("^1002 JOIN " + BOT + " ");
		mon.whisper("monitor channel");
		// The bot picks one of several phrasings, so the regex accepts each of them.
		mon.answer("(You are now monitoring the channel|I am now monitoring the channel for you|Consider it done!"
			+ "|Yes, my lord!|Done!|As you wish!|You will now be notified of channel events)\"");
		// Mon leaves the channel, so join notices must reach him by whisper.
		mon.send("/join Elsewhere");
		mon.expect("^1007 CHANNEL \"Elsewhere\"");

		ChatUser newbie = new ChatUser("Newbie");
		newbie.answer("Welcome to the channel, Newbie! You are a guest here.\"");
		mon.answer("Newbie (has joined our channel|has join the club :\\)|is in my channel)\"");

		ChatUser foe = new ChatUser("Foe");
		// Foe lands in Chat at login, is banned out into "The Void", and cannot join again.
		foe.expect("^1007 CHANNEL \"The Void\"");
		foe.send("/join Chat");
		foe.expect("^1019 ERROR \"You are banned from that channel.\"");

		// An operator bans Mon, while a guest bans Pal.
		op.send("/ban Mon");
		newbie.send("/ban Pal");
		pal.expect("^1007 CHANNEL \"The Void\"");
		long end = System.currentTimeMillis() + DEADLINE;
		pal.send("/join Chat");
		// Pal retries joining every second until Chat accepts him, or the test fails at the
		// deadline; expect returns either the channel line or the ban error.
		while (!pal.expect("^1007 CHANNEL \"Chat\"|You are banned").startsWith("1007"))
		{
			assertTrue("the guest's ban is not undone", System.currentTimeMillis() < end);
			Thread.sleep(1000);
			pal.send("/join Chat");
		}
		mon.send("/join Chat");
		mon.expect("^1019 ERROR \"You are banned from that channel.\"");
	}

	@Test
	public void kickBanRestrictGoPrivateAndPublic() throws Exception
	{
		ChatUser boss = new ChatUser("Boss");
		ChatUser kid1 = new ChatUser("Kid1");
		ChatUser kid2 = new ChatUser("Kid2");
		ChatUser kid3 = new ChatUser("Kid3");
		startBot(folder(user("Boss", "operator"), user("Kid1", "guest"), user("Kid2", "guest"), user("Kid3", "guest")),
			"-console", "none");
		boss.expect("^1002 JOIN " + BOT + " ");

		boss.whisper("kick Kid1");
		kid1.expect("^1007 CHANNEL \"The Void\"");
		boss.answer("(Done!|Okay!|He's gone!|Spanked him!|Always wanted to do just that...)\"");
		boss.whisper("ban Kid2");
		kid2.expect("^1007 CHANNEL \"The Void\"");
		kid2.send("/join Chat");
		kid2.expect("^1019 ERROR \"You are banned from that channel.\"");

		boss.whisper("set restricted channel to friend");
		boss.answer("(Restriction changed!|Consider it done!|Done!)\"");
		kid1.send("/join Chat");
		kid1.expect("^1007 CHANNEL \"Chat\"");
		// Kid1 enters and is kicked back out, then told why by whisper.
		kid1.expect("^1007 CHANNEL \"The Void\"");
		kid1.answer("Sorry, this channel is restricted to friend access only.\"");

		// the bot, a guest itself, kicks itself too and comes back
		boss.whisper("go private");
		boss.expect("^1005 TALK " + BOT + " 0010 \"Going private...\"");
		kid3.expect("^1007 CHANNEL \"The Void\"");
		boss.expect("^1002 JOIN " + BOT + " ");
		boss.whisper("go public");
		// The public message reports how many users the bot unbanned.
		boss.expect("^1005 TALK " + BOT + " 0010 \"Going public, 2 users unbanned...\"");
		kid3.answer("You are now welcome in Chat again! :\\)\"");
	}
}
