/*
 * Holds one user group: a name, a numeric level, flags for kicking, removing, notifications and
 * channel monitoring, and three override flags. A group round-trips through one tab-separated
 * line: toString writes the fields in a fixed order, and the String-and-boolean constructor reads
 * them back in that same order, so the two must change together. The other accessors and setters
 * read and write the fields directly. channelMonitoring and the override flags have getters but no
 * setters, so only parsing sets them.
 */
import java.util.StringTokenizer;

public class Group
{
    String name;
    
    boolean autoKick;
    boolean autoRemove;

    boolean notifyMe;
    boolean notifyOthers;
    boolean channelMonitoring;

    boolean overrideNotifyMe;
    boolean overrideNotifyOthers;
    boolean overrideChannelMonitoring;
    
    /**
     * Compared numerically elsewhere: the message handler undoes a ban made by a user whose group
     * level is below 4, and GroupNode can look a group up by this value.
     */
    int level;
    
    /**
     * Shared by every group. A name containing a tab would split into extra tokens when parsed and
     * shift every later field.
     */
    static String SEPARATOR = "\t";


    
    // Constructors
    
    // Default Constructor
    public Group()
    {
    }
    
    public Group(String name)
    {
        this(name, 0);
    }
    
    /**
     * notifyMe, notifyOthers, channelMonitoring and the override flags are not assigned here, so
     * they keep Java's default of false.
     */
    public Group(String name, int level)
    {
        this.name = name;
        this.level = level;
        autoKick = false;
        autoRemove = false;
    }
    
    public Group(String string, boolean parseFromString)
    {
        // Expects the ten fields in the order toString writes them. Fewer tokens throw
        // NoSuchElementException and a non-integer level throws NumberFormatException. A flag
        // reads true only for the text true in any letter case, and extra tokens are ignored.
        StringTokenizer st = new StringTokenizer(string, SEPARATOR);
        
        this.name = st.nextToken();
        this.level = Integer.parseInt(st.nextToken());
        this.autoKick = new Boolean(st.nextToken()).booleanValue();
        this.autoRemove = new Boolean(st.nextToken()).booleanValue();
        this.notifyMe = new Boolean(st.nextToken()).booleanValue();
        this.notifyOthers = new Boolean(st.nextToken()).booleanValue();
        this.channelMonitoring = new Boolean(st.nextToken()).booleanValue();
        this.overrideNotifyMe = new Boolean(st.nextToken()).booleanValue();
        this.overrideNotifyOthers = new Boolean(st.nextToken()).booleanValue();
        this.overrideChannelMonitoring = new Boolean(st.nextToken()).booleanValue();
    }
    
    
    
    // "Set In Stone" Group Options
    
    public boolean autoKick() { return autoKick; }
    public boolean autoRemove() { return autoRemove; }
    public boolean channelMonitoring() { return channelMonitoring; }
    
    
    
    // Accessors
    
    public String getAOrAn()
    {
        // Picks the article from the name's first letter, ignoring case: "Admin" gives "an" and
        // "Moderator" gives "a". An empty name makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        if ("aoueiy".indexOf(Character.toLowerCase(name.charAt(0))) >= 0)
            return "an";
            
        return "a";
    }
    
    public int getLevel()
    {
        return level;
    }
    
    public String getName()
    {
        return name;
    }



    // "Pliable" Group Options

    public boolean notifyMe() { return notifyMe; }
    public boolean notifyOthers() { return notifyOthers; }



    // Override Group Options

    public boolean overrideChannelMonitoring() { return overrideChannelMonitoring; }
    public boolean overrideNotifyMe() { return overrideNotifyMe; }
    public boolean overrideNotifyOthers() { return overrideNotifyOthers; }



    // Set "Set In Stone" Group Options

    public void setAutoKick(boolean b) { autoKick = b; }
    public void setAutoRemove(boolean b) { autoRemove = b; }
    public void setLevel(int level) { this.level = level; }
    public void setName(String name) { this.name = name; }



    // Set "Pliable" Group Options

    public void setNotifyMe(boolean b) { notifyMe = b; }
    public void setNotifyOthers(boolean b) { notifyOthers = b; }




    // Convert the group to a String
    public String toString()
    {
        // Example: new Group("Staff", 2) gives "Staff\t2\tfalse" followed by seven more
        // tab-separated "false" values.
        StringBuffer string = new StringBuffer();
        
        string.append(name);
        string.append(SEPARATOR + Integer.toString(level));
        string.append(SEPARATOR + autoKick);
        string.append(SEPARATOR + autoRemove);
        string.append(SEPARATOR + notifyMe);
        string.append(SEPARATOR + notifyOthers);
        string.append(SEPARATOR + channelMonitoring);
        string.append(SEPARATOR + overrideNotifyMe);
        string.append(SEPARATOR + overrideNotifyOthers);
        string.append(SEPARATOR + overrideChannelMonitoring);
        
        return string.toString();
    } 
    

} // End Group.java
