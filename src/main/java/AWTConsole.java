/*
 * Shows a running bot's chat in an AWT window. Each console event is appended to a read-only
 * monospaced text area with a prefix that marks its kind, and a list on the right tracks user
 * names. updateInfo rewrites the status line from the bot's name, host, home channel and head
 * count. The three buttons open a single chat window, which is kept in chat until closeChat takes
 * the text area and list back, an about window and a feedback agent. Closing the frame disposes it
 * and shuts the whole bot down.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//////////////////////////////////////////////////////////////
//
// Java Battle.net Bot
//   - AWTConsole class -
//
//////////////////////////////////////////////////////////////

public class AWTConsole
	implements Console, ActionListener {

	//////////////////////////////////////////////////////////////
	//
	// Member variables
	//
	//////////////////////////////////////////////////////////////
	Bot bot;
	/**
	 * Null while no chat window is open; actionPerformed sets it and closeChat clears it.
	 */
	AWTChat chat;
	final Frame frame = new Frame("Java Battle.net Bot");
	/**
	 * 20 rows by 80 columns; with no horizontal scrollbar, AWT wraps long lines instead.
	 */
	final TextArea main = new TextArea("", 20, 80,
		TextArea.SCROLLBARS_VERTICAL_ONLY);
	final List users = new List(20);
	final Label status = new AWTHeaderLabel("Connecting...");
	final Button chatButton = new Button("Chat");
	final Button aboutButton = new Button("About");
	final Button feedbackButton = new Button("Feedback");

	//////////////////////////////////////////////////////////////
	//
	// Constructor.
	//
	//////////////////////////////////////////////////////////////
	public AWTConsole(Bot bot) {
		this.bot = bot;

		Panel p = new Panel();
		p.setLayout(new BorderLayout());

		// The console itself handles all three buttons; actionPerformed tells them apart by event
		// source.
		chatButton.addActionListener(this);
		aboutButton.addActionListener(this);
		feedbackButton.addActionListener(this);

		Panel pB = new Panel();
		pB.add(chatButton);
		pB.add(aboutButton);
		pB.add(feedbackButton);

		p.add(status, "Center");
		p.add(pB, "East");

		main.setEditable(false);
		main.setFont(new Font("monospaced", Font.PLAIN, 12));

		frame.setLayout(new BorderLayout());
		frame.add(main, "Center");
		frame.add(users, "East");
		frame.add(p, "South");

		frame.setBackground(new Color(206, 206, 206));
		// pack gives the frame its preferred size before getSize is read; without it the size is
		// zero and the window would not be centred.
		frame.pack();

		//-- Center the window on the screen.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension w = frame.getSize();
		// For example, a 1920x1080 screen and an 800x500 frame give (560, 290); a frame larger
		// than the screen gets a negative offset.
		frame.setLocation( (d.width - w.width) / 2,
			(d.height - w.height) / 2);

		frame.setVisible(true);
		frame.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					frame.setVisible(false);
					frame.dispose();
					// Closing the console ends the bot, not just this window.
					getBot().shutdown();
			}
		});
	}

	////////////////////////////////////////////////////////////
	//
	// actionPerformed(ActionEvent e)
	//   - Handle buttons etc.
	//
	////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		if(src == chatButton) {
			// A second click while the chat window is open does nothing, so at most one exists.
			if(chat == null) {
				chat = new AWTChat(this);
				// The console frame is laid out again once the chat window exists.
				frame.validate();
			}
		} else if(src == aboutButton) {
			// Each click opens a new window, and no reference to it is kept.
			new AWTAboutWindow();
		} else if(src == feedbackButton) {
			new AWTFeedbackAgent();
		}
	}

	////////////////////////////////////////////////////////////
	//
	// closeChat()
	//   - Take back the text and the user list from the chat.
	//
	////////////////////////////////////////////////////////////
	void closeChat() {
		// Container.add removes a component from its old parent first, so these calls pull the
		// text area and list back from the chat window.
		frame.add(main, "Center");
		frame.add(users, "East");
		frame.validate();
		// Clearing chat lets the Chat button open a new window.
		chat = null;
	}

	Bot getBot() { return bot; }

	void send(int priority, String message) { bot.send(priority, message); }

	////////////////////////////////////////////////////////////
	//
	// Console events
	//
	////////////////////////////////////////////////////////////
	public void message(int m_type, String message) {
		// m_type is not used; every message gets the same "*** " prefix.
		main.append("*** " + message + "\n");
	}

	public void onConnect() {
		// Emptying the list on each connect stops names from an earlier session from lingering.
		users.removeAll();
	}

	public void onEmote(String username, String message) {
		main.append("@ " + username + " " + message + "\n");
	}

	public void onInfo(String message) {
		main.append("-- " + message + " --\n");
	}

	public void onJoin(String username) {
		main.append("Joins: " + username + "\n");
		users.add(username);
	}

	public void onLeave(String username) {
		main.append("Leaves: " + username + "\n");
		unlist(username);
	}

	public void onTalk(String username, String message) {
		main.append("<" + username + "> " + message + "\n");
	}

	public void onUser(String username) {
		main.append("User: " + username + "\n");
		// Removing first keeps the name from being listed twice when the bot sees an already
		// listed user again.
		unlist(username); // listed again when the bot rejoins its channel
		users.add(username);
	}

	public void onWhisper(String username, String message) {
		main.append("*" + username + "* " + message + "\n");
	}

	// Take a user off the list, if he is on it
	void unlist(String username) {
		// List.remove throws IllegalArgumentException for a name that is not on the list;
		// swallowing it makes unlisting an absent user a no-op.
		try {
			users.remove(username);
		} catch (IllegalArgumentException e) { }
	}

	public void updateInfo() {
		// This gives, for example, " JavaBot on localhost in Chat, 3 users in the channel", with a
		// leading space as padding from the label edge.
		status.setText(" " + bot.getUsername() + " on " + bot.getCurrentHost() +
			" in " + bot.getHomeChannel() + ", " + UserNode.countInChannel() +
			" users in the channel");
	}
}
