/*
 * Sets up the Parse backend with an application ID and client key picked by the running app
 * variant, then starts a background fetch of the remote config. updateCounter bumps a per-object
 * counter and saves it asynchronously, and Config reads the ad type from the currently cached
 * config, so init must run before either touches Parse.
 */
package lanveto.just6weeks.lib.logic;

import android.content.Context;

import com.parse.ConfigCallback;
import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

public class ParseUtils {
	private static final String FIELD_COUNTER = "counter";
	
	public static void init(Context context) {
		// Variants are tested in order pushups, situps, lite; the first match wins and anything
		// else gets the default keys.
		if (Utils.isPushupsVersion(context)) {
			Parse.initialize(context, 
					"YOUR_PUSHUPS_PARSE_APPLICATION_ID",
					"YOUR_PUSHUPS_PARSE_CLIENT_KEY"); 
		} else if (Utils.isSitupsVersion(context)) {
			Parse.initialize(context, 
					"YOUR_SITUPS_PARSE_APPLICATION_ID",
					"YOUR_SITUPS_PARSE_CLIENT_KEY"); 
		} else if (Utils.isLiteVersion(context)) {
			Parse.initialize(context, 
					"YOUR_LITE_PARSE_APPLICATION_ID",
					"YOUR_LITE_PARSE_CLIENT_KEY"); 
			
		} else {
			Parse.initialize(context, 
					"YOUR_DEFAULT_PARSE_APPLICATION_ID",
					"YOUR_DEFAULT_PARSE_CLIENT_KEY"); 
		}
		
		ParseConfig.getInBackground(new ConfigCallback() {

			@Override
			public void done(ParseConfig config, ParseException e) {
				if (e != null) {
					ParseConfig.getCurrentConfig();
				}
			}
		});
	}
	
	public static void updateCounter(ParseObject parseObject, SaveCallback callback) {
		// The counter wraps instead of growing forever: 1000000 becomes 1000001, and the next call
		// sees a value above 1000000 and resets it to 0.
		if (parseObject.getInt(FIELD_COUNTER) > 1000000) {
			parseObject.put(FIELD_COUNTER, 0);
		} else {
			parseObject.increment(FIELD_COUNTER);
		}
		parseObject.saveInBackground(callback);
	}
	
	public static class Config {
		public static int getAdType() {
			// Falls back to 1 when the cached config has no adType key.
			return ParseConfig.getCurrentConfig().getInt("adType", 1);
		}
	}
}
