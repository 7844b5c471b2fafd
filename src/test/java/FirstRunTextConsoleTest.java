/*
 * Runs the bot with its text console in a folder with no users.dat and no homeChannel setting,
 * typing the channel and the operator at the terminal. One test checks that the typed operator is
 * treated as an operator. The other checks the console's output, which startBot sends to out.txt.
 */
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;

// Jobs 2 and 7: the first run, answered on the terminal, and the text console.
public class FirstRunTextConsoleTest extends BotHarness
{
	// No users.dat and no homeChannel setting: both are typed at the terminal
	File firstRun() throws Exception
	{
		File dir = folder();
		File properties = new File(dir, "Bot.properties");
		// Blanking the homeChannel line makes the bot ask for the channel.
		Files.write(properties.toPath(), new String(Files.readAllBytes(properties.toPath()))
			.replace("homeChannel=Chat", "").getBytes());
		OutputStream terminal = startBot(dir, "-console", "text").getOutputStream();
		// The answers come in the order asked, channel then operator, and are flushed so the bot
		// can read them.
		terminal.write("Chat\nOp\n".getBytes());
		terminal.flush();
		return dir;
	}

	@Test
	public void typedOperatorGetsTheLevelFiveGroup() throws Exception
	{
		firstRun();
		ChatUser op = new ChatUser("Op").rejoin();
		op.expect("^1023 EMOTE " + BOT + " 0010 \"bows to Op, operator of this channel.\"");
		op.whisper("who am i");
		op.answer("(You |My dear friend, |Luckily at least one of us keeps track of that, you )Op are an operator\"");
	}

	@Test
	public void textConsolePrintsMessagesAndChatEvents() throws Exception
	{
		File out = new File(firstRun(), "out.txt");
		ChatUser talker = new ChatUser("Talker").rejoin();
		talker.answer("Welcome to the channel, Talker! You are a guest here.\"");
		talker.send("hello everybody");
		talker.send("/me waves");
		talker.whisper("psst");
		// Each event kind appears with the same prefix the AWT console uses.
		awaitFile(out, "\\*\\*\\* Logged in! Party on!\n");
		awaitFile(out, "-- Welcome to FSGS! --\n");
		awaitFile(out, "\nJoins: Talker\n");
		awaitFile(out, "\n<Talker> hello everybody\n");
		awaitFile(out, "\n@ Talker waves\n");
		awaitFile(out, "\n\\*Talker\\* psst\n");
		talker.send("/join Elsewhere");
		awaitFile(out, "\nLeaves: Talker\n");
	}
}
