/*
 * Runs a battle.net chat bot. The constructor loads settings from Bot.properties, asking on
 * standard input for any value that is missing, and reads the group, user and memo databases. It
 * then repeats a connect cycle until shutdown. Each cycle connects through Connector to the next
 * host, starts the MessageHandler and UserManager threads, and drains three priority send queues
 * at one line every four seconds until the reconnect flag is raised. The event callbacks update
 * User records and queue replies through send; when a cycle ends the socket is closed, both
 * threads are awaited and the databases are written back.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;

/**
  The bot can be run as a stand-alone application and control itself.
	
  This class connects to the battle.net server through its Connector and is the
  repository for the bot objects and the data shared among them:
  <br> static FileOutputStream logOut - the log output stream
  <br> int[] sendBufferPosition - the position in each send buffer that a message was last placed
  <br> int[] sendBufferCurrent - the position in each send buffer of the last message sent out
  <br> String homeChannel - the home channel of the bot
  <br> String username - the username read from the properties
  <br> String password - the password read from the properties
  <br> static boolean reconnect - if true, the bot should quit and reconnect the socket
  The bot also owns the following references:
  <br> connector - connects and logs in to battle.net
  <br> in - the BufferedReader from the socket connection of the connector
  <br> out - the PrintWriter from the socket connection of the connector
  <br> userManager - tracks User status
  <br> messageHandler - handles the parsing of messages from battle.net
  <br> console - the bot's console, if any
*/
public class Bot
{
	// Default constructor options
	static boolean noConsole = false;
	static boolean awtConsole = false;
	static boolean textConsole = false;
	/**
	 * When false the constructor never opens Bot.log, so logOut stays null and logWrite records
	 * nothing.
	 */
	static boolean log = true;

	/**
	 * Replaced by the connector's streams at the start of every connect cycle; getLine reads from
	 * in and the send loop writes to out.
	 */
	static PrintWriter out;
	static BufferedReader in;
	static UserManager userManager;
	static MessageHandler messageHandler;
	static Connector connector;
	static ServiceManager serviceManager;
	static Console console;
	static Thread userManagerThread;
	static Thread messageHandlerThread;
	static Thread inputHandlerThread;
	Properties properties;
	public String homeChannel;
	public String username;
	String password;
	String hosts;
	String currentHost;

	/**
	 * A line is shown only when its level is at least messageLevel, and logged only when it is at
	 * least logLevel; the code uses level 3 for errors and 0 for traffic detail.
	 */
	static int messageLevel = 2;
  	static int logLevel = 1;
  	/**
  	 * Milliseconds; the timeout command line option gives seconds and is multiplied by 1000.
  	 */
  	static int timeout = 120000; // 2 minutes
	static StringBuffer usersOnline = new StringBuffer();

	// control variables
	static boolean keepRunning = true;
	/**
	 * Raised by reconnect() and shutdown(); the send loop ends the current connection when it sees
	 * it, and threadStop reports it.
	 */
	static boolean reconnect = false;

	static FileOutputStream logOut;
	/**
	 * Index into the semicolon-separated hosts list of the host getNextHost returns next; being
	 * static, the rotation carries across connect cycles.
	 */
	static int curHost = 0;
	static String lineSeparator = System.getProperty("line.separator");

	/**
	 * Three circular queues of 20 slots, indexed by priority 0 to 2; the two arrays below hold
	 * each queue's write and send positions.
	 */
	String[][] sendBuffer = new String[3][20];
	/**
	 * Slot each queue last wrote; the queue is empty when this equals sendBufferCurrent for the
	 * same priority.
	 */
	int[] sendBufferPosition = new int[3];
	/**
	 * Slot each queue last sent.
	 */
	int[] sendBufferCurrent = new int[3];

	/**
	 * Lowest group level allowed to stay in the channel; onJoin kicks users whose level is below
	 * it.
	 */
	int restricted = 0;
	/**
	 * Count of replies expected for the current check, set through totalChecked(int); doneChecking
	 * counts the replies received.
	 */
	int totalChecked = 0;
	int doneChecking = 0;

	/**
	 * Last logged text and whether its repeat was already logged, used by logWrite to collapse one
	 * duplicate.
	 */
	static String lastLogText = new String();
	static boolean logRepeated = false;

