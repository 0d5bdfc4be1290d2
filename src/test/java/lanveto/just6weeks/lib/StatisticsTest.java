/*
 * Tests the statistics screen: the empty state, the chart and list views, and a delete mode that
 * outlasts a rotation. The helpers records and workouts are also used by the settings, workout and
 * upgrade tests. workouts writes records in the same way the app does when a workout ends, and
 * records reads them back straight from the database through RecordsDBHelper.
 */
package lanveto.just6weeks.lib;

import static lanveto.just6weeks.lib.WorkoutFlowTest.clickDialog;
import static lanveto.just6weeks.lib.WorkoutFlowTest.start;
import static lanveto.just6weeks.lib.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.activities.MainActivity;
import lanveto.just6weeks.lib.activities.StatisticsActivity;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.db.TrainingRecord;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppState.reset();
    }

    /** The sets of the program's stored workouts, newest first, as the app reads them. */
    static List<String> records(int training) {
        // Each call opens its own database helper, and both the cursor and the helper are closed
        // before the list is returned.
        RecordsDBHelper db = new RecordsDBHelper(RuntimeEnvironment.getApplication()).open();
        Cursor cursor = db.selectTrainingRecordsByTraning(training);
        List<String> sets = new ArrayList<>();
        // Only the sets column is read, so records from different days with equal sets look the
        // same in the returned list.
        while (cursor.moveToNext()) {
            sets.add(cursor.getString(cursor.getColumnIndex(RecordsDBHelper.STATISTICS_SETS)));
        }
        cursor.close();
        db.close();
        return sets;
    }

    /** Records workouts as the app does when one ends, a minute apart. */
    static void workouts(Context context, int training, String... sets) {
        // The loop index becomes each record's day index, so the first sets given are stored as
        // day 0.
        for (int day = 0; day < sets.length; day++) {
            // The sets are stored in Global first, and the record made next takes them from there,
            // as the records read back show.
            Global.setUserSets(context, training, sets[day]);
            Utils.createTrainingRecord(context, training, day);
            // Moves the main looper's clock one minute forward, so each record gets a later time
            // than the one before.
            WorkoutFlowTest.idle(60000);
        }
    }

    @Test
    public void noWorkoutsShowsNoRecords() {
        // With no workouts the screen shows only the "no records" text and hides the statistics
        // layout.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnStatistics).performClick();
        assertEquals(StatisticsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        StatisticsActivity statistics = start(StatisticsActivity.class, 0);
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.textNoRecords).getVisibility());
        assertEquals(View.GONE, statistics.findViewById(R.id.layoutStatistics).getVisibility());
    }

    @Test
    public void workoutsShowAsChartAndAsList() {
        workouts(context, 0, "2, 4, 2, 2, 5", "3, 5, 3, 3, 6");
        // Program 1's record must not show on program 0's screen; the list below counts only
        // program 0's two records.
        workouts(context, 1, "9");
        StatisticsActivity statistics = start(StatisticsActivity.class, 0);

        LinearLayout charts = statistics.findViewById(R.id.layoutCharts);
        // The chart view is shown first and the list is hidden until the List button is checked.
        assertTrue(charts.getChildAt(0) instanceof GraphicalView);
        assertEquals(View.VISIBLE, charts.getChildAt(0).getVisibility());
        assertEquals(View.GONE, statistics.getListView().getVisibility());

        ((RadioButton) statistics.findViewById(R.id.btnList)).setChecked(true);
        ListView list = statistics.getListView();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        // The newest record is day index 1, "Week 1 Day 2", and its total is 3+5+3+3+6 = 20.
        assertEquals("Week 1   Day 2", text(newest, R.id.textViewDay));
        assertEquals("Total: 20 reps", text(newest, R.id.textViewTotalReps));
        assertEquals("Sets: 3, 5, 3, 3, 6", text(newest, R.id.textViewSets));
        Date date = new Date(((TrainingRecord) list.getAdapter().getItem(0)).getDate());
        // The record was made moments ago, so its stored time must be within five seconds of now.
        assertTrue(System.currentTimeMillis() - date.getTime() < 5000);
        // The date text is the system date format and the system time format joined by a space.
        assertEquals(DateFormat.getDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date), text(newest, R.id.textViewDate));
    }

    @Test
    public void deleteModeDeletesTheTappedRecordAndSurvivesARotation() {
        // Three records for days 0, 1 and 2. The Delete button switches to the list and shows a
        // delete icon on each row.
        workouts(context, 0, "2, 4, 2, 2, 5", "3, 5, 3, 3, 6", "4, 6, 4, 4, 7");
        ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class,
                new android.content.Intent(context, StatisticsActivity.class).putExtra("training", 0)).setup();
        StatisticsActivity statistics = controller.get();
        statistics.findViewById(R.id.btnDelete).performClick();
        assertTrue(((RadioButton) statistics.findViewById(R.id.btnList)).isChecked());
        ListView list = statistics.getListView();
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageDelete).getVisibility());

        // Recreating the activity checks that the list view and delete mode are kept across a
        // configuration change.
        statistics = controller.recreate().get();
        list = statistics.getListView();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 1 is the middle record, day index 1, so the confirm dialog is titled "Week 1 Day 2".
        shadowOf(list).performItemClick(1);
        assertEquals("Week 1   Day 2", shadowOf(WorkoutFlowTest.latestDialog()).getTitle().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        // After the delete, the newest record (day 2) and the oldest (day 0) remain, in
        // newest-first order.
        assertEquals(Arrays.asList("4, 6, 4, 4, 7", "2, 4, 2, 2, 5"), records(0));
        assertEquals(2, statistics.getListView().getAdapter().getCount());
        // After the delete the chart stays hidden and delete mode is still on.
        assertEquals(View.GONE, ((LinearLayout) statistics.findViewById(R.id.layoutCharts)).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, statistics.getListView().getAdapter()
                .getView(0, null, list).findViewById(R.id.imageDelete).getVisibility());
    }
}
