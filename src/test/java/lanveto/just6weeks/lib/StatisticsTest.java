package lanveto.just6weeks.lib;

import lanveto.just6weeks.lib.db.RecordsDBHelper;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

public class StatisticsTest {

    /** The sets of the program's stored workouts, newest first, as the app reads them. */
    static List<String> records(int training) {
        RecordsDBHelper db = new RecordsDBHelper(RuntimeEnvironment.getApplication()).open();
        Cursor cursor = db.selectTrainingRecordsByTraning(training);
        List<String> sets = new ArrayList<>();
        while (cursor.moveToNext()) {
            sets.add(cursor.getString(cursor.getColumnIndex(RecordsDBHelper.STATISTICS_SETS)));
        }
        cursor.close();
        db.close();
        return sets;
    }
}
