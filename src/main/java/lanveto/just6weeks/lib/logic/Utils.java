/*
 * Helpers shared by the training screens: theme and help text per training type, time and week/day
 * strings, and a ';'-separated text encoding for arrays. Also alerts, plural forms for rep counts,
 * and saving or resetting training progress kept in Global and the records database. The variant
 * checks read substrings of the app's package name.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.activities.HelpWeekActivity;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.db.TrainingRecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;

import java.util.Calendar;
import java.util.Locale;

public class Utils {
	public static final String key3 ="YOUR_LICENSE_KEY_PART_3";
	
	/**
	 * Resolves the attribute through references to the resource it finally names; resourceId stays
	 * 0 if the theme lacks the attribute.
	 */
	public static int getThemeAttrValue(Context context, int id) {
		TypedValue typedvalueattr = new TypedValue();
		context.getTheme().resolveAttribute(id, typedvalueattr, true);
		return typedvalueattr.resourceId;
	}

	public static void setTheme(Activity activity, int training) {
		// Activity.setTheme only affects views inflated afterwards, so call it before
		// setContentView. An unknown training keeps the current theme.
		switch (training) {
		case Consts.TrainingType.PUSHUPS:
			activity.setTheme(R.style.Theme_Blue);
			break;
		case Consts.TrainingType.SITUPS:
			activity.setTheme(R.style.Theme_Yellow);
			break;
		case Consts.TrainingType.DIPS:
			activity.setTheme(R.style.Theme_Purple);
			break;
		case Consts.TrainingType.SQUATS:
			activity.setTheme(R.style.Theme_Green);
			break;
		case Consts.TrainingType.PULLUPS:
			activity.setTheme(R.style.Theme_Red);
			break;
		default:
			break;
		}
	}

	public static void showHelp(Activity activity, int training) {
		Intent helpIntent = new Intent(activity, HelpWeekActivity.class);
		helpIntent.putExtra(Consts.TRAINING, training);
		// The result returns to the activity's onActivityResult under request code
		// Consts.HELP_WEEK_ACTIVITY.
		activity.startActivityForResult(helpIntent, Consts.HELP_WEEK_ACTIVITY);
	}

	public static String getHelpText(Activity activity, int training) {
		String helpText = "";
		// Day 10 gives week 3. The week indexes the training's help array, so the day must stay
		// within that array's weeks. With the jump flag, week 3 gets the extra test text and week
		// 2 shows the week 0 text. An unknown training returns an empty string.
		int week = Global.getDay(training) / 3;
		String initTestAdditionalInfo = "";
		if (week == 3 && Global.getJumpToWeek3(training)) {
			initTestAdditionalInfo = " " + activity.getResources().getString(R.string.init_test_additional_info);
		} else if (week == 2 && Global.getJumpToWeek3(training)) {
			week = 0;
		}
		switch (training) {
		case Consts.TrainingType.PUSHUPS:
			helpText = activity.getResources().getStringArray(R.array.pushups_weeks_help)[week] + initTestAdditionalInfo;
			break;
		case Consts.TrainingType.SITUPS:
			helpText = activity.getResources().getStringArray(R.array.situps_weeks_help)[week] + initTestAdditionalInfo;
			break;
		case Consts.TrainingType.DIPS:
			helpText = activity.getResources().getStringArray(R.array.dips_weeks_help)[week] + initTestAdditionalInfo;
			break;
		case Consts.TrainingType.SQUATS:
			helpText = activity.getResources().getStringArray(R.array.squats_weeks_help)[week] + initTestAdditionalInfo;
			break;
		case Consts.TrainingType.PULLUPS:
			helpText = activity.getResources().getStringArray(R.array.pullups_weeks_help)[week] + initTestAdditionalInfo;
			break;
		default:
			break;
		}
		return helpText;
	}

	public static void log(String message) {
		Log.d("clog", message);
	}

	/**
	 * The system format may print hours without a leading zero; the first hour number standing
	 * alone (no digit before or after it) is zero-padded, so an hour already padded stays as it is.
	 */
	public static String getTimeInSistemFormat(Context context, int hour, int minute) {
		Calendar timeOff = Calendar.getInstance();
		timeOff.set(Calendar.HOUR_OF_DAY, hour);
		timeOff.set(Calendar.MINUTE, minute);
		timeOff.set(Calendar.SECOND, 0);
		java.text.DateFormat df = DateFormat.getTimeFormat(context);
		String s = df.format(timeOff.getTime());
		if (DateFormat.is24HourFormat(context)) {
			if (hour < 10) {
				// The lookarounds skip digits inside longer numbers: in 5:15 only the leading 5
				// becomes 05.
				s = s.replaceFirst("(?<!\\d)" + hour + "(?!\\d)", "0" + hour);
			}
		} else {
			// Maps 0–23 to the 12-hour clock: 0 gives 12, 12 gives 12 % 13 + 12 / 13 = 12, 13
			// gives 0 + 1 = 1 and 23 gives 10 + 1 = 11.
			int h;
			if (hour == 0) {
				h = 12;
			} else {
				h = hour % 13 + hour / 13;
			}
			if (h < 10) {
				s = s.replaceFirst("(?<!\\d)" + h + "(?!\\d)", "0" + h);
			}
		}
		return s;
	}

	public static Calendar getCalendarByDayOFWeek(int dayOfWeek, int hours, int minutes) {
		Calendar day = Calendar.getInstance();
		// dayOfWeek is 0-based from Sunday, because Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to
		// 7. Example: on a Wednesday (4), asking for 1 gives 1 + 1 - 4 = -2, moved to 5 days
		// ahead. Today's weekday moves a week ahead once the given hour and minute are reached.
		int w = dayOfWeek + 1 - day.get(Calendar.DAY_OF_WEEK);
		if (w < 0 || w == 0 && (day.get(Calendar.HOUR_OF_DAY) > hours || day.get(Calendar.HOUR_OF_DAY) == hours && day.get(Calendar.MINUTE) >= minutes)) {
			w = w + 7;
		}
		day.add(Calendar.DAY_OF_MONTH, w);
		day.set(Calendar.HOUR_OF_DAY, hours);
		day.set(Calendar.MINUTE, minutes);
		day.set(Calendar.SECOND, 0);
		return day;
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dMetrix = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dMetrix);
		return dMetrix;

	}

	public static String getWeekNDayString(Context context, int day) {
		// day is 0-based: day 7 is week 3, day 2. Korean and Chinese put each number before its
		// word, Chinese with a fixed prefix. Other languages put the word first.
		if (Locale.getDefault().getLanguage().equals("ko")) {
			return String.format("%d %s   %d %s", day / 3 + 1, context.getString(R.string.week), day % 3 + 1, context.getString(R.string.day));
		} else if (Locale.getDefault().getLanguage().equals("zh")) {
			return String.format("\u7b2c %d %s \u7b2c %d %s", day / 3 + 1, context.getString(R.string.week), day % 3 + 1, context.getString(R.string.day));
		} else {
			return String.format("%s %d   %s %d", context.getString(R.string.week), day / 3 + 1, context.getString(R.string.day), day % 3 + 1);
		}
	}

	public static String convertIntArrayToString(int[] array) {
		String res = "";
		for (int i = 0; i < array.length; i++) {
			// Every value gets a trailing ';', so [3, 5] becomes "3;5;"; split drops the final
			// empty piece, so decoding gives [3, 5] again.
			res += String.valueOf(array[i]) + ";";
		}
		return res;
	}

	public static int[] convertStringToIntArray(String string) {
		// An empty string splits into one empty piece, and parseInt throws NumberFormatException
		// on it.
		String[] string_array = string.split(";");
		int[] array = new int[string_array.length];
		for (int i = 0; i < string_array.length; i++) {
			array[i] = Integer.parseInt(string_array[i]);
		}
		return array;
	}

	public static String convertBooleanArrayToString(boolean[] array) {
		String res = "";
		for (int i = 0; i < array.length; i++) {
			res += String.valueOf(array[i]) + ";";
		}
		return res;
	}

	public static boolean[] convertStringToBooleanArray(String string) {
		String[] string_array = string.split(";");
		boolean[] array = new boolean[string_array.length];
		for (int i = 0; i < string_array.length; i++) {
			// Any piece other than "true" in any case decodes as false, so an empty string gives a
			// single false element.
			array[i] = Boolean.parseBoolean(string_array[i]);
		}
		return array;
	}

	public static String convertStringArrayToString(String[] array) {
		String res = "";
		for (int i = 0; i < array.length; i++) {
			// Empty or null entries are written as "-" so that split keeps their position;
			// decoding also turns a real "-" entry into an empty string. Entries must not contain
			// ';'.
			res += (TextUtils.isEmpty(array[i]) ? "-" : array[i]) + ";";
		}
		return res;
	}

	public static String[] convertStringToStringArray(String string) {
		String[] string_array = string.split(";");
		String[] array = new String[string_array.length];
		for (int i = 0; i < string_array.length; i++) {
			array[i] = string_array[i].equals("-") ? "" : string_array[i];
		}
		return array;
	}

	public static void showAlert(Context context, int id) {
		showAlert(context, context.getString(id));
	}

	public static void showAlert(Context context, String str) {
		showAlert(context, str, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
	}

	public static void showAlert(Context context, int id, DialogInterface.OnClickListener listener) {
		showAlert(context, context.getString(id), listener);
	}

	public static void showAlert(Context context, String str, DialogInterface.OnClickListener listener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Not cancelable, so only the OK button closes it. Exceptions from building or showing
			// the dialog are printed and swallowed.
			builder.setMessage(str).setCancelable(false).setNeutralButton(R.string.ok, listener).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void createTrainingRecord(Context context, int training, int day) {
		// Runs only when sets were recorded. The sets are cleared before the database write, so a
		// second call adds nothing.
		if (!TextUtils.isEmpty(Global.getUserSets(training))) {
			TrainingRecord record = new TrainingRecord();
			record.setDate(Calendar.getInstance().getTimeInMillis());
			record.setDay(day);
			record.setSets(Global.getUserSets(training));
			Global.setUserSets(context, training, "");
			RecordsDBHelper dbHelper = new RecordsDBHelper(context);
			dbHelper.open();
			dbHelper.createTrainingRecord(training, record);
			dbHelper.close();
		}
	}

	public static void resetToDay(Context context, int training, int day) {
		Global.setDay(context, training, day);
		Global.setSet(context, training, 0);
		Global.setNeedRepeatWorkout(context, training, false);
	}

	public static void resetToDay(Context context, int training, int day, boolean needTest) {
		Global.setNeedTest(context, training, needTest);
		resetToDay(context, training, day);
	}

	public static String getRepsString(Context context, int value) {
		// An English reps string gets the fixed Rep/Reps pair; other languages use the three
		// plural forms from resources.
		if (context.getString(R.string.reps).toLowerCase().equals("reps")) {
			return value == 1 ? "Rep" : "Reps";
		} else {
			return Utils.getNumberWordString(value, context.getString(R.string.reps_1), context.getString(R.string.reps_234), context.getString(R.string.reps_all));
		}
	}

	public static String getNumberWordString(int num, String _1, String _234, String all) {
		int last, last2;
		last = num % 10;
		last2 = num % 100;
		// 1 and 21 take _1; 2–4 and 23 take _234; 11–14, 5 and 25 take all. Negative numbers have
		// negative remainders and fall to all.
		switch (last) {
		case 1:
			return last2 == 11 ? all : _1;
		case 2:
			return last2 == 12 ? all : _234;
		case 3:
			return last2 == 13 ? all : _234;
		case 4:
			return last2 == 14 ? all : _234;
		default:
			return all;
		}

	}

	public static int getTotalReps(String allReps) {
		int totalReps = 0;
		// Example: "10, 12, 8" gives 30. Any piece that is not an integer, including an empty one,
		// makes parseInt throw.
		String[] singleResultStr = allReps.split(", ");
		for (String element : singleResultStr) {
			totalReps += Integer.parseInt(element);
		}
		return totalReps;
	}

	public static boolean isFull(Context context) {
		// Counts single-training builds as full; isFullVersion only checks for "full" in the
		// package name.
		return context.getApplicationInfo().packageName.contains("full") || Utils.isPushupsVersion(context) || Utils.isSitupsVersion(context);
	}

	public static boolean isFullVersion(Context context) {
		return context.getApplicationInfo().packageName.contains("full");
	}

	public static boolean isPushupsVersion(Context context) {
		return context.getApplicationInfo().packageName.contains("pushups");
	}

	public static boolean isSitupsVersion(Context context) {
		return context.getApplicationInfo().packageName.contains("situps");
	}

	public static boolean isXLarge(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	// Single-training versions always show ads; the free version only while every training is still a demo
	public static boolean needAd(Context context) {
		return isPushupsVersion(context) || isSitupsVersion(context) || (!isFull(context) && Global.isDemo(0) && Global.isDemo(1) && Global.isDemo(2) && Global.isDemo(3) && Global.isDemo(4));
	}
}
