/*
 * Parses chat messages sent to the bot and carries out the commands they contain. onMessage looks
 * up the speaker, stores the speaker's name, User and channel-or-private flag in fields, then
 * reads the message word by word. Each keyword consumes its own argument words, checks the
 * caller's group level and calls one of the do... or go... helpers, which change users, groups,
 * memos or channel restriction, save through the bot and answer with say. say depends on those
 * stored fields, so helpers that reply, and doPresentation, which reads callUser, work only after
 * onMessage has set them. Grammar and permission failures are thrown as specific exceptions and
 * turned into a single reply by the catch blocks at the end of onMessage.
 */
import java.util.StringTokenizer;

public class ServiceManager {
	/**
	 * Bot used to send chat lines, change restriction, reconnect or shut down, and save the user,
	 * group and memo stores.
	 */
	Bot bot;
	/**
	 * The User who sent the message being handled; doPresentation reads its group level.
	 */
	User callUser;
	/**
	 * Whether the current message came from the channel; say answers in the channel when true and
	 * by /msg otherwise.
	 */
	boolean calledInChan;
	/**
	 * Name of the current speaker, used by say as the /msg recipient and in log lines; it stays
	 * set until the next known speaker's message.
	 */
	String calledBy;

	//------------------------------------------------------------------//
	//  Bot commands which would otherwise clutter up the main onMe.... //
	//------------------------------------------------------------------//

	public ServiceManager(Bot bot) {
		this.bot = bot;
	}

	/**
	 * Ban shares every check in doKickBan with kick; only the final command differs.
	 */
	void doBan(User user, String victim) {
		doKickBan(user,victim,true);
	}

	/**
	 * Logs the change at level 1, switches the group and saves all users before replying.
	 * Permission checks are done by the callers in onMessage, not here.
	 */
	void doChangeGroup(User dude, Group gru) {
		Bot.message(1,calledBy + " changed " + dude.getName() + "'s group to " + gru.getName());
		dude.setGroup(gru);
		bot.saveUsers();
		
		// RandomString is given the possible replies as one slash-separated string, and its
		// toString supplies the reply sent.
		say(new RandomString("Group changed!/Consider it done!/Ok!").toString());
	}

	/**
	 * Sets the level without a range check; onMessage refuses a new level above the caller's own
	 * access before calling this.
	 */
	void doChangeGroupLevel(Group gru, int level) {
		Bot.message(1,calledBy + " changed group " +gru.getName() + " to " + level);
		gru.setLevel(level);
		bot.saveGroups();
		say(new RandomString("Group level changed!/Access level changed!/Consider it done!/Already done!").toString());
	}

	/**
	 * Walks the memo list from Node.getFirst(), casting each node to Memo and removing it, then
	 * saves the memo store once after the loop.
	 */
	void doFlushAllMemos() {
		Bot.message(1,calledBy + " flushed all memos!");
		Memo memo = (Memo)Node.getFirst();
		while (memo!=null) {
			memo.remove();
			memo=(Memo)memo.getNext();
		}
		say("All memos flushed!");
		bot.saveMemos();
	}

	/**
	 * Removes only memos whose recipient equals the user's name exactly (case-sensitive equals)
	 * and counts them; for example, three memos addressed to that name give "Done, 3 memos
	 * flushed!". onMessage also calls this with another user when a level-5 caller names them.
	 */
	void doFlushMyMemos(User user) {
		Bot.message(1,"Flushing "+user.getName()+"'s memos");
		Memo memo = (Memo)Node.getFirst();
		int count=0;
		while (memo!=null) {
			if (memo.getTo().equals(user.getName())) {
				memo.remove();
				count++;
			}
			memo=(Memo)memo.getNext();
		}
		say("Done, "+count+" memos flushed!");
		bot.saveMemos();
	}

	/**
	 * A memo counts as ownerless when getUserByName finds no user for its recipient, for example
	 * after that user was removed; the walk and count otherwise match doFlushMyMemos.
	 */
	void doFlushOwnerlessMemos() {
		Bot.message(1,"Flushing ownerless memos");
		Memo memo = (Memo)Node.getFirst();
		int count=0;
		while (memo!=null) {
			if (UserNode.getUserByName(memo.getTo())==null) {
				memo.remove();
				count++;
			}
			memo=(Memo)memo.getNext();
		}
		say("Done, "+count+" memos flushed!");
		bot.saveMemos();
	}

	void doKick(User user, String victim) {
		doKickBan(user,victim,false);
	}

	/**
	 * Checks run in a fixed order: an unknown name gets a joke reply for a few fixed words or a
	 * generic "no such dude" reply; then the target must be in the channel; then the caller's
	 * group level must be strictly higher than the target's. Only then is /kick or /ban sent. Any
	 * exception is reported back to the caller instead of propagating.
	 */
	void doKickBan(User user, String victim, boolean ban) {
		try {
			User target = UserNode.getUserByName(victim);

			// The joke replies apply only when no user has that name, so a registered user named
			// like one of these words is handled normally. The lookup here uses the one-argument
			// getUserByName, unlike most lookups in onMessage.
			if (target==null && victim.equalsIgnoreCase("me")) {
				say("Kickin' yerself, eh?");
				return;
			}

			if (target==null && victim.equalsIgnoreCase("elvis")) {
				say("Sorry, he's left the building already!");
				return;
			}

			if (target==null && (victim.equalsIgnoreCase("jesus") ||
			    victim.equalsIgnoreCase("clinton") ||
			    victim.equalsIgnoreCase("god") ||
			    victim.equalsIgnoreCase("bill"))) {
				say("Could you take your political manifestations elsewhere, please?");
				return;
			}

			if (target==null && victim.equalsIgnoreCase("yourself")) {
				say("No way!");
				return;
			}

			if (target==null) {
				say(new RandomString("No such dude!/Don't know him/" +
						     "Can't kick someone I can't see/Who's that?").toString());

				return;
			}
			if (!target.isInChannel()) {
				say(new RandomString("That user isn't in this channel./" +
						     "Kicking on ghosts?/He's gotta be in here in order for " +
						     "you to kick him, you know").toString());

				return;
			}
			// Equal levels are refused too, so two level-3 users cannot kick each other. The
			// target is told of the attempt in a /msg, because inChan is passed as false.
			if (user.getGroup().getLevel() <= target.getGroup().getLevel()) {
				say(new RandomString("Trying to kick one of your own?/" +
						     "No, he's my friend!/Is that how you treat your friends?/" +
						     "Evil you :(").toString());

				talkOrWhisper(2,user.getName()+" just tried to kick you :(",target.getName(),false);
				return;
			}

			// The command uses priority 2, the same as ordinary replies.
			if (ban)
				bot.send(2,"/ban "+target.getName());
			else
				bot.send(2,"/kick "+target.getName());
			say(new RandomString("Done!/Okay!/He's gone!/Spanked him!/" +
					     "Always wanted to do just that...").toString());
		}
		catch (Exception e) {
			say("Sorry, got a "+e);
		}
	}

