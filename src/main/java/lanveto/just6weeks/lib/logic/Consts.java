/*
 * Collects app-wide constants: service keys for each app variant, key names for passing workout
 * and timer state, program lengths in training days, request codes for started activities, list
 * row heights, and nested tables of training type numbers and product identifiers.
 */
package lanveto.just6weeks.lib.logic;

public class Consts {
	
	public static final String ADMOB_APP_ID_100_PUSHUPS = "YOUR_ADMOB_APP_ID_100_PUSHUPS";
	public static final String ADMOB_APP_ID_200_SITUPS = "YOUR_ADMOB_APP_ID_200_SITUPS";
	public static final String ADMOB_APP_ID_LITE = "YOUR_ADMOB_APP_ID_LITE";
	public static final String TAPJOY_APP_ID_100_PUSHUPS = "YOUR_TAPJOY_APP_ID_100_PUSHUPS";
	public static final String TAPJOY_SECRET_KEY_100_PUSHUPS = "YOUR_TAPJOY_SECRET_KEY_100_PUSHUPS";
	public static final String TAPJOY_APP_ID_200_SITUPS = "YOUR_TAPJOY_APP_ID_200_SITUPS";
	public static final String TAPJOY_SECRET_KEY_200_SITUPS = "YOUR_TAPJOY_SECRET_KEY_200_SITUPS";
	public static final String TAPJOY_APP_ID_FULL = "YOUR_TAPJOY_APP_ID_FULL";
	public static final String TAPJOY_SECRET_KEY_FULL = "YOUR_TAPJOY_SECRET_KEY_FULL";	
	public static final String TAPJOY_APP_ID_LITE = "YOUR_TAPJOY_APP_ID_LITE";
	public static final String TAPJOY_SECRET_KEY_LITE = "YOUR_TAPJOY_SECRET_KEY_LITE";		
	public static final String TAPFORTAP_ADMOB_APP_ID_100_PUSHUPS = "YOUR_TAPFORTAP_APP_ID_100_PUSHUPS";
	public static final String TAPFORTAP_ADMOB_APP_ID_200_SITUPS = "YOUR_TAPFORTAP_APP_ID_200_SITUPS";
	public static final String TAPFORTAP_ADMOB_APP_ID_LITE = "YOUR_TAPFORTAP_APP_ID_LITE";	
	public static final String FLURRY_KEY_FULL = "YOUR_FLURRY_KEY_FULL";
	public static final String FLURRY_KEY_PUSHUPS = "YOUR_FLURRY_KEY_PUSHUPS";
	public static final String FLURRY_KEY_SITUPS = "YOUR_FLURRY_KEY_SITUPS";
	public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";	
          
    /**
     * Key names for state values such as the current set, remaining timer millis and whether the
     * timer is running; TRAINING has the same text as the database column of that name.
     */
    public static final String CURRENT_SET = "current_set";
	public static final String TOTAL_REPS = "total_reps";
	public static final String IS_PRESELECT = "is_preselect";
	public static final String SET_TEXT = "set_text";
	public static final String TIMEOUT_MILLIS = "timeout_millis";
	public static final String MILLIS_LEFT = "millis_left";
	public static final String STOP_TIME = "stop_time";
	public static final String IS_TIMER_RUNNING = "is_timer_running";
	public static final String TRAINING_HELP_VISIBLE = "training_help_visible";
	public static final String TRAINING = "training";
		
	public static final String INIT_TEST_BUTTON = "init_test_button";
	public static final String STATISTICS_BUTTON = "statistics_button";
	public static final String TEXT = "text";

	/**
	 * Program length in training days; DEMO_TRAINING_DAYS is the shorter length used alongside it.
	 */
	public static final int TRAINING_DAYS = 18;
	public static final int DEMO_TRAINING_DAYS = 6;
	
    /**
     * Each activity has its own code, so the values must stay distinct to tell results apart.
     */
    public static final int HELP_WEEK_ACTIVITY = 1;
    public static final int INITIAL_TEST_ACTIVITY = 2;
    public static final int TRAINING_ACTIVITY = 3;
    public static final int CONGRATULATIONS_ACTIVITY = 4;
    
    public static final int LIST_ITEM_COLLAPSED_HEIGHT = 69;
    public static final int LIST_ITEM_EXPANDED_HEIGHT = 148;
    	
	public static final String key1 = "YOUR_LICENSE_PUBLIC_KEY_PART";
	
	/**
	 * These numbers are the training argument used throughout, including database rows and backup
	 * file names such as statistics_2 for DIPS.
	 */
	public class TrainingType {
		
		public static final int PUSHUPS = 0;
		public static final int SITUPS = 1;
		public static final int DIPS = 2;
		public static final int SQUATS = 3;
		public static final int PULLUPS = 4;
		/**
		 * onUpgrade in RecordsDBHelper subtracts the purchased count from this total, so it must
		 * equal the number of types listed above.
		 */
		public static final int TYPES_COUNT = 5; // update when add new type of workouts
	}
	
	/**
	 * One identifier per training type, plus five full-product identifiers.
	 */
	public class ProductID {
		
		public static final String PUSHUPS = "pushups";
		public static final String SITUPS = "situps";
		public static final String DIPS = "dips";
		public static final String SQUATS = "squats";
		public static final String PULLUPS = "pullups";
		public static final String ALL_1 = "full_product_1";
		public static final String ALL_2 = "full_product_2";
		public static final String ALL_3 = "full_product_3";
		public static final String ALL_4 = "full_product_4";
		public static final String ALL_5 = "full_product_5";
	}
}
