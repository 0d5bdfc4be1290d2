/*
 * Checks a program's weekly reminders: AlarmsActivity lists seven weekdays from the locale's first
 * day, ticking a day or picking a time schedules a weekly repeating alarm whose PendingIntent
 * carries "timer:" data, unticking cancels it, a fired alarm posts a notification that opens the
 * program, and a boot broadcast schedules the enabled reminders again. Scheduled alarms and
 * notifications are read from Robolectric's shadows of the system services, and each test starts
 * from a fresh install.
 */
package lanveto.just6weeks.lib;

import static lanveto.just6weeks.lib.WorkoutFlowTest.latestDialog;
import static lanveto.just6weeks.lib.WorkoutFlowTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.activities.AlarmsActivity;
import lanveto.just6weeks.lib.activities.MainActivity;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.Global;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The service the app schedules on, so its shadow lists what the app set.
     */
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() {
        AppState.reset();
    }

    /**
     * Rows count from the locale's first weekday, not from Calendar's weekday numbers.
     */
    private static LinearLayout row(AlarmsActivity alarms, int index) {
        return (LinearLayout) ((LinearLayout) alarms.findViewById(R.id.layoutAlarms)).getChildAt(index);
    }

    private static CheckBox box(AlarmsActivity alarms, int index) {
        return row(alarms, index).findViewById(R.id.checkBoxEnable);
    }

    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    /**
     * In en-GB the week starts on Monday, so row 0 is Monday and row 6 Sunday; a new alarm shows
     * 00:00.
     */
    @Test
    @Config(qualifiers = "en-rGB")
    public void sevenWeekdaysFromTheLocalesFirstDay() {
        AlarmsActivity alarms = start(AlarmsActivity.class, 0);
        assertEquals(7, ((LinearLayout) alarms.findViewById(R.id.layoutAlarms)).getChildCount());
        assertEquals("Monday", box(alarms, 0).getText().toString());
        assertEquals("Sunday", box(alarms, 6).getText().toString());
        assertEquals("00:00", ((TextView) row(alarms, 0).findViewById(R.id.textTime)).getText().toString());
    }

    @Test
    public void tickingADaySetsAWeeklyAlarmAndUntickingCancelsIt() {
        // In the default locale the week starts on Sunday, so row 3 is Wednesday.
        AlarmsActivity alarms = start(AlarmsActivity.class, 2);
        assertEquals("Sunday", box(alarms, 0).getText().toString());
        box(alarms, 3).setChecked(true);

        // One tick leaves one alarm, repeating every 604,800,000 ms (seven days), at the next
        // Wednesday 00:00 within the coming week.
        ScheduledAlarm alarm = scheduled().get(0);
        assertEquals(7 * 24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L);
        // The data holds program 2, then 3 for the ticked Wednesday.
        assertEquals("timer:2;3", shadowOf(alarm.operation).getSavedIntent().getDataString());

        box(alarms, 3).setChecked(false);
        assertEquals(0, scheduled().size());
        // Reopening the screen shows the unticked state was stored.
        alarms = start(AlarmsActivity.class, 2);
        assertTrue(!box(alarms, 3).isChecked());
    }

    @Test
    public void timeButtonSetsTheTimeAndTicksTheDay() {
        // The list stays open so it can be checked later for the new alarm on resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlarmsActivity alarms = start(AlarmsActivity.class, 0);
        // Row 1 is Monday; its time button opens a dialog holding a TimePicker.
        row(alarms, 1).findViewById(R.id.btnTime).performClick();
        AlertDialog dialog = latestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button queued before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Picking a time also ticks the day; the text follows the default locale's 12-hour clock.
        assertTrue(box(alarms, 1).isChecked());
        assertEquals("07:30 AM", ((TextView) row(alarms, 1).findViewById(R.id.textTime)).getText().toString());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled().get(0).getTriggerAtMs());
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        alarms = start(AlarmsActivity.class, 0);
        assertTrue(box(alarms, 1).isChecked());

        // Pause and resume reload the icons; findViewById on the list returns the first item's
        // icon, program 0's.
        main.pause().resume();
        assertEquals(R.drawable.alarm_on, MainActivityTest.drawableOf(main.get().findViewById(R.id.layoutTrainings), R.id.imageViewAlarm));
    }

    @Test
    public void reminderPostsANotificationThatOpensTheProgram() throws Exception {
        // Program 3 at day 4 is week 2 day 2, the text the notification shows.
        Global.setDay(context, 3, 4);
        AlarmsActivity alarms = start(AlarmsActivity.class, 3);
        box(alarms, 5).setChecked(true);
        // Fires the alarm's PendingIntent at once instead of at its time, then lets the main
        // looper deliver it.
        scheduled().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 3, the program's index; none exists under 0.
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("Squats", shadowOf(notification).getContentTitle().toString());
        assertEquals("Week 2   Day 2", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The notification opens the list with "timer:3", the data that opens program 3 there.
        assertEquals("timer:3", open.getDataString());
        assertNull(shadowOf(manager).getNotification(0));
    }

    @Test
    public void afterBootEveryEnabledReminderIsSetAgain() {
        // Three reminders are set and one of program 4 is unticked again, so two stay enabled, one
        // of them for program 4.
        SettingsTest.remind(context, 0, 2);
        SettingsTest.remind(context, 4, 6);
        SettingsTest.remind(context, 4, 0);
        box(start(AlarmsActivity.class, 4), 0).setChecked(false);
        // Cancelling every alarm mimics a reboot, which clears the scheduled alarms while the
        // table keeps the reminders.
        for (ScheduledAlarm alarm : scheduled()) {
            alarmManager.cancel(alarm.operation);
        }
        assertEquals(0, scheduled().size());

        // The boot broadcast is limited to the app's package; the looper runs so the receiver gets
        // it.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two enabled reminders are scheduled again.
        assertEquals(2, scheduled().size());
        RecordsDBHelper db = new RecordsDBHelper(context).open();
        assertEquals(1, db.countEnabledAlarmsByTraning(4));
        db.close();
    }
}
