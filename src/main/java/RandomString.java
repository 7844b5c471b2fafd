/*
 * Picks one slash-separated option at random and keeps it as its text. For "a/b/c",
 * Math.random()*3 truncates to 0, 1 or 2, and the loop reads that many tokens plus one, ending on
 * a, b or c.
 */
import java.util.StringTokenizer;

public class RandomString
{
    String text;
    
    public RandomString(String options)
    {
        StringTokenizer st = new StringTokenizer(options, "/");
        
        int numOptions = st.countTokens();
        
        int random = (int)(Math.random() * numOptions);
        
        String option = new String();
        
        for (int i = 0; i <= random; i++)
        {
            option = st.nextToken();
        }
        
        text = option;
    }
    
    public String toString()
    {
        return text;
    }

} // End RandomString.java
