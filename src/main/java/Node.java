/**
 * Abstract base for one program-wide doubly linked list. Because first, last and active are
 * static, every subclass shares a single head, tail and count. Each subclass constructor runs this
 * one implicitly, so every Memo is appended at the tail when created.
 */
public abstract class Node
{
    Node next;
    Node prev;
    
    static Node first;
    static Node last;
    static int active = 0;

    public Node()
    {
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

                active++;
    }


    static int getActive()
    {
        return active;
    }

    public static Node getFirst()
    {
        return first;
    }

    public Node getNext()
    {
        return next;
    }

    public void remove()
    {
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


} // End Node.java