	/**
	 * Any exception thrown while creating the user is reported back and skips the save; otherwise
	 * the reply goes out before the user store is saved.
	 */
	void doNewUser(String name, Group gru) {
		try {
			new UserNode(new User(name, gru));
			say(new RandomString("Consider it done!/Already done!/" +
					     "As you wish!/Yes, my lord!/Zug zug!").toString());
			bot.saveUsers();
		}
		catch (Exception e) {
			say("Sorry, can't do that... "+e);
		}
	}

	/**
	 * Only sets the flag; unlike group changes, nothing is saved here.
	 */
	void doNotifyMe(User user, boolean enable) {
		user.setNotifyMe(enable);
		// The same set of replies is used whether enable is true or false.
		say(new RandomString("Ok!/You will no longer be notified./Done!").toString());
	}

	void doNotifyOthers(User user, boolean enable) {
		user.setNotifyOthers(enable);
		say(new RandomString("Ok!/You will no longer trigger a notify./Done!").toString());
	}

	/**
	 * Name, version, OS and Java vendor are told to anyone; memory and store counts only to
	 * callers at level 4 or higher, read through callUser.
	 */
	void doPresentation() {
		say("I am "+bot.getUsername()+", Java Battle.net Bot "+bot.getVersionID());
		say("I am run on a "+System.getProperty("os.arch")+" under "+
		    System.getProperty("os.name")+" "+System.getProperty("os.version")+
		    " by the user "+System.getProperty("user.name"));
		say("The Java Runtime Environment is "+System.getProperty("java.vendor"));
		if (callUser.getGroup().getLevel()>=4) {
			// Both figures are whole kilobytes plus one; for example, 2048000 bytes / 1024 = 2000
			// is shown as 2001k. The free figure has no k suffix.
			say("Total memory usage is "+
			    ((Runtime.getRuntime().totalMemory()/1024)+1)+"k of which "+
			    ((Runtime.getRuntime().freeMemory()/1024)+1)+" is free");
			// Node.getActive() is reported as the count of undelivered memos, the same Node list
			// that the memo flush methods walk.
			say("There are "+UserNode.getActive()+" users, "+
			    GroupNode.getActive()+" groups and "+Node.getActive()+
			    " undelivered memos");
		}
	}

	void doReconnect() {
		bot.reconnect();
	}

	/**
	 * Looks the name up with the one-argument getUserByName; the level check against the caller is
	 * done in onMessage before this runs. Exceptions are reported back and skip the save.
	 */
	void doRemoveUser(String victim) {
		try {
			User dude = UserNode.getUserByName(victim);
			if (dude==null) {
				say(new RandomString("No such user/Don't know him/" +
						     "Sorry, but I don't have a user with that name./" +
						     "I'm sorry Dave, but I'm afraid I can't do that. (no such user)").toString());

				return;
			}
			UserNode.remove(dude);
			say(new RandomString("Consider it done!/Already done!/Wasted!/" +
					     "Gone./I never liked him either.").toString());

			bot.saveUsers();
		}
		catch (Exception e) {
			say("Huston, we've got an Exception: "+e);
		}
	}

	/**
	 * The first matching case decides the answer: never seen (seen is 0), the bot itself, the
	 * caller asking about themselves, the target in the channel (wording depends on whether the
	 * caller is also there), the target online elsewhere (with getWhere), and otherwise the last
	 * place and the elapsed time.
	 */
	void doSeen(User user, User target) {
		// Tested first, so even the bot or the caller gets a "never seen" reply when its seen
		// value is 0.
		if (target.getSeen()==0) {
			say(new RandomString("I've never seen /Never seen of /Yeah right, /Hello!?!?! ").toString()+target.getName());
		} else if (target.getName().equals(bot.getUsername())) {
			say(new RandomString("No, I'm the invisible man.../Define see/" +
					     "I see, therefore I am").toString());

		} else if (user==target) {
			say(new RandomString("Look around you, kid/Noooo, wheeeeere aaaaaare yoooou?/" +
					     "On screen/Your mind is going, I can feel it").toString());

		} else if (target.isInChannel()) {
			if (user.isInChannel())
				say(new RandomString("Yes, can't you?/Right beside ya/Right here/In channel/" +
						     "See him, right now, right here").toString());

			else
				say(new RandomString("In the channel/Right here with me/" +
						     "Waiting for you in the channel/He's with me").toString());

		} else if (target.isOnline())
			say(new RandomString("Logged on/Online/On battle.net").toString()+" in "+
			    target.getWhere());

		else
			say(new RandomString("Seen/Saw/Spotted/Located/I heard/I last saw" +
					     "/I smelled/I remember seeing/I saw").toString()+
			    " "+target.getName()+" in "+target.getWhere()+" "+
			    new RelativeTime(target.getSeen()).toString()+
			    " ago.");
	}

	/**
	 * Sends the text unchanged at priority 2, so anything typed after "raw", including slash
	 * commands, reaches the bot connection as is.
	 */
	void doSend(String raw) {
		bot.send(2,raw);
	}

	void doShutdown() {
		bot.shutdown();
	}

	void doUserInfo(User user) {
		say(user.toString());
	}

