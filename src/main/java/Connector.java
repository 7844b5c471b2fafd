import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

// Handles the connection to the server including
// the login process.
//
public class Connector
{
    // Ctrl-C and Ctrl-D, sent before the login lines.
    protected static final char CTRL_C = 3;
    protected static final char CTRL_D = 4;

    /**
     * Null until connect succeeds in creating it; closeSocket must not be called before that, or
     * it throws NullPointerException.
     */
    protected Socket sockan;
    protected PrintWriter out;
    protected BufferedReader in;
    protected Bot bot;
    protected String host;

    protected int port = 6112;  // Default server port.

    // Constructor
    //
    public Connector(Bot bot)
    {
        this.bot = bot;
    }

    // Call this to close the socket.
    //
    public void closeSocket()
    {
        try
        {
            sockan.close();
        }
        catch (IOException ioe)
        {
            Bot.message(3, "Error while trying to close socket: " + ioe);
        }
    }

    // Connects to the given host using the given username and password.
    // If successful, returns true. Returns false otherwise.
    //
    public boolean connect(String host, String username, String password)
    {
        // Stored before connecting, so it keeps the last host tried even when the attempt fails.
        this.host = host;

        Bot.message(2, "Connecting to " + host + "...");


        // Attempt to create socket, streams, etc.
        //
        try
        {
            sockan = new Socket(host, port);
            // Autoflush only fires on println, so anything written with print stays buffered until
            // the next println.
            out = new PrintWriter(sockan.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(sockan.getInputStream()));
        }

        // Filter errors that may occur.
        //
        catch (InterruptedIOException iioe)
        {
            Bot.message(2, "Too slow!");
            return false;
        }
        catch (NullPointerException npe)
        {
            Bot.message(2, "Nah, don't like that one!");
            return false;
        }
        catch (NoRouteToHostException nrthe)
        {
            Bot.message(2, "Nopes, can't find a route to that!");
            return false;
        }
        catch (UnknownHostException uhe)
        {
            Bot.message(2, "Couldn't find " + host + ".");
            return false;
        }
        catch (ConnectException ce)
        {
            Bot.message(2, "There's no answer!");
            return false;
        }
        catch (Exception e)
        {
            Bot.message(3, "Error attempting to connect: " + e);
            return false;
        }


        // Set the socket's read timeout.
        //
        try
        {
            // Applies to every later readLine on this socket, including the login loop. An expired
            // read surfaces as InterruptedIOException. If setting fails, the socket keeps its
            // default of no timeout and login still goes ahead.
            sockan.setSoTimeout(bot.getTimeout());
        }
        catch (SocketException se)
        {
            Bot.message(3, "Could not set socket timeout.");
        }

        // Do the login shuffle.
        //
        try
        {
            Bot.message(2, "Connected! Logging in...");

            boolean logging = true;
            String line = null;

            // These two characters are only buffered here; the println below flushes them out
            // ahead of the login lines.
            out.print(CTRL_C);
            out.print(CTRL_D);

            // Each field ends in CRLF and println adds the platform line separator, so an empty
            // line follows the password.
            out.println(username + "\r\n" + password + "\r\n");

            // Read until the server reports a line starting with 2010.
            while (logging)
            {
                // readLine returns null at end of stream, and new String(null) then throws
                // NullPointerException, which is reported below as refused.
                line = new String(in.readLine());
                Bot.message(0, line);

                if (line.startsWith("2010"))
                    logging = false;
            }
        }
        catch (InterruptedIOException iioe)
        {
            Bot.message(2, "Sorry, the server is lagging too much!");
            return false;
        }
        catch (NullPointerException npe)
        {
            Bot.message(2, "Connection refused!");
            return false;
        }
        catch (SocketException se)
        {
            Bot.message(2, "Connection refused!");
            return false;
        }
        catch (Exception e)
        {
            Bot.message(3, "Error in login sequence: " + e);
            return false;
        }

        Bot.message(2, "Logged in! Party on!");
        return true;
    }

    // Return the input stream from the connected host.
    //
    public BufferedReader getIn()
    {
        return in;
    }

    // Return the output stream for the connected host.
    //
    public PrintWriter getOut()
    {
        return out;
    }


} // End Connector.java
