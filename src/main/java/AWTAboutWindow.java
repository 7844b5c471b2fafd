/*
 * Shows a fixed-size credits window whose single canvas runs its own thread, scrolling pairs of
 * caption and name strings up the canvas along two sine-shaped paths. The constructor builds and
 * centres the frame, then calls go(), which captures the canvas's Graphics and starts the thread.
 * run() then calls ritaBild(true) to erase and advance every entry, and ritaBild(false) to draw it
 * at its new place, roughly every 30 ms. Closing the window clears duracel, which ends that loop,
 * and disposes the frame.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

//////////////////////////////////////////////////////////////
//
// Java Battle.net Bot
//   - AWTAboutWindow class -
//
//////////////////////////////////////////////////////////////

public class AWTAboutWindow {

	//////////////////////////////////////////////////////////////
	//
	// Member variables
	//
	//////////////////////////////////////////////////////////////

	final Frame frame = new Frame("About - Java Battle.net Bot");
	/**
	 * Loop flag shared with the scroller thread: run() keeps animating while it is true, and the
	 * window's close handler sets it false.
	 */
	boolean duracel = true;
	Image image;

	/**
	 * Window background; ritaBild also draws in this colour to wipe the previous frame's text, so
	 * the two must match.
	 */
	final Color bakgrund = new Color(206, 206, 206);

	//////////////////////////////////////////////////////////////
	//
	// Constructor.
	//
	//////////////////////////////////////////////////////////////
	public AWTAboutWindow() {
		frame.setLayout(new GridLayout(1, 2));
		frame.setBackground(this.bakgrund);

		NameScroller ns;

		ns = new NameScroller();
		ns.setSize(400, 400);

		frame.add(ns);

		frame.setResizable(false);
		frame.pack();

		//-- Center the window on the screen.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension w = frame.getSize();
		// Centres by halving the spare space; e.g. a 1280x1024 screen and a 400x400 window give
		// the location (440, 312).
		frame.setLocation( (d.width - w.width) / 2,
			(d.height - w.height) / 2);

		frame.setVisible(true);
		frame.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Stops the run() loop before the frame goes away.
					duracel = false;
					frame.setVisible(false);
					frame.dispose();
			}
		});

		//-- Add some credits. :-)
		try {
			// Runs after pack and setVisible, so the canvas is displayable and getGraphics() in
			// go() returns a context to draw with; any exception here is only printed.
			ns.go();
		} catch (Exception ex) {
			System.err.println("bla: " + ex.getMessage());
		}
	}

	/**
	 * Canvas that animates the credits itself from its own thread instead of through paint().
	 */
	class NameScroller
	extends Canvas
	implements Runnable {
		Thread myThread;

		String[] caption;
		String[] people;

		/**
		 * Current path index for each entry, counting down; an entry is drawn only while it is
		 * below 500, the length of each path in pos.
		 */
		int[] location;

		/**
		 * pos[0] is the path for the people strings and pos[1] the path for the captions; both are
		 * indexed by an entry's location.
		 */
		Point[][] pos;   // Array f\u00f6r positionerna.
		int max;

		Font f1, f2, f3, f4;

		Dimension size;

		Color farbe1;
		Color farbe2;

		Polygon poly;

		Graphics g;

		/**
		 * Wrap counter running 0 to 3, stepped each time entry 0 runs off the top; it sets how far
		 * back each wrapping entry restarts.
		 */
		int loops;

		//////////////////////////////////////////////////////////////
		//
		// Constructor.
		//
		//////////////////////////////////////////////////////////////
		public NameScroller() {
			farbe1 = new Color(96, 96, 96);
			farbe2 = new Color(96, 128, 192);

			loops = 0;

			try {
				StringTokenizer st = new StringTokenizer("J a v a/ /Programming/ /Graphics/Server Hosting/Design Contribution/Very Special Thanks to/Greets to/ / / /Special Spanks to/ /and Lastly... :-)/but Definately Not Leastly... :-)/the Test Subjects of.../", "/");
				StringTokenizer st2 = new StringTokenizer(" B a t t l e . n e t   B o t/ /Karl Berg/ /Olof Strand/[xQ]/Nils Ek/Viktor Ostrowski/Tompa/Dusk/Proton/#Java on DALnet/My friends in the computer room/ / / /ZeQ on Battle.net!/", "/");

				// max comes from the caption string alone, so the names string must split into at
				// least as many tokens, or nextToken throws and the constructor only prints the
				// error. StringTokenizer skips empty tokens, so blank rows are written as a single
				// space.
				max = st.countTokens();

				poly = new Polygon();

				poly.addPoint(0, 0);
				poly.addPoint(310, 0);
				poly.addPoint(310, 440);
				poly.addPoint(0, 440);

				pos = new Point[2][500];

				pos[0] = new Point[500];
				pos[1] = new Point[500];

				// Initiera positionerna.
				for (int i = 0; i < 500; i++) {
					// y is about i - 30 (or i - 50 for captions) plus a small wobble, so stepping
					// location down from 499 to 0 moves text from near the bottom up past the top
					// edge. Meanwhile x sways between about 1 and 81 for names and 1 and 159 for
					// captions.
					pos[0][i] = new Point(
						(int)(41.0 + 40.0 * Math.sin(i / 40.0)),
						-30 + (int)(i + (7.0 * Math.sin(i / 30.0)))
					);

					pos[1][i] = new Point(
						(int)(80.0 + 79.0 * Math.cos(i / 70.0)),
						-50 + (int)(i + (4.0 * Math.sin(i / 50.0)))
					);
				}

				caption  = new String[max];
				people   = new String[max];
				location = new int[max];

				for(int i = 0; i < max; i++) {
					caption[i] = st.nextToken();
					people[i] = st2.nextToken();
					// Entries start 120 steps apart; location[0] = 500 and location[3] = 860, so
					// entry 0 appears after one step and each later one 120 steps after the one
					// before.
					location[i] = 500 + (120 * i);
				}

				f1 = new Font("sans-serif", Font.PLAIN, 12);
				f2 = new Font("sans-serif", Font.BOLD, 24);
				f3 = new Font("monospaced", Font.BOLD, 48);
				f4 = new Font("monospaced", Font.BOLD, 12);

				// Created here but started only by go().
				myThread = new Thread(this);

			} catch (Exception e) {
				System.err.println("NameScroller: " + e);
			}
		}

		//////////////////////////////////////////////////////////////
		//
		// go()
		//
		//////////////////////////////////////////////////////////////
		public void go() {
			// Captured once; all drawing goes through this g from the scroller thread, not through
			// paint().
			g = getGraphics();
			size = getSize();

			myThread.start();
		}

		//////////////////////////////////////////////////////////////
		//
		// isDoubleBuffered()
		//
		//////////////////////////////////////////////////////////////
		public boolean isDoubleBuffered() {
			return(false);
		}

		//////////////////////////////////////////////////////////////
		//
		// paint()
		//
		//////////////////////////////////////////////////////////////
		public void paint(Graphics g) {
		}

		//////////////////////////////////////////////////////////////
		//
		// ritaBild()
		//
		//////////////////////////////////////////////////////////////
		void ritaBild(boolean rensa) {
			// With rensa true, every visible entry is redrawn in the background colour at its
			// current location to wipe the last frame, and then its location is stepped. With it
			// false, the same text is drawn in real colours at the new location, so run() must
			// call them in that order.
			if(rensa) { g.setColor(bakgrund); }

			for (int i = 0; i < max; i++) {
				if(location[i] < 500) {

					// Entry 0 is the heading, with a large red caption and a small blue name; the
					// other entries have a small black caption and a large grey name.
					if(i == 0) {
						g.setFont(f3);
						if(!rensa) { g.setColor(Color.red); }
					} else {
						g.setFont(f1);
						if(!rensa) { g.setColor(Color.black); }
					}

					g.drawString(caption[i], pos[1][location[i]].x, pos[1][location[i]].y);

					if(i == 0) {
						g.setFont(f4);
						if(!rensa) { g.setColor(farbe2); }
					} else {
						g.setFont(f2);
						if(!rensa) { g.setColor(farbe1); }
					}

					g.drawString(people[i],  pos[0][location[i]].x, pos[0][location[i]].y);
				}

				if(rensa) {
					// Stepping happens only in the erase pass, after the entry's text at the old
					// place has been wiped.
					location[i]--;
					if(location[i] < 0) {
						if(i == 0) { loops = (loops + 1) % 4; }
						// A wrapped entry restarts well outside the visible range, sooner on later
						// loops and for higher indexes. With loops = 1, entry 0 restarts at 2000
						// and entry 3 at 1850, so they reappear after 1501 and 1351 more steps.
						location[i] = 2500 - (loops * 500) - (i * 50);
					}
				}
			}
		}

		//////////////////////////////////////////////////////////////
		//
		// run()
		//
		//////////////////////////////////////////////////////////////
		public void run() {
			try {
				while(duracel) {
					ritaBild(true);
					ritaBild(false);

					// Sets the pace: one step for every entry per pass plus drawing time, so at
					// most about 33 steps a second.
					Thread.sleep(30);
				}
			} catch (Exception e) {
				// Any exception ends the animation for good and is only printed.
				System.err.println("run: " + e);
			}
		}
	}

	public static void main(String args[]) {
		new AWTAboutWindow();
	}
}
