// Keeps track of information in notes.
//
public class Note
{
    String signature;
    String text;
    
    // Special marker to tell if it's been
    // viewed or for what reason it was marked
    // otherwise.
    int mark;

    /**
     * Together with the statics below, these links form one program-wide doubly linked list of
     * notes, kept apart from the Node list.
     */
    Note prev;
    Note next;

    static Note first;
    static Note last;
    static int active = 0;

    public Note(String signature, String text)
    {
        // Mark 0 counts as unmarked for isMarked().
        this(signature, text, 0);
    }

    public Note(String signature, String text, int mark)
    {
        this.signature = new String(signature);
        this.text = new String(text);
        this.mark = mark;

        // Each new note is appended at the tail, and active counts the notes currently linked.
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

    // Count the number of notes with a given signature present.
    //
    public static int countSigned(String signature)
    {
        int count = 0;
        Note curNote = first;
        
        while (curNote != null)
        {
            if (curNote.signature.equalsIgnoreCase(signature))
                count++;
            
            curNote = curNote.next;
        }
        
        return count;
    }
    
    
    // Returns an array of notes of a given signature
    //
    public static Note[] getBySign(String signature)
    {
        // Two passes: countSigned sizes the array, then the same case-insensitive match fills it
        // in list order, so every slot is filled. No match gives an empty array.
        Note[] notes = new Note[countSigned(signature)];
        Note curNote = first;
        int count = 0;
        
        while (curNote != null)
        {
            if (curNote.signature.equalsIgnoreCase(signature))
            {
                notes[count++] = curNote;
            }
            
            curNote = curNote.next;
        }
        
        return notes;
    }


    public static Note getFirst()
    {
        return first;
    }

    public int getMark()
    {
        return mark;
    }

    public String getText()
    {
        return text;
    }


    public boolean isMarked()
    {
        if (mark != 0)
            return true;
        
        return false;
    }

    /**
     * Compares against the given value exactly, so isMarked(0) is true for an unmarked note.
     */
    public boolean isMarked(int mark)
    {
        if (this.mark == mark)
            return true;
        
        return false;
    }


    public boolean isSigned(String signature)
    {
        if (this.signature.equalsIgnoreCase(signature))
            return true;
        
        return false;
    }





    /**
     * Unlinks by patching the neighbours, or the static head and tail at either end. The removed
     * note keeps its own prev and next.
     */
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

    public void setMark(int mark)
    {
        this.mark = mark;
    }

} // End Note.java
