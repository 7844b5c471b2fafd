/*
 * Turns a past moment, given in seconds since the epoch, into elapsed-time text such as "2 days 3
 * hours". The elapsed milliseconds are read through a GMT calendar, so the hour, minute and second
 * fields give what is left after whole days, unaffected by the local time zone.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RelativeTime
{
    String string;

    public RelativeTime(long time)
    {
        StringBuffer ret = new StringBuffer();

        long back = System.currentTimeMillis() - time * 1000L;

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(new Date(back));

        // days is one more than the number of whole days elapsed. Elapsed 90061000 ms gives 1 + 1
        // = 2, printed as "1 day", and the rest gives "one hour one minute one second". Zero
        // elapsed yields an empty string.
        int days = (int) (back / 86400000L) + 1;
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);

        if (days == 2)
            ret.append("1 day ");
        else if (days > 2)
            ret.append(String.valueOf(days - 1) + " days ");

        if (hours == 1)
            ret.append("one hour ");
        else if (hours > 1)
            ret.append(String.valueOf(hours) + " hours ");

        if (minutes == 1)
            ret.append("one minute ");
        else if (minutes > 1)
            ret.append(String.valueOf(minutes) + " minutes ");

        if (seconds == 1)
            ret.append("one second");
        else if (seconds > 1)
            ret.append(String.valueOf(seconds) + " seconds");

        string = ret.toString().trim();
    }

    public String toString()
    {
        return string;
    }

} // End RelativeTime.java
