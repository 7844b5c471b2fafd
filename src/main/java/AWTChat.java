/*
 * Builds the chat window around the console's message area and user list, with a text field below
 * the messages and Whisper and User Info buttons under the list. This object listens to the field
 * and both buttons and forwards what the user types to the console's send and echo methods.
 * Closing the window first tells the console through closeChat and then disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//////////////////////////////////////////////////////////////
//
// Java Battle.net Bot
//   - AWTChat class -
//
//////////////////////////////////////////////////////////////

public class AWTChat
	implements ActionListener {

	//////////////////////////////////////////////////////////////
	//
	// Member variables
	//
	//////////////////////////////////////////////////////////////
	Frame frame;
	final TextField input = new TextField(80);
	final Button whisperButton = new Button("Whisper");
	final Button infoButton = new Button("User Info");
	boolean whisper = false;
	/**
	 * Owner of the shared message and user-list components and of sending; every action here goes
	 * through it.
	 */
	AWTConsole console;

	//////////////////////////////////////////////////////////////
	//
	// Constructor.
	//
	//////////////////////////////////////////////////////////////
	public AWTChat(AWTConsole con) {
		console = con;

		frame = new Frame("Chat - Java Battle.net Bot");

		Panel p = new Panel();
		Panel pU = new Panel();
		Panel pT = new Panel();

		p.setLayout(new BorderLayout());
		pU.setLayout(new BorderLayout());

		whisperButton.addActionListener(this);
		infoButton.addActionListener(this);
		input.addActionListener(this);

		pT.add(whisperButton);
		pT.add(infoButton);

		input.setFont(new Font("monospaced", Font.PLAIN, 12));
		// console.main and console.users are placed inside this frame; an AWT component has one
		// parent, so adding them moves them here.
		p.add(console.main, "Center");
		p.add(input        , "South");

		pU.add(console.users, "Center");
		pU.add(pT, "South");

		frame.setLayout(new BorderLayout());

		frame.add(p,  "West");
		frame.add(pU, "East");

		frame.setBackground(new Color(206, 206, 206));

		frame.setResizable(false);
		// Not resizable, so pack fixes the size once from the components' preferred sizes.
		frame.pack();

		//-- Center the window on the screen.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension w = frame.getSize();
		frame.setLocation( (d.width - w.width) / 2,
			(d.height - w.height) / 2);

		frame.setVisible(true);
		frame.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Runs before dispose, so the console is told while the window still exists.
					onClose();
					Window w = e.getWindow();
					w.setVisible(false);
					w.dispose();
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
		String message;

		// Text input: push the text to the BNET server
		if(src == input) {
			// Text entered with Enter is trimmed and sent. Lines that start with / are treated as
			// commands and are not echoed: "hi" is echoed under the bot's username, while "/who"
			// is only sent.
			message = e.getActionCommand().trim();
			console.send(2, message);
			if(!message.startsWith("/")) {
				console.onTalk(console.getBot().getUsername(), message);
			}
			input.setText("");

		// Whisper button: whisper to the selected user
		} else if(src == whisperButton) {
			message = input.getText().trim();
			String to = console.users.getSelectedItem();
			// The whisper is sent as a /msg command to the name selected in the list, then echoed
			// with --> before the target name so it reads as outgoing.
			console.send(2, "/msg " + to + " " + message);
			console.onWhisper("-->" + to, message);
			input.setText("");

		// User info button: show info for the selected user
		} else if(src == infoButton) {
			// Looks the selected name up through UserNode and opens an info window for that user.
			User u = UserNode.getUserByName(console.users.getSelectedItem());
			new AWTUserInfoWindow(u);
		}
	}

	////////////////////////////////////////////////////////////
	//
	// onInput(String message)
	//
	////////////////////////////////////////////////////////////
	void onInput(String message) {
	}

	////////////////////////////////////////////////////////////
	//
	// onInfoButton()
	//
	////////////////////////////////////////////////////////////
	void onInfoButton() {
	}

	////////////////////////////////////////////////////////////
	//
	// onClose()
	//   - Call closeChat in the console.
	//
	////////////////////////////////////////////////////////////
	void onClose() { console.closeChat();}
}
