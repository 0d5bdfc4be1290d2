/*
 * Checks what finishing a workout does: the congratulations screen totals the reps, saves a
 * record, moves the program to its next day and shows test, repeat, final-test or rating dialogs,
 * and its buttons restart the day or week, open reminders or close with a result. Each test starts
 * from a fresh install, then writes a program's day, test flag and entered sets into Global before
 * the activity is built, because the activity reads them when it is created. Dialogs are read
 * through ShadowAlertDialog, which remembers the latest one across activities until it is reset.
 */
package lanveto.just6weeks.lib;

import static lanveto.just6weeks.lib.WorkoutFlowTest.clickDialog;
import static lanveto.just6weeks.lib.WorkoutFlowTest.latestDialog;
import static lanveto.just6weeks.lib.WorkoutFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.activities.AlarmsActivity;
import lanveto.just6weeks.lib.activities.CongratulationsActivity;
import lanveto.just6weeks.lib.activities.MainActivity;
import lanveto.just6weeks.lib.logic.Global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CongratulationsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Global's static fields outlive a test while the preferences do not, so every test begins
        // from a fresh install's values.
        AppState.reset();
    }

    /**
     * Puts the program at the given day, past its test and with the entered sets, then creates,
     * starts and resumes the activity through setup(); the controller is returned so a test can
     * recreate the activity.
     */
    private ActivityController<CongratulationsActivity> finishing(int training, int day, String sets) {
        Global.setDay(context, training, day);
        Global.setNeedTest(context, training, false);
        Global.setUserSets(context, training, sets);
        // The activity learns which program it is for only from the "training" extra.
        return Robolectric.buildActivity(CongratulationsActivity.class,
                new Intent(context, CongratulationsActivity.class).putExtra("training", training)).setup();
    }

    private CongratulationsActivity finish(int training, int day, String sets) {
        return finishing(training, day, sets).get();
    }

    @Test
    public void finishedWorkoutIsCountedSavedAndTheDayMovesOn() {
        // Day 0 of program 0 with five sets: 2 + 4 + 2 + 2 + 5 gives the total of 15.
        CongratulationsActivity done = finish(0, 0, "2, 4, 2, 2, 5");
        assertEquals("Total: 15 reps", text(done, R.id.textViewTotalReps));
        // Exactly one record, holding the sets text unchanged, is saved for program 0.
        assertEquals(Arrays.asList("2, 4, 2, 2, 5"), StatisticsTest.records(0));
        assertEquals(1, Global.getDay(0));
        assertFalse(Global.getNeedTest(0));
        // The entered sets are cleared once saved, and finishing day 0 shows no dialog.
        assertEquals("", Global.getUserSets(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aRotationKeepsTheFinishedDayAndShowsNoDialogAgain() {
        // recreate() stands in for a rotation: day 4 is moved on only once, to 5 and not 6, and
        // the title still shows the finished day 4, which is week 2 day 2 (4 / 3 + 1 and 4 % 3 +
        // 1).
        CongratulationsActivity done = finishing(1, 4, "10").recreate().get();
        assertEquals("Week 2   Day 2", text(done, R.id.textWeekDay));
        assertEquals("Total: 10 reps", text(done, R.id.textViewTotalReps));
        assertEquals(5, Global.getDay(1));
        assertFalse(Global.getNeedTest(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Restarting after the rotation steps the stored 5 back to the finished day 4.
        done.findViewById(R.id.btnRestartDay).performClick();
        assertEquals(4, Global.getDay(1));
    }

    @Test
    public void theFirstDayOfWeeksThreeFiveAndSixNeedsATest() {
        // Each row is a finished day and whether the next one needs a test: day 5 leads to day 6,
        // the first of week 3, day 11 to week 5 and day 14 to week 6, while days 2 and 8 lead to
        // weeks 2 and 4, which need none.
        int[][] nextDayNeedsTest = {{2, 0}, {5, 1}, {8, 0}, {11, 1}, {14, 1}};
        for (int[] row : nextDayNeedsTest) {
            // The same program is reused, so each pass overwrites the day left by the last one.
            finish(3, row[0], "10");
            assertEquals(row[0] + 1, Global.getDay(3));
            // The message names the day so a failing row can be told apart.
            assertEquals("day " + row[0], row[1] == 1, Global.getNeedTest(3));
        }
    }

    @Test
    public void dialogChainRemindsOfTheTestAndTheRepeat() {
        // Day 5 of program 1 leads into week 3, so the dialog announces the coming test; the
        // neutral button closes it.
        finish(1, 5, "10");
        assertEquals("After the next workout day you will do a test to adjust the program.",
                shadowOf(latestDialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_NEUTRAL);

        // Forgets the earlier dialog so the next check sees only what the second finish shows.
        ShadowAlertDialog.reset();
        // With a repeat pending, the repeat reminder is the latest dialog for the same day.
        Global.setNeedRepeatWorkout(context, 1, true);
        finish(1, 5, "10");
        assertEquals("You did fewer reps than planned. Repeat this week until it gets easier.",
                shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void lastDayOffersTheFinalTest() {
        // Day 17 is the last of 18 days; finishing it stores 18, past the end, and offers the
        // final test.
        finish(2, 17, "10");
        assertEquals(18, Global.getDay(2));
        assertEquals("Final test", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void everyFifthWorkoutAsksForARatingThatOpensTheStore() {
        // Four finishes in a row show no dialog; the fifth asks for a rating.
        for (int i = 0; i < 4; i++) {
            finish(0, 0, "10");
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        CongratulationsActivity done = finish(0, 0, "10");
        assertEquals("Rate Just 6 Weeks", shadowOf(latestDialog()).getTitle().toString());
        // The positive button opens the full build's store page and marks the app as rated.
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        Intent store = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=lanveto.just6weeks.full", store.getData().toString());
        assertTrue(Global.isRated());

        // Once rated, five more finishes raise no rating dialog.
        ShadowAlertDialog.reset();
        for (int i = 0; i < 5; i++) {
            finish(0, 0, "10");
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void buttonsRestartRemindAndClose() {
        // Day 4 is the second day of week 2; finishing stores day 5.
        CongratulationsActivity done = finish(0, 4, "10");
        done.findViewById(R.id.btnRestartDay).performClick();
        // Restart day stores the finished day again and closes the screen.
        assertEquals(4, Global.getDay(0));
        assertTrue(done.isFinishing());

        done = finish(0, 4, "10");
        done.findViewById(R.id.btnRestartWeek).performClick();
        // Restart week goes back to day 3, the first day of week 2.
        assertEquals(3, Global.getDay(0));

        done = finish(0, 4, "10");
        done.findViewById(R.id.btnReminders).performClick();
        assertEquals(AlarmsActivity.class.getName(),
                shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        done.findViewById(R.id.btnHome).performClick();
        assertTrue(done.isFinishing());
        // Home closes with RESULT_CANCELED, while Done closes with RESULT_OK, the result the list
        // reacts to in the last test.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(done).getResultCode());

        done = finish(0, 5, "10");
        done.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
    }

    @Test
    public void theListStartsCongratulationsAfterTheWorkoutAndClosesWithIt() {
        // Program 0 at day 1 with its test done, so Start goes straight to the workout.
        Global.setDay(context, 0, 1);
        Global.setNeedTest(context, 0, false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnStart).performClick();
        // The workout is not run; its OK result is handed back to the list, which then starts the
        // congratulations screen.
        Intent training = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(training, Activity.RESULT_OK, null);
        Intent congratulations = shadowOf(main).getNextStartedActivity();
        assertEquals(CongratulationsActivity.class.getName(), congratulations.getComponent().getClassName());
        // An OK result from the congratulations screen closes the list too.
        shadowOf(main).receiveResult(congratulations, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }
}
