import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;

// Runs what a user runs: the stand-in chat server (java stubs/ChatServer.java),
// the bot in a folder of its own (java Bot ...), and chat users logged in to the
// stand-in. Each test gets its own server; bots and users end with the test.
public abstract class BotHarness
{
	static final File ROOT = new File(System.getProperty("basedir", "."));
	static final long DEADLINE = 150000; // the bot sends a line every 4 s; a whois round takes a minute
	static final String BOT = "JavaBot"; // username in Bot.properties

	static Process server;
	static Vector<Process> bots = new Vector<>();
	static Vector<ChatUser> users = new Vector<>();

	@Before
	public void startServer() throws Exception
	{
		server = new ProcessBuilder("java", "stubs/ChatServer.java").directory(ROOT)
			.redirectErrorStream(true).redirectOutput(new File(ROOT, "target/chat-server.log")).start();
		// Up to 60 s for the server to listen on 6112, probing every 200 ms; after that the last
		// connect error is thrown.
		long end = System.currentTimeMillis() + 60000;
		while (true)
		{
			try
			{
				new Socket("localhost", 6112).close();
				return;
			}
			catch (IOException e)
			{
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	@After
	public void stopAll() throws Exception
	{
		// All bots are stopped first, then awaited, so they end together.
		for (Process bot : bots)
			bot.destroy();
		for (Process bot : bots)
			bot.waitFor();
		bots.clear();
		for (ChatUser user : users)
			user.socket.close();
		users.clear();
		stopServer();
	}

	static void stopServer() throws Exception
	{
		server.destroy();
		server.waitFor();
	}

	// A bot's folder: Bot.properties and groups.dat as shipped, and users.dat
	static File folder(String... userLines) throws IOException
	{
		// A new temporary folder for each bot, so no test sees another's files.
		File dir = Files.createTempDirectory("bot").toFile();
		Files.copy(new File(ROOT, "Bot.properties").toPath(), new File(dir, "Bot.properties").toPath());
		Files.copy(new File(ROOT, "groups.dat").toPath(), new File(dir, "groups.dat").toPath());
		// Without user lines there is no users.dat, and the bot starts as a first run.
		if (userLines.length > 0)
			Files.write(new File(dir, "users.dat").toPath(), java.util.Arrays.asList(userLines));
		return dir;
	}

	// A users.dat line: notified and notifying, never seen
	static String user(String name, String group)
	{
		return name + "\t" + group + "\ttrue\ttrue\tfalse\t0\t0\t0\tnowhere\t0";
	}

	static Process startBot(File dir, String... options) throws IOException
	{
		Vector<String> command = new Vector<>();
		command.add("java");
		command.add("-cp");
		// Runs the compiled main classes, so they must be built first.
		command.add(new File(ROOT, "target/classes").getAbsolutePath());
		command.add("Bot");
		command.addAll(java.util.Arrays.asList(options));
		Process bot = new ProcessBuilder(command).directory(dir)
			.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		bots.add(bot);
		return bot;
	}

	// Waits until the file holds a match of the regex
	static void awaitFile(File file, String regex) throws Exception
	{
		// A missing file reads as empty, so the wait goes on until it appears.
		await(file.toString(), () -> file.exists() ? new String(Files.readAllBytes(file.toPath())) : "", regex);
	}

	// Waits until the text holds a match of the regex
	static void await(String what, Callable<String> text, String regex) throws Exception
	{
		Pattern pattern = Pattern.compile(regex);
		long end = System.currentTimeMillis() + DEADLINE;
		// find, not matches: the regex may match anywhere in the text, which is read again every
		// 200 ms.
		while (!pattern.matcher(text.call()).find())
		{
			if (System.currentTimeMillis() > end)
				fail("no " + regex + " in " + what + ":\n" + text.call());
			Thread.sleep(200);
		}
	}

	// Waits until a window of that title, holding a component of that type, shows
	static Frame frame(String title, Class<?> holding) throws Exception
	{
		long end = System.currentTimeMillis() + DEADLINE;
		while (System.currentTimeMillis() < end)
		{
			for (Frame frame : Frame.getFrames())
				if (title.equals(frame.getTitle()) && frame.isShowing() && find(frame, holding) != null)
					return frame;
			Thread.sleep(200);
		}
		throw new AssertionError("no window " + title);
	}

	// The first component of the type in the container, and in the containers it holds
	static <T> T find(Container container, Class<T> type)
	{
		// Depth first in component order; the first match wins, null if none.
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component))
				return type.cast(component);
			if (component instanceof Container && find((Container) component, type) != null)
				return find((Container) component, type);
		}
		return null;
	}

	// A chat user logged in to the stand-in
	static class ChatUser
	{
		Socket socket;
		PrintWriter out;
		Vector<String> all = new Vector<>();
		Vector<String> unread = new Vector<>();

		ChatUser(String name) throws Exception
		{
			socket = new Socket("localhost", 6112);
			out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Inside the lambda "this" is the ChatUser, so the reader locks the same monitor as
			// expect and saw, and notifyAll wakes a waiting expect.
			Thread reader = new Thread(() -> {
				try
				{
					for (String line; (line = in.readLine()) != null; )
						synchronized (this)
						{
							all.add(line);
							unread.add(line);
							notifyAll();
						}
				}
				catch (IOException e)
				{
				}
			});
			// A daemon, so a read blocked on an open socket does not keep the JVM alive.
			reader.setDaemon(true);
			reader.start();
			users.add(this);
			// Name and password go as two lines; the login is done once the channel and the
			// welcome arrive.
			send(name + "\r\npassword");
			expect("^1007 CHANNEL \"Chat\"");
			expect("^1018 INFO \"Welcome to FSGS!\"");
		}

		// Enters the home channel again once the bot is there, for the bot to see him join
		ChatUser rejoin() throws Exception
		{
			expect("^1002 JOIN " + BOT + " ");
			send("/join Chat");
			return this;
		}

		void send(String line)
		{
			out.println(line);
		}

		void whisper(String command)
		{
			send("/msg " + BOT + " " + command);
		}

		// Waits for an unread line that matches the regex, and returns it
		synchronized String expect(String regex) throws Exception
		{
			Pattern pattern = Pattern.compile(regex);
			long end = System.currentTimeMillis() + DEADLINE;
			while (System.currentTimeMillis() < end)
			{
				// Each matching line is removed once read, so two expects never take the same
				// line; wait(200) releases the lock for the reader.
				for (String line : unread)
					if (pattern.matcher(line).find())
					{
						unread.remove(line);
						return line;
					}
				wait(200);
			}
			throw new AssertionError("no " + regex + " in " + all);
		}

		// Waits for the bot's whispered answer
		String answer(String regex) throws Exception
		{
			// The regex follows the opening quote, so callers end it with \" to match up to the
			// end of the message.
			return expect("^1004 WHISPER " + BOT + " 0010 \"" + regex);
		}

		synchronized boolean saw(String regex)
		{
			// Looks at every line received so far, read or not, without waiting.
			for (String line : all)
				if (Pattern.compile(regex).matcher(line).find())
					return true;
			return false;
		}
	}
}
