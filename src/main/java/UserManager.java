/**
 * Runs a background loop that keeps the bot's record of who is logged on in step with the server,
 * and sends private messages about logons, logoffs, channel joins and leaves, and stored memos.
 * Each cycle, whoisAllUsers clears checkState and sends a /whois for every user whose group has
 * notifyOthers. run then waits until bot.doneChecking() is true, and checkLoggedOff treats any
 * user still online whose checkState stayed false as logged off. Every wait checks
 * bot.threadStop() so the thread can return, and an exception ends the loop and asks the bot to
 * restart the manager.
 */
public class UserManager implements Runnable {
	Bot bot;
	
	User statsUser;
	
	//temp array for storing stats, numbers for keeping stats
	int[] stats = new int[3];
	int statsCount;
	
	public UserManager(Bot bot) {
		this.bot = bot;
	}

	/**
	 * A user counts as gone when online, not rechecked since whoisAllUsers cleared checkState, and
	 * allowed to notify by both the user's effective notifyOthers and the group's own setting. Any
	 * exception ends the walk for the rest of the list.
	 */
	protected void checkLoggedOff() {
		try {
			UserNode node = UserNode.getFirst();
			while (node != null) {
				User tempUser = node.getUser();
				if (!tempUser.checkState() && tempUser.isOnline() && tempUser.notifyOthers() && tempUser.getGroup().notifyOthers()) {
					loggedOff(tempUser);
				}
				node = node.getNext();
			}
		} catch (Exception e) {
			Bot.message(3, "Error in UserManager while checking users: " + e);
		}
	}
	
	public void joinedChannel(User user) {
		try {
			Bot.message(1, "Joined: " + user.getName() + " - " + user.getGroup().getName());

			// Joining implies being logged on, so an offline user first goes through loggedOn and
			// its broadcast.
			if (!user.isOnline()) loggedOn(user);
			user.setInChannel(true);

			// Only online users who monitor the channel while not in it themselves are told; the
			// joiner is excluded by identity.
			User[] clist = UserNode.getUsersOnline();
			for (int loop = 0; loop < clist.length; loop++)
				if (clist[loop].channelMonitoring() && !clist[loop].isInChannel() && clist[loop] != user) {
					RandomString rs = new RandomString("has joined our channel/has join the club :)/is in my channel");
					bot.send(2, "/msg " + clist[loop].getName() + " " + user.getName() + " " + rs);
				}
		} catch (Exception e) {
			Bot.message(3, "Exception in UserManager.joinedChannel(): " + e);
		}
	}

	public void leftChannel(User user) {
		try {
			Bot.message(1, "Left: " + user.getName() + " - " + user.getGroup().getName());

			user.setInChannel(false);
			// With autoRemove the user is unlinked from the list but still passed to the loop
			// below; a user not in the list makes UserNode.remove throw NullPointerException,
			// which the catch logs.
			if (user.getGroup().autoRemove()) UserNode.remove(user);

			User[] clist = UserNode.getUsersOnline();
			for (int loop = 0; loop < clist.length; loop++)
				if (clist[loop].channelMonitoring() && !clist[loop].isInChannel() && clist[loop] != user) {
					RandomString rs = new RandomString("has left our channel/has left the club :)/is not in my channel any longer");
					bot.send(2, "/msg " + clist[loop].getName() + " " + user.getName() + " " + rs);
				}
		} catch (Exception e) {
			Bot.message(3, "Exception in UserManager.leftChannel(): " + e);
		}
	}

	public void loggedOff(User user) {
		try {
			//broadcast user offline
			Bot.message(2, "Logged off: " + user.getName() + " - " + user.getGroup().getName());
			// setOnline(false) also clears checkState. seen is stored in seconds since the epoch.
			user.setOnline(false);
			user.setSeen(System.currentTimeMillis()/1000);

			//broadcast here
			for (UserNode node = UserNode.getFirst(); node != null; node = node.getNext()) {
				// The leaver is already offline here, so they get no message about themselves.
				if (node.getUser().isOnline() && node.getUser().notifyMe()) {
					RandomString rs = new RandomString("has left us :(/has logged off :(/has left the building :(/is no longer with us :(/is gone :(/has been taken by aliens :(/has beamed up :(");
					bot.send(2, "/msg " + node.getUser().getName() + " " + user.getName() + " " + rs);
				}
			}
		} catch (Exception e) {
			Bot.message(3, "Exception in UserManager.loggedOff(): " + e);
		}
	}