	String name = "bot";

	/**
	 * Group given to players seen for the first time by onJoin and onUser.
	 */
	Group guestGroup;

	String versionID = "1.0.2";
	
	/**
	 * Runs the whole bot and returns only after keepRunning becomes false, since its final loop
	 * repeats connect cycles until then.
	 */
	public Bot()
	{
		message(2, "Bot starting up!");
		if (!awtConsole && !textConsole && !noConsole)
		{
			message(2, "No console set, using AWT...");
			awtConsole = true;
		}
		
		try
		{
			properties = new Properties();
			FileInputStream propertiesIn = new FileInputStream("Bot.properties");
			properties.load(propertiesIn);
			propertiesIn.close();
		}
		catch (Exception e)
		{
			message(3, "Error opening bot properties! Check your Bot.properties file, bitte! " + e);
		}
		
		String guestGroupName = new String();
		
		try
		{
			// All keys are read in one try block, so if one fails, for example a non-numeric
			// restricted value, the keys after it keep their defaults.
			username = getPropOrQuery("username");
			password = getPropOrQuery("password");
			homeChannel = getPropOrQuery("homeChannel");
			hosts = getPropOrQuery("hosts");
			restricted = Integer.parseInt(getPropOrQuery("restricted"));
			guestGroupName = getPropOrQuery("guestGroup");
			name = getPropOrQuery("name");
		}
		catch (Exception e)
		{
			message(3, "Error reading properties! " + e);
		}
		
		if (log)
		{
			try
			{
				message(2, "Opening log file");
				// Opened in append mode, so Bot.log grows across runs.
				logOut = new FileOutputStream("Bot.log", true);
			}
			catch (Exception e)
			{
				message(3, "Error opening log file: " + e);
			}
		}
		
		// Initialize send buffer
		for (int i=0; i<3; i++)
			for (int j=0; j<20; j++)
				sendBuffer[i][j] = new String();

		// Each helper gets this Bot so it can call back into it; the console is built after the
		// handlers and before the databases load.
		connector = new Connector(this);
		messageHandler = new MessageHandler(this);
		userManager = new UserManager(this);
  		if (textConsole)
  			console = new TextConsole(this);
  		if (awtConsole)
  			console = new AWTConsole(this);
  		
  		serviceManager = new ServiceManager(this);
  		
  		// Groups load before users and the guest group lookup, which find groups by name or level.
  		loadGroups();
  		loadUsers();
  		loadMemos();
		
		// default group on joining is Guest
		guestGroup = GroupNode.getGroupByName(guestGroupName);
		// Falls back to the level 2 group when guestGroup names no loaded group.
		if (guestGroup == null) guestGroup = GroupNode.getGroupByLevel(2);

		// no users yet: ask for an initial user
		if (UserNode.getActive() == 0)
		{
			// With no users at all, a text prompt or the AWT welcome window asks for the first
			// user.
			if (!awtConsole)
			{
				StringBuffer tempBuffer = new StringBuffer();
				String username = new String();
				char in;
				
				message(2, "Welcome! In order to add users to your bot, you need to add one initial user. Please enter the battle.net username of that person. CaSe SeNsItIvE!");
	
				// Repeats until a non-blank line is read; the first user is put in the level 5
				// group.
				while (username.equals(""))
				{
					System.out.print("Username: ");
					try
					{
						do
						{
							in = (char) System.in.read();
							tempBuffer.append(in);
						} while (in != '\n');
					}
					catch(IOException e)
					{
						message(3, "Error reading from System.in: " + e);
					}
					username = tempBuffer.toString().trim();
				}
				new UserNode(new User(username, GroupNode.getGroupByLevel(5)));
			}
			else
			{
				new AWTWelcomeWindow();
			}
		}
		
		do {
			// clear send buffers
			for (int i=0; i<3; i++)
			{
				// Every cycle starts with empty queues, so lines queued but not sent before a
				// reconnect are dropped.
				sendBufferPosition[i] = 0;
				sendBufferCurrent[i] = 0;
				for (int j=0; j<sendBuffer[i].length; j++)
					sendBuffer[i][j] = "";
			}
			logWrite(4, "Main loop started at " + Calendar.getInstance().getTime().toString());

			// get threads
			messageHandlerThread = new Thread(messageHandler, "MessageHandler");
			// A Thread can be started only once, so each cycle wraps the same runnables in new
			// Thread objects.
			userManagerThread = new Thread(userManager, "UserManager");

			// Cleared before connecting so a flag raised while the previous connection failed does
			// not end the new cycle at once.
			reconnect = false;
			
			// Tries hosts in rotation, pausing two seconds after each failed attempt, until a
			// login succeeds.
			while (!connector.connect(getNextHost(), getUsername(), getPassword()))
			{
				try { Thread.sleep(2000); } catch (InterruptedException e) {}
			}
			
			in = connector.getIn();
			// The streams are fetched before the worker threads start, so getLine and the send
			// loop use this connection.
			out = connector.getOut();
			
			userManagerThread.start();
			messageHandlerThread.start();
			
			if (console != null)
				console.onConnect();

			// Sends at most one line per four-second pass: with five priority 2 lines and one
			// priority 0 line queued, the priority 0 line goes out on the sixth pass, about 20
			// seconds after the first.
			while (!reconnect)
			{
				try
				{
					// Send one message per pass, taken from the highest
					// priority queue that has one waiting
					synchronized (this)
					{
						// Scans from priority 2 down, and the break below stops after one line, so
						// lower queues wait while a higher one has lines.
						for (int i=2; i>=0; i--)
						{
							if (sendBufferPosition[i] != sendBufferCurrent[i])
							{
								// Advances before sending because sendBufferCurrent marks the slot
								// already sent; from 19 it wraps to 0.
								sendBufferCurrent[i]++;
								if (sendBufferCurrent[i] == sendBuffer[i].length)
									sendBufferCurrent[i] = 0;

								out.println(sendBuffer[i][sendBufferCurrent[i]]);
								break;
							}
						}
					}
				}
				catch (Exception e) { message(3, "Error in Main Loop: " + e); }

				try { Thread.sleep(4000); }
				catch (Exception e) { message(3, "Main loop can't sleep: " + e); }

				if (console != null)
				{
					try { console.updateInfo(); }
					catch (Exception e) { message(3, "Exception while updating info: " + e); }
				}

			}

			// Closing the socket makes pending reads on it fail; the databases are saved only
			// after both worker threads have stopped.
			try
			{
				connector.closeSocket();
				message(2, "Waiting for threads to die...");
				while (messageHandlerThread.isAlive() || userManagerThread.isAlive())
					Thread.sleep(2000);
				message(2, "Dead!");
			}
			catch(Exception e) { message(3, "Error while waiting for threads to die: " + e); }

			saveGroups();
			saveUsers();
			saveMemos();
		} while (keepRunning);
	}

