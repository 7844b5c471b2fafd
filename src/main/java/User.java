/*
 * Holds one tracked user: name, group, notification and channel-monitoring preferences,
 * win/loss/disc counts, a where string and a seen time, plus runtime flags for online, in-channel
 * and check state. toString writes ten tab-separated fields in the same order the string
 * constructor reads them, so a saved line can be parsed back. The runtime flags and logoff are not
 * written, so a parsed user starts offline, out of channel and unchecked. The notifyMe,
 * notifyOthers and channelMonitoring accessors let the user's group override the user's own
 * setting.
 */
import java.util.StringTokenizer;

public class User {
	String name;
	
	Group group;
	
	String mode;
	String where;
	
	boolean online;
	boolean inChan;
	boolean checkState;
	
	boolean notifyMe;
	boolean notifyOthers;
	boolean channelMonitoring;
	
	int wins;
	int loss;
	int disc;
	
	long seen;
	long logoff;
	
	static final String SEPARATOR = "\t";
	
	public User() {
	}
	
	/**
	 * Fewer than ten tokens makes nextToken throw NoSuchElementException, and a non-numeric count
	 * or time throws NumberFormatException. StringTokenizer skips empty fields, so an empty value
	 * shifts every later field. Each Boolean is true only for the text "true", ignoring case.
	 */
	public User(String s) {
		StringTokenizer st = new StringTokenizer(s, SEPARATOR);
		
		name = st.nextToken();
		group = GroupNode.getGroupByName(st.nextToken());

		notifyMe = new Boolean( st.nextToken() ).booleanValue();
		notifyOthers = new Boolean( st.nextToken() ).booleanValue();
		channelMonitoring = new Boolean( st.nextToken() ).booleanValue();
		
		wins = Integer.parseInt( st.nextToken() );
		loss = Integer.parseInt( st.nextToken() );
		disc = Integer.parseInt( st.nextToken() );
		
		where = st.nextToken();
		
		seen = Long.parseLong( st.nextToken() );
		// logoff is not stored, so it starts equal to the saved seen time.
		logoff = seen;
		
		online = false;
		inChan = false;
		checkState = false;
	}
	
	/**
	 * channelMonitoring and the counts keep Java defaults (false, 0), and where stays null, so
	 * toString would write "null" for it.
	 */
	public User(String name, Group group) {
		this.name = name;
		this.group = group;
		
		notifyMe = true;
		notifyOthers = true;
		
		online = false;
		inChan = false;
		checkState = false;
	}
	
	/**
	 * When the group overrides, its value wins over the user's flag; e.g. user false with a group
	 * override of true gives true.
	 */
	public boolean channelMonitoring() {
		return (group.overrideChannelMonitoring() ? group.channelMonitoring() : channelMonitoring);
	}
	
	public boolean checkState() {
		return checkState;
	}
	
	public int getDisc() {
		return disc;
	}
	
	public Group getGroup() {
		return group;
	}
	
	public long getLogoff() {
		return logoff;
	}
	
	public int getLoss() {
		return loss;
	}

	public String getMode() {
		return mode;
	}
	
	public String getName() {
		return name;
	}
	
	public long getSeen() {
		return seen;
	}

	/**
	 * Returns a new array in the order wins, loss, disc, which is the order setStats(int[]) reads.
	 */
	public int[] getStats() {
		int[] stats = new int[3];

		stats[0] = wins;
		stats[1] = loss;
		stats[2] = disc;

		return stats;
	}	
	
	public String getWhere() {
		return where;
	}
	
	public int getWins() {
		return wins;
	}

	/**
	 * Requires online too, so an inChan left true after going offline does not count.
	 */
	public boolean isInChannel() {
		return inChan && online;
	}
	
	public boolean isOnline() {
		return online;
	}
	
	public boolean notifyMe() {
		return (group.overrideNotifyMe() ? group.notifyMe() : notifyMe);
	}
	
	public boolean notifyOthers() {
		return (group.overrideNotifyOthers() ? group.notifyOthers() : notifyOthers);
	}
	
	
	public void setChannelMonitoring(boolean b) {
		channelMonitoring = b;
	}
	
	public void setCheckState(boolean b) {
		checkState = b;
	}
	
	public void setDisc(int disc) {
		this.disc = disc;
	}
	
	public void setGroup(Group group) {
		this.group = group;
	}	
	
	public void setInChannel(boolean b) {
		inChan = b;
	}
	
	public void setLoss(int loss) {
		this.loss = loss;
	}
	
	public void setMode(String mode) {
		this.mode = mode;
	}	

	public void setName(String name) {
		this.name = name;
	}
	
	public void setNotifyMe(boolean b) {
		notifyMe = b;
	}
	
	public void setNotifyOthers(boolean b) {
		notifyOthers = b;
	}
	
	/**
	 * checkState follows online; UserManager treats an online user whose checkState is false as
	 * logged off.
	 */
	public void setOnline(boolean b) {
		online = b;
		setCheckState(online);
	}		
	
	public void setSeen(long seen) {
		this.seen = seen;
	}	
	
	public void setStats(int wins, int loss, int disc) {
		this.wins = wins;
		this.loss = loss;
		this.disc = disc;
	}
	
	/**
	 * The array needs at least three elements or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setStats(int[] stats) {
		this.wins = stats[0];
		this.loss = stats[1];
		this.disc = stats[2];
	}
	
	public void setWhere(String where) {
		this.where = where;
	}
	
	public void setWins(int wins) {
		this.wins = wins;
	}
	
	/**
	 * Needs a non-null group. Mode, logoff and the runtime flags are left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(name);

		sb.append(SEPARATOR + group.getName());
		sb.append(SEPARATOR + String.valueOf(notifyMe));
		sb.append(SEPARATOR + String.valueOf(notifyOthers));
		sb.append(SEPARATOR + String.valueOf(channelMonitoring));
		
		sb.append(SEPARATOR + String.valueOf(wins));
		sb.append(SEPARATOR + String.valueOf(loss));
		sb.append(SEPARATOR + String.valueOf(disc));
		
		sb.append(SEPARATOR + where);
		sb.append(SEPARATOR + String.valueOf(seen));
		
		return sb.toString();
	}

}
