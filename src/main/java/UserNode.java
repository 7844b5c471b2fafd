/**
 * Keeps every User in one process-wide doubly linked list through the static first, last and
 * active fields, and answers lookups and counts by walking from first. Constructing a node appends
 * it at the end; remove unlinks it and decrements active. The array getters size their array with
 * a count method, then fill it in a second walk, so the count's filter and the fill's filter must
 * agree. Level ranges include both ends, and the no-argument forms use 0 to 5. Nothing here is
 * synchronized.
 */
public class UserNode {
	User user;
	UserNode next;
	UserNode prev;
	
	static UserNode first, last;
	static int active;
	
	/**
	 * Appending happens as part of construction; creating two nodes for one user lists and counts
	 * that user twice.
	 */
	public UserNode(User user) {
		this.user = user;
		if (first == null) {
			first = this;
			prev = null;
		} else {
			last.next = this;
			prev = last;
		}
		last = this;
		next = null;
		
		active++;
	}

	public static int countInChannel() {
		int temp = 0;
		UserNode node = first;

		while (node != null) {
			if (node.getUser().isInChannel()) temp++;
			node = node.next;
		}

		return temp;
	}
	
	public static int countOnline() {
		return countOnline(0, 5);
	}

	public static int countOnline(int minLevel, int maxLevel) {
		int temp = 0;
		UserNode node = first;

		while (node != null) {
			if (node.getUser().isOnline() && node.getUser().getGroup().getLevel() >= minLevel && node.getUser().getGroup().getLevel() <= maxLevel) temp++;
			node = node.next;
		}

		return temp;
	}
	
	public static int countUsers() {
		return active;
	}

	/**
	 * Returns 0 when no group has that level.
	 */
	public static int countUsersInGroup(int level) {
		Group tempG = GroupNode.getGroupByLevel(level);

		if (tempG == null)
			return 0;
		else
			return countUsersInGroup(tempG);
	}

	public static int countUsersInGroup(Group group) {
		int temp = 0;
		UserNode node = first;

		while (node != null) {
			// Groups are compared by reference, not by name.
			if (node.getUser().getGroup() == group) temp++;
			node = node.next;
		}

		return temp;
	}
	
	public static int getActive() {
		return active;
	}
	
	public static UserNode getFirst() {
		return first;
	}
	
	public UserNode getNext() {
		return next;
	}
	
	/**
	 * Matches by reference identity and returns null when the user is not listed.
	 */
	public static UserNode getNode(User user) {
		UserNode curNode = first;
		while (curNode != null) {
			if (curNode.user == user) return curNode;
			curNode = curNode.next;
		}
		return null;
	}
	
	public User getUser() {
		return user;
	}
	
	/**
	 * Returns the first case-sensitive match in list order, or null.
	 */
	public static User getUserByName(String name) {
		UserNode node = first;

		while (node != null) {
			if (node.getUser().getName().equals(name)) return node.getUser();
			node = node.next;
		}

		return null;
	}

	/**
	 * With ignoreCase false this defers to the exact-match search.
	 */
	public static User getUserByName(String name, boolean ignoreCase) {
		if (!ignoreCase) return getUserByName(name);

		UserNode node = first;

		while (node != null) {
			if (node.getUser().getName().equalsIgnoreCase(name)) return node.getUser();
			node = node.next;
		}

		return null;
	}
	
	public static User[] getUsersInChannel() {
		User[] users = new User[countInChannel()];
		UserNode node = first;

		int loop = 0;
		while (node != null) {
			if (node.getUser().isInChannel()) {
				users[loop] = node.user;
				loop++;
			}
			node = node.next;
		}

		return users;
	}
	
	public static User[] getUsersInGroup(Group group) {
		User[] users = new User[countUsersInGroup(group)];
		UserNode node = first;

		int loop = 0;
		while (node != null) {
			if (node.user.getGroup() == group) {
				users[loop] = node.user;
				loop++;
			}
			node = node.next;
		}

		return users;
	}
	
	/**
	 * The array is sized by countOnline(0, 5) but filled by isOnline alone.
	 */
	public static User[] getUsersOnline() {
		User[] users = new User[countOnline()];
		UserNode node = first;

		int loop = 0;
		while (node != null) {
			if (node.getUser().isOnline()) {
				users[loop] = node.getUser();
				loop++;
			}
			node = node.next;
		}

		return users;
	}
	
	/**
	 * Relinks the neighbours and moves first or last as needed; removing the only node sets both
	 * to null. The removed node keeps its own next, so a walk standing on it can still step
	 * forward.
	 */
	public void remove() {
		if (first == this) {
			first = next;
		} else {
			prev.next = next;
		}

		if (last == this) {
			last = prev;
		} else {
			next.prev = prev;
		}
		
		active--;
	}

	/**
	 * Throws NullPointerException when the user is not in the list.
	 */
	public static void remove(User user) {
		getNode(user).remove();
	}
	
	public static String userNames() {
		StringBuffer list = new StringBuffer();
		UserNode node = first;

		while (node != null) {
			list.append(" " + node.getUser().getName());
			node = node.next;
		}

		// trim drops the leading space; an empty list gives an empty string.
		return list.toString().trim();
	}
	
	public static String userNamesOnline() {
		return userNamesOnline(0, 5);
	}

	public static String userNamesOnline(int minLevel, int maxLevel) {
		StringBuffer list = new StringBuffer();
		UserNode node = first;

		while (node != null) {
			// A name is added only when the user is online and the group level lies within
			// minLevel..maxLevel inclusive.
			if (node.getUser().isOnline() && node.getUser().getGroup().getLevel() >= minLevel && node.getUser().getGroup().getLevel() <= maxLevel) list.append(" " + node.getUser().getName());
			node = node.next;
		}

		return list.toString().trim();
	}
}
