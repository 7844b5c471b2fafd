/*
 * Runs the bot inside the test JVM with its default AWT console, starting from a first run. The
 * test answers the welcome window, then has a chat user join and talk. It then drives the console:
 * the chat window with talk, whisper and user info, then the about and feedback windows. Last, it
 * closes the console and checks that the bot stopped and saved the operator. Clicks and window
 * closes are simulated by dispatching AWT events straight to components.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

// Jobs 8 and 2: the bot with its default AWT console, run in this JVM, on its first run.
// Its folder is the test JVM's working folder (target/bot-run); it needs a display (xvfb-run).
public class AWTConsoleTest extends BotHarness
{
	static void click(Component component, String command)
	{
		// dispatchEvent delivers the ActionEvent to the component's action listeners as a real
		// click would.
		component.dispatchEvent(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, command));
	}

	static void close(Frame frame)
	{
		// WINDOW_CLOSING runs the window's windowClosing handlers, as the close box does.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}

	@Test
	public void consoleShowsTheChannelChatsAndOpensItsWindows() throws Exception
	{
		// Copying the shipped settings and deleting users.dat and memos.dat makes the bot start as
		// on its first run.
		for (String name : new String[] { "Bot.properties", "groups.dat" })
			Files.copy(new File(ROOT, name).toPath(), new File(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		new File("users.dat").delete();
		new File("memos.dat").delete();
		Thread running = new Thread(() -> new Bot());
		// A daemon thread does not keep the JVM alive if the bot hangs; join below shows whether
		// the bot stopped.
		running.setDaemon(true);
		running.start();

		// no users yet: the operator is typed in the welcome window
		Frame welcome = frame("Java Battle.net Bot", TextField.class);
		find(welcome, TextField.class).setText("Op");
		click(find(welcome, Button.class), "Done");
		assertFalse(welcome.isDisplayable());

		AWTConsole console = (AWTConsole) Bot.console;
		// rejoin lets the bot see Op join, which the expected bow and the "Joins: Op" line depend
		// on.
		ChatUser op = new ChatUser("Op").rejoin();
		op.expect("^1023 EMOTE " + BOT + " 0010 \"bows to Op, operator of this channel.\"");
		op.send("hello console");
		// (?s) lets .* span the lines between the join and the talk.
		await("the console", () -> console.main.getText(), "(?s)\nJoins: Op\n.*\n<Op> hello console\n");
		await("the user list", () -> String.join(" ", console.users.getItems()), "\\bOp\\b");
		await("the status line", () -> console.status.getText(), BOT + " on localhost in Chat, \\d users in the channel");

		click(console.chatButton, "Chat");
		Frame chat = frame("Chat - Java Battle.net Bot", TextField.class);
		// While the chat window is open it holds the console's text area, which sits two levels
		// down inside it.
		assertSame(chat, console.main.getParent().getParent());
		click(console.chat.input, "hi from the console");
		op.expect("^1005 TALK " + BOT + " 0010 \"hi from the console\"");
		// The selected name in the user list picks whom the Whisper button whispers to.
		console.users.select(java.util.Arrays.asList(console.users.getItems()).indexOf("Op"));
		console.chat.input.setText("psst");
		click(console.chat.whisperButton, "Whisper");
		op.answer("psst\"");
		click(console.chat.infoButton, "User Info");
		Frame info = frame("User Info - Java Battle.net Bot", Label.class);
		await("the user info", () -> labels(info), "Name: Op\nGroup: operator\n");
		close(info);

		click(console.aboutButton, "About");
		close(frame("About - Java Battle.net Bot", Component.class));
		click(console.feedbackButton, "Feedback");
		close(frame("Feedback Agent - Java Battle.net Bot", Button.class));

		close(chat);
		// Closing the chat window must return the text area to the console frame and clear chat.
		assertSame(console.frame, console.main.getParent());
		assertNull(console.chat);

		// closing the console shuts the bot down, and saves the operator
		close(console.frame);
		running.join(DEADLINE);
		assertFalse(running.isAlive());
		// The operator is saved as a tab-separated line with group "operator".
		awaitFile(new File("users.dat"), "(^|\n)Op\toperator\t");
	}

	static String labels(Frame frame)
	{
		StringBuffer text = new StringBuffer();
		Component[] components = frame.getComponents();
		for (int i = 0; i < components.length; i++)
			text.append(((Label) components[i]).getText() + (i % 2 == 0 ? " " : "\n"));
		return text.toString();
	}
}
