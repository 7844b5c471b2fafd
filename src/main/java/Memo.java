// Keeps track of information in memos for a user.
//
public class Memo extends Node
{
    String from;
    String to;
    
    String text;
    
    long time;
    
    
    // Constructors
    
    
    public Memo(String from, String to, String text)
    {
        // Time is stored in whole seconds since the epoch, the unit RelativeTime expects.
        this(from, to, text, System.currentTimeMillis() / 1000L);
    }
    
    public Memo(String from, String to, String text, long time)
    {
        this.from = new String(from);
        this.to = new String(to);
        this.text = new String(text);
        this.time = time;
    }
    
    
    // Count the number of memos waiting for a user.
    //
    static int countMemos(String to)
    {
        int count = 0;
        // Memo shares Node's single static list, so every node in it must be a Memo or this cast
        // throws ClassCastException.
        Memo curNode = (Memo)getFirst();
        
        while (curNode != null)
        {
            // Exact, case-sensitive match on the recipient name.
            if (curNode.getTo().equals(to))
                count++;
        
            curNode = (Memo)curNode.getNext();
        }
        
        return count;
    }
    

    
    // Methods
    
    public String getFrom() { return from; }
    public String getText() { return text; }
    public long   getTime() { return time; }
    public String getTo()   { return to; }


    
    // Send a memo to all users.
    //
    public static void toAll(String from, String text)
    {
        UserNode curNode = UserNode.getFirst();
    
        while (curNode != null)
        {
            // The memo is not kept here; constructing it is what links it into the list.
            new Memo(from, curNode.getUser().getName(), "To All: " + text);
            
            curNode = curNode.getNext();
        }
    }

    // Send a memo to all users in a group.
    //
    public static void toGroup(String from, Group group, String text)
    {
        UserNode curNode = UserNode.getFirst();
    
        while (curNode != null)
        {
            // Group is compared by identity, not by name.
            if (curNode.getUser().getGroup() == group)
                new Memo(from, curNode.getUser().getName(), "To Group: " + text);
            
            curNode = curNode.getNext();
        }
    }
    
    
    // Send a memo to all online users.
    //
    public static void toOnline(String from, String text)
    {
        UserNode curNode = UserNode.getFirst();
    
        while (curNode != null)
        {
            if (curNode.getUser().isOnline())
                new Memo(from, curNode.getUser().getName(), "To Online: " + text);
            
            curNode = curNode.getNext();
        }
    }
    
    
    
} // End Memo.java
