/*
 * Tests three windows alone, outside a running bot: the about window, the feedback agent and the
 * welcome window. The feedback test listens on loopback port 25 and plays a mail server by hand.
 * First a recipient is refused, to check that the agent stops and shows the error. Then a whole
 * mail is accepted, and every line the agent sends is checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

// Jobs 9, 10 and 11: the About window, the Feedback Agent and the Welcome window, each alone.
// They need a display (xvfb-run).
public class AWTWindowsTest
{
	@Test
	public void aboutWindowShowsAndCloses() throws Exception
	{
		AWTAboutWindow.main(new String[0]);
		Frame about = BotHarness.frame("About - Java Battle.net Bot", Component.class);
		AWTConsoleTest.close(about);
		assertFalse(about.isDisplayable());
	}

	@Test
	public void feedbackAgentMailsTheTextThroughTheTypedServer() throws Exception
	{
		ServerSocket smtp = new ServerSocket(25, 1, InetAddress.getLoopbackAddress());
		// The timeout makes accept and reads fail after DEADLINE instead of hanging.
		smtp.setSoTimeout((int) BotHarness.DEADLINE);

		// a refused recipient stops the mail, and the user is told
		AWTFeedbackAgent refused = new AWTFeedbackAgent();
		refused.serverField.setText("localhost");
		AWTConsoleTest.click(refused.doneButton, "Done - Send It!");
		Socket peer = smtp.accept();
		PrintWriter out = new PrintWriter(peer.getOutputStream(), true);
		BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		out.println("220 mail ready");
		// Every command before RCPT gets "250 ok"; RCPT then gets a refusal.
		while (!in.readLine().startsWith("RCPT"))
			out.println("250 ok");
		out.println("550 no such user");
		BotHarness.await("the sender", () -> BotHarness.find(BotHarness.frame("Feedback Sender", Label.class), Label.class).getText(),
			"^Error: The mail server said: 550 no such user");
		// After the refusal the agent must close the connection and send nothing more.
		assertEquals(null, in.readLine());

		AWTFeedbackAgent agent = new AWTFeedbackAgent();
		agent.serverField.setText("localhost");
		agent.emailField.setText("player@example.org");
		agent.mailArea.setText("Great bot!");
		AWTConsoleTest.click(agent.doneButton, "Done - Send It!");

		// the server greets and answers each command
		peer = smtp.accept();
		out = new PrintWriter(peer.getOutputStream(), true);
		in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		out.println("220 mail ready");
		Vector<String> mail = new Vector<>();
		// This collects every line up to the lone "." that ends the data. Replies stop once DATA
		// is recorded, so the body lines get none: HELO, MAIL and RCPT get 250, DATA gets 354, and
		// then the body is silent.
		for (String line; (line = in.readLine()) != null && !line.equals("."); mail.add(line))
			if (!mail.contains("DATA"))
				out.println(line.equals("DATA") ? "354 go ahead" : "250 ok");
		// The reply to the end of data, after which the agent must send QUIT.
		out.println("250 queued");
		assertEquals("QUIT", in.readLine());
		peer.close();
		smtp.close();
		// The host after HELO varies by machine, so only the prefix is compared.
		assertEquals("HELO ", mail.remove(0).substring(0, 5));
		// The mail must be exactly these lines: a header naming the agent, OS and Java from system
		// properties, a blank line, then the typed text.
		assertEquals(java.util.Arrays.asList("MAIL FROM: player@example.org", "RCPT TO: feedback@bot-mail.example", "DATA",
			"Sent with AWTFeedbackAgent 1.0.0",
			"OS: " + System.getProperty("os.arch") + " " + System.getProperty("os.name") + " " + System.getProperty("os.version"),
			"Java: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version"),
			"", "Great bot!"), mail);
	}

	@Test
	public void welcomeWindowAddsALevelFiveUser() throws Exception
	{
		// The shipped groups are built first; the check below reads the level of the new user's
		// group.
		for (String line : Files.readAllLines(new File(BotHarness.ROOT, "groups.dat").toPath()))
			new GroupNode(new Group(line, true));
		AWTWelcomeWindow.main(new String[0]);
		Frame closed = BotHarness.frame("Java Battle.net Bot", TextField.class);
		// The first window is closed without typing anything, to check that closing alone works; a
		// second window is then answered.
		AWTConsoleTest.close(closed);
		assertFalse(closed.isDisplayable());
		AWTWelcomeWindow.main(new String[0]);
		Frame welcome = BotHarness.frame("Java Battle.net Bot", TextField.class);
		BotHarness.find(welcome, TextField.class).setText("Boss");
		AWTConsoleTest.click(BotHarness.find(welcome, Button.class), "Done");
		// The typed user must land in a group of level 5.
		assertEquals(5, UserNode.getUserByName("Boss").getGroup().getLevel());
		assertFalse(welcome.isDisplayable());
	}
}
