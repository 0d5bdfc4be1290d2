/*
 * Process-wide static store of per-training progress, purchase flags, rating, sound, demo and
 * ad-timer settings, backed by the default SharedPreferences. Arrays indexed by training hold the
 * day, column, set, test, jump, user-set and repeat state. Every setter that takes a Context
 * updates the in-memory value and commits it at once; arrays are written whole, serialized to one
 * string by Utils. loadData copies stored values into the statics once per process, so init or
 * loadData must run before getters return persisted values.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.List;

import net.robotmedia.billing.model.Transaction;

public class Global 
{	
	public static final String key2 = "FOfq1RLlu9xKZVc/zQNPBc/5iPScJlgTvV9xQMYOAiilb0Fte3k/0hZdw7CKB0zEIEGt34jMwARvSrcqN/rQZqRO7k2YLRv/6/PgmYMXv0yZjICkEGKN";
	
	private static final String SETS = "sets";
	private static final String COLUMNS = "columns";
	private static final String DAYS = "days";
	private static final String NEED_TEST = "needTest";
	private static final String PURCHASED_TRAININGS = "purchasedTrainings";
	private static final String RATED = "rated";
	private static final String RATE_LATER = "rate_later";
	private static final String TRAINING_DONE_COUNT = "training_done_count";
	private static final String JUMP_TO_WEEK3 = "jump_to_week3";
	private static final String USER_SETS = "user_sets";
	private static final String NEED_REPEAT_WORKOUT = "need_repeat_workout";
	private static final String ONE_TRAINING_DEMO = "one_training_demo";	
	private static final String SOUND_ON = "sound_on";
	private static final String LITE_FULL_POLICY = "lite_full_policy";
	private static final String DISABLE_AD_LAST_TIME = "disable_ad_last_time";
	private static final String DISABLE_AD_REMAINING_TIME = "disable_ad_remaining_time";
	
	/**
	 * Guards loadData so preferences are read only once per process; it is public, so other code
	 * can clear it to force a reload.
	 */
	public static boolean dataLoaded = false;
	public static boolean densitySet = false;
	private static float density;
	private static int densityDpi;
	private static int heightPixels;
	
	/**
	 * Per-training arrays with five slots, matching the hard-coded 5 in setPurchasedAllPrograms
	 * and getPurchaseFullProduct. loadData replaces each one with whatever array Utils parses from
	 * the stored string.
	 */
	private static int[] days = new int[5];
	private static int[] columns = new int[5];
	private static int[] sets = new int[5];
	
	/**
	 * needTest starts true for every training and userSets starts as empty strings; these defaults
	 * hold until loadData finds a stored value or resetData restores them.
	 */
	private static boolean[] needTest = new boolean[] {true, true, true, true, true};	
	private static boolean[] purchasedTrainings = new boolean[5];
	private static boolean[] jumpToWeek3 = new boolean[5];
	private static String[] userSets = new String[] {"", "", "", "", ""};
	private static boolean[] needRepeatWorkout = new boolean[5];
		
	/**
	 * These initial values match the defaults loadData passes to SharedPreferences, so a fresh
	 * install reads the same as a process that has not loaded yet.
	 */
	private static boolean rated = false;
	private static boolean rateLater = true;
	private static int trainingDoneCount = 0;
	private static boolean oneTrainingDemo = false;	
	private static boolean soundOn = true;
	private static boolean lite_full_policy = true;
	private static long disableAdLastTimeMillis = 0L;
	private static long disableAdRemainingTimeMillis = 0L;
	
	/**
	 * Call from an Activity before reading density or data. Display metrics are captured on the
	 * first call only, then loadData runs if it has not run yet.
	 */
	public static void init(Activity activity)
	{	
		if(!densitySet)
		{
			Global.setDensity(Utils.getDisplayMetrics(activity).density);
			Global.setDensityDpi(Utils.getDisplayMetrics(activity).densityDpi);
			Global.setHeightPixels(Utils.getDisplayMetrics(activity).heightPixels);
			densitySet = true;
		}
		
		if(!Global.dataLoaded)
		{
			Global.loadData(activity);
		}
	}
	
	public static SharedPreferences getSettings(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static void loadData(Context context)
	{	
		// Repeated calls return without touching preferences. Any key missing from preferences
		// leaves that field's initial value in place.
		if(!dataLoaded)
		{			
			SharedPreferences settings = getSettings(context);
			
			String daysStr = settings.getString(DAYS, null);
			if(daysStr != null)
				days = Utils.convertStringToIntArray(daysStr);
			
			String columnsStr = settings.getString(COLUMNS, null);
			if(columnsStr != null)
				columns = Utils.convertStringToIntArray(columnsStr);
			
			String setsStr = settings.getString(SETS, null);
			if(setsStr != null)
				sets = Utils.convertStringToIntArray(setsStr);
			
			String needTestStr = settings.getString(NEED_TEST, null);
			if(needTestStr != null)
				needTest = Utils.convertStringToBooleanArray(needTestStr);
			
			String purchasedTrainingsStr = settings.getString(PURCHASED_TRAININGS, null);			
			if(purchasedTrainingsStr != null)
				purchasedTrainings = Utils.convertStringToBooleanArray(purchasedTrainingsStr);
			
			// A full build sets all five purchase flags true in memory only, overriding stored
			// flags without writing them back.
			if(Utils.isFull(context))
				purchasedTrainings = new boolean[] {true, true, true, true, true};				
			
			rated = settings.getBoolean(RATED, false);
			
			rateLater = settings.getBoolean(RATE_LATER, true);
			
			trainingDoneCount = settings.getInt(TRAINING_DONE_COUNT, 0);				
			
			String jumpToWeek3Str = settings.getString(JUMP_TO_WEEK3, null);
			if(jumpToWeek3Str != null)
				jumpToWeek3 = Utils.convertStringToBooleanArray(jumpToWeek3Str);
			
			String userSetsStr = settings.getString(USER_SETS, null);
			if(userSetsStr != null)
				userSets = Utils.convertStringToStringArray(userSetsStr);
			
			String needRepeatWorkoutStr = settings.getString(NEED_REPEAT_WORKOUT, null);
			if(needRepeatWorkoutStr != null)
				needRepeatWorkout = Utils.convertStringToBooleanArray(needRepeatWorkoutStr);
			
			oneTrainingDemo = settings.getBoolean(ONE_TRAINING_DEMO, false);
			
			soundOn = settings.getBoolean(SOUND_ON, true);
			
			lite_full_policy = settings.getBoolean(LITE_FULL_POLICY, true);
			
			disableAdLastTimeMillis = settings.getLong(DISABLE_AD_LAST_TIME, 0L);
			
			disableAdRemainingTimeMillis = settings.getLong(DISABLE_AD_REMAINING_TIME, 0L);
			
			dataLoaded = true;
		}
	}
	
	/**
	 * Restores one training's progress to defaults (day, column and set 0, needTest true, no jump,
	 * empty user sets, no repeat) and rewrites all seven arrays in one commit; purchase flags are
	 * left alone. An out-of-range training throws ArrayIndexOutOfBoundsException before anything
	 * is saved.
	 */
	public static void resetData(Context context, int training)
	{
		days[training] = 0;		
		columns[training] = 0;
		sets[training] = 0;
		needTest[training] = true;
		jumpToWeek3[training] = false;
		userSets[training] = "";
		needRepeatWorkout[training] = false;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		
		edit.putString(DAYS, Utils.convertIntArrayToString(days));
		edit.putString(COLUMNS, Utils.convertIntArrayToString(columns));
		edit.putString(SETS, Utils.convertIntArrayToString(sets));
		edit.putString(NEED_TEST, Utils.convertBooleanArrayToString(needTest));
		edit.putString(JUMP_TO_WEEK3, Utils.convertBooleanArrayToString(jumpToWeek3));
		edit.putString(USER_SETS, Utils.convertStringArrayToString(userSets));
		edit.putString(NEED_REPEAT_WORKOUT, Utils.convertBooleanArrayToString(needRepeatWorkout));
		edit.commit();
	}
	
	public static int getDay(int training)
	{
		return days[training];
	}
	
	public static void setDay(Context context, int training, int day)
	{		
		days[training] = day;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		// Saves the whole days array, not just this entry, because one key holds the values for
		// all trainings.
		edit.putString(DAYS, Utils.convertIntArrayToString(days));
		edit.commit();
	}
	
	/**
	 * Three days per week by integer division: days 0–2 give week 0, and day 7 gives week 2.
	 */
	public static int getWeek(int training)
	{
		return days[training] / 3;
	}
	
	public static int getColumn(int training)
	{
		return columns[training];
	}
	
	public static void setColumn(Context context, int training, int column)
	{		
		columns[training] = column;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putString(COLUMNS, Utils.convertIntArrayToString(columns));
		edit.commit();
	}
	
	public static int getSet(int training)
	{
		return sets[training];
	}
	
	public static void setSet(Context context, int training, int set)
	{
		sets[training] = set;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putString(SETS, Utils.convertIntArrayToString(sets));
		edit.commit();
	}
	
	public static void setNeedTest(Context context, int training, boolean needTest1)
	{
		needTest[training] = needTest1;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putString(NEED_TEST, Utils.convertBooleanArrayToString(needTest));
		edit.commit();
	}
	
	public static boolean getNeedTest(int training)
	{
		return needTest[training];
	}
	
	public static boolean getJumpToWeek3(int training)
	{
		return jumpToWeek3[training];
	}
	
	public static void setJumpToWeek3(Context context, int training, boolean jumpToWeek3v)
	{
		jumpToWeek3[training] = jumpToWeek3v;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putString(JUMP_TO_WEEK3, Utils.convertBooleanArrayToString(jumpToWeek3));
		edit.commit();
	}
	
	/**
	 * Scans transactions in order and stops at the first PURCHASED one whose productId contains
	 * "full_product" or equals one of the five single-program ids; any of these unlocks every
	 * program. Other states and ids are skipped, and an empty list changes nothing.
	 */
	public static void setPurchasedItems(Context context, List<Transaction> transactions)
	{
		for(Transaction t : transactions)
		{
			if(t.purchaseState == Transaction.PurchaseState.PURCHASED)
			{
				if(t.productId.contains("full_product"))
				{
					setPurchasedAllPrograms(context);
					break;
				}
				else if(t.productId.equals("pushups"))
				{
					setPurchasedAllPrograms(context);
					break;
				}
				else if(t.productId.equals("situps"))
				{
					setPurchasedAllPrograms(context);
					break;
				}
				else if(t.productId.equals("dips"))
				{
					setPurchasedAllPrograms(context);
					break;
				}
				else if(t.productId.equals("squats"))
				{
					setPurchasedAllPrograms(context);
					break;
				}
				else if(t.productId.equals("pullups"))
				{
					setPurchasedAllPrograms(context);
					break;
				}
			} // if
		} // for
	}
	
	public static void setPurchasedAllPrograms(Context context)
	{
		// Marks all five trainings purchased and persists the array; calling it again rewrites the
		// same value.
		for(int i=0; i<5; i++)
		{
			purchasedTrainings[i] = true;
		}
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putString(PURCHASED_TRAININGS, Utils.convertBooleanArrayToString(purchasedTrainings));
		edit.commit();
	}
	
	public static boolean isPurchasedTrainingByIndex(int index)
	{
		return purchasedTrainings[index];
	}
	
	/**
	 * In one-training demo mode, only training 0 counts as a demo, and only while unpurchased.
	 * Otherwise every unpurchased training is a demo, and a purchased training never is. For
	 * example, in one-training mode an unpurchased index 2 gives false.
	 */
	public static boolean isDemo(int index)
	{
		boolean flag = false;
				
		if(isOneTrainingDemo())
		{
			if(!purchasedTrainings[index])
			{
				if(index == 0)
					flag = true;
			}			
		} // one training demo
		else
		{
			if(!purchasedTrainings[index])
				flag = true;
		} // all trainings demo
			
		return flag;
	}
	
	public static int getPurchasedCount()
	{
		int count = 0;
		for(boolean purchasedTraining : purchasedTrainings)
			count += purchasedTraining ? 1 : 0;
		
		return count;
	}
		
	/**
	 * Builds the product id from how many trainings remain unpurchased: with 2 of 5 purchased it
	 * returns "full_product_3", and with all purchased it returns "full_product_0".
	 */
	public static String getPurchaseFullProduct()
	{
		return "full_product_" + (5 - getPurchasedCount());
	}
	
	public static float getDensity()
	{
		return density;
	}

	/**
	 * In-memory setters only; density, dpi and height are not persisted and are filled by init.
	 */
	public static void setDensity(float density) {
		Global.density = density;
	}

	public static int getDensityDpi() {
		return densityDpi;
	}

	public static void setDensityDpi(int densityDpi) {
		Global.densityDpi = densityDpi;
	}
	
	public static boolean isRated()
	{
		return rated;		
	}
	
	public static void setRated(Context context, boolean rated1)
	{
		rated = rated1;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putBoolean(RATED, rated1);
		edit.commit();
	}
	
	public static boolean isRateLater()
	{
		return rateLater;		
	}
	
	public static void setRateLater(Context context, boolean rateLater1)
	{
		rateLater = rateLater1;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putBoolean(RATE_LATER, rateLater1);
		edit.commit();
	}

	public static int getTrainingDoneCount() {
		return trainingDoneCount;
	}

	/**
	 * Increments in memory, then commits the new count, so a restart keeps it.
	 */
	public static void addTrainingDoneCount(Context context) {
		trainingDoneCount = trainingDoneCount + 1;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putInt(TRAINING_DONE_COUNT, trainingDoneCount);
		edit.commit();
	}
	
	/**
	 * A demo gets 6 days, which is two weeks at three days each per getWeek; otherwise 18 days,
	 * which is six weeks.
	 */
	public static int getTrainingDaysIncludeDemo(int index)
	{
		if(isDemo(index))
			return 6;
		else
			return 18;
	}
	
	public static String getTrainingTitle(Context context, int index)
	{
		// Reads the title from the training_title string-array resource; index must fall within
		// that array.
		String[] trainingTitle = context.getResources().getStringArray(R.array.training_title);
		return trainingTitle[index];
	}
	
	public static String getUserSets(int index)
	{
		return userSets[index];
	}
	
	public static void setUserSets(Context context, int index, String userSet)
	{
		userSets[index] = userSet;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putString(USER_SETS, Utils.convertStringArrayToString(userSets));
		edit.commit();
	}
	
	public static void setNeedRepeatWorkout(Context context, int index, boolean needRepeat)
	{
		needRepeatWorkout[index] = needRepeat;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putString(NEED_REPEAT_WORKOUT, Utils.convertBooleanArrayToString(needRepeatWorkout));
		edit.commit();
	}
	
	public static boolean getNeedRepeatWorkout(int index)
	{
		return needRepeatWorkout[index];
	}

	public static boolean isOneTrainingDemo() {
		return oneTrainingDemo;
	}

	public static void setOneTrainingDemo(Context context, boolean oneTrainingDemo1) 
	{
		oneTrainingDemo = oneTrainingDemo1;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putBoolean(ONE_TRAINING_DEMO, oneTrainingDemo1);
		edit.commit();
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void setSoundOn(Context context, boolean soundOn1) {
		soundOn = soundOn1;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putBoolean(SOUND_ON, soundOn1);
		edit.commit();
	}

	public static boolean isLiteFullPolicy() {
		return lite_full_policy;
	}

	public static void setLiteFullPolicy(Context context, boolean lite_full_policy1) {
		lite_full_policy = lite_full_policy1;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putBoolean(LITE_FULL_POLICY, lite_full_policy1);
		edit.commit();
	}

	/**
	 * Raw millisecond values, 0 until set; the caller does any time arithmetic.
	 */
	public static long getDisableAdLastTimeMillis() {
		return disableAdLastTimeMillis;
	}

	public static void setDisableAdLastTimeMillis(Context context, long disableAdLastTimeMillis1) {
		disableAdLastTimeMillis = disableAdLastTimeMillis1;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putLong(DISABLE_AD_LAST_TIME, disableAdLastTimeMillis1);
		edit.commit();
	}

	public static long getDisableAdRemainingTimeMillis() {
		return disableAdRemainingTimeMillis;
	}

	public static void setDisableAdRemainingTimeMillis(Context context, long disableAdRemainingTimeMillis1) {
		disableAdRemainingTimeMillis = disableAdRemainingTimeMillis1;
		
		SharedPreferences settings = getSettings(context);
		Editor edit = settings.edit();
		edit.putLong(DISABLE_AD_REMAINING_TIME, disableAdRemainingTimeMillis1);
		edit.commit();
	}
	
	public static int getHeightPixels() {
		return heightPixels;
	}

	public static void setHeightPixels(int heightPixels) {
		Global.heightPixels = heightPixels;
	}
}