	/**
	 * Calls doSeen for each user whose seen value is above 0 and below the caller's logoff time,
	 * giving one reply per match. For example, with a logoff of 1000, a user seen at 900 is
	 * listed, while one seen at 1200 or never seen (0) is not.
	 */
	void doWhoHasBeenHere(User dude) {
		UserNode un;
		long when = dude.getLogoff();
		int count=0;

		un=UserNode.getFirst();

		while (un!=null) {
			if (un.getUser().getSeen()<when && un.getUser().getSeen()>0) {
				doSeen(dude,un.getUser());
				count++;
			}
			un=un.getNext();
		}
		// A single fallback reply is sent only when the loop matched nobody.
		if (count==0)
			say(new RandomString("No one's been here since I last saw you/" +
					     "No one/" +
					     "Haven't seen anyone since I last saw you/" +
					     "I have not been seeing people behind your back").toString());

	}
	/**
	 * Announces the change, sets restriction to 3, then kicks each in-channel user below level 3
	 * at priority 1. It records a Note signed "ban" with that user's name so goPublic can find
	 * them later.
	 */
	void goPrivate() {
		bot.send(2,"Going private...");
		bot.setRestricted(3);
		UserNode ptr;
		User dude;

		ptr=UserNode.getFirst();

		while (ptr!=null) {
			dude=ptr.getUser();
			if (dude.isInChannel()) {
				if (dude.getGroup().getLevel()<3) {
					bot.send(1,"/kick "+dude.getName());
					new Note("ban",dude.getName());
				}
			}
			ptr=ptr.getNext();
		}
	}

	/**
	 * Sends /unban and a welcome /msg for each "ban" Note left by goPrivate and removes the note.
	 * The announcement depends on the count: for example, 0 gives "Going public...", 1 gives "1
	 * user unbanned" and 3 gives "3 users unbanned". Restriction is then reset to 0.
	 */
	void goPublic() {
		Note[] bans = Note.getBySign("ban");
		if (bans.length>0) {
			for (int i=0; i<bans.length; i++) {
				bot.send(0,"/unban "+bans[i].getText());
				bot.send(0,"/msg "+bans[i].getText()+
					 " You are now welcome in "+bot.getHomeChannel()+
					 " again! :)");
				bans[i].remove();
			}
		}

		if (bans.length==0)
			bot.send(2,"Going public...");
		else if (bans.length==1)
			bot.send(2,"Going public, 1 user unbanned...");
		else
			bot.send(2,"Going public, "+bans.length+ " users unbanned...");
		bot.setRestricted(0);
	}

	//-------------------------------------//
	//  Delegation occours below this line //
	//-------------------------------------//

