// Stand-in for the Battle.net chat server (FSGS) that Connector logs in to.
// Not the real server: a plain chat server written from what Connector and
// MessageHandler send and read, with the text chat protocol's lines, for
// several users at once. Start it with: java stubs/ChatServer.java
// It listens on port 6112 of the loopback address. Any password is taken.
// Nothing a user does is echoed back to him: talk, emotes, and the news of his
// kicks and bans go to the others in his channel.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class ChatServer implements Runnable
{
	// Keyed by lower case names: users, channels' members, channels' banned users
	static Hashtable<String, ChatServer> users = new Hashtable<>();
	static Hashtable<String, Vector<ChatServer>> channels = new Hashtable<>();
	static Hashtable<String, Vector<String>> bans = new Hashtable<>();
	static Object lock = new Object();

	Socket socket;
	PrintWriter out;
	String name;
	String channel;
	Vector<String> ignored = new Vector<>();

	ChatServer(Socket socket)
	{
		this.socket = socket;
	}

	public static void main(String[] args) throws Exception
	{
		ServerSocket server = new ServerSocket(6112, 50, InetAddress.getLoopbackAddress());
		System.out.println("Chat server stand-in listening on port 6112");
		while (true)
			new Thread(new ChatServer(server.accept())).start();
	}

	public void run()
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintWriter(socket.getOutputStream(), true);

			String login = readLine(in);
			String password = readLine(in);
			if (login == null || password == null)
				return;

			synchronized (lock)
			{
				if (users.get(login.toLowerCase()) != null)
				{
					send("1019 ERROR \"That name is in use.\"");
					return;
				}
				name = login;
				users.put(name.toLowerCase(), this);
				send("2010 NAME " + name);
				enter("Chat");
				send("1018 INFO \"Welcome to FSGS!\"");
			}

			String line;
			while ((line = readLine(in)) != null)
			{
				synchronized (lock)
				{
					command(line);
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			synchronized (lock)
			{
				if (name != null && users.get(name.toLowerCase()) == this)
				{
					leave();
					users.remove(name.toLowerCase());
				}
			}
			try { socket.close(); } catch (Exception e) {}
		}
	}

	// The next line that is not blank, without the login's control bytes
	String readLine(BufferedReader in) throws Exception
	{
		String line = "";
		while (line != null && line.length() == 0)
		{
			line = in.readLine();
			if (line != null)
				line = line.replace((char) 3, ' ').replace((char) 4, ' ').trim();
		}
		return line;
	}

	void command(String line)
	{
		String word = line;
		String rest = "";
		if (line.indexOf(' ') > 0)
		{
			word = line.substring(0, line.indexOf(' '));
			rest = line.substring(line.indexOf(' ') + 1).trim();
		}
		String target = rest;
		String text = "";
		if (rest.indexOf(' ') > 0)
		{
			target = rest.substring(0, rest.indexOf(' '));
			text = rest.substring(rest.indexOf(' ') + 1).trim();
		}
		word = word.toLowerCase();
		ChatServer to = users.get(target.toLowerCase());

		if (!line.startsWith("/"))
			toChannel(channel, "1005 TALK " + name + " 0010 \"" + line + "\"", true);
		else if (word.equals("/me") || word.equals("/emote"))
			toChannel(channel, "1023 EMOTE " + name + " 0010 \"" + rest + "\"", true);
		else if (word.equals("/msg") || word.equals("/w") || word.equals("/whisper") || word.equals("/m"))
		{
			if (to == null)
				send("1019 ERROR \"That user is not logged on.\"");
			else
			{
				if (!to.ignored.contains(name.toLowerCase()))
					to.send("1004 WHISPER " + name + " 0010 \"" + text + "\"");
				send("1010 WHISPER TO " + to.name + " 0010 \"" + text + "\"");
			}
		}
		else if (word.equals("/join"))
			enter(rest);
		else if (word.equals("/whois") || word.equals("/where") || word.equals("/whereis"))
		{
			if (to == null)
				send("1019 ERROR \"That user is not logged on.\"");
			else
				send("1018 INFO \"" + to.name + " is currently in channel " + to.channel + ".\"");
		}
		else if (channel == null && (word.equals("/kick") || word.equals("/ban") || word.equals("/unban")))
			send("1019 ERROR \"You are not in a channel.\"");
		else if (word.equals("/kick"))
		{
			if (to != null && to.channel != null && to.channel.equalsIgnoreCase(channel))
			{
				to.enter("The Void");
				toChannel(channel, "1018 INFO \"" + to.name + " was kicked out of the channel by " + name + ".\"", false);
			}
		}
		else if (word.equals("/ban"))
		{
			Vector<String> banned = bans.get(channel.toLowerCase());
			if (banned == null)
				bans.put(channel.toLowerCase(), banned = new Vector<>());
			banned.addElement(target.toLowerCase());
			if (to != null && to.channel != null && to.channel.equalsIgnoreCase(channel))
				to.enter("The Void");
			toChannel(channel, "1018 INFO \"" + (to == null ? target : to.name) + " was banned by " + name + "\"", false);
		}
		else if (word.equals("/unban"))
		{
			Vector<String> banned = bans.get(channel.toLowerCase());
			if (banned != null)
				banned.removeElement(target.toLowerCase());
			send("1018 INFO \"" + target + " is no longer banned.\"");
		}
		else if (word.equals("/ignore") || word.equals("/squelch"))
		{
			ignored.addElement(target.toLowerCase());
			send("1018 INFO \"Ignoring " + target + ".\"");
		}
		else
			send("1019 ERROR \"That is not a valid command.\"");
	}

	// Move into a channel, unless banned from it
	void enter(String newChannel)
	{
		Vector<String> banned = bans.get(newChannel.toLowerCase());
		if (banned != null && banned.contains(name.toLowerCase()))
		{
			send("1019 ERROR \"You are banned from that channel.\"");
			return;
		}
		leave();
		channel = newChannel;
		Vector<ChatServer> members = channels.get(channel.toLowerCase());
		if (members == null)
			channels.put(channel.toLowerCase(), members = new Vector<>());
		toChannel(channel, "1002 JOIN " + name + " 0010 [CHAT]", false);
		members.addElement(this);
		send("1007 CHANNEL \"" + channel + "\"");
		for (int i = 0; i < members.size(); i++)
			send("1001 USER " + members.elementAt(i).name + " 0010 [CHAT]");
	}

	void leave()
	{
		if (channel == null)
			return;
		Vector<ChatServer> members = channels.get(channel.toLowerCase());
		members.removeElement(this);
		toChannel(channel, "1003 LEAVE " + name + " 0010", false);
		channel = null;
	}

	// To everyone else in the channel; talk only to those who do not ignore this user
	void toChannel(String toChannel, String line, boolean talk)
	{
		if (toChannel == null)
			return;
		Vector<ChatServer> members = channels.get(toChannel.toLowerCase());
		for (int i = 0; members != null && i < members.size(); i++)
		{
			ChatServer member = members.elementAt(i);
			if (member != this && !(talk && member.ignored.contains(name.toLowerCase())))
				member.send(line);
		}
	}

	void send(String line)
	{
		out.print(line + "\r\n");
		out.flush();
	}
}
