package lanveto.just6weeks.lib.db;

/**
 * One weekday reminder of a training. A new alarm is 00:00 and disabled, as the alarms table's
 * defaults; the enabled flag is stored in that table as 1 or 0.
 */
public class Alarm {
    private int dayOFWeek;
    private int hour;
    private int minute;
    private boolean enable;

    public int getDayOFWeek() {
        return dayOFWeek;
    }

    public void setDayOFWeek(int dayOFWeek) {
        this.dayOFWeek = dayOFWeek;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int isEnableAsInteger() {
        return enable ? 1 : 0;
    }

    public void setEnableAsInteger(int enable) {
        this.enable = enable == 1;
    }
}
