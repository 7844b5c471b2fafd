/*
 * Runs as a thread that reads server lines through the bot. It splits each line into whitespace
 * tokens with quotes stripped, pulls out the quoted text, and dispatches on the leading numeric
 * code to the bot's handlers. Two local values carry state across lines. islogging stays true
 * until the welcome info line and changes how info lines are parsed. actcode is 1 only after a
 * channel-entered event names the home channel, and it gates join, leave and present-user events.
 * A flood or disconnect notice makes the handler call reconnect and return. An error on a line is
 * logged, and the loop moves on to the next line.
 */
import java.util.StringTokenizer;

// Processes incoming server messages.
//
public class MessageHandler implements Runnable
{
    Bot bot;

    public MessageHandler(Bot bot)
    {
        this.bot = bot;
    }

    public void run()
    {
        Bot.message(2, "Running MessageHandler");

        try
        {

            String line = new String();
            int code = 0;
            // Set to 1 when the home channel is entered and back to 0 when the bot lands anywhere
            // else; only value 1 lets 1001, 1002 and 1003 events through.
            int actcode = 0;

            String[] sit = new String[10]; // SInputTokens
            int i;

            // True until an info line starting with the welcome text arrives; it chooses between
            // login-time and later parsing of 1018 lines.
            boolean islogging = true;
            String where = new String();
            String channel;
            String user;
            String text = new String();
            // Declared outside the loop so that a name taken from an "is logged on" line is still
            // held when a later "is currently in" line arrives.
            String username = new String();

            StringTokenizer st;

            while (true)
            {
                try
                {
                    // Copying with new String means a null from getLine throws
                    // NullPointerException, which the catch at the bottom of the loop logs before
                    // the next read.
                    line = new String(bot.getLine());

                    // The stop flag is checked only after a read returns, so a stop request takes
                    // effect once the next line arrives.
                    if (bot.threadStop())
                    {
                        Bot.message(2, "MessageHandler returning");
                        return;
                    }

                    Bot.message(0, "IN: " + line);

                    // Empty lines are skipped without tokenizing.
                    if (line.length() != 0)
                    {
                        if (line.equals("You have been disconnected for flooding."))
                        {
                            Bot.message(3, "I was just kicked out for flooding. Those bastards. :(");
                            // The handler returns right after asking the bot to reconnect, so this
                            // thread stops reading lines.
                            bot.reconnect();
                            Bot.message(2, "MessageHandler returning");
                            return;
                        }
                        else if (line.equals("Server disconnected."))
                        {
                            Bot.message(3, "Server disconnected. :(");
                            bot.reconnect();
                            Bot.message(2, "MessageHandler returning");
                            return;
                        }


                        // Each token has its double quotes turned into spaces and trimmed. A token
                        // "hello with a leading quote becomes hello, and a lone quote becomes an
                        // empty string that still takes its slot, so indices such as sit[2] count
                        // every whitespace-separated token from the code at sit[0].
                        st = new StringTokenizer(line);
                        sit = new String[st.countTokens()];
                        i = 0;

                        while (st.hasMoreTokens())
                        {
                            sit[i++] = st.nextToken().replace('"', ' ').trim();
                        }

                        // The quoted text of the event, if any.
                        //
                        text = (line.indexOf('"') >= 0 ? line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')) : null);


                        // Process server events
                        //
                        code = Integer.parseInt(sit[0]);

                        // Before this try, text runs from just after the first double quote to the
                        // last one; a line with only one quote throws
                        // StringIndexOutOfBoundsException there. A non-numeric first token throws
                        // NumberFormatException. The loop's catch logs both, and the line is
                        // dropped.
                        try
                        {
                            switch (code)
                            {
                                // For whisper, emote and talk alike, the third token is taken as
                                // the sender and the quoted text as the message.
                                case 1004: // Whisper
                                    if (text == null)
                                        Bot.message(3, "Whisper with a null message? :/");
                                    else
                                    {
                                        user = new String(sit[2]);
                                        bot.onWhisper(user, text);
                                    }
                                    break;

                                case 1023: // Emote
                                    if (text == null)
                                        Bot.message(3, "Emote with a null message? :/");
                                    else
                                    {
                                        user = new String(sit[2]);
                                        bot.onEmote(user, text);
                                    }
                                    break;

                                case 1005: // Talk
                                    if (text == null)
                                        Bot.message(3, "Talk with a null message? :/");
                                    else
                                    {
                                        user = new String(sit[2]);
                                        bot.onTalk(user, text);
                                    }
                                    break;

                                case 1019: // Error messages
                                    // Both phrases are searched for in the whole line, not only in
                                    // the quoted text.
                                    if (   line.indexOf("That user is not logged on.") >= 0
                                        || line.indexOf("Invalid User") >= 0)
                                    {
                                        bot.notLoggedOn();
                                    }

                                    if (text.equals("You are banned from that channel."))
                                    {
                                        // Sends a memo from the bot's own username to each user
                                        // that Memo.toOnline finds online, naming the home
                                        // channel.
                                        Memo.toOnline(bot.getUsername(), "Help me! I'm banned from " + bot.getHomeChannel());
                                    }

                                    break;

                                case 1018: // Info messages
                                    try
                                    {
                                        // The console gets every info line before any parsing
                                        // below, so it still sees the line if that parsing throws.
                                        bot.onInfo(text);

                                        if (!islogging)
                                        {
                                            // The > 0 tests need the phrase after the start of the
                                            // text. where is everything after the first " in ":
                                            // "Bob is currently in Lobby" gives "Lobby", and "Bob
                                            // is logged in at Lobby" gives "at Lobby".
                                            if (   (text.indexOf("is currently in") > 0)
                                                || (text.indexOf("is logged in at") > 0)
                                               )
                                            {
                                                username = sit[2];
                                                where = new String(text
                                                    .substring(
                                                        text.indexOf(" in ") + 4,
                                                        text.length()
                                                    )
                                                );
                                                Bot.message(0, username + " - " + where);

                                                bot.onWhois(username);
                                                bot.onWhere(username, where);
                                            }

                                        }
                                        else
                                        {
                                            // During login the name lies between the line's first
                                            // quote and " is logged on", trimmed: a quoted part
                                            // starting "Bob is logged on" gives "Bob".
                                            if  (   (line.indexOf("is logged on") > 0)
                                                    && (islogging)
                                                )
                                            {
                                                username = new String(line
                                                    .substring(
                                                        line.indexOf('"') + 1,
                                                        line.indexOf(" is logged on")
                                                    )
                                                    .trim()
                                                );

                                                bot.onWhois(username);

                                            }
                                            else if (line.indexOf("is currently in") > 0)
                                            {
                                                where = new String(line.substring(31, line.indexOf('.')));

                                                // Here where is cut from a fixed offset of 31
                                                // characters up to the line's first period. It is
                                                // paired with the username kept from the latest "is
                                                // logged on" line.
                                                bot.onWhere(username, where);
                                            }
                                        }

                                        // Undo bans made by unknown users or by
                                        // users below level 4.
                                        //
                                        if (text.indexOf("was banned by") > 0)
                                        {
                                            // sit[6] is looked up as the user who set the ban, and
                                            // sit[2] is the user unbanned; a banner in a group of
                                            // level 4 or higher leaves the ban in place.
                                            User banner = UserNode.getUserByName(sit[6]);

                                            if (banner == null)
                                            {
                                                bot.send(2, "/unban " + sit[2]);
                                            }
                                            else if (banner.getGroup().getLevel() < 4)
                                                bot.send(2, "/unban " + sit[2]);
                                        }

                                        // The welcome line ends the login phase.
                                        //
                                        else if (text.startsWith("Welcome to FSGS"))
                                        {
                                            // Clearing the flag sends later 1018 lines down the
                                            // whois-parsing branch above instead of the login
                                            // branch.
                                            islogging = false;

                                            // Enter the Home Channel
                                            bot.send(2, "/join " + bot.getHomeChannel());

                                            Bot.message(2, "Hey, hey! I'm on FSGS!");
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // This inner catch keeps a 1018 parsing error inside this
                                        // case, with its own message, instead of the general
                                        // server-event catch.
                                        Bot.message(3, "Error in MessageHandler while parsing 1018: " + e);
                                    }
                                    break;

                                case 1007: // Channel entered
                                    // Takes everything from the first quote to the end with quotes
                                    // spaced out and trimmed: a line ending "Lobby" gives Lobby. A
                                    // line with no quote makes indexOf return -1, so substring
                                    // throws and the catch below logs it.
                                    channel = new String(
                                        line
                                        .substring(
                                            line.indexOf('"'),
                                            line.length()
                                        )
                                        .replace('"', ' ')
                                        .trim()
                                    );

                                    // The comparison ignores case, so a home channel stored in a
                                    // different letter case still counts as home.
                                    if (!channel.equalsIgnoreCase(bot.getHomeChannel()))
                                    {
                                        Bot.message(2, "Hey! Where am I? " + channel + "!?");

                                        // Enter the Home Channel
                                        bot.send(2, "/join " + bot.getHomeChannel());

                                        // Events from a channel other than the home channel are
                                        // ignored until the rejoin succeeds.
                                        actcode = 0;
                                    }
                                    else
                                    {
                                        actcode = 1;

                                        // I just joined the Home Channel...

                                        Bot.message(2, "I'm home in " + bot.getHomeChannel() + "!");
                                    }
                                    break;

                                case 1002: // User joins
                                    if  (actcode == 1)
                                    {
                                        // Brackets around the fifth token are replaced by spaces
                                        // and trimmed, so "[x]" becomes "x".
                                        bot.onJoin(sit[2], sit[4].replace('[',' ').replace(']',' ').trim());
                                    }
                                    break;

                                case 1003: // User leaves
                                    if (actcode == 1)
                                    {
                                        bot.onLeave(sit[2]);
                                    }
                                    break;

                                case 1001: // User already in channel
                                    if (actcode == 1)
                                    {
                                        bot.onUser(sit[2], sit[4].replace('[', ' ').replace(']', ' ').trim());
                                    }
                                    break;
                            }
                        }
                        catch (Exception e)
                        {
                            // Logs the exception together with the raw line; the loop then reads
                            // the next line.
                            Bot.message(3, "Error in MessageHandler while parsing server event: \n    " + e + "\n    " + line);
                        }
                    }
                }
                catch (Exception e)
                {
                    Bot.message(3, "Error in MessageHandler message loop: " + e);
                }
            }
        }
        catch (Exception e)
        {
            Bot.message(3, "Error in MessageHandler.run(): " + e);
            // Every exception raised while handling a line is caught inside the loop, so this
            // catch sees only those thrown outside that per-line try.
            bot.restartMessageHandler();
        }

    }

    // Tell system stats.
    //
    protected void tellStatus()
    {
        // Reports the bot's username and the JVM's os.arch, os.name and os.version system
        // properties in one line, passing 1 as send's first argument.
        bot.send(
            1,
            "I am " + bot.getUsername() +
            ", running in a Java Virtual Machine on a " +
            System.getProperty("os.arch") + " under " +
            System.getProperty("os.name") + " " +
            System.getProperty("os.version") + "."
        );
    }

} // End MessageHandler.java
