/*
 * Static helpers that send analytics to Flurry. startSession picks which API key string opens a
 * session from the app variant that Utils reports, endSession closes it, and trackAction logs a
 * named event with a single key/value parameter. The public string constants hold fixed labels.
 */
package lanveto.just6weeks.lib.logic;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryTracking
{
	public static final String NOT_PURCHASED = "Not Purchased";
	public static final String PURCHASED = "Purchased";

	public static final String INITIAL_TEST_ACTIVITY = "InitialTestActivity";
	public static final String MAIN_ACTIVITY = "MainActivity";
	public static final String TRAINING_ACTIVITY = "TrainingActivity";
	public static final String SETTINGS_ACTIVITY = "SettingsActivity";
	public static final String STATISTICS_ACTIVITY = "StatisticsActivity";
	public static final String HELP_WEEK_ACTIVITY = "HelpWeekActivity";
	public static final String CONGRATULATIONS_ACTIVITY = "CongratulationsActivity";
	public static final String ALARMS_ACTIVITY = "AlarmsActivity";

	public static final String CLICK_ACTION = "Clicks";
	public static final String REQUEST_PURCHASE_ACTION = "Request Purchase";
	public static final String SHOW_DIALOG_ACTION = "Show Dialog";
	public static final String OTHER_ACTION = "Other";

	/**
	 * Logs an event named by activity with one parameter whose key is action and whose value is
	 * command. For example, trackAction(MAIN_ACTIVITY, CLICK_ACTION, "x") records the event
	 * "MainActivity" with {"Clicks": "x"}.
	 */
	public static void trackAction(String activity, String action, String command) 
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put(action, command);
		FlurryAgent.logEvent(activity, map);
	}
    
	public static void startSession(Context context)
	{				
		// The pushups and situps checks come first, so the full/lite split applies only when
		// neither of those variants matches.
		if(Utils.isPushupsVersion(context))
			FlurryAgent.onStartSession(context, "FLURRY_API_KEY_PUSHUPS"); // pushups
		else if(Utils.isSitupsVersion(context))
			FlurryAgent.onStartSession(context, "FLURRY_API_KEY_SITUPS"); // situps
		else
		{
			if(Utils.isFull(context))
				FlurryAgent.onStartSession(context, "FLURRY_API_KEY_FULL"); //full
			else
				FlurryAgent.onStartSession(context, "FLURRY_API_KEY_LITE"); //lite
		}
	}
	
	public static void endSession(Context context)
	{
		FlurryAgent.onEndSession(context);
	}
}
