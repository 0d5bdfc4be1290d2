/*
 * Backs up and restores per-training statistics, alarms and settings as plain-text files on
 * external storage. Each export builds a string whose first line is the format version and whose
 * later lines each hold one record or value, then passes it to writeFile; each import reads the
 * file with readFile, refuses it when empty or when the version line differs, and then parses it.
 * Statistics and alarm imports parse every line before touching the database, while settings are
 * saved as they are parsed. File names are a prefix plus the training number, e.g. alarms_0 for
 * training 0.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.Alarm;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.db.TrainingRecord;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExportImport {
	
	/**
	 * OK on success; Failed for a missing, unreadable, unwritable or malformed file; FailedVersion
	 * when the first line is not VERSION.
	 */
	public enum ReturnType {
		
		OK, Failed, FailedVersion
	}
	
	private static final String STATISTICS = "statistics_";
	private static final String ALARMS = "alarms_";
	private static final String SETTINGS = "settings_";
	
	/**
	 * Written as the first line of every export and compared exactly on import.
	 */
	private static final String VERSION = "1";
	
	/**
	 * Resolved under the external storage root by path().
	 */
	private static final String PATH = "Android/data/lanveto.just6weeks";
	
	public static ReturnType exportStatisticsForTraining(Context context, int training) {
		
		String contentToWrite = VERSION + "\n";
		
		RecordsDBHelper recordsDB = new RecordsDBHelper(context);
		
		recordsDB.open();
		
		Cursor cursor = recordsDB.selectTrainingRecordsByTraning(training);
		
		ArrayList<TrainingRecord> records = new ArrayList<TrainingRecord>();
		
		// Rows are copied into memory, and the cursor and database are closed before any text is
		// built or written.
		if (cursor.moveToFirst()) {
			do {
				TrainingRecord trainingRecord = new TrainingRecord();
				trainingRecord.setId(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.ID)));
				trainingRecord.setDateString(cursor.getString(
						cursor.getColumnIndex(RecordsDBHelper.STATISTICS_DATE)));
				trainingRecord.setDay(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.STATISTICS_DAY)));
				trainingRecord.setSets(cursor.getString(cursor.getColumnIndex(RecordsDBHelper.STATISTICS_SETS)));
				records.add(trainingRecord);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		recordsDB.close();
		
		for (TrainingRecord record : records) {
			// One line per record in the form date;day;sets, e.g. day 4 gives "<date>;4;<sets>";
			// the row id is not written, so imported rows get new ids.
			contentToWrite += record.getDateString() + ";" + record.getDay() + ";" + 
			    record.getSets() + "\n";
		}
				
		return writeFile(STATISTICS + training, contentToWrite);
	}
	
	public static ReturnType importStatisticsForTraining(Context context, int training) {
		String fileContent = readFile(STATISTICS + training);
		
		if (TextUtils.isEmpty(fileContent)) {
			return ReturnType.Failed;
		}
		
		// readFile ends every line with "\n", and split drops trailing empty strings, so no empty
		// last record is produced.
		String[] array = fileContent.split("\n");
		
		if (!array[0].equals(VERSION)) {
			return ReturnType.FailedVersion;
		}
		
		ArrayList<TrainingRecord> records = new ArrayList<TrainingRecord>();
		
		try {
			for (int i = 1; i < array.length; i++) {
			    // A line with fewer than three fields or a non-numeric day fails the import
			    // before anything is stored.
			    String[] recordArray = array[i].split(";");
			    TrainingRecord trainingRecord = new TrainingRecord();
			    trainingRecord.setDateString(recordArray[0]);
			    trainingRecord.setDay(Integer.parseInt(recordArray[1]));
			    trainingRecord.setSets(recordArray[2]);
			    records.add(trainingRecord);
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return ReturnType.Failed;
		}
		
		RecordsDBHelper recordsDB = new RecordsDBHelper(context);
		recordsDB.open();
		Cursor cursor = recordsDB.selectTrainingRecordsByTraning(training);
		
		// Existing dates are gathered so that any imported record whose date string is already
		// stored is skipped; importing the same file twice therefore adds nothing the second time.
		ArrayList<String> dateList = new ArrayList<String>();
		
		if (cursor.moveToFirst()) {
			do {
				String date = cursor.getString(cursor.getColumnIndex(RecordsDBHelper.STATISTICS_DATE));
				dateList.add(date);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		for (TrainingRecord record : records) {
			boolean isDouble = false;
			
			for (String date : dateList) {
				if (date.equals(record.getDateString())) {
					isDouble = true;
					break;
				}
			}
			
			if (!isDouble) {
				recordsDB.createTrainingRecord(training, record);
			}
		}
		
		recordsDB.close();
		
		return ReturnType.OK;
	}
	
	public static ReturnType exportAlarmsForTraining(Context context, int training) {
		
		String contentToWrite = VERSION + "\n";
		
		RecordsDBHelper recordsDB = new RecordsDBHelper(context);
		
		recordsDB.open();
		
		Cursor cursor = recordsDB.selectAlarmsByTraning(training);
		
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		
		if (cursor.moveToFirst()) {
			do {
				Alarm alarm = new Alarm();
				alarm.setDayOFWeek(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.ALARM_DAY_OF_WEEK)));
				alarm.setHour(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.ALARM_HOUR)));
				alarm.setMinute(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.ALARM_MINUTE)));
				alarm.setEnableAsInteger(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.ALARM_ENABLE)));
				alarms.add(alarm);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		recordsDB.close();
		
		for (Alarm alarm : alarms) {
			// One line per alarm in the form day;hour;minute;enable, e.g. day 2 at 7:30 enabled
			// gives "2;7;30;1".
			contentToWrite += alarm.getDayOFWeek() + ";" + alarm.getHour() + ";" + 
			    alarm.getMinute() + ";" + alarm.isEnableAsInteger() + "\n";
		}
				
		return writeFile(ALARMS + training, contentToWrite);
	}
	
	public static ReturnType importAlarmsForTraining(Context context, int training) {
		String fileContent = readFile(ALARMS + training);
		
		if (TextUtils.isEmpty(fileContent)) {
			return ReturnType.Failed;
		}
		
		String[] array = fileContent.split("\n");
		
		if (!array[0].equals(VERSION)) {
			return ReturnType.FailedVersion;
		}
		
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		
		try {
			for (int i = 1; i < array.length; i++) {
			    String[] alarmRecordArray = array[i].split(";");
			    Alarm alarm = new Alarm();
			    alarm.setDayOFWeek(Integer.parseInt(alarmRecordArray[0]));
			    alarm.setHour(Integer.parseInt(alarmRecordArray[1]));
			    alarm.setMinute(Integer.parseInt(alarmRecordArray[2]));
			    alarm.setEnableAsInteger(Integer.parseInt(alarmRecordArray[3]));
			    alarms.add(alarm);
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return ReturnType.Failed;
		}
		
		RecordsDBHelper recordsDB = new RecordsDBHelper(context);
		
		recordsDB.open();
		Cursor cursor = recordsDB.selectAlarmsByTraning(training);
		
		// When the training has no alarm rows yet, seven rows for days 0 to 6 are created first,
		// because updateAlarm only changes existing rows; a file day outside 0 to 6 then updates
		// nothing.
		if (!cursor.moveToFirst()) {
			for (int i = 0; i < 7; i++) {
				Alarm alarm = new Alarm();
				alarm.setDayOFWeek(i);
				recordsDB.createAlarm(training, alarm);
			}
		}
		
		cursor.close();
		
		for (Alarm alarm : alarms) {
			recordsDB.updateAlarm(training, alarm);
			// Each imported alarm is also scheduled or cancelled so the scheduled notifications
			// match the stored rows.
			if (alarm.isEnable()) {
				NotificationService.setAlarm(context, training, alarm);
			} else {
				NotificationService.cancelAlarm(context, training, alarm.getDayOFWeek());
			}
		}
		
		recordsDB.close();
		
		return ReturnType.OK;
	}
	
	public static ReturnType exportSettingsForTraining(Context context, int training) {
		
		String contentToWrite = VERSION + "\n";
		
		// Values are written one per line in a fixed order that importSettingsForTraining reads
		// back at indexes 1 to 7, so both methods must change together; booleans are written as
		// "true" or "false".
		contentToWrite += Global.getDay(training) + "\n";
		contentToWrite += Global.getColumn(training) + "\n";
		contentToWrite += Global.getSet(training) + "\n";
		contentToWrite += Global.getNeedTest(training) + "\n";
		contentToWrite += Global.getJumpToWeek3(training) + "\n";
		contentToWrite += Global.getUserSets(training) + "\n";
		contentToWrite += Global.getNeedRepeatWorkout(training) + "\n";
				
		return writeFile(SETTINGS + training, contentToWrite);
	}
	
	public static ReturnType importSettingsForTraining(Context context, int training) {
		String fileContent = readFile(SETTINGS + training);
		
		if (TextUtils.isEmpty(fileContent)) {
			return ReturnType.Failed;
		}
		
		String[] array = fileContent.split("\n");
		
		if (!array[0].equals(VERSION))
			return ReturnType.FailedVersion;
		
		// A file with fewer than eight lines or a non-numeric value fails the import after earlier
		// settings are already saved, so a partial import can remain.
		try {
			Global.setDay(context, training, Integer.parseInt(array[1]));
			Global.setColumn(context, training, Integer.parseInt(array[2]));
			Global.setSet(context, training, Integer.parseInt(array[3]));
			// parseBoolean never throws; any text other than "true", ignoring case, becomes false.
			Global.setNeedTest(context, training, Boolean.parseBoolean(array[4]));
			Global.setJumpToWeek3(context, training, Boolean.parseBoolean(array[5]));
			Global.setUserSets(context, training, array[6]);
			Global.setNeedRepeatWorkout(context, training, Boolean.parseBoolean(array[7]));
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return ReturnType.Failed;
		}
		
		return ReturnType.OK;
	}
		
	private static boolean available() {
		String state = Environment.getExternalStorageState();
		
		// True when storage is mounted either read-write or read-only.
		return writeable() || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
	
	private static boolean writeable() {
		String state = Environment.getExternalStorageState();
		
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * Creates the backup directory when missing and returns null when external storage is not
	 * mounted at all.
	 */
	private static File path(String fileName) {
		
		File file;
		
		if (available()) {
			File dir = new File (Environment.getExternalStorageDirectory() + File.separator + PATH);
			
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			file = new File(dir, fileName);
		} else {
			file = null;
		}
		
		return file;
	}
	
	public static ReturnType writeFile(String fileName, String content) {
		ReturnType result = ReturnType.OK;
		
		try {
			File file = path(fileName);
			// Returns Failed when storage is missing or read-only, or when writing throws; an
			// existing file of the same name is overwritten.
			if (file != null && writeable()) {
				// open stream for writing
				FileWriter out = new FileWriter(file);
				// write the content
				out.write(content);
				// close the stream
				out.close();
			} else {
				return ReturnType.Failed;
			}
		} catch (IOException e) {
		    e.printStackTrace();
		    result = ReturnType.Failed;
		}
		
		return result;
	}
	
	public static String readFile(String fileName) {
		// Returns an empty string when storage is unavailable, the file does not exist, or reading
		// throws, which every import treats as Failed.
		String result = "";
		
		try {
			// open the file for reading
			File file = path(fileName);
			if (file != null && file.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(file));
			    String line = "";
			    while ((line = br.readLine()) !=null) {
			        result += line + "\n";
			    }
			    br.close();
			}
		} catch (IOException e) {
		    e.printStackTrace();
		    result = "";
		}
		
		return result;
	}
	
	/**
	 * Shown when an import returns FailedVersion; the OK button only dismisses the dialog.
	 */
	public static void showImportFailedVersionDialog(Context context) {
		AlertDialog.Builder importBuilder = new AlertDialog.Builder(context);
		importBuilder.setTitle(R.string.import_failed);
		importBuilder.setMessage(R.string.import_version_failed_description);
		importBuilder.setPositiveButton(R.string.ok, null);
		importBuilder.show();
	}
	
	/**
	 * A short toast, not a dialog, for a successful export; the matching import toast follows.
	 */
	public static void showExportSuccefulDialog(Context context) {
		Toast.makeText(context, R.string.export_succeful, Toast.LENGTH_SHORT).show();
	}

	public static void showImportSuccefulDialog(Context context) {
		Toast.makeText(context, R.string.import_succeful, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shown when an export returns Failed.
	 */
	public static void showExportFailedDialog(Context context) {
		AlertDialog.Builder exportBuilder = new AlertDialog.Builder(context);
		exportBuilder.setTitle(R.string.export_failed);
		exportBuilder.setMessage(R.string.export_failed_description);
		exportBuilder.setPositiveButton(R.string.ok, null);
		exportBuilder.show();
	}
	
	/**
	 * Shown when an import returns Failed.
	 */
	public static void showImportFailedDialog(Context context) {
		AlertDialog.Builder importBuilder = new AlertDialog.Builder(context);
		importBuilder.setTitle(R.string.import_failed);
		importBuilder.setMessage(R.string.import_failed_description);
		importBuilder.setPositiveButton(R.string.ok, null);
		importBuilder.show();
	}
}