	/**
	 * Uses the same ring rule as the send loop: advance, wrap at the buffer length, then store, so
	 * with position 19 the next line goes into slot 0. It shares the Bot's lock with the send
	 * loop, so the two never move the indexes at once.
	 */
	protected synchronized void addToSendBuffer(int priority, String msg)
	{
		// each priority has its own circular buffer
		sendBufferPosition[priority]++;
		if (sendBufferPosition[priority] == sendBuffer[priority].length)
			sendBufferPosition[priority] = 0;

		sendBuffer[priority][sendBufferPosition[priority]] = msg;
		message(0, "Sending("+priority+"): " + msg);
	}

	/**
	  Determine if checking is done or still in progress
	*/
	public boolean doneChecking()
	{
		// True once the replies counted by onWhois and notLoggedOn reach totalChecked, and then
		// the counter resets to 0 for the next check; with totalChecked 3 it stays false until the
		// third reply.
		if (doneChecking >= totalChecked)
		{
			doneChecking = 0;
			return true;
		}
		else
			return false;
	}

	public void fireOnMessage(String sender, String message, boolean inChannel)
	{
		serviceManager.onMessage(sender, message, inChannel);
	}

	public String getCurrentHost() { return currentHost; }
	public Group getGuestGroup() { return guestGroup; }
	public String getHomeChannel() { return homeChannel; }

