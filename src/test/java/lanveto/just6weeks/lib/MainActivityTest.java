/*
 * Checks the start screen's list of five programs: titles and progress, the reminder icon drawn
 * from the alarms table, expanding one item at a time, the choices offered for a completed
 * program, and opening a program from "timer:" data. Every test begins from a fresh install
 * through AppState.reset, where each program is at week 1 day 1 and needs its test.
 */
package lanveto.just6weeks.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.activities.InitialTestActivity;
import lanveto.just6weeks.lib.activities.MainActivity;
import lanveto.just6weeks.lib.db.Alarm;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.Global;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void startListsTheFivePrograms() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        LinearLayout list = activity.findViewById(R.id.layoutTrainings);

        // Titles in list order; the position of an item is the program index that Global takes.
        String[] titles = {"Push-ups", "Sit-ups", "Dips", "Squats", "Pull-ups"};
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            View item = list.getChildAt(i);
            assertEquals(titles[i], text(item, R.id.textViewTraining));
            assertEquals("Week 1   Day 1", text(item, R.id.textViewWeekNDay));
            assertEquals("Start", text(item, R.id.btnStart));
        }
    }

    /**
     * Text of the TextView with that id under parent; other tests use it as well, and a view of
     * another type fails the cast.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View item(MainActivity main, int training) {
        return ((LinearLayout) main.findViewById(R.id.layoutTrainings)).getChildAt(training);
    }

    @Test
    public void alarmIconIsOnWhileADayOfTheProgramIsOn() {
        // Only program 1 gets an enabled alarm, written through createAlarm and then updateAlarm
        // before the list is built, so its icon is on and program 0's stays off.
        Alarm alarm = new Alarm();
        alarm.setDayOFWeek(3);
        alarm.setEnable(true);
        RecordsDBHelper db = new RecordsDBHelper(RuntimeEnvironment.getApplication()).open();
        db.createAlarm(1, alarm);
        db.updateAlarm(1, alarm);
        db.close();

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(R.drawable.alarm_off, drawableOf(item(main, 0), R.id.imageViewAlarm));
        assertEquals(R.drawable.alarm_on, drawableOf(item(main, 1), R.id.imageViewAlarm));
    }

    /**
     * Reads, through the Robolectric shadow, the resource the drawable was created from, so the
     * check compares resource ids and not bitmaps.
     */
    static int drawableOf(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAnItemExpandsItAndCollapsesTheOther() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Heights are in pixels, so the dp values below are scaled by density: at density 2, 69 dp
        // is 138 px.
        float density = main.getResources().getDisplayMetrics().density;
        item(main, 0).findViewById(R.id.imageButtonInfoBG).performClick();
        // Lets the expand animation run to its end before the next tap.
        WorkoutFlowTest.idle(1000);
        item(main, 2).findViewById(R.id.imageButtonInfoBG).performClick();
        WorkoutFlowTest.idle(1000);

        // Item 0 is collapsed back to 69 dp with its info button shown again; item 2 is expanded
        // to 148 dp, its button gone and its background fully faded in.
        assertEquals(Math.round(69 * density), item(main, 0).findViewById(R.id.layoutTrainingInfo).getHeight());
        assertEquals(View.VISIBLE, item(main, 0).findViewById(R.id.imageButtonInfoBG).getVisibility());
        assertEquals(Math.round(148 * density), item(main, 2).findViewById(R.id.layoutTrainingInfo).getHeight());
        assertEquals(View.GONE, item(main, 2).findViewById(R.id.imageButtonInfoBG).getVisibility());
        assertEquals(1f, item(main, 2).findViewById(R.id.imageViewInfoBG).getAlpha(), 0f);
        assertEquals(0f, item(main, 0).findViewById(R.id.imageViewInfoBG).getAlpha(), 0f);
    }

    @Test
    public void finishedProgramGoesOnFromWeekFourOrWeekOne() {
        // Day 18 of program 4 is past its 18 days and is shown as "Completed".
        Global.setDay(RuntimeEnvironment.getApplication(), 4, 18);
        Global.setNeedTest(RuntimeEnvironment.getApplication(), 4, false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Completed", text(item(main, 4), R.id.textViewWeekNDay));

        item(main, 4).findViewById(R.id.btnStart).performClick();
        // The positive answer restarts the program from week 4 and asks for a test again.
        WorkoutFlowTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Week 4   Day 1", text(item(main, 4), R.id.textViewWeekNDay));
        assertTrue(Global.getNeedTest(4));

        // main is a Context too; the program is put back at day 18 to try the other answer.
        Global.setDay(main, 4, 18);
        item(main, 4).findViewById(R.id.btnStart).performClick();
        // The negative answer restarts from week 1, day 0.
        WorkoutFlowTest.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Week 1   Day 1", text(item(main, 4), R.id.textViewWeekNDay));
        assertEquals(0, Global.getDay(4));
    }

    @Test
    public void timerDataOpensTheProgram() {
        // "timer:3" names program 3; on a fresh install it still needs its test, so the list opens
        // InitialTestActivity with extra 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("timer:3"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(InitialTestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("training", -1));
    }
}
