/*
 * Collects a feedback message in a form and mails it by speaking SMTP directly to port 25 of the
 * server the user names. The form shows the fixed recipient, fields for the server and reply
 * address, the message area, and OS and Java details read from system properties. Pressing Done
 * disposes the form and starts a Sender thread, which reads the fields back from the agent. Sender
 * reports each stage in a small status window by typing it out letter by letter, and closes that
 * window when it finishes or fails.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

//////////////////////////////////////////////////////////////
//
// Java Battle.net Bot
//   - AWTFeedbackAgent class -
//
//////////////////////////////////////////////////////////////

public class AWTFeedbackAgent
	implements ActionListener {

	//////////////////////////////////////////////////////////////
	//
	// Member variables
	//
	//////////////////////////////////////////////////////////////
	final Frame frame = new Frame("Feedback Agent - Java Battle.net Bot");
	final Button doneButton = new Button("Done - Send It!");
	final TextField serverField = new TextField(20);
	final TextField emailField = new TextField(20);
	final TextArea mailArea = new TextArea("", 10, 60,
		TextArea.SCROLLBARS_VERTICAL_ONLY);

	String osInfo = new String();
	String javaInfo = new String();
	/**
	 * Set only by main; closing the form then exits the JVM, while a form opened from other code
	 * just disposes itself.
	 */
	static boolean isApplication = false;

	//////////////////////////////////////////////////////////////
	//
	// Constructor.
	//
	//////////////////////////////////////////////////////////////
	public AWTFeedbackAgent() {
		frame.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					frame.setVisible(false);
					frame.dispose();
					if(isApplication) {
						System.exit(0);
					}
			}
		});

		frame.setLayout(new BorderLayout());

		// OK, so I can lay components in some totally messed up order.
		Panel p = new Panel();
		// Seven rows, one for each component added below.
		p.setLayout(new GridLayout(7, 1));
		p.add(new AWTHeaderLabel("Send to:"));
		p.add(new Label("feedback@bot-mail.example"));
		p.add(new AWTHeaderLabel("Using SMTP server: (from your mail settings)"));
		p.add(serverField);
		p.add(new AWTHeaderLabel("Your e-mail address: (if you want reply)"));
		p.add(emailField);
		p.add(new Label("Please write in English or Swedish (or Norwegian or Danish :-)"));

		Panel p2 = new Panel();
		// Kept in fields because Sender also writes them into the mail body.
		osInfo = System.getProperty("os.arch") + " " +
			System.getProperty("os.name") + " " +
			System.getProperty("os.version");
		javaInfo = System.getProperty("java.vendor") + " " +
			System.getProperty("java.version");

		doneButton.addActionListener(this);
		p2.setLayout(new GridLayout(4, 1));
		p2.add(new AWTHeaderLabel("Additional info that will be included:"));
		p2.add(new Label("OS: " + osInfo));
		p2.add(new Label("Java: " + javaInfo));
		p2.add(doneButton);

		frame.add(p, "North");

		frame.add(mailArea, "Center");
		frame.add(p2, "South");

		frame.setBackground(new Color(206, 206, 206));
		frame.setResizable(true);
		frame.pack();

		//-- Center the window on the screen.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension w = frame.getSize();
		frame.setLocation( (d.width - w.width) / 2,
			(d.height - w.height) / 2);

		frame.setVisible(true);
	}

	////////////////////////////////////////////////////////////
	//
	// actionPerformed(ActionEvent e)
	//   - Handle buttons etc.
	//
	////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == doneButton) {
			frame.setVisible(false);
			frame.dispose();
			// The form is hidden first; the thread then reads its field values through the agent
			// reference.
			new Sender(this);
		}
	}

	//////////////////////////////////////////////////////////////
	//
	// Sender (Thread)
	//
	//////////////////////////////////////////////////////////////

	static class Sender
		extends Thread {
		/**
		 * Kept as a field so the finally block can close it even when an error cut run() short.
		 */
		Socket socket;
		Frame sendFrame;
		AWTHeaderLabel label;
		private final AWTFeedbackAgent feedbackAgent;

		/**
		 * Shows the status frame and starts the thread at once, so creating a Sender is all it
		 * takes to send the mail.
		 */
		public Sender(AWTFeedbackAgent feedbackAgent) {
			this.feedbackAgent = feedbackAgent;
			sendFrame = new Frame("Feedback Sender");
			label = new AWTHeaderLabel();

			label.setBackground(new Color(206, 206, 206));
			sendFrame.add(label);

			sendFrame.setResizable(false);
			sendFrame.setSize(300, 40);

			// Hmm, ONLY centering of this one...
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension w = sendFrame.getSize();
			sendFrame.setLocation( (d.width - w.width) / 2,
				(d.height - w.height) / 2);

			sendFrame.setBackground(new Color(206, 206, 206));
			sendFrame.setVisible(true);

			start();
		}

		public void run() {
			BufferedReader in = null;
			PrintWriter out = null;

			try {
				smiska("Connecting...");

				socket = new Socket(feedbackAgent.serverField.getText(), 25);
				// Autoflush is on so each command leaves at once; without it, reply() would wait
				// for the answer to a command still sitting in the buffer.
				out = new PrintWriter(
					socket.getOutputStream(), true
				);
				in = new BufferedReader(
					new InputStreamReader(
						socket.getInputStream()
				));
				// The server's greeting must carry a 2xx code before any command is sent.
				reply(in, "2");

				smiska("Sending header...");

				String mail = feedbackAgent.emailField.getText();
				// An address without both @ and . is replaced by the recipient address as sender;
				// e.g. "me@host" has no dot and is replaced.
				if(mail.indexOf("@") < 0 || mail.indexOf(".") < 0) {
					mail = "feedback@bot-mail.example";
				}

				out.println("HELO " + socket.getLocalAddress().getHostName());
				reply(in, "2");
				out.println("MAIL FROM: " + mail);
				reply(in, "2");

				out.println("RCPT TO: " + "feedback@bot-mail.example");
				reply(in, "2");

				// Write data.
				smiska("Sending data...");
				out.println("DATA");
				// DATA expects a 3xx go-ahead rather than 2xx.
				reply(in, "3");

				// The version line and the OS and Java details come first, then a blank line
				// before the user's text.
				out.println("Sent with AWTFeedbackAgent 1.0.0");
				out.println("OS: " + feedbackAgent.osInfo);
				out.println("Java: " + feedbackAgent.javaInfo);
				out.println();

				// Send the message body in lines of at most 60 characters.
				String temp = feedbackAgent.mailArea.getText();
				String temp2;
				do {
					// Splits by length alone, ignoring newlines inside the text: 130 characters go
					// out as lines of 60, 60 and 10. An empty area still sends one empty line,
					// because the loop body always runs once.
					if(temp.length() > 60) {
						temp2 = temp.substring(0, 60);
						temp  = temp.substring(60, temp.length());
					} else {
						temp2 = temp;
						temp  = "";
					}

					// A line that starts with a dot gets one more, so that it does not end the data.
					temp2 = ("\n" + temp2).replace("\n.", "\n..").substring(1);
					out.println(temp2);
				} while(temp.length() > 0);
				// A lone dot ends the data, and the server must answer with 2xx before QUIT is
				// sent.
				out.println(".");
				reply(in, "2");
				out.println("QUIT");

				// Clean up.
				smiska("Closing down...");
				out.close();
				in.close();
				socket.close();

				String thanks = "Thank you very much for sending feedback! :-)";
				smiska(thanks);

				// Blinks the thanks ten times at 200 ms per blink, about two seconds, before the
				// window closes.
				for(int i = 0; i < 10; i++) {
					label.setText("");
					sleep(100);
					label.setText(thanks);
					sleep(100);
				}
			} catch (Exception e) {
				smiska("Error: " + e.getMessage());
				// Keeps the error on screen for four seconds before finally closes the window.
				try { sleep(4000); } catch (InterruptedException ex) { }
			} finally {
				// Closing an already closed socket has no effect, and any failure here is ignored,
				// including a null socket when the connection was never made.
				try { socket.close(); } catch (Exception e) { }
				sendFrame.setVisible(false);
				sendFrame.dispose();
			}
		}

		// Reads the server's reply, and fails unless its code starts with the digit.
		void reply(BufferedReader in, String digit) throws Exception {
			// Reads until it gets a line whose fourth character is not '-': for "250-first" then
			// "250 done", the first line continues the reply and the second ends it. A closed
			// stream (null) or a code with another first digit aborts the whole send.
			String line;
			do {
				line = in.readLine();
				if(line == null || !line.startsWith(digit)) {
					throw new Exception("The mail server said: " + line);
				}
			} while(line.length() > 3 && line.charAt(3) == '-');
		}

		/**
		 * Types the text into the label one character every 40 ms, so "Connecting..." (13
		 * characters) takes about half a second, and blocks the Sender thread meanwhile.
		 */
		void smiska(String text) {
			try {
				for(int i = 0; i < text.length(); i++) {
					label.setText(text.substring(0, i + 1));
					sleep(40);
				}
			} catch (InterruptedException e) { }
		}
	}

	public static void main(String args[]) {
		// Marks the process as standalone, so closing the form exits.
		isApplication = true;
		new AWTFeedbackAgent();
	}
}
