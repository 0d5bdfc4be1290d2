/*
 * Drives the settings screen under Robolectric: the link to the reminders screen, reset to a
 * chosen day, clearing one program's statistics, resetting all data, and exporting to and
 * importing from external storage. Reminders are set through the reminders screen itself, and
 * alarms are counted with the shadow AlarmManager. Export and import finish in the background, so
 * awaitResult pumps the main looper until a toast or a final dialog shows. setUp marks external
 * storage as mounted, and one test overrides that with a read-only state.
 */
package lanveto.just6weeks.lib;

import static lanveto.just6weeks.lib.WorkoutFlowTest.clickDialog;
import static lanveto.just6weeks.lib.WorkoutFlowTest.latestDialog;
import static lanveto.just6weeks.lib.WorkoutFlowTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.activities.AlarmsActivity;
import lanveto.just6weeks.lib.activities.MainActivity;
import lanveto.just6weeks.lib.activities.SettingsActivity;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.Global;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppState.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Counts the alarms scheduled for every program together, not for one program.
     */
    private static int scheduledAlarms() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).getScheduledAlarms().size();
    }

    /** Turns one weekday's reminder on, as the reminders screen does. */
    static void remind(Context context, int training, int dayOfWeek) {
        // Opens the reminders screen for the given program and checks the row whose label matches
        // the weekday's name in the days_of_the_week array.
        AlarmsActivity alarms = start(AlarmsActivity.class, training);
        android.widget.LinearLayout rows = alarms.findViewById(R.id.layoutAlarms);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.CheckBox box = rows.getChildAt(i).findViewById(R.id.checkBoxEnable);
            if (box.getText().equals(context.getResources().getStringArray(R.array.days_of_the_week)[dayOfWeek])) {
                // The tests below count one scheduled alarm for each checkbox set here.
                box.setChecked(true);
            }
        }
    }

    /** Waits for the settings' background work, whose result comes back through the main looper. */
    private static void awaitResult() {
        // The loop gives up after 250 rounds of 20 ms, about five seconds. It also stops once any
        // toast is shown or a dialog other than a progress dialog is on top.
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == 0
                && (latestDialog() == null || latestDialog() instanceof ProgressDialog); i++) {
            try {
                // The background work runs on its own thread in real time, so the test sleeps
                // before running the main looper's queue again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private SettingsActivity settings(int training) {
        // Clears earlier toasts and dialogs so that awaitResult and latestDialog react only to
        // this screen's output.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        return start(SettingsActivity.class, training);
    }

    @Test
    public void remindersButtonOpensTheReminders() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity settings = settings(0);
        settings.findViewById(R.id.btnReminders).performClick();
        assertEquals(AlarmsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetToDaySavesTheSetsDoneAndMovesTheProgram() {
        // The program stands at day 4 with two sets done ("5, 7"). Choosing day index 9 from the
        // 18-day list (6 weeks of 3 days) moves the program there, clears the set count, asks for
        // the test again and stores the sets done as a record.
        Global.setDay(context, 0, 4);
        Global.setSet(context, 0, 2);
        Global.setNeedTest(context, 0, false);
        Global.setUserSets(context, 0, "5, 7");
        SettingsActivity settings = settings(0);
        settings.findViewById(R.id.btnResetToDay).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(18, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(9);

        assertEquals(9, Global.getDay(0));
        assertEquals(0, Global.getSet(0));
        assertTrue(Global.getNeedTest(0));
        assertEquals(Collections.singletonList("5, 7"), StatisticsTest.records(0));
    }

    @Test
    public void clearStatisticsDeletesOnlyThisProgramsRecords() {
        // Program 0 has one record ("1") and program 1 has one record ("2"). Clearing from program
        // 1's settings keeps only program 0's record.
        StatisticsTest.workouts(context, 0, "1");
        StatisticsTest.workouts(context, 1, "2");
        settings(1).findViewById(R.id.btnClearStatistics).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("1"), StatisticsTest.records(0));
        assertEquals(Collections.emptyList(), StatisticsTest.records(1));
    }

    @Test
    public void resetAllDataResetsProgressRecordsAndReminders() {
        Global.setDay(context, 2, 7);
        Global.setNeedTest(context, 2, false);
        StatisticsTest.workouts(context, 2, "3");
        // Reminders for programs 2 and 3 on the same weekday give two alarms. Resetting program 2
        // leaves only program 3's alarm, both in the AlarmManager and in the database.
        remind(context, 2, 1);
        remind(context, 3, 1);
        assertEquals(2, scheduledAlarms());

        settings(2).findViewById(R.id.btnResetAllData).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, Global.getDay(2));
        assertTrue(Global.getNeedTest(2));
        assertEquals(Collections.emptyList(), StatisticsTest.records(2));
        assertEquals(1, scheduledAlarms());
        RecordsDBHelper db = new RecordsDBHelper(context).open();
        assertEquals(0, db.countEnabledAlarmsByTraning(2));
        assertEquals(1, db.countEnabledAlarmsByTraning(3));
        db.close();
    }

    @Test
    public void exportThenImportRestoresTheProgram() {
        Global.setDay(context, 1, 5);
        Global.setColumn(context, 1, 2);
        Global.setNeedTest(context, 1, false);
        // Two records and one reminder are exported. After the reset, one new record is added, so
        // the import result shows whether the imported records join it or replace it.
        StatisticsTest.workouts(context, 1, "4, 6", "5, 7");
        remind(context, 1, 4);
        settings(1).findViewById(R.id.btnExportData).performClick();
        awaitResult();
        assertEquals("The data was exported", ShadowToast.getTextOfLatestToast());
        // The export is written to this folder on external storage, as one statistics file for
        // each program.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/lanveto.just6weeks");
        assertTrue(new File(dir, "statistics_1").exists());

        settings(1).findViewById(R.id.btnResetAllData).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        StatisticsTest.workouts(context, 1, "5, 7");
        assertEquals(0, scheduledAlarms());

        settings(1).findViewById(R.id.btnImportData).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        awaitResult();
        assertEquals("The data was imported", ShadowToast.getTextOfLatestToast());
        assertEquals(5, Global.getDay(1));
        assertEquals(2, Global.getColumn(1));
        assertFalse(Global.getNeedTest(1));
        // The one record made after the reset plus the two imported ones give 3 records, so the
        // import adds to what is stored.
        assertEquals(3, StatisticsTest.records(1).size());
        assertTrue(StatisticsTest.records(1).containsAll(Arrays.asList("4, 6", "5, 7")));
        // The exported reminder is scheduled again on import.
        assertEquals(1, scheduledAlarms());
    }

    @Test
    public void importWithoutAFileOrFromAnotherVersionFails() throws IOException {
        // Nothing has been exported yet, so the import reports that no data was found.
        settings(0).findViewById(R.id.btnImportData).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        awaitResult();
        assertEquals("No exported data was found on external storage.",
                shadowOf(latestDialog()).getMessage().toString());

        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/lanveto.just6weeks");
        dir.mkdirs();
        // Writes a statistics file by hand in a layout that the importer rejects as coming from
        // another version.
        try (FileWriter out = new FileWriter(new File(dir, "statistics_0"))) {
            out.write("2\n2020-01-01 10:00:00.000;0;5\n");
        }
        settings(0).findViewById(R.id.btnImportData).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        awaitResult();
        assertEquals("The exported data comes from another version of the app.",
                shadowOf(latestDialog()).getMessage().toString());
        // The rejected import leaves the program with no records at all.
        assertEquals(Collections.emptyList(), StatisticsTest.records(0));
    }

    @Test
    public void exportToReadOnlyStorageFails() {
        // Storage that is mounted read-only makes the export end in a dialog titled "Export
        // failed".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        settings(0).findViewById(R.id.btnExportData).performClick();
        awaitResult();
        assertEquals("Export failed", shadowOf(latestDialog()).getTitle().toString());
    }
}
