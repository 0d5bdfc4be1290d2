/*
 * Holds one alarm's day of week, hour, minute and on/off flag, with getters and no setters; the
 * no-argument constructor leaves every field at zero or false.
 */
package lanveto.just6weeks.lib.db;

public class AlarmFirebase {
    private int dayOFWeek;
    private int hour;
    private int minute;
    private boolean enable;

    public AlarmFirebase() {

    }

    public AlarmFirebase(int dayOFWeek, int hour, int minute, boolean enable) {
        this.dayOFWeek = dayOFWeek;
        this.hour = hour;
        this.minute = minute;
        this.enable = enable;
    }

    public int getDayOFWeek() {
        return dayOFWeek;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isEnable() {
        return enable;
    }
}
