/*
 * Stores workout alarms and workout history in a SQLite database with two tables: alarms, keyed by
 * training and day of week, holding an hour, minute and enabled flag, and statistics, one row per
 * logged workout with a date string, day number and sets text. Callers construct the helper with a
 * Context, call open() before any query or write, and call close() afterwards; every data method
 * works on the writable handle that open() stores in mDb. Alarm rows are inserted with only their
 * key columns and filled in later by updateAlarm, so a row must exist before it can be changed.
 * Query methods return cursors that the caller must close.
 */
package lanveto.just6weeks.lib.db;

import lanveto.just6weeks.lib.logic.Consts;
import lanveto.just6weeks.lib.logic.Global;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordsDBHelper {
	
    public static final String ID = "_id";
    public static final String TRAINING = "training";
    
    public static final String ALARM_DAY_OF_WEEK = "alarm_day_of_week";
    public static final String ALARM_HOUR = "alarm_hour";
    public static final String ALARM_MINUTE = "alarm_minute";
    public static final String ALARM_ENABLE = "alarm_enable";
    
    public static final String STATISTICS_DATE = "statistics_date";
    public static final String STATISTICS_DAY = "statistics_day";
    public static final String STATISTICS_SETS = "statistics_sets";
    
    private static final String DATABASE_NAME = "just6weeks.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases; onUpgrade
     * only acts when the stored version is below 3.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String TABLE_NAME_ALARMS = "alarms";
    private static final String TABLE_NAME_STATISTICS = "statistics";
    
    /**
     * Static, so one value is shared by every instance; both constructors assign it, and onUpgrade
     * reads it because it receives no Context of its own.
     */
    private static Context mContext = null;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Builds the schema the first time the database is created and runs the version-3 migration
     * when an older database is opened.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(alarmsCreate());
            db.execSQL(statisticsCreate());
        }
        
        /**
         * The composite primary key allows one row per training and day of week, so a second
         * insert for the same pair fails and createAlarm returns -1.
         */
        private String alarmsCreate() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("CREATE TABLE ");
            builder.append(TABLE_NAME_ALARMS);
            builder.append(" (");
            
            builder.append(TRAINING);
            builder.append(" INTEGER NOT NULL, ");
            
            builder.append(ALARM_DAY_OF_WEEK);
            builder.append(" INTEGER NOT NULL, ");
            
            builder.append(ALARM_HOUR);
            // Hour, minute and enable default to 0 so that createAlarm can insert only the two key
            // columns.
            builder.append(" INTEGER NOT NULL DEFAULT 0, ");
            
            builder.append(ALARM_MINUTE);
            builder.append(" INTEGER NOT NULL DEFAULT 0, ");
            
            builder.append(ALARM_ENABLE);
            builder.append(" INTEGER NOT NULL DEFAULT 0, ");
            
            builder.append("PRIMARY KEY ");
            builder.append("(");
            builder.append(TRAINING);
            builder.append(", ");
            builder.append(ALARM_DAY_OF_WEEK);
            builder.append("));");
            
            return builder.toString();
        }
        
        /**
         * The autoincrement _id gives each record its own key for deleteTrainingRecordById; the
         * date is TEXT, so ordering by it compares strings.
         */
        private String statisticsCreate() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("CREATE TABLE ");
            builder.append(TABLE_NAME_STATISTICS);
            builder.append(" (");
            
            builder.append(ID);
            builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

            builder.append(TRAINING);
            builder.append(" INTEGER NOT NULL, ");
            
            builder.append(STATISTICS_DATE);
            builder.append(" TEXT NOT NULL, ");
            
            builder.append(STATISTICS_DAY);
            builder.append(" INTEGER NOT NULL, ");
            
            builder.append(STATISTICS_SETS);
            builder.append(" TEXT NOT NULL);");
            
            return builder.toString();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Databases older than version 3 get the one-training demo switched off and, when
            // fewer than TYPES_COUNT programs are purchased, all programs marked purchased; for
            // example 5 types minus 2 purchased is 3, which is above 0. The tables themselves are
            // not changed.
            if (oldVersion < 3) {
                Global.setOneTrainingDemo(mContext, false);
                
                if (Consts.TrainingType.TYPES_COUNT-Global.getPurchasedCount() > 0) {
                    Global.setPurchasedAllPrograms(mContext);
                }
            }
        }
    }

    public RecordsDBHelper(Context ctx) {
        mContext = ctx;
    }

    /**
     * Returns this so open can be chained after the constructor; getWritableDatabase may run
     * onCreate or onUpgrade before returning.
     */
    public RecordsDBHelper open() throws SQLException {
        mDbHelper = new DatabaseHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Must follow open(), since mDbHelper stays null until then; closing the helper also closes
     * mDb.
     */
    public void close() {
        mDbHelper.close();
    }
    
    // alarm records

    public long createAlarm(int training, Alarm input) {
        // Only the key columns are set, so a new alarm starts disabled at hour 0, minute 0; insert
        // returns the new row id, or -1 on failure.
        ContentValues initialValues = new ContentValues();
        initialValues.put(TRAINING, training);
        initialValues.put(ALARM_DAY_OF_WEEK, input.getDayOFWeek());
  
        return mDb.insert(TABLE_NAME_ALARMS, null, initialValues);
    }
    
    public long updateAlarm(int training, Alarm input) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ALARM_HOUR, input.getHour());
        initialValues.put(ALARM_MINUTE, input.getMinute());
        initialValues.put(ALARM_ENABLE, input.isEnableAsInteger());
  
        // Matches on both key columns and returns the number of rows changed, which is 0 when no
        // row exists for that training and day.
        return mDb.update(TABLE_NAME_ALARMS, initialValues,
        		TRAINING + "=? AND " + ALARM_DAY_OF_WEEK + "=?",
                new String[]{String.valueOf(training), String.valueOf(input.getDayOFWeek())});
    }
    
    /**
     * Resets every day of the training to 0:00 and disabled but keeps the rows, so later updates
     * still find them.
     */
    public long clearAlarms(int training) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ALARM_HOUR, 0);
        initialValues.put(ALARM_MINUTE, 0);
        initialValues.put(ALARM_ENABLE, 0);
    
        return mDb.update(TABLE_NAME_ALARMS, initialValues,
        		TRAINING + "=?", new String[]{String.valueOf(training)});
    }

    /**
     * Rows come back ordered by day of week ascending; the composite key keeps rows distinct, so
     * the distinct flag drops nothing.
     */
    public Cursor selectAlarmsByTraning(int training) {
        return mDb.query(true, TABLE_NAME_ALARMS, 
        		new String[]{ALARM_DAY_OF_WEEK, ALARM_HOUR, ALARM_MINUTE, ALARM_ENABLE},
        		TRAINING+"=?", new String[]{String.valueOf(training)},
                null, null, ALARM_DAY_OF_WEEK, null);
    }
    
    public int countEnabledAlarmsByTraning(int training) {
    	// COUNT(*) always yields exactly one row, so moveToFirst succeeds and the result is 0 when
    	// no alarm is enabled.
    	Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME_ALARMS +
    			" WHERE " + TRAINING + "=? AND " + ALARM_ENABLE + "=?",
    			new String[]{String.valueOf(training), String.valueOf(1)});
    	cursor.moveToFirst();
    	int count = cursor.getInt(0);
    	cursor.close();
    	
    	return count;
    }
    
    // statistics records
    
    public long createTrainingRecord(int training, TrainingRecord input) {
        // No duplicate check happens here; importStatisticsForTraining filters out records whose
        // date already exists before calling this.
        ContentValues initialValues = new ContentValues();
        initialValues.put(TRAINING, training);
        initialValues.put(STATISTICS_DATE, input.getDateString());
        initialValues.put(STATISTICS_DAY, input.getDay());
        initialValues.put(STATISTICS_SETS, input.getSets());
  
        return mDb.insert(TABLE_NAME_STATISTICS, null, initialValues);
    }
    
    /**
     * Newest first by comparing date strings as text; the row id is included so a caller can
     * delete a single record.
     */
    public Cursor selectTrainingRecordsByTraning(int training) {
        return mDb.query(true, TABLE_NAME_STATISTICS, 
        		new String[]{ID, STATISTICS_DATE, STATISTICS_DAY, STATISTICS_SETS},
        		TRAINING+"=?", new String[]{String.valueOf(training)},
                null, null, STATISTICS_DATE + " DESC", null); 
    }
    
    /**
     * Same query with a limit of "1", so the cursor holds at most the record with the greatest
     * date string.
     */
    public Cursor selectLastTrainingRecordByTraning(int training) {
        return mDb.query(true, TABLE_NAME_STATISTICS, 
        		new String[]{ID, STATISTICS_DATE, STATISTICS_DAY, STATISTICS_SETS},
        		TRAINING+"=?", new String[]{String.valueOf(training)},
                null, null, STATISTICS_DATE + " DESC", "1");
    }
    
    public int deleteTrainingRecords(int training) {
    	// Returns the number of statistics rows removed for the training, 0 when there were none.
    	return mDb.delete(TABLE_NAME_STATISTICS, TRAINING + "=?",
    			new String[]{String.valueOf(training)});
    }
    
    public int deleteTrainingRecordById(int id) {
    	// Removes at most one row, since _id is the primary key, and returns 1 or 0.
    	return mDb.delete(TABLE_NAME_STATISTICS, ID + "=?",
    			new String[]{String.valueOf(id)});
    }
}
