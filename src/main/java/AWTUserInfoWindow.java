/*
 * Opens a fixed-size window that shows one user's stored details as ten rows, each a header label
 * followed by its value. Any field that is not a string is turned into text with String.valueOf,
 * and the seen time is shown relative to now. Closing the window disposes only this window.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//////////////////////////////////////////////////////////////
//
// Java Battle.net Bot
//   - AWTUserInfoWindow class -
//
//////////////////////////////////////////////////////////////

public class AWTUserInfoWindow {

	//////////////////////////////////////////////////////////////
	//
	// Member variables
	//
	//////////////////////////////////////////////////////////////
	final Frame frame = new Frame("User Info - Java Battle.net Bot");

	//////////////////////////////////////////////////////////////
	//
	// Constructor.
	//
	//////////////////////////////////////////////////////////////
	public AWTUserInfoWindow(User u) {
		// Each add call fills one row, header on the left and value on the right, so the ten calls
		// below fill the 10 by 2 grid exactly.
		frame.setLayout(new GridLayout(10, 2));
		frame.setBackground(new Color(206, 206, 206));

		String seen = "never";
		// A seen time of zero or less shows "never"; otherwise the RelativeTime text gets " ago"
		// appended.
		if(u.getSeen() > 0) {
			seen = new RelativeTime(u.getSeen()) + " ago";
		}

		add("Name:", u.getName());
		add("Group:", u.getGroup().getName());
		// String.valueOf prints "null" for a null value instead of throwing.
		add("Where:", String.valueOf(u.getWhere()));
		add("Seen:", seen);
		add("Online:", String.valueOf(u.isOnline()));
		add("In channel:", String.valueOf(u.isInChannel()));
		add("Notify me:", String.valueOf(u.notifyMe()));
		add("Notify others:", String.valueOf(u.notifyOthers()));
		add("Channel monitoring:", String.valueOf(u.channelMonitoring()));
		// For example, 3 wins, 1 loss and no disconnects show as "3 / 1 / 0".
		add("Wins/Losses/Disc:", u.getWins() + " / " + u.getLoss() + " / " + u.getDisc());

		frame.setResizable(false);
		// pack sizes the window to its rows before the centring code below reads getSize.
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
					frame.setVisible(false);
					frame.dispose();
			}
		});
	}

	////////////////////////////////////////////////////////////
	//
	// add(String header, String text)
	//   - One line of info.
	//
	////////////////////////////////////////////////////////////
	void add(String header, String text) {
		// Header and value alternate in adding order, and a reader of the labels can rely on that
		// pairing.
		frame.add(new AWTHeaderLabel(header));
		frame.add(new Label(text));
	}
}
