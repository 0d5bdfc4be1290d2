package lanveto.just6weeks.lib.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One finished workout: its day, the reps of its sets joined by ", ", and when it was done. The
 * date is kept in millis; as text it is "yyyy-MM-dd HH:mm:ss.SSS", which sorts by time and reads
 * back to the same millis.
 */
public class TrainingRecord {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private int id;
    private int day;
    private String sets;
    private long date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getSets() {
        return sets;
    }

    public void setSets(String sets) {
        this.sets = sets;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDateString() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(date));
    }

    /**
     * Text that is no such date leaves the date unchanged.
     */
    public void setDateString(String dateString) {
        try {
            date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