	/**
	 * Returns the next server line, or an empty string when reading fails. A timeout, a closed
	 * socket or end of stream, where readLine returns null and getBytes throws
	 * NullPointerException, also raises the reconnect flag; other errors are only reported.
	 */
	public String getLine()
	{
		try
		{
			// Rebuilds the line through the platform default charset.
			return new String(in.readLine().getBytes());
		}
		catch (InterruptedIOException e)
		{
			message(3, "Connection lost: Socket timed out");
			reconnect();
		}
		catch (SocketException e)
		{
			message(3, "Connection lost: Socket closed");
			reconnect();
		}
		catch (NullPointerException e)
		{
			message(3, "Connection lost: End of stream");
			reconnect();
		}
		catch (Exception e)
		{
			message(3, "Can't read from BufferedReader: " + e);
		}
		return "";
	}

	public int getLogLevel() { return logLevel; }
	public int getMessageLevel() { return messageLevel; }
	public String getName() { return name; }

	/**
	 * Walks the tokens up to curHost, then advances it, wrapping when no token follows: with hosts
	 * "a;b;c" successive calls return a, b, c, a. The chosen host is kept as currentHost.
	 */
	protected String getNextHost()
	{
		String hostName = new String();

		StringTokenizer hostTokens = new StringTokenizer(hosts, ";");
		for (int i=0; i<=curHost; i++)
			hostName = hostTokens.nextToken();

		curHost++;
		if (!hostTokens.hasMoreTokens())
			curHost = 0;

		currentHost = hostName;
		return hostName;
	}

	protected String getPassword() { return password; }
	
	/**
	 * Returns the property for key, or asks on standard input when it is missing or empty.
	 */
	protected String getPropOrQuery(String key)
	{
		String result = new String();
		StringBuffer tempBuffer = new StringBuffer();
		char in;
		
		if (properties != null)
			result = properties.getProperty(key);
		
		if (result == null)
			result = "";

		// Blocks until a non-blank line is typed; the buffer keeps earlier blank lines, but trim
		// removes them.
		while (result.equals(""))
		{
			System.out.print(key + ": ");
			try
			{
				do
				{
					in = (char) System.in.read();
					tempBuffer.append(in);
				} while (in != '\n');
			}
			catch(IOException e)
			{
				message(3, "Error reading from System.in: " + e);
			}
			result = tempBuffer.toString().trim();
		}
		return result;
	}
	
	public int getRestricted() { return restricted; }
	public int getTimeout() { return timeout; }
	
	/**
	  @returns A space delimited String of group names whose order is determined by the properties file.
	  If not set in properties, then the default "none enemy guest friend master operator" order is returned.
	*/
	public String getUserGroupNames()
	{
		// The properties value is returned as written, with no check of its names.
		if (properties != null && properties.getProperty("userGroupNames") != null)
			return properties.getProperty("userGroupNames");
		else
			return "none enemy guest friend master operator";
	}
	
	public String getUsername() { return username; }
	public String getVersionID() { return versionID; }

	/**
	 * Returns null when the key is absent, which onJoin uses to skip that welcome; any exception
	 * yields "ERROR".
	 */
	protected String interpretProperty(String property, String user, String group)
	{
		try
		{
			if (properties.getProperty(property) != null)
				return interpretString(new String(properties.getProperty(property)), user, group);
			else
				return null;
		}
		catch (Exception e)
		{
			message(3, "Error in Bot while interpreting property");
			return "ERROR";
		}
	}

	/**
	 * Copies the text, putting user in place of each NAME and group in place of each GROUP, then
	 * trims the ends.
	 */
	public String interpretString(String in, String user, String group)
	{
		try
		{
			// Nine spaces of padding let every original character be checked while substring(i,
			// i+5) stays in range; trim removes them afterwards.
			String in2 = in + "         ";
			StringBuffer temp = new StringBuffer();
			for (int i=0; i<in2.length()-5; i++)
			{
				if (in2.substring(i, i+4).equals("NAME"))
				{
					temp.append(user);
					// Skips the rest of the token, the loop's own increment passing its last
					// letter: "Hi NAME" with user Bob copies "Hi ", appends Bob at i = 3, moves on
					// to i = 7 and yields "Hi Bob".
					i += 3;
				}
				else if (in2.substring(i, i+5).equals("GROUP"))
				{
					temp.append(group);
					i += 4;
				}
				else
					temp.append(in2.charAt(i));
			}
			return temp.toString().trim();
		}
		catch (Exception e)
		{
			message(3, "Error in Bot while interpreting string: " + e);
			return "ERROR";
		}
	}

