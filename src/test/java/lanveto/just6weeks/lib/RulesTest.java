/*
 * Checks the app's rules with Robolectric: how a training's "x2" entry and its plus set are
 * counted, how week/day, rep and reminder-time texts are formed, that arrays survive their string
 * form, and that stored program state outlasts AppState.reset(). Each test calls AppState.reset()
 * first, so it starts from the same stored values.
 */
package lanveto.just6weeks.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lanveto.just6weeks.lib.activities.TrainingActivity;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void anX2EntryIsTwoSetsAndThePlusIsTheLastSet() {
        // Program 4 shows "1x2" as its third entry, and that entry takes two sets, so the workout
        // runs to six sets.
        TrainingActivity training = WorkoutFlowTest.start(TrainingActivity.class, 4);
        assertEquals("1x2", WorkoutFlowTest.text(training, R.id.textSet3));
        // Five rounds of Done and then stopping the rest finish sets one to five and skip every
        // rest in between.
        for (int set = 0; set < 5; set++) {
            training.findViewById(R.id.btnDone).performClick();
            training.findViewById(R.id.btnStopTimer).performClick();
        }
        // After five sets the workout is still open, because the "1x2" entry counted as two of
        // them and the plus set remains.
        assertFalse(training.isFinishing());
        assertEquals("2+", WorkoutFlowTest.text(training, R.id.textMainCounter));
        training.findViewById(R.id.btnDone).performClick();
        assertTrue(training.isFinishing());
        // The recorded sets are 1 and 2, then 1 and 1 from the "1x2" entry, then 1 and the plus
        // set's 2, which gives the total 1+2+1+1+1+2 = 8.
        assertEquals("1, 2, 1, 1, 1, 2", Global.getUserSets(4));
        assertEquals(8, Utils.getTotalReps(Global.getUserSets(4)));
    }

    @Test
    public void weekAndDayText() {
        // The day index is zero-based with three days to a week: 7 gives week 7/3+1 = 3 and day
        // 7%3+1 = 2, and 17 gives week 6 and day 3.
        assertEquals("Week 1   Day 1", Utils.getWeekNDayString(context, 0));
        assertEquals("Week 3   Day 2", Utils.getWeekNDayString(context, 7));
        assertEquals("Week 6   Day 3", Utils.getWeekNDayString(context, 17));
    }

    @Test
    public void repsText() {
        // In English only 1 takes the singular, so 0 and 21 both read "Reps".
        assertEquals("Rep", Utils.getRepsString(context, 1));
        assertEquals("Reps", Utils.getRepsString(context, 0));
        assertEquals("Reps", Utils.getRepsString(context, 21));
        // The three-form picker goes by the last digits: 21 ends in 1 and gets "one", 23 ends in 3
        // and gets "few", 11 and 14 fall in the teens and get "many", and 25 gets "many".
        assertEquals("one", Utils.getNumberWordString(21, "one", "few", "many"));
        assertEquals("many", Utils.getNumberWordString(11, "one", "few", "many"));
        assertEquals("few", Utils.getNumberWordString(23, "one", "few", "many"));
        assertEquals("many", Utils.getNumberWordString(14, "one", "few", "many"));
        assertEquals("many", Utils.getNumberWordString(25, "one", "few", "many"));
    }

    @Test
    public void arraysSurviveTheirStringForm() {
        int[] days = {0, 7, 18, 3, 12};
        assertArrayEquals(days, Utils.convertStringToIntArray(Utils.convertIntArrayToString(days)));
        boolean[] flags = {true, false, false, true, true};
        boolean[] back = Utils.convertStringToBooleanArray(Utils.convertBooleanArrayToString(flags));
        for (int i = 0; i < flags.length; i++) {
            assertEquals(flags[i], back[i]);
        }
        String[] sets = {"", "2, 4, 2", "", "", "10"};
        // Each entry is written followed by ";", and an empty entry is written as "-", so empty
        // slots come back as empty strings.
        assertEquals("-;2, 4, 2;-;-;10;", Utils.convertStringArrayToString(sets));
        assertArrayEquals(sets, Utils.convertStringToStringArray(Utils.convertStringArrayToString(sets)));
    }

    @Test
    public void stateSurvivesARestartOfTheApp() {
        Global.setDay(context, 2, 7);
        Global.setColumn(context, 2, 3);
        Global.setNeedTest(context, 2, false);
        Global.setUserSets(context, 2, "5, 6");
        AppState.reset();
        assertEquals(7, Global.getDay(2));
        // getWeek is zero-based, so day 7 is week 7/3 = 2, while the text form above shows the
        // same day as "Week 3".
        assertEquals(2, Global.getWeek(2));
        assertEquals(3, Global.getColumn(2));
        assertFalse(Global.getNeedTest(2));
        // Program 1 was never touched, so it keeps its defaults: a test is still needed and no
        // sets are stored.
        assertTrue(Global.getNeedTest(1));
        assertEquals("5, 6", Global.getUserSets(2));
        assertEquals("", Global.getUserSets(1));
    }

    @Test
    public void reminderTimeTextHasTwoDigitHours() {
        // In the default locale the text uses a 12-hour clock with two-digit hours, and hour 0
        // shows as 12 AM.
        assertEquals("07:30 AM", Utils.getTimeInSistemFormat(context, 7, 30));
        assertEquals("12:07 AM", Utils.getTimeInSistemFormat(context, 0, 7));
        assertEquals("11:05 PM", Utils.getTimeInSistemFormat(context, 23, 5));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void reminderTimeTextIn24HourLocale() {
        assertEquals("07:07", Utils.getTimeInSistemFormat(context, 7, 7));
        assertEquals("00:00", Utils.getTimeInSistemFormat(context, 0, 0));
        assertEquals("18:45", Utils.getTimeInSistemFormat(context, 18, 45));
    }
}