	public void loggedOn(User user) {
		try {
			Bot.message(2, "Logged on: " + user.getName() + " - " + user.getGroup().getName());
			user.setCheckState(true);

			user.setOnline(true);

			//broadcast user online
			if (!user.notifyOthers()) return;

			for (UserNode node = UserNode.getFirst(); node != null; node = node.getNext()) {
				User tempUser = node.getUser();
				if (tempUser.isOnline() && tempUser.notifyMe()) {
					// The user who logged on gets a summary instead. countOnline(3, 5) includes
					// them when their group level is 3 to 5, so with one other such user online
					// the count is 2 and the name list is sent.
					if (tempUser == user) {
						if (UserNode.countOnline(3, 5) > 1)
							bot.send(2, "/msg " + tempUser.getName() + " " + new RandomString("These friends are online: /These friends are currently online: /Friends of mine right now are: ") + UserNode.userNamesOnline(3, 5));
						else
							bot.send(2, "/msg " + tempUser.getName() + " " + new RandomString("You are my only friend for the moment/You're the only one of my friends logged on right now/No one else's here, so it's up to you and me"));
					} else {
						RandomString rs = new RandomString("has logged on! :)/has entered the building! :)/has joined us! :)/is online! :)/is here! :)/has beamed down :)");
						bot.send(2, "/msg " + tempUser.getName() + " " + user.getName() + " " + rs);
					}
				}
			}
		} catch (Exception e) {
			Bot.message(3, "Exception in UserManager.loggedOn(): " + e);
		}
	}
	
	/**
	 * Loop to make sure all notifyOthers are on the same page as the bot re. login state.
	 */
	public void run() {
		Bot.message(2, "Running UserManager");
		try {
			// Waits 5 seconds before the first cycle.
			Thread.sleep(5000);
			while(true) {
				whoisAllUsers();
				
				if (bot.threadStop()) {
					Bot.message(2, "UserManager returning");
					return;
				}
				
				// Polls every 2 seconds until the bot reports checking done.
				while (!bot.doneChecking()) {
					if (bot.threadStop()) {
						Bot.message(2, "UserManager returning");
						return;
					} else
						Thread.sleep(2000);
				}
				
				checkLoggedOff();
				
				// Ten 4-second sleeps give a 40-second pause between cycles, split so a stop
				// request is seen within about 4 seconds.
				for (int loop = 0; loop < 10; loop++) {
					if (bot.threadStop()) {
						Bot.message(2, "UserManager returning");
						return;
					} else
						Thread.sleep(4000);
				}
			}

		} catch (Exception e) {
			Bot.message(3, "Error in UserManager.run(): " + e);
			bot.restartUserManager();
			return;
		}
	}

	public void sendMemos(User user) {
		try {
			// Nothing is sent when the user has no memos.
			int mnum = Memo.countMemos(user.getName());
			if (mnum > 0) {
				if (mnum == 1) {
					Bot.message(1, "Sending a memo to " + user.getName());
				} else {
					Bot.message(1, "Sending " + mnum + " memos to " + user.getName());
				}

				if (mnum == 1)
					bot.send(2, "/msg " + user.getName() + " " + new RandomString("You've got a memo!/Receiving incomming transmission.../I've got a memo for you!/You've got memo/"));
				else
					bot.send(2, "/msg " + user.getName() + new RandomString(" You have / You've got / There are / Transmitting / ") + mnum + " memos!");

				// Walks every memo, sending and removing those addressed to exactly this name
				// (case-sensitive). A time above 0 is shown as a relative age, otherwise as "time
				// unknown".
				Memo curNode = (Memo) Node.getFirst();
				while (curNode != null) {
					if (curNode.getTo().equals(user.getName())) {
						if (curNode.getTime() > 0)
							bot.send(2, "/msg " + user.getName() + " Memo From: " + curNode.getFrom() + " (" + new RelativeTime(curNode.getTime()) + " ago)");
						else
							bot.send(2, "/msg " + user.getName() + " Memo From: " + curNode.getFrom() + " (time unknown)");
						bot.send(2, "/msg " + user.getName() + " " + curNode.getText());
						curNode.remove();
					}
					curNode = (Memo) curNode.getNext();
				}
			}
		} catch (Exception e) {
			Bot.message(3, "Error in UserManager.sendMemos(): " + e);
		}
	}

	/**
	 * loop counts /whois requests sent, with a 4-second pause after each one.
	 */
	protected void whoisAllUsers() {
		UserNode node = UserNode.getFirst();
		int loop = 0;
		try {
			while (node != null) {
				
				if (node.getUser().getGroup().notifyOthers()) {
					node.getUser().setCheckState(false);
					
					bot.send(0, "/whois " + node.getUser().getName());
					loop++;
					Thread.sleep(4000);
					
					if (bot.threadStop()) return;
				}
				node = node.getNext();
			}
			// Passes the number of requests to the bot; not reached when stopping early or on an
			// exception.
			bot.totalChecked(loop);
		} catch (Exception e) {
			Bot.message(3, "Error in UserManager during notify checking: " + e);
		}
	}
}