	/**
	Load the groups database from groups.dat
	*/

	public void loadGroups()
	{
	 	// Each line of groups.dat becomes one Group; an error ends reading, but groups already
	 	// read stay loaded.
	 	BufferedReader groupIn;
	 	String groupText;
	 	
	 	try
	 	{
	 		groupIn = new BufferedReader(new FileReader("groups.dat"));
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not open Group database for reading: " + e);
	 		return;
	 	}

	 	try
	 	{
	 		while (groupIn.ready())
		 	{
	 			groupText = groupIn.readLine();
	 			message(0, "Group: " + groupText);
	 			new GroupNode(new Group(groupText, true));
		 	}
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not load Group database: " + e);
	 	}
	 	message(1, "Group database loaded");
	 	try { groupIn.close(); } catch (Exception e) {}
	}

	/**
	Load the memos database from memos.dat
	*/

	public void loadMemos()
	{
	 	// memos.dat holds three lines per memo: sender with an optional time, recipient and text.
	 	BufferedReader memoIn;
	 	String sender;
	 	String recipient;
	 	String text;

	 	try
	 	{
	 		memoIn = new BufferedReader(new FileReader("memos.dat"));
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not open Memo database for reading: " + e);
	 		return;
	 	}

	 	try
	 	{
	 		while (memoIn.ready())
	 		{
	 			sender = memoIn.readLine();
	 			recipient = memoIn.readLine();
	 			text = memoIn.readLine();
	 			long time = 0;
	 			StringTokenizer st = new StringTokenizer(sender);
	 			// A sender line with only one token has no time, so the memo gets time 0.
	 			if (st.countTokens() == 1)
	 				new Memo(sender, recipient, text, time);
	 			else
	 			{
	 				sender = st.nextToken();
	 				time = Long.parseLong(st.nextToken());
	 				new Memo(sender, recipient, text, time);
	 			}
	 		}
	 		message(1, "Memo database loaded");
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not load Memo database: " + e);
	 	}
	 	try { memoIn.close(); } catch (Exception e) {}
	}

	/**
	 * Each line of users.dat becomes one User in the UserNode chain; an error ends reading, but
	 * users already read stay loaded.
	 */
	public void loadUsers()
	{
	 	BufferedReader userIn;
	 	String userText;
	 	
	 	try
	 	{
	 		userIn = new BufferedReader(new FileReader("users.dat"));
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not open User database for reading: " + e);
	 		return;
	 	}
	 	try
	 	{
	 		while (userIn.ready())
		 	{
	 			userText = userIn.readLine();
	 			message(0, "User: " + userText);
	 			new UserNode(new User(userText));
		 	}
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not load User database: " + e);
	 	}
		message(1, "User database loaded");
		try { userIn.close(); } catch (Exception e) {}
	}

	/**
	 * Writes "level: text" lines to Bot.log when level is at least logLevel. An immediate repeat
	 * is logged once as "Message repeated"; the next repeat is logged in full again, so A, A, A, A
	 * gives A, Message repeated, A, Message repeated.
	 */
	public static void logWrite(int level, String msg)
	{
		try
		{
			if (logOut != null)
		   	{
			 	if (level >= logLevel)
			 	{
			 		if (lastLogText.equals(msg) && !logRepeated)
			 		{
			 			logRepeated = true;
			 			msg = "Message repeated";
			 		}
			 		else
			 		{
			 			lastLogText = new String(msg); 
			 			logRepeated = false;
			 		}
			 		String temp = new String(level+": "+msg+lineSeparator);
			 		logOut.write(temp.getBytes());
			 	}
		 	}
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Can't log: " + e);
	 	}
	}

