/*
 * Checks the bot's small talk, whispered and said in the channel, and who may command it. Unknown
 * users are refused, enemies are only logged, guests lack access, and mistyped or half-given
 * commands get set answers.
 */
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

// Job 4g, small talk, whispered or said in the channel, and who may command the bot.
public class SmallTalkAccessTest extends BotHarness
{
	@Test
	public void smallTalkAnswers() throws Exception
	{
		ChatUser op = new ChatUser("Op");
		ChatUser gu = new ChatUser("Gu");
		// Fr only brings the channel to four users and is never used.
		new ChatUser("Fr");
		startBot(folder(user("Op", "operator"), user("Gu", "guest"), user("Fr", "friend")), "-console", "none");
		gu.expect("^1002 JOIN " + BOT + " ");
		gu.whisper("hello");
		gu.answer("(Hello|Hi|Hey|Nice to meet you,) Gu\"");
		gu.whisper("bye");
		gu.answer("(See you soon|Bye|Please come back soon|See ya round) Gu\"");
		gu.whisper("what is the meaning of life");
		gu.answer("The Creator knows\"");
		gu.whisper("sup");
		gu.answer("Just performing my duties as a bot\"");
		gu.whisper("sugar on top");
		gu.answer("(Honey bunney|And cream\\?|Sweetie)\"");
		gu.whisper("shut up");
		gu.answer("No, you shut up!\"");
		gu.whisper("go go gadget arm");
		gu.expect("^1023 EMOTE " + BOT + " 0010 \"activates the gadget arm\"");

		// four in the channel: only talk that names the bot is answered
		gu.send("sup");
		gu.send("bot, what is the meaning of life?");
		op.expect("^1005 TALK " + BOT + " 0010 \"The Creator knows\"");
		// By the time the answer to the second line arrived, no answer to the first had come.
		assertFalse(op.saw("^1005 TALK " + BOT + " 0010 \"Just performing"));
		// An emote that names the bot is answered too.
		gu.send("/me asks the bot sup");
		op.expect("^1005 TALK " + BOT + " 0010 \"Just performing my duties as a bot\"");
	}

	@Test
	public void unknownRefusedEnemyIgnoredMistakesAnswered() throws Exception
	{
		ChatUser op = new ChatUser("Op");
		ChatUser gu = new ChatUser("Gu");
		ChatUser foe = new ChatUser("Foe");
		ChatUser stranger = new ChatUser("Stranger");
		foe.send("/join Elsewhere");
		stranger.send("/join Elsewhere");
		stranger.expect("^1007 CHANNEL \"Elsewhere\"");
		File dir = folder(user("Op", "operator"), user("Gu", "guest"), user("Foe", "enemy"));
		startBot(dir, "-console", "none");
		op.expect("^1002 JOIN " + BOT + " ");

		stranger.whisper("hi");
		stranger.answer("(Do I know you\\?|I don't know you|Who the hell are you\\?|Who do you think you are\\?)\"");
		foe.whisper("hi");
		// An enemy's whisper only gets a line in Bot.log.
		awaitFile(new File(dir, "Bot.log"), "Ignoring enemy Foe");
		gu.whisper("kick Op");
		gu.answer("You're not authorized to do that, Gu. friend access required.\"");
		// A command missing its argument gets a prompt for it.
		op.whisper("kick");
		op.answer("Argument required: Who\\?\"");
		// Unknown words and too-short commands both get the same reply.
		op.whisper("lgg bort");
		op.answer("Speak English, bitte!\"");
		op.whisper("ta");
		op.answer("Speak English, bitte!\"");
		op.whisper("memo ghost hi");
		op.answer("Sorry, can't do that, SorryCantDoThatException: No such user or group\"");
		op.whisper("new group cool");
		op.answer("Sorry, that feature is not implemented yet... Stay tuned. :\\)\"");
		// Foe must never have received a whisper from the bot.
		assertFalse(foe.saw("WHISPER " + BOT));
	}
}
