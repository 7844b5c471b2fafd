/*
 * Asks for the username of the first operator and registers that person as a user. A canvas paints
 * fixed instructions, with a text field and Done button beneath it. Done with a non-empty name
 * creates a UserNode for a new User in the group GroupNode returns for level 5, then closes the
 * window; with an empty field the click does nothing.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//////////////////////////////////////////////////////////////
//
// Java Battle.net Bot
//   - AWTWelcomeWindow class -
//
//////////////////////////////////////////////////////////////

public class AWTWelcomeWindow
	implements ActionListener {

	//////////////////////////////////////////////////////////////
	//
	// Constructor.
	//
	//////////////////////////////////////////////////////////////
	public AWTWelcomeWindow() {
		// frame is already built here even though it is declared further down, because field
		// initializers run before the constructor body.
		frame.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					frame.setVisible(false);
					frame.dispose();
			}
		});

		frame.setBackground(new Color(206, 206, 206));
		frame.setLayout(new BorderLayout());

		Component coolText = new CoolText();
		Panel p = new Panel();

		coolText.setSize(240, 140);
		frame.setSize(240, 170);

		inputField = new TextField(12);
		doneButton = new Button("Done");
		doneButton.addActionListener(this);
		p.add(inputField);
		p.add(doneButton);

		frame.add(coolText, "Center");
		frame.add(p, "South");

		frame.setResizable(false);
		// Sizes the frame to its components' preferred sizes, replacing the size set above.
		frame.pack();

		//-- Center the window on the screen.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension w = frame.getSize();
		frame.setLocation( (d.width - w.width) / 2,
			(d.height - w.height) / 2);

		frame.setVisible(true);
	}

	//////////////////////////////////////////////////////////////
	//
	// CoolText
	//
	//////////////////////////////////////////////////////////////
	static class CoolText
		extends Canvas {
		public void paint(Graphics g) {
			g.setFont(new Font("sans-serif", Font.BOLD, 24));
			g.setColor(new Color(96, 96, 160));
			g.drawString("Welcome!", 8, 30);

			g.setFont(new Font("sans-serif", Font.PLAIN, 12));
			g.setColor(Color.black);
			g.drawString("In order to add more users to your bot,", 10, 50);
			g.drawString("you will need to add one initial operator.", 10, 70);
			g.drawString("Please enter the battle.net username", 10, 90);
			g.drawString("of that person. CaSe SeNsItIvE!", 10, 110);
		}
	}

	//////////////////////////////////////////////////////////////
	//
	// Member variables
	//
	//////////////////////////////////////////////////////////////
	Frame frame = new Frame("Java Battle.net Bot");
	TextField inputField;
	Button doneButton;

	////////////////////////////////////////////////////////////
	//
	// actionPerformed(ActionEvent e)
	//   - Handle buttons etc.
	//
	////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e) {
		// The text is not trimmed, so a name of only spaces passes this check, and case is kept
		// exactly as typed.
		if(e.getSource() == doneButton && inputField.getText().length() > 0) {
			// All OK
			new UserNode(new User(
				inputField.getText(),
				GroupNode.getGroupByLevel(5)
			));
			// Closed only after the user has been created.
			frame.setVisible(false);
			frame.dispose();
		}
	}

	////////////////////////////////////////////////////////////
	//
	// main(String args[])
	//   - Start things here.
	//
	////////////////////////////////////////////////////////////
	public static void main(String args[]) {
		new AWTWelcomeWindow();
	}
}
