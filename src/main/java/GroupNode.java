/**
 * Keeps every Group in one program-wide doubly linked list held in static fields, so all GroupNode
 * instances share a single head, tail and count. Creating a node appends it at the tail, and
 * remove unlinks it and lowers the count. The static lookups walk from the head in insertion order
 * and return the first match, or null if nothing matches. getGroupByLevel matches by level,
 * getGroupByName by name ignoring case, and getNode by object identity.
 */
public class GroupNode
{
    GroupNode next;
    GroupNode prev;
    
    static GroupNode first;
    static GroupNode last;
    static int active;

    Group group;


    public GroupNode(Group group)
    {
        this.group = group;
        
        if (first == null)
        {
            first = this;
            prev = null;
        }
        else
        {
            last.next = this;
            prev = last;
        }
            
        last = this;
        next = null;
        
        // countGroups and getActive both return this count, which moves only in this constructor
        // and in remove.
        active++;
    }


    public static int countGroups()
    {
        return active;
    }
    
    public static int getActive()
    {
        return active;
    }
    
    public static GroupNode getFirst()
    {
        return first;
    }


    public Group getGroup()
    {
        return group;
    }
    
    
    public static Group getGroupByLevel(int level)
    {
        GroupNode curNode = first;
        
        while (curNode != null)
        {
            if (curNode.group.getLevel() == level)
                return curNode.group;
                
            curNode = curNode.getNext();
        }
        
        return null;
    }
    
    
    public static Group getGroupByName(String name)
    {
        GroupNode curNode = first;
        
        while (curNode != null)
        {
            if (curNode.group.getName().equalsIgnoreCase(name))
                return curNode.group;
                
            curNode = curNode.next;
        }
        
        return null;
    }

    
    public GroupNode getNext()
    {
        return next;
    }
    
    
    public static GroupNode getNode(Group group)
    {
        GroupNode curNode = first;
        
        while (curNode != null)
        {
            if (curNode.getGroup() == group)
                return curNode;
                
            curNode = curNode.next;
        }
        
        return null;
    }
    
    
    public static String groupNames()
    {
        StringBuffer ret = new StringBuffer();
        GroupNode curNode = first;
        
        while (curNode != null)
        {
            ret.append(" " + curNode.group.getName()); 
            curNode = curNode.next;
        }
        
        // Builds a space-separated list and trims the leading space: groups "A" and "B" give "A
        // B", and an empty list gives an empty string.
        return ret.toString().trim();
    }
    
    
    public void remove()
    {
        // The if/else pairs keep the static head and tail right at either end of the list. The
        // removed node keeps its own next and prev.
        if (first == this)
            first = next;
        else
            prev.next = next;
            
        if (last == this)
            last = prev;
        else
            next.prev = prev;
            
        active--;
    }
    
    
    public static void remove(Group group)
    {
        // getNode compares references, so a group not in the list makes it return null and this
        // call throw NullPointerException.
        getNode(group).remove();
    }
    

} // End GroupNode.java