	public void onMessage(String user, String message, boolean inChan) {
		// Every reply from here on goes to the raw sender name, in the same place the message came
		// from, either directly or through say once the fields are set.
		try {
			// The sender must match a stored user through the one-argument lookup.
			User dude = UserNode.getUserByName(user);
			// Unknown senders get a refusal at priority 1 and return before the shared fields are
			// set, so those fields still describe the previous caller.
			if (dude==null) {
				talkOrWhisper(1,new RandomString(
													   "Do I know you?/I don't know you/" +
													   "Who the hell are you?/Who do you think you are?").toString(),
						user,inChan);
				return;
			}
			
			// Group level gates every command below: 2 for seen, 3 for memos, kick, ban, notify
			// and user info, 4 for broadcast memos, restriction, go private or public, group
			// changes, adding, removing and flushing ownerless memos, and 5 for flushing
			// everyone's or another user's memos, shutdown, reconnect and raw.
			int access = dude.getGroup().getLevel();
			calledBy = dude.getName();
			callUser = dude;
			calledInChan = inChan;

			// 1 = Enemy
			if (access==1) {
				// Level-1 callers are ignored through /ignore and get no reply, although the
				// fields above were already set for them.
				Bot.message(1,"Ignoring enemy "+calledBy);
				bot.send(2,"/ignore "+calledBy);
				return;
			}

			// Question marks and commas become spaces, so "who is bob?" yields the token "bob" and
			// "hi,bob" yields two tokens.
			StringTokenizer st = new StringTokenizer(message.replace('?',' ').replace(',',' '));
			// Each pass reads one keyword; branches take their arguments from the same tokenizer,
			// so the loop resumes at the next unused word. Unknown words are skipped, and one
			// message can hold several commands: "hi, seen bob" greets and then runs seen. A
			// thrown exception ends the whole message.
			while (st.hasMoreTokens()) {
				String token = st.nextToken().toLowerCase();

				// Grammar: memo <target> <text>. The target is tried as a user first, then as
				// all/everyone/everybody (level 4), online, group (the caller's own group) or a
				// group name.
				if (token.equals("memo") || token.equals("message") || token.equals("msg")) {
					if (access<3)
						throw new NotAuthorizedException(3);

					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("To whom?");

					// Exactly one of these flags is set to 1 below, and it selects the delivery
					// branch.
					int to_online=0, to_all=0, to_group=0, to_user=0;

					String targetstr = st.nextToken();

					User to = UserNode.getUserByName(targetstr,true);
					Group gru=null;

					if (to==null) {
						if (targetstr.equalsIgnoreCase("all") ||
						    targetstr.equalsIgnoreCase("everyone") ||
						    targetstr.equalsIgnoreCase("everybody")) {
							if (access<4)
								throw new NotAuthorizedException(4);

							to_all = 1;
						}
						else if (targetstr.equalsIgnoreCase("online"))
							to_online = 1;

						else if (targetstr.equalsIgnoreCase("group")) {
							to_group = 1;
							gru = dude.getGroup();
						}
						else {
							// For a named group, the caller's level must be at least the group's
							// level.
							gru = GroupNode.getGroupByName(targetstr);
							if (gru==null) {
								throw new SorryCantDoThatException("No such user or group");
							}
							
							// Does the user have access to that group?
							if (access<gru.getLevel())
								throw new NotAuthorizedException(gru.getLevel());
	
							to_group = 1;
						}
					}
					else
						to_user = 1;

					// A target with no text after it is refused before anything is stored.
					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("Memo without a message?");

					StringBuffer messageb = new StringBuffer();
	
					// Consumes the rest of the message, so no command can follow a memo. Words are
					// rejoined with single spaces: "memo bob see   you" stores "see you".
					while (st.hasMoreTokens())
						messageb.append(" "+st.nextToken());

					String msg = messageb.toString().trim();

					// Each delivery branch logs at level 1, creates the memo or memos, replies and
					// saves the memo store.
					if (to_user==1) {
						Bot.message(1,"Memo from: "+dude.getName()+
						            " to: "+to.getName() + " - " + msg);
						new Memo(dude.getName(),to.getName(),msg);
						say(new RandomString("Memo sent/Postage paid/Memo saved/" +
								     "Consider it done!/On the way!").toString());

						bot.saveMemos();
					}
					else if (to_online==1) {
						Bot.message(1,"Memo from: "+dude.getName()+
							  " to: ONLINE" + " - " + msg);
						Memo.toOnline(dude.getName(),msg);
						say(new RandomString("Memo sent/Postage paid/Memo saved/" +
								     "Consider it done!/On the way!").toString());

						bot.saveMemos();
					}
					else if (to_group==1) {
						Bot.message(1,"Memo from: "+dude.getName()+
							  " to: GROUP "+gru.getName() + " - " + msg);
						Memo.toGroup(dude.getName(),gru,msg);
						say(new RandomString("Memo sent/Postage paid/Memo saved/" +
								     "Consider it done!/On the way!").toString());

						bot.saveMemos();
					}
					else if (to_all==1) {
						Bot.message(1,"Memo from: "+dude.getName()+
						            " to: ALL" + " - " + msg);
						Memo.toAll(dude.getName(),msg);
						say(new RandomString("Memo sent/Postage paid/Memo saved/" +
								     "Consider it done!/On the way!").toString());

						bot.saveMemos();
					}
				}
				else if (token.equals("who") || token.equals("who's") || token.equals("who're")) {
					String verb;
					if (!st.hasMoreTokens()) {
						say(UserNode.userNamesOnline());
						// Skips to the next loop pass, although the tokenizer is already empty
						// here.
						continue;
					}
					
					verb = st.nextToken().toLowerCase();
					// For "who's", the word read as the verb is really the name, unless it is
					// "been", which falls through to the "has been" branch.
					if (verb.equals("is") || (token.equals("who's") && !verb.equals("been"))) {
						String who;
						if (!token.equals("who's") && !st.hasMoreTokens())
							throw new ArgumentRequiredException("Who is who?");
						
						if (!token.equals("who's"))
							who=st.nextToken().toLowerCase();
						else
							who=verb;

						User todude = UserNode.getUserByName(who,true);
						// Names no user matches get fixed answers for a few words, nothing for
						// "been", a title lookup for "the <word>", and an error otherwise.
						if (todude==null) {
							if (who.equals("jesus") || who.equals("elvis") ||
							    who.equals("clinton") || who.equals("god"))
								say("I think you know who that is");
							else if (who.equals("quillon"))
								say("The Creator");
							else if (who.equals("creator"))
								say("quillon");
							else if (who.equals("been")) {
							}
								else if (who.equals("the")) {
									// "the" needs one more word; a missing one is answered with
									// the "Speak English" reply.
									if (st.hasMoreTokens()) {
										String title = st.nextToken().toLowerCase();
										if (title.equals("creator"))
											say("quillon");
										else if (title.equals("king"))
											say("Elvis");
										else if (title.equals("president"))
											say("Clinton");
										else
											say("Who is thee?");
									}
									else
										throw new SpeakEnglishBitteException();
								}
								else
									throw new SorryCantDoThatException("No such user");
						}
						else {
							// For a known user, reports the group with its article and both notify
							// flags, then where they were seen. "and" joins the flags when they
							// match and "but" when they differ; for example, receive true and
							// trigger false gives "does receive notifies but does not trigger a
							// notify".
							String group = todude.getGroup().getName();
							String aoran = todude.getGroup().getAOrAn();
							say(new RandomString("I know him, /Good friend of mine, /Um, ").toString()+
							todude.getName()+" is "+aoran+" "+group);
							String indeed = todude.notifyMe()?"":"not ";
							String anddoes = (todude.notifyMe()==todude.notifyOthers())?"and":"but";
							String indeed2 = todude.notifyOthers()?"":"not ";
							say(todude.getName()+" does "+indeed+"receive notifies "+
							    anddoes+" does "+indeed2+"trigger a notify");
							
							doSeen(dude,todude);
						}
					}
					else if (verb.equals("are") || token.equals("who're")) {
						String what;
						if (!token.equals("who're") && !st.hasMoreTokens())
							throw new ArgumentRequiredException("Who are who?");
						
						if (!token.equals("who're"))
							what=st.nextToken().toLowerCase();
						else
							what=verb;
						
						if (what.equals("you")) {
							doPresentation();
						}
						else if (what.equals("in")) {
							if (!st.hasMoreTokens())
								throw new ArgumentRequiredException("In what?");
							String desc = st.nextToken().toLowerCase();
							if (desc.equals("group")) {
								if (!st.hasMoreTokens())
									throw new ArgumentRequiredException("What group?");
								
								String groupname = st.nextToken();
								Group gru = GroupNode.getGroupByName(groupname);
								if (gru==null)
									throw new SorryCantDoThatException("Don't know any such group");
								
								// Listing members needs at least the group's own level.
								if (access<gru.getLevel())
									throw new SorryCantDoThatException("You need higher access level than the group you're attempting to peek");
								
								User[] children = UserNode.getUsersInGroup(gru);
								StringBuffer kidsb = new StringBuffer();
								for (int i=0; i<children.length; i++)
									kidsb.append(" "+children[i].getName());
								
								say("Users in group "+gru.getName()+": "+kidsb.toString().trim());
							}
						}
					}
					else if (verb.equals("am")) {
						if (!st.hasMoreTokens())
							throw new ArgumentRequiredException("Me am, he am, who am?");

						if (st.nextToken().equalsIgnoreCase("i")) {
							String group = dude.getGroup().getName();
							String aoran = dude.getGroup().getAOrAn();
							say(new RandomString("You /My dear friend, /Luckily at least one of us keeps track of that, you ").toString()+
							dude.getName()+" are "+aoran+" "+group);
							String indeed = dude.notifyMe()?"":"not ";
							String anddoes = (dude.notifyMe()==dude.notifyOthers())?"and":"but";
							String indeed2 = dude.notifyOthers()?"":"not ";
							say("You do "+indeed+"receive notifies "+
							    anddoes+" you do "+indeed2+"trigger a notify");
							if (dude.channelMonitoring())
								say("I am sending channel monitoring information to you");
							else
								say("I am not sending any channel information to you");
						}
					}
					else if (verb.equals("has") || (verb.equals("been") && token.equals("who's"))) {
						if (verb.equals("has") && !st.hasMoreTokens())
							throw new SpeakEnglishBitteException();
						
						if (verb.equals("has") && !st.nextToken().equalsIgnoreCase("been"))
							throw new SpeakEnglishBitteException();
						
						if (!st.hasMoreTokens())
							throw new SpeakEnglishBitteException();
						
						String preposition = st.nextToken().toLowerCase();
						
						if (preposition.equals("online") || preposition.equals("on") || preposition.equals("here") || preposition.equals("logged")) {
							if (preposition.equals("logged")) {
								if (!st.hasMoreTokens())
									throw new SpeakEnglishBitteException();
								st.nextToken().equalsIgnoreCase("on");
							}
                                            
							doWhoHasBeenHere(dude);
						}
					}
				}
				else if (token.equals("hi") || token.equals("hello") || token.equals("hej") || token.equals("hey") || token.equals("tjena")
										|| token.equals("hoi") || token.equals("bonjour") || token.equals("salut") || token.equals("hallo")
										|| token.equals("tag") || token.equals("dag") || token.equals("hei")) {
					// Any of the greeting words answers with a greeting plus the caller's name;
					// several greeting words in one message give several replies.
					say(new RandomString("Hello/Hi/Hey/Nice to meet you,").toString()+" "+dude.getName());
				}
				else if (token.equals("bye") || token.equals("ses")) {
					say(new RandomString("See you soon/Bye/Please come back soon/See ya round").toString()+" "+dude.getName());
				}
				else if (token.equals("what")) {
					if (st.hasMoreTokens() && st.nextToken().equalsIgnoreCase("is")) {
						if (st.hasMoreTokens() && st.nextToken().equalsIgnoreCase("the")) {
							if (st.hasMoreTokens() && st.nextToken().equalsIgnoreCase("meaning")) {
								if (st.hasMoreTokens() && st.nextToken().equalsIgnoreCase("of")) {
									if (st.hasMoreTokens() && st.nextToken().equalsIgnoreCase("life")) {
										say("The Creator knows");
									}
								}
							}
						}
					}
				}
				else if (token.equals("monitor")) {
					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("Monitor what?");

					String target = st.nextToken().toLowerCase();

					if (target.equals("channel")) {
						if (message.indexOf("don't")<0 && message.indexOf("do not")<0) {
							dude.setChannelMonitoring(true);
							say(new RandomString("You are now monitoring the channel/" +
									     "I am now monitoring the channel for you/Consider it done!/" +
									     "Yes, my lord!/Done!/As you wish!/" +
									     "You will now be notified of channel events").toString());

						}
						else {
							dude.setChannelMonitoring(false);
							say(new RandomString("You are no longer montoring the channel/" +
									     "I am no longer monitoring the channel for you/" +
									     "Consider it done!/Yes, my lord!/Done!/You will not be notified of channel events").toString());
						}
					}
					else {
						throw new SorryCantDoThatException(new RandomString("Unable to monitor that/Need something monitored?/" +
												    "Not monitorable").toString());
					}
				}
				else if (token.equals("set")) {
					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("Set what?");

					String setwhat = st.nextToken().toLowerCase();

					if (setwhat.equals("restricted") || setwhat.equals("restriction") || setwhat.equals("restrict")) {
						if (access<4)
							throw new NotAuthorizedException(4);

						if (!st.hasMoreTokens())
							throw new ArgumentRequiredException("Set it to what?");

						String setwhat2 = st.nextToken();

						if (setwhat2.equalsIgnoreCase("channel")) {
							if (!st.hasMoreTokens())
								throw new ArgumentRequiredException("What do you wish to restrict it to?");
								
							setwhat2=st.nextToken();
						}

						if (setwhat2.equalsIgnoreCase("to")) {
							if (!st.hasMoreTokens())
								throw new ArgumentRequiredException("To...?");
								
							setwhat2=st.nextToken();
						}

						int level;
						try {
							// A non-numeric word falls back to a group-name lookup; if both fail,
							// an argument error is thrown.
							level = Integer.parseInt(setwhat2);
						}
						catch (NumberFormatException e) {
							Group gru = GroupNode.getGroupByName(setwhat2);
							if (gru==null)
								throw new ArgumentRequiredException("Either you give me a numeric level or a group to restrict to.");
							level = gru.getLevel();
						}
						bot.setRestricted(level);
						say(new RandomString("Restriction changed!/Consider it done!/Done!").toString());
					}
				}
				else if (token.equals("ana")) {
					// Keyword answered with one of three fixed replies; nothing else changes.
					say(new RandomString("Nej akta anan!/Nytv\u00e4ttad ana? Ja tack!/Kvist s\u00e4ger att jag har en g-punkt i anan").toString());
				}
				else if (token.equals("hor")) {
					// Replies only when the next word starts with "bot"; that word is consumed
					// either way.
					if (st.hasMoreTokens()) {
						String word = st.nextToken();
						if (word.startsWith("bot"))
							say("Kan du inte stava? Horbot ska skrivas som ett ord!");
					}
				}
				else if (token.startsWith("horbot")) {
					// startsWith also matches longer words that begin this way.
					say("Duktig idiot!");
				}
				else if (token.equals("flush")) {
					if (!st.hasMoreTokens()) {
						throw new ArgumentRequiredException("Flush what?");
					}
					
					String flush = st.nextToken().toLowerCase();
					if (flush.equals("all")) {
						if (!st.hasMoreTokens())
							throw new ArgumentRequiredException("All what?");
						
						String flushopt = st.nextToken();
						// The word is checked before the level, so a low-level caller with a wrong
						// word gets an argument error rather than a refusal.
						if (!flushopt.equalsIgnoreCase("memos")) {
							throw new ArgumentRequiredException("Something flushable");
						}
							
						if (access<5)
							throw new NotAuthorizedException(5);
						
						doFlushAllMemos();
					}
					else if (flush.equals("my")) {
						if (!st.hasMoreTokens())
							throw new ArgumentRequiredException("Your what?");
						
						String flushopt = st.nextToken();
						if (!flushopt.equalsIgnoreCase("memos")) {
							throw new SorryCantDoThatException("Can't flush that");
						}
						doFlushMyMemos(dude);
					}
					else if (flush.equals("ownerless")) {
						if (!st.hasMoreTokens())
							throw new ArgumentRequiredException("Ownerless what?");
						
						String flushopt = st.nextToken();
						if (!flushopt.equalsIgnoreCase("memos"))
							throw new SorryCantDoThatException("What is that?");
						
						if (access<4)
							throw new NotAuthorizedException(4);
						
						doFlushOwnerlessMemos();
					}
					else if (flush.equals("memos")) {
						if (!st.hasMoreTokens())
							throw new ArgumentRequiredException("If you wish to flush your memos, please specify that it is *your* memos you wish to flush");
						
						String whose = st.nextToken().toLowerCase();
						if (whose.equals("my")) {
							say("Flush memos your? Hehe, I get the point... :)");
							doFlushMyMemos(dude);
						}
						else if (whose.equals("for") || whose.equals("to")) {
							if (access<5)
								throw new NotAuthorizedException(5);
							
							if (!st.hasMoreTokens())
								throw new ArgumentRequiredException("Whose memos?");
	
							User owner = UserNode.getUserByName(st.nextToken(),true);
						
							if (owner==null)
								throw new SorryCantDoThatException("No such user");
	
							doFlushMyMemos(owner);
						}
					}
				}
				else if (token.equals("sup") || token.equals("up") || token.equals("lget")) {
					say("Just performing my duties as a bot");
				}
				else if (token.equals("fuck") || token.equals("knulla")) {
					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("Fuck what?");

					String whom = st.nextToken().toLowerCase();

					if (whom.equals("you")) {
						say("Please insert fucking device");
					}
					else if (whom.equals("me")) {
						say("I am a bot, you are a pervert");
					}
					else if (whom.equals("elvis") || whom.equals("jesus") || whom.equals("clinton") || whom.equals("god")) {
						say("That is not possible");
					}
					else {
						User target = UserNode.getUserByName(whom,true);

						if (target==null) {
							say("Unfuckable");
						}
						else {
							new Memo(bot.getUsername(),target.getName(), dude.getName() + " wants to fuck you!");
							say("I won't fuck "+target.getGroup().getAOrAn()+" "+target.getGroup().getName()+" of mine!");
						}
					}
				}
				else if (token.equals("go")) {
					if (!st.hasMoreTokens()) {
						throw new SpeakEnglishBitteException();
					}

					String dir = st.nextToken().toLowerCase();

					if (dir.equals("private")) {
						if (access<4)
							throw new NotAuthorizedException(4);

						goPrivate();
					}
					else if (dir.equals("public")) {
						if (access<4)
							throw new NotAuthorizedException(4);

						goPublic();
					}
					else if (dir.equals("go")) {
						if (!st.hasMoreTokens())
							throw new ArgumentRequiredException("Go go what?");
						
						if (st.nextToken().toLowerCase().equals("gadget")) {
							if (!st.hasMoreTokens())
								throw new ArgumentRequiredException("What gadget?");
							bot.send(2,"/me activates the gadget "+st.nextToken());
						}
					}
				}
				else if (token.equals("seen") || token.equals("see")) {
					// Seen needs level 2. Names no user matches get fixed answers for a few words;
					// "anyone" and "someone" run doWhoHasBeenHere; anything else is an error.
					if (access<2)
						throw new NotAuthorizedException(2);

					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("Seen who?");

					String seenwho = st.nextToken().toLowerCase();

					User seendude = UserNode.getUserByName(seenwho,true);

					if (seendude==null) {
						if (seenwho.equals("elvis"))
							say(new RandomString("He's left the building/The King is dead/" +
									     "Abducted by aliens/In my back yard").toString());
						else if (seenwho.equals("yourself"))
							say("Yes");
						else if (seenwho.equals("me"))
							say("I do, don't you?");
						else if (seenwho.equals("quillon"))
							say("The Creator sees everything");
						else if (seenwho.equals("anyone") || seenwho.equals("someone"))
							doWhoHasBeenHere(dude);
						else
							throw new ArgumentRequiredException("I only keep track of my users...");
					}
					else
						doSeen(dude,seendude);
				}
				else if (token.equals("kick") || token.equals("kicka")) {
					// Only the level-3 gate is here; doKickBan makes the target and level checks
					// on the next word.
					if (access<3)
						throw new NotAuthorizedException(3);

					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("Who?");

					doKick(dude,st.nextToken());
				}
				else if (token.equals("ban") || token.equals("banna")) {
					if (access<3)
						throw new NotAuthorizedException(3);

					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("Who?");

					doBan(dude,st.nextToken());
				}
				else if (token.equals("shut")) {
					if (!st.hasMoreTokens())
						throw new SpeakEnglishBitteException();

					String direction = st.nextToken().toLowerCase();

					if (direction.equals("down")) {
						if (access<5)
							throw new NotAuthorizedException(5);

						doShutdown();
					}
					else if (direction.equals("up")) {
						say("No, you shut up!");
					}
				}
				else if (token.equals("reconnect")) {
					if (access<5)
						throw new NotAuthorizedException(5);

					doReconnect();
				}
				else if (token.equals("raw")) {
					// Consumes and rejoins the rest of the message like memo text, then sends it
					// through doSend.
					if (access<5)
						throw new NotAuthorizedException(5);

					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("Say what?");

					StringBuffer raw = new StringBuffer();
					while (st.hasMoreTokens())
						raw.append(" "+st.nextToken());

					doSend(raw.toString().trim());
				}
				else if (token.equals("notify")) {
					// Enabling is the default; any "don't" or "do not" in the lowercased message
					// disables. Forms: notify me, notify others, notify others of <user>, or
					// notify <user>, which sets that user's receive flag.
					if (access<3)
						throw new NotAuthorizedException(3);

					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("Who?");

					String who = st.nextToken().toLowerCase();
					boolean enable = !(message.toLowerCase().indexOf("don't")>=0 ||
					                   message.toLowerCase().indexOf("do not")>=0);

					if (who.equals("me")) {
						doNotifyMe(dude,enable);
					}
					else if (who.equals("others")) {
						if (!st.hasMoreTokens()) {
							doNotifyOthers(dude,enable);
						}
						else if (!st.nextToken().equalsIgnoreCase("of")) {
							doNotifyOthers(dude,enable);
						}
						else {
							if (!st.hasMoreTokens())
								throw new ArgumentRequiredException("Of what?");

							User of = UserNode.getUserByName(st.nextToken(),true);

							if (of==null)
								throw new SorryCantDoThatException("Don't know anyone with that name.");

							doNotifyOthers(of,enable);
						}
					}
					else {
						User someone = UserNode.getUserByName(who,true);
						if (someone==null)
							throw new ArgumentRequiredException("You or others?");

						// Needs a strictly higher level than the user changed: a level-4 caller
						// cannot change another level-4 user.
						if (someone.getGroup().getLevel()>=dude.getGroup().getLevel())
							throw new NotAuthorizedException("higher than the user you wish to change");

						doNotifyMe(someone,enable);
					}
				}
				else if (token.equals("change")) {
					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("Change what?");

					String nextone = st.nextToken().toLowerCase();

					if (nextone.equals("group")) {
						if (access<4)
							throw new NotAuthorizedException(4);

						if (!st.hasMoreTokens())
							throw new ArgumentRequiredException("for whom?");

						String temp = st.nextToken();
						if (temp.equalsIgnoreCase("for")) {
							if (!st.hasMoreTokens())
								throw new ArgumentRequiredException("for whom?");
								
							temp=st.nextToken();
						}

						User changedude = UserNode.getUserByName(temp,true);

						if (changedude==null)
							throw new ArgumentRequiredException("Don't know who that is");

						if (access<changedude.getGroup().getLevel())
							throw new SorryCantDoThatException("You need higher access than the user you're trying to change");

						if (!st.hasMoreTokens())
							throw new ArgumentRequiredException("To what?");

						String to = st.nextToken();
						if (to.equalsIgnoreCase("to")) {
							if (!st.hasMoreTokens())
								throw new ArgumentRequiredException("To what?");
							
							to=st.nextToken();
						}

						Group togru = GroupNode.getGroupByName(to);

						if (togru==null)
							throw new ArgumentRequiredException("No such group");

						if (access<togru.getLevel())
							throw new NotAuthorizedException(togru.getLevel());

						doChangeGroup(changedude,togru);
					}
					else if (nextone.endsWith("'s") || nextone.endsWith("'")) {
						// The name runs up to the first apostrophe, so "bob's" and "bob'" both
						// give "bob". A matching user wins; the group lookup is used only when no
						// user matches.
						User changedude = UserNode.getUserByName(nextone.substring(0,nextone.indexOf("'")),true);
						Group changegru = GroupNode.getGroupByName(nextone.substring(0,nextone.indexOf("'")));

						if (changedude!=null) {
							if (access<4)
								throw new NotAuthorizedException(4);

							if (access<changedude.getGroup().getLevel())
								throw new SorryCantDoThatException("You need higher access than the user you're trying to change");

							if (!st.hasMoreTokens())
								throw new ArgumentRequiredException("His what?");

							// Only "group" acts; any other word after the possessive is consumed
							// and ignored.
							if (st.nextToken().toLowerCase().equals("group")) {
								if (!st.hasMoreTokens())
									throw new ArgumentRequiredException("To what?");

								String to=st.nextToken();
								if (to.equalsIgnoreCase("to")) {
									if (!st.hasMoreTokens())
										throw new ArgumentRequiredException("To...?");
									
									to=st.nextToken();
								}

								Group togru = GroupNode.getGroupByName(to);

								if (togru==null)
									throw new ArgumentRequiredException("No such group");

								if (access<togru.getLevel())
									throw new NotAuthorizedException(togru.getLevel());

								doChangeGroup(changedude,togru);
							}
						}
						else if (changegru!=null) {
							if (access<4)
								throw new NotAuthorizedException(4);

							if (access<changegru.getLevel())
								throw new SorryCantDoThatException("Sorry, you need higher access than the group you're trying to change");

							if (!st.hasMoreTokens())
								throw new ArgumentRequiredException("Change group's what?");

							String setwhat = st.nextToken().toLowerCase();

							if (setwhat.equals("level")) {
								if (!st.hasMoreTokens())
									throw new ArgumentRequiredException("To what?");

								String setto = st.nextToken();

								if (setto.equalsIgnoreCase("to")) {
									if (!st.hasMoreTokens())
										throw new ArgumentRequiredException("To...?");
										
									setto=st.nextToken();
								}

								int newlevel=0;
								try {
									// A non-integer level is reported back with the word the
									// caller typed.
									newlevel = Integer.parseInt(setto);
								}
								catch (NumberFormatException nfe) {
									throw new SorryCantDoThatException("Is "+setto+" an integer? Don't think so...");
								}

								if (access<newlevel)
									throw new SorryCantDoThatException("Sorry, you need higher access than the level you're trying to set");

								doChangeGroupLevel(changegru,newlevel);
							}
						}
					}
				}
				else if (token.equals("new") || token.equals("add") || token.equals("create") || token.equals("ny") || token.equals("lgg")) {
					// Covers new, add and create plus two Swedish words; "lgg" must be followed by
					// "till".
					if (access<4)
						throw new NotAuthorizedException(5);

					// Swedish
					if (token.equals("lgg")) {
						if (!st.hasMoreTokens())
							throw new SpeakEnglishBitteException();
						if (!st.nextToken().equalsIgnoreCase("till"))
							throw new SpeakEnglishBitteException();
					}

					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("new what?");

					String newthing = st.nextToken().toLowerCase();

					// The name is required before the kind is checked, so "new group" without a
					// name fails on the name first.
					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("name");

					String name = st.nextToken();

					if (newthing.equals("user") || newthing.equals("dude") || newthing.equals("nerd") || newthing.equals("anvndare")) {
						Group group;

						if (!st.hasMoreTokens())
							throw new ArgumentRequiredException("group or level");

						String temp = st.nextToken();
						if (temp.equalsIgnoreCase("as")) {
							if (!st.hasMoreTokens())
								throw new ArgumentRequiredException("As what, master?");
							
							temp=st.nextToken();
						}

						try {
							// The word is tried as a level number first and as a group name
							// second: "add user bob as 3" uses the group at level 3, and "add user
							// bob as <name>" uses the group with that name.
							group = GroupNode.getGroupByLevel(Integer.parseInt(temp));
						}
						catch (NumberFormatException nfe) {
							group = GroupNode.getGroupByName(temp);
						}

						if (group==null)
							throw new ArgumentRequiredException("existing group");

						// A caller cannot create a user in a group above their own level.
						if (access<group.getLevel())
							throw new NotAuthorizedException(group.getLevel());

						doNewUser(name,group);
					}
					else if (newthing.equals("group") || newthing.equals("grupp")) {
						// Future: Groups
						throw new NotImplementedYetException();
					}
					else
						throw new ArgumentRequiredException("user, maybe? :)");
				}
				else if (token.equals("delete") || token.equals("remove") || token.equals("ta")) {
					// Forms: delete/remove user <name>, or "ta bort user <name>", where "ta" must
					// be followed by "bort".
					if (access<4)
						throw new NotAuthorizedException(5);

					if (token.equals("ta")) {
						if (!st.hasMoreTokens())
							throw new SpeakEnglishBitteException();
						
						if (!st.nextToken().equalsIgnoreCase("bort"))
							throw new SpeakEnglishBitteException();
					}
					
					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("remove what?");

					String remthing = st.nextToken().toLowerCase();

					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("remove who?");

					String remname = st.nextToken();

					if (remthing.equals("user") || remthing.equals("dude") || remthing.equals("nerd") || remthing.equals("anvndare")) {
						// An unknown name skips the level check and reaches doRemoveUser, which
						// answers that no such user exists.
						User remdude = UserNode.getUserByName(remname);
						if (remdude!=null && access<remdude.getGroup().getLevel())
							throw new SorryCantDoThatException("You need higher access than the user you're trying to remove");

						doRemoveUser(remname);
					}
					else if (remthing.equals("group") || remthing.equals("grupp")) {
						// Future: Groups
						throw new NotImplementedYetException();
					}
					else
						throw new ArgumentRequiredException("user, perhaps? :)");
				}
				else if (token.equals("user")) {
					// Grammar: user info <name>, needing level 3; "info" is matched
					// case-insensitively, and any other word is consumed with no reply.
					if (!st.hasMoreTokens())
						throw new ArgumentRequiredException("User what?");

					if (st.nextToken().equalsIgnoreCase("Info")) {
						if (access<3)
							throw new NotAuthorizedException(3);

						if (!st.hasMoreTokens())
							throw new ArgumentRequiredException("on whom?");

						User about = UserNode.getUserByName(st.nextToken(),true);
						if (about==null)
							throw new ArgumentRequiredException("Somebody I know");

						doUserInfo(about);
					}
				}
				else if (token.equals("sugar")) {
					// Replies only when the next two words are exactly "on top", in any case.
					if (st.hasMoreTokens()) {
						if (st.nextToken().equalsIgnoreCase("on")) {
							if (st.hasMoreTokens()) {
								if (st.nextToken().equalsIgnoreCase("top")) {
									say(new RandomString("Honey bunney/And cream?/Sweetie").toString());
								}
							}
						}
					}
				}
			}
		}
		catch (ArgumentRequiredException are) {
			// Each exception type becomes one reply sent where the message came from, addressed by
			// the raw sender name rather than calledBy.
			talkOrWhisper(2,"Argument required: "+are.getMessage(),user,inChan);
		}
		catch (NotAuthorizedException nae) {
			// The exception's message is placed before " access required.", so it carries the
			// needed level or the phrase given where it was thrown.
			talkOrWhisper(2,"You're not authorized to do that, "+user+". "+nae.getMessage()+" access required.",user,inChan);
		}
		catch (NotImplementedYetException nie) {
			talkOrWhisper(2,"Sorry, that feature is not implemented yet... Stay tuned. :)",user,inChan);
		}
		catch (SpeakEnglishBitteException sebe) {
			talkOrWhisper(2,"Speak English, bitte!",user,inChan);
		}
		catch (SorryCantDoThatException scdte) {
			talkOrWhisper(2,"Sorry, can't do that, "+scdte,user,inChan);
		}
		catch (Exception e) {
			// Unexpected exceptions are also logged at level 3 with the method name.
			talkOrWhisper(2,"Um, that didn't work, "+e+" - sorry! :(",user,inChan);
			Bot.message(3,"Error in ServiceManager.onMessage(): "+e);
		}
	}

	/**
	 * Replies go to the speaker and place recorded by the last onMessage call for a known user.
	 */
	void say(String blurt) {
		talkOrWhisper(2,blurt,calledBy,calledInChan);
	}

	/**
	 * In the channel the text is sent as is; otherwise it is prefixed so it is whispered: who
	 * "bob" and text "Hi" give "/msg bob Hi".
	 */
	void talkOrWhisper(int priority, String text, String who, boolean inChan) {
		if (inChan==true)
			bot.send(priority,text);

		else
			bot.send(priority,"/msg "+who+" "+text);
	}
}
