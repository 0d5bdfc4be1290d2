/*
 * Follows a workout through the app under Robolectric: starting a program, the initial test that
 * picks a column, the week help, the training screen with its sets and timed rest, changing reps,
 * restarting a day, the help overlay and sound. The static helpers here are also used by the other
 * test classes. start opens an activity for a given program through its "training" extra, idle
 * advances the paused main looper's clock, and latestDialog and clickDialog work on the newest
 * alert dialog. The rest timer and beeps are driven only through idle, so the time passed to it
 * decides which countdown steps run.
 */
package lanveto.just6weeks.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.activities.HelpWeekActivity;
import lanveto.just6weeks.lib.activities.InitialTestActivity;
import lanveto.just6weeks.lib.activities.MainActivity;
import lanveto.just6weeks.lib.activities.TrainingActivity;
import lanveto.just6weeks.lib.logic.Global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WorkoutFlowTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    static <T extends Activity> T start(Class<T> type, int training) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("training", training);
        // setup() takes the activity through create, start and resume, so its views are ready when
        // it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle(long millis) {
        // Runs every main-looper task that falls due within the given time, such as the rest
        // countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void touch(View view) {
        // Sends only a touch-down, which is enough to select an initial-test button in the tests
        // below.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickDialog(int which) {
        latestDialog().getButton(which).performClick();
        // Runs the work that the click posted, so results are in place before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startOnANewProgramOpensTheInitialTest() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The third row is program 2. A program that still needs its test opens the initial test,
        // with the program's number in the extra.
        View dips = ((android.view.ViewGroup) main.findViewById(R.id.layoutTrainings)).getChildAt(2);
        dips.findViewById(R.id.btnStart).performClick();

        Intent intent = nextStarted(main);
        assertEquals(InitialTestActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("training", -1));
    }

    @Test
    public void initialTestNeedsAColumnAndSavesIt() {
        InitialTestActivity test = start(InitialTestActivity.class, 0);
        assertEquals("0 - 5", text(test, R.id.btnSet1));
        assertEquals("6 - 10", text(test, R.id.btnSet2));
        assertEquals("11 - 20", text(test, R.id.btnSet3));
        assertEquals("21+", text(test, R.id.btnSet4));

        // Done without a chosen range only shows a toast, and the screen stays open.
        test.findViewById(R.id.btnDone).performClick();
        assertEquals("Select how many reps you did", ShadowToast.getTextOfLatestToast());
        assertFalse(test.isFinishing());

        // The second range is column 1, and it is saved with the test marked as done.
        touch(test.findViewById(R.id.btnSet2));
        test.findViewById(R.id.btnDone).performClick();
        assertTrue(test.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals(1, Global.getColumn(0));
        assertFalse(Global.getNeedTest(0));
    }

    @Test
    public void topColumnOffersTheJumpToWeekThree() {
        // On program 1 the top range offers a jump. Accepting it moves to day 6, the first day of
        // week 3 (6/3 = 2, zero-based), and saves column 1.
        InitialTestActivity test = start(InitialTestActivity.class, 1);
        touch(test.findViewById(R.id.btnSet4));
        test.findViewById(R.id.btnDone).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        assertEquals(6, Global.getDay(1));
        assertEquals(1, Global.getColumn(1));
        assertTrue(Global.getJumpToWeek3(1));

        test = start(InitialTestActivity.class, 3);
        touch(test.findViewById(R.id.btnSet4));
        test.findViewById(R.id.btnDone).performClick();
        // Declining the jump on program 3 keeps day 0 and saves column 2.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, Global.getDay(3));
        assertEquals(2, Global.getColumn(3));
    }

    @Test
    public void pullUpsTestHasThreeColumnsInTheFirstWeeks() {
        // Program 4 has three ranges and hides the fourth button. Its top range still brings up
        // the dialog.
        InitialTestActivity test = start(InitialTestActivity.class, 4);
        assertEquals("0 - 2", text(test, R.id.btnSet1));
        assertEquals("3 - 5", text(test, R.id.btnSet2));
        assertEquals("6+", text(test, R.id.btnSet3));
        assertEquals(View.GONE, test.findViewById(R.id.btnSet4).getVisibility());

        touch(test.findViewById(R.id.btnSet3));
        test.findViewById(R.id.btnDone).performClick();
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void weekHelpComesBeforeTheFirstWorkoutOfAWeek() {
        // With the test done, Start opens the week help before the workout.
        Global.setNeedTest(RuntimeEnvironment.getApplication(), 0, false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnStart).performClick();
        Intent help = nextStarted(main);
        assertEquals(HelpWeekActivity.class.getName(), help.getComponent().getClassName());

        HelpWeekActivity helpActivity = start(HelpWeekActivity.class, 0);
        assertTrue(text(helpActivity, R.id.textHelp).startsWith("Week 1:"));
        helpActivity.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(helpActivity).getResultCode());

        // Feeding the help's OK result back to the main screen starts the training screen.
        shadowOf(main).receiveResult(help, Activity.RESULT_OK, null);
        assertEquals(TrainingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void workoutRunsTheSetsWithRestBetween() {
        // Program 0 in column 0 shows 2 for its first set and "4+" for the last. The counter shows
        // the reps for the current set.
        TrainingActivity training = start(TrainingActivity.class, 0);
        assertEquals("2", text(training, R.id.textSet1));
        assertEquals("4+", text(training, R.id.textSet5));
        assertEquals("2", text(training, R.id.textMainCounter));

        // Done stores "2", moves to set 1 and swaps the Done button for the rest timer.
        training.findViewById(R.id.btnDone).performClick();
        assertEquals("2", Global.getUserSets(0));
        assertEquals(1, Global.getSet(0));
        assertEquals(View.VISIBLE, training.findViewById(R.id.timerView).getVisibility());
        assertEquals(View.GONE, training.findViewById(R.id.btnDone).getVisibility());
        idle(1000);
        assertEquals("60", text(training, R.id.textMainCounter));

        // Adding 30 s raises the rest to 90000 ms. The counter still reads 60 after another 30 s,
        // so the time remaining grew as well.
        training.findViewById(R.id.btnAdd30Sec).performClick();
        assertEquals(90000, TrainingActivity.mTimeoutMillis);
        idle(30000);
        assertEquals("60", text(training, R.id.textMainCounter));

        training.findViewById(R.id.btnStopTimer).performClick();
        assertEquals(View.VISIBLE, training.findViewById(R.id.btnDone).getVisibility());
        assertEquals("4", text(training, R.id.textMainCounter));

        // The static rest time stays at 90 s, so an idle of 91 s lets each rest end by itself
        // after the next four sets.
        for (int set = 1; set < 5; set++) {
            training.findViewById(R.id.btnDone).performClick();
            idle(91000);
        }
        // The plus set is recorded as its base of 4 because its count was not changed.
        assertEquals("2, 4, 2, 2, 4", Global.getUserSets(0));
        assertEquals(Activity.RESULT_OK, shadowOf(training).getResultCode());
        assertTrue(training.isFinishing());
    }

    @Test
    public void restGrowsUpToFifteenMinutes() {
        TrainingActivity training = start(TrainingActivity.class, 0);
        training.findViewById(R.id.btnDone).performClick();
        // Thirty taps would add 900 s to the 60 s rest, 960 s in all, but the rest stops at 900000
        // ms, which is 15 minutes.
        for (int i = 0; i < 30; i++) {
            training.findViewById(R.id.btnAdd30Sec).performClick();
        }
        assertEquals(900000, TrainingActivity.mTimeoutMillis);
        assertEquals(900000, TrainingActivity.mLeftMillis);
    }

    @Test
    public void restEndsByItself() {
        TrainingActivity training = start(TrainingActivity.class, 0);
        training.findViewById(R.id.btnDone).performClick();
        // 61 s is past the default 60 s rest, so the timer hides and the next set of 4 shows.
        idle(61000);
        assertEquals(View.VISIBLE, training.findViewById(R.id.btnDone).getVisibility());
        assertEquals(View.GONE, training.findViewById(R.id.timerView).getVisibility());
        assertEquals("4", text(training, R.id.textMainCounter));
    }

    @Test
    public void fewerRepsThanPlannedMarkTheWeekForRepeating() {
        TrainingActivity training = start(TrainingActivity.class, 0);
        // The change dialog offers three counts. Item 1 gives 1 rep, fewer than the planned 2, so
        // the week is marked to repeat.
        training.findViewById(R.id.layoutChangeReps).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(3, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(1);

        assertEquals("1", text(training, R.id.textMainCounter));
        assertTrue(Global.getNeedRepeatWorkout(0));
        training.findViewById(R.id.btnDone).performClick();
        assertEquals("1", Global.getUserSets(0));
    }

    @Test
    public void restartNeedsASecondTapAndRecordsTheSetsDone() {
        TrainingActivity training = start(TrainingActivity.class, 0);
        training.findViewById(R.id.btnDone).performClick();
        training.findViewById(R.id.btnStopTimer).performClick();

        // The first tap only shows a warning and leaves the set count at 1.
        training.findViewById(R.id.btnRestart).performClick();
        assertEquals("Tap once more to restart the day", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Global.getSet(0));

        // The second tap sets the day back to set 0 and clears the sets. The one set done is
        // stored as a record.
        training.findViewById(R.id.btnRestart).performClick();
        assertEquals(0, Global.getSet(0));
        assertEquals("", Global.getUserSets(0));
        assertEquals("2", text(training, R.id.textMainCounter));
        assertEquals(1, StatisticsTest.records(0).size());
    }

    @Test
    public void helpOverlayAndSoundButton() {
        TrainingActivity training = start(TrainingActivity.class, 0);
        View help = training.findViewById(R.id.layoutHelp);
        training.findViewById(R.id.btnHelp).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());

        // Turning the sound off is saved globally, and the button's image changes to the muted
        // icon.
        training.findViewById(R.id.btnSound).performClick();
        assertFalse(Global.isSoundOn());
        assertEquals(R.drawable.volume_off2, shadowOf(((android.widget.ImageView)
                training.findViewById(R.id.btnSound)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void restBeepsInItsLastFiveSecondsAndAtItsEndWithItsTwoPlayers() {
        // Gives both sound files a 100 ms length so that the shadow players can prepare and
        // finish.
        for (int sound : new int[] {R.raw.plink_08, R.raw.lift_arrive_beep}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://lanveto.just6weeks.full/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        // A one-element array lets the lambda increment the player count.
        int[] players = new int[1];
        // The moments a beep ends: Robolectric's player may report one replay's end twice.
        Set<Long> beeps = new HashSet<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players[0]++;
            player.setOnCompletionListener(done -> beeps.add(SystemClock.uptimeMillis()));
        });
        TrainingActivity training = start(TrainingActivity.class, 0);
        training.findViewById(R.id.btnDone).performClick();
        // No beep sounds in the first 54 s of the 60 s rest.
        idle(54000);
        assertEquals(0, beeps.size());
        idle(7000);
        // By 61 s there are six beeps: one for each of the last five seconds and one at the end.
        // Only two players were made and then replayed.
        assertEquals(6, beeps.size());
        assertEquals(2, players[0]);

        // With the sound off, the next rest adds no beeps and no new players.
        Global.setSoundOn(training, false);
        training.findViewById(R.id.btnDone).performClick();
        idle(61000);
        assertEquals(6, beeps.size());
        assertEquals(2, players[0]);
    }
}