	/**
	Parse the command line options, then keep creating bots until the bot
	is shut down.
	*/
	public static void main(String[] args)
	{
		// Reads command line options, then builds the Bot, whose constructor only returns once the
		// bot shuts down.
		try
		{
			if (args.length > 0)
			{
				for (int i=0; i<args.length; i++)
				{
					// Dashes become spaces and are trimmed, so "-loglevel" matches "loglevel";
					// option values are taken from the next argument.
					args[i] = new String(args[i].replace('-', ' ').trim().toLowerCase());
					
					if (args[i].equals("nolog")) log = false;
					if (args[i].equals("loglevel")) logLevel = Integer.parseInt(args[i+1]);
					if (args[i].equals("msglevel")) messageLevel = Integer.parseInt(args[i+1]);
					if (args[i].equals("console"))
					{
						if (args[i+1].equals("awt")) awtConsole = true;
						if (args[i+1].equals("text")) textConsole = true;
						if (args[i+1].equals("none")) noConsole = true;
					}
					// Seconds on the command line, milliseconds in timeout.
					if (args[i].equals("timeout")) timeout = Integer.parseInt(args[i+1]) * 1000;
				}
			}
			// The constructor's own loop exits only when keepRunning is false, so this loop
			// normally builds one Bot.
			while (keepRunning)
			{
				new Bot();
			}
			message(2, "That's all, folks!");
			System.exit(0);
		}
		catch (Exception e)
		{
			message(3, "Uncaught exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Logs every message through logWrite, then shows it on the console, or standard output when
	 * there is none, if level is at least messageLevel.
	 */
	public static void message(int level, String msg)
	{
		try
	 	{
	 		logWrite(level, msg);
		 	if (level >= messageLevel)
		 	{
		 		if (console != null)
		 			console.message(level, msg);
		 		else
		 			System.out.println(msg);
		 	}
	 	}
	 	catch (Exception e)
	 	{
	 		System.err.println("ERROR PRINTING MESSAGE: " + level + ": " + msg + "\n    Got a " + e);
	 	}
	}

	/**
	 * Counts a reply for a player who is not logged on toward doneChecking.
	 */
	public void notLoggedOn() { doneChecking++; }

	public void onEmote(String player, String emote)
	{
		if (console != null) console.onEmote(player, emote);

		// Emotes go to the services only when they contain the bot's name or
		// UserNode.countInChannel() returns 2 or less.
		if ((emote.indexOf(name) >= 0) || (UserNode.countInChannel() <= 2))
			serviceManager.onMessage(player, emote, true);
	}

	public void onInfo(String text)
	{
		if (console != null) console.onInfo(text);
	}

	/**
	 * Handles a player joining: unknown players are added in the guest group, then banned, kicked
	 * or welcomed by their group's level.
	 */
	public void onJoin(String player, String flags)
	{
		try
		{
			// is this person already in the User List?
			User newUser = UserNode.getUserByName(player);
			if (newUser == null) // no
			{
				// makes a new user as a guest
				message(1, "Adding new User: " + player + " as " + guestGroup.getName());
				newUser = new User(player, guestGroup);
				newUser.setOnline(true);
				new UserNode(newUser);
			}

			// is this person an enemy?
			if (newUser.getGroup().getLevel() == 1)
			{
				// Level 1 players are banned at high priority.
				message(1, "Banning enemy " + newUser.getName());
				send(2, "/ban " + newUser.getName());
			}
			// is the channel restricted above this user's level?
			else if (newUser.getGroup().getLevel() < restricted)
			{
				// Below the restricted level, the player is kicked and told which group the
				// channel needs.
				message(1, "Kicking " + newUser.getName());
				send(2, "/kick " + newUser.getName());
				send(2, "/msg " + newUser.getName() + " Sorry, this channel is restricted to " + GroupNode.getGroupByLevel(restricted).getName() + " access only.");
			}
			// welcome!
			else
			{
				newUser.setWhere("the channel");
				newUser.setSeen(System.currentTimeMillis()/1000);
				newUser.setMode(flags);
				userManager.joinedChannel(newUser);
				// get appropriate welcome message to user
				int userLevel = newUser.getGroup().getLevel();
				// Welcome texts come from properties keyed by level, such as welcomeWhisper3 for
				// level 3, with NAME and GROUP replaced; each absent key is skipped.
				String groupName = newUser.getGroup().getName();
				String welcome = interpretProperty("welcomeWhisper" + Integer.toString(userLevel), player, groupName);
				String welcome2 = interpretProperty("welcomeMessage" + Integer.toString(userLevel), player, groupName);
				String welcome3 = interpretProperty("welcomeAction" + Integer.toString(userLevel), player, groupName);

				if (welcome != null)
					send(1, "/msg " + player + " " + welcome);
				if (welcome2 != null)
					send(1, welcome2);
				if (welcome3 != null)
					send(1, "/me " + welcome3);
				if (console != null) console.onJoin(player);
				// update the stats of the user
				send(2, "/stats " + player);
			}
		}
		catch (Exception e)
		{
			message(3, "Error in Bot join event: " + e);
		}
	}

	/**
	 * Records where and when the leaving player was last seen and passes them to the UserManager.
	 */
	public void onLeave(String player)
	{
		// set where and seen
		User current = UserNode.getUserByName(player);
	 	if (current != null)
	 	{
	 		current.setWhere("the channel");
	 		current.setSeen(System.currentTimeMillis()/1000);
	 		userManager.leftChannel(current);
	 	}
	 	else
	 		message(3, "Hmm... User " + player + " just left the channel without being a User :/");

		if (console != null) console.onLeave(player);
	}

	public void onTalk(String player, String message)
	{
		if (console != null) console.onTalk(player, message);

		// Talk reaches the services under the same rule as emotes: it contains the bot's name, or
		// the channel holds two or fewer users.
		if ((message.indexOf(name) >= 0) || (UserNode.countInChannel() <= 2))
			serviceManager.onMessage(player, message, true);
	}

	/**
	 * Registers a player already in the channel: unlike onJoin there is no ban, kick or welcome,
	 * only the User state and mode are set.
	 */
	public void onUser(String player, String flags)
	{
		try
		{
			// is this person already in the User List?
			User newUser = UserNode.getUserByName(player);
			if (newUser == null)
			{
				// makes a new user as a guest
				message(1, "Adding new User: " + player + " as " + guestGroup.getName());
				newUser = new User(player, guestGroup);
				new UserNode(newUser);
			}
			newUser.setWhere("the channel");
			newUser.setSeen(System.currentTimeMillis()/1000);
			newUser.setOnline(true);
			newUser.setCheckState(true);
			newUser.setInChannel(true);
			newUser.setMode(flags);
			message(1, "User: " + newUser.getName() + " - " + newUser.getGroup().getName());
			if (console != null) console.onUser(player);
		}
		catch (Exception e)
		{
			message(3, "Error in Bot.onUser(): " + e);
		}
	}

	public void onWhere(String player, String location)
	{
		// Set where and seen
		try
		{
			User current = UserNode.getUserByName(player);
			if (current == null)
				return;
			// A user still marked in the channel keeps "the channel" as location instead of the
			// reported one.
			if (!current.isInChannel())
				current.setWhere(location);
			else
				current.setWhere("the channel");
			current.setSeen(System.currentTimeMillis()/1000);
		}
		catch (Exception e)
		{
			message(3, "Error in Bot.onWhere(): " + e);
		}
	}

	/**
	 * Whispers always reach the services, marked as not in the channel.
	 */
	public void onWhisper(String player, String message)
	{
		if (console != null) console.onWhisper(player, message);
		serviceManager.onMessage(player, message, false);
	}

	/**
	 * Handles a player's whois reply: it counts toward doneChecking, logs the player on if they
	 * were not online, and passes them to the UserManager's sendMemos.
	 */
	public void onWhois(String player)
	{
		User current = UserNode.getUserByName(player);
		if (current == null)
		{
		 	message(2, "Could not find User " + player + " in UserNode chain... :(");
		 	return;
		}
		current.setCheckState(true);
		current.setSeen(System.currentTimeMillis()/1000);
		doneChecking++;
		if (!current.isOnline())
			userManager.loggedOn(current);
		userManager.sendMemos(current);
	}

	/**
	Force disconnect and reconnect
	*/
	public void reconnect()
	{
		// The send loop sees the flag after its current pass, up to about four seconds later.
		message(2, "Reconnecting!");
		reconnect = true;
	}
	
	public void reloadUsers()
	{
	}

	public void restartMessageHandler()
	{
		message(2, "Restarting MessageHandler");
		messageHandlerThread = new Thread(messageHandler, "MessageHandler");
		messageHandlerThread.start();
	}

	public void restartServiceManager()
	{
		message(2, "Restarting ServiceManager");
		serviceManager = new ServiceManager(this);
	}

	public void restartUserManager()
	{
		message(2, "Restarting UserManager");
		userManagerThread = new Thread(userManager, "UserManager");
		userManagerThread.start();
	}

	/**
	Save the groups database to groups.dat
	*/
	public void saveGroups()
	{
	 	// Overwrites groups.dat with one line per group in GroupNode chain order, the same form
	 	// loadGroups reads.
	 	PrintWriter groupOut;

	 	try
	 	{
	 		groupOut = new PrintWriter(new FileOutputStream("groups.dat"));
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not open Group database for saving: " + e);
	 		return;
	 	}

	 	try
	 	{
			GroupNode current = GroupNode.getFirst();
	  		while (current != null)
		 	{
		  		groupOut.println(current.getGroup().toString());
		  		current = current.getNext();
		 	}
		 	message(1, "Group database saved");
		 	groupOut.close();
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not save Group database: " + e);
	 	}
	}

	/**
	Save the memos database to memos.dat
	*/
	public void saveMemos()
	{
	 	// Writes sender and time on one line, then recipient and text, so loadMemos can split the
	 	// first line into sender and time.
	 	PrintWriter memoOut;

	 	try
	 	{
	 		memoOut = new PrintWriter(new FileOutputStream("memos.dat"));
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not open Memo database for saving: " + e);
	 		return;
	 	}

	 	try
	 	{
	 		Memo current = (Memo)Node.getFirst();
	  		while (current != null)
		 	{
		  		memoOut.println(current.getFrom() + " " + current.getTime());
		  		memoOut.println(current.getTo());
		  		memoOut.println(current.getText());

		  		current = (Memo)current.getNext();
		 	}
		 	message(1, "Memo database saved");
			memoOut.close();
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not save Memo database: " + e);
	 	}
	}

	/**
	Save the user list to users.dat
	*/
	public void saveUsers()
	{
	 	// Overwrites users.dat, leaving out users whose group reports autoRemove.
	 	PrintWriter userOut;

	 	try
	 	{
	 		userOut = new PrintWriter(new FileOutputStream("users.dat"));
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not open User database for saving: " + e);
	 		return;
	 	}

	 	try
	 	{
	 		UserNode current = UserNode.getFirst();
	  		while (current != null)
		 	{
	  			if (!current.getUser().getGroup().autoRemove())
	  				userOut.println(current.getUser().toString());
		  		current = current.getNext();
		 	}
		 	message(1, "User database saved");
	 		userOut.close();
	 	}
	 	catch (Exception e)
	 	{
	 		message(3, "Could not save User database: " + e);
	 	}
	}

	/**
	  Add a message to the message send buffer
	  
	  @param priority The priority of the message to be sent. 0 = low, 1 = normal, 2 = high.
	  @param message The text of the message to send. There are no assumptions made about the 
	  contents of the string.
	*/
	public void send(int priority, String message)
	{
		// Priority must be 0, 1 or 2; any other value makes the array index fail, and the error is
		// reported instead of thrown.
		try { addToSendBuffer(priority, message); }
		catch (Exception e) { message(3, "Can't add to send buffer: " + e); }
	}

	public void setLogLevel(int newLevel) { logLevel = newLevel; }
	public void setMessageLevel(int newLevel) { messageLevel = newLevel; }
	public void setRestricted(int level) { restricted = level; }

	/**
	 * Saves the databases now; the constructor saves them again after the worker threads stop, and
	 * keepRunning false ends its loop.
	 */
	public void shutdown()
	{
	 	message(2, "Shutting down!");
	 	saveUsers();
	 	saveGroups();
	 	saveMemos();
	 	keepRunning = false;
	 	reconnect = true;
	}

	/**
	 * Exposes the reconnect flag, true from a reconnect or shutdown request until the next cycle
	 * clears it.
	 */
	public boolean threadStop()
	{
		return reconnect;
	}

	/**
	 * Sets the number of replies doneChecking waits for.
	 */
	public void totalChecked(int in) { totalChecked = in; };
}
