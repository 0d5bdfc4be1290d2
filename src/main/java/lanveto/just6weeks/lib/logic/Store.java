/*
 * Reports which store this build targets by comparing the compile-time StoreConsts.CURRENT_STORE
 * with each Store.Type. Everything store-specific is built on those checks: the display name,
 * whether a store link exists, and opening a product page. goToFullVersion and rateApp choose a
 * target and hand it to goToStore, which wraps it in that store's URI scheme. The target is a
 * package name for most stores, or a complete URI for the three Korean stores. The ID getters
 * choose per app variant, which Utils detects from substrings of the package name.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class Store {

	/**
	 * CURRENT_STORE holds a single constant, so exactly one of the is* predicates below is true in
	 * any build.
	 */
	public enum Type {
		GOOGLE_PLAY, SAMSUNG_APPS, AMAZON, LG, OPERA, YANDEX, BLACKBERRY, NOOK, KOREA, KOREA_TSTORE, KOREA_OLLEH_MARKET, KOREA_APPZIL
	}

	public static boolean isGooglePlay() {
		return StoreConsts.CURRENT_STORE == Type.GOOGLE_PLAY;
	}

	public static boolean isSamsungApps() {
		return StoreConsts.CURRENT_STORE == Type.SAMSUNG_APPS;
	}

	public static boolean isAmazon() {
		return StoreConsts.CURRENT_STORE == Type.AMAZON;
	}

	public static boolean isLG() {
		return StoreConsts.CURRENT_STORE == Type.LG;
	}

	public static boolean isOpera() {
		return StoreConsts.CURRENT_STORE == Type.OPERA;
	}

	public static boolean isYandex() {
		return StoreConsts.CURRENT_STORE == Type.YANDEX;
	}

	public static boolean isBlackBerry() {
		return StoreConsts.CURRENT_STORE == Type.BLACKBERRY;
	}

	public static boolean isNook() {
		return StoreConsts.CURRENT_STORE == Type.NOOK;
	}

	public static boolean isKorea() {
		return StoreConsts.CURRENT_STORE == Type.KOREA;
	}

	public static boolean isKoreaTStore() {
		return StoreConsts.CURRENT_STORE == Type.KOREA_TSTORE;
	}

	public static boolean isKoreaOllehMarket() {
		return StoreConsts.CURRENT_STORE == Type.KOREA_OLLEH_MARKET;
	}

	public static boolean isKoreaAppZil() {
		return StoreConsts.CURRENT_STORE == Type.KOREA_APPZIL;
	}

	public static String getName(Context context) {
		// Stores are tested in enum order and the first match wins. OPERA, BLACKBERRY, NOOK and
		// KOREA get an empty string. YANDEX's name is read from the yandex_store string resource
		// rather than a literal.
		return isGooglePlay() ? "Google Play" : isSamsungApps() ? "Samsung Apps" : isAmazon() ? "Amazon Appstore" : isLG() ? "LG SmartWorld" : isOpera() ? "" : isYandex() ? context.getString(R.string.yandex_store) : isBlackBerry() ? "" : isNook() ? "" : isKorea() ? "" : isKoreaTStore() ? "T-Store" : isKoreaOllehMarket() ? "Olleh Market" : isKoreaAppZil() ? "AppZil" : "";
	}

	public static boolean hasLinkToStore() {
		// True for exactly the stores that goToStore has a branch for; for LG, OPERA, BLACKBERRY,
		// NOOK and KOREA, goToStore does nothing. Keep this list and goToStore's branches in step
		// when adding a store.
		return isGooglePlay() || isSamsungApps() || isAmazon() || isYandex() || isKoreaTStore() || isKoreaOllehMarket() || isKoreaAppZil();
	}

	@SuppressLint("InlinedApi")
	public static void goToFullVersion(Context context) {
		// The Korean stores pass a complete product URI, which goToStore parses unchanged; every
		// other store passes the full edition's package name, which goToStore turns into a detail
		// URI.
		if (isKoreaTStore()) {
			goToStore(context, "tstore://PRODUCT_VIEW/0000382318/0");
		} else if (isKoreaOllehMarket()) {
			goToStore(context, "http://market.olleh.com/appDetail?ptype=C&pid=51200014104256");
		} else if (isKoreaAppZil()) {
			goToStore(context, "Appzil://PRODUCT_VIEW?id=AA00004002");
		} else {
			goToStore(context, "lanveto.just6weeks.full");
		}
	}	
	
	@SuppressLint("InlinedApi")
	public static void rateApp(Context context) {
		// The Korean stores need a separate URI per variant, checked in the order pushups, situps,
		// full, then free; each store's full-variant URI matches the one goToFullVersion opens.
		// Other stores only need the running app's own package name.
		if (isKoreaTStore()) {
			if (Utils.isPushupsVersion(context)) {
				goToStore(context, "tstore://PRODUCT_VIEW/0000384697/0");
			} else if (Utils.isSitupsVersion(context)) {
				goToStore(context, "tstore://PRODUCT_VIEW/0000384738/0");
			} else if (Utils.isFullVersion(context)) {
				goToStore(context, "tstore://PRODUCT_VIEW/0000382318/0");
			} else {
				goToStore(context, "tstore://PRODUCT_VIEW/0000384739/0");
			}
		} else if (isKoreaOllehMarket()) {
			if (Utils.isPushupsVersion(context)) {
				goToStore(context, "http://market.olleh.com/appDetail?ptype=C&pid=51200014133217");
			} else if (Utils.isSitupsVersion(context)) {
				goToStore(context, "http://market.olleh.com/appDetail?ptype=C&pid=51200014133199");
			} else if (Utils.isFullVersion(context)) {
				goToStore(context, "http://market.olleh.com/appDetail?ptype=C&pid=51200014104256");
			} else {
				goToStore(context, "http://market.olleh.com/appDetail?ptype=C&pid=51200014133171");
			}
		} else if (isKoreaAppZil()) {
			if (Utils.isPushupsVersion(context)) {
				goToStore(context, "Appzil://PRODUCT_VIEW?id=AA00004003");
			} else if (Utils.isSitupsVersion(context)) {
				goToStore(context, "Appzil://PRODUCT_VIEW?id=AA00004004");
			} else if (Utils.isFullVersion(context)) {
				goToStore(context, "Appzil://PRODUCT_VIEW?id=AA00004002");
			} else {
				goToStore(context, "Appzil://PRODUCT_VIEW?id=AA00004005");
			}
		} else {
			goToStore(context, context.getApplicationInfo().packageName);
		}
	}
	
	@SuppressLint("InlinedApi")
	private static void goToStore(Context context, String packageName) {
		if (isGooglePlay() || isYandex()) {
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse("market://details?id=" + packageName));
				context.startActivity(marketIntent);
			} catch (Exception e) {
			}
		} else if (Store.isSamsungApps()) {
			Intent intent = new Intent();
			intent.setData(Uri.parse("samsungapps://ProductDetail/" + packageName));
			// FLAG_INCLUDE_STOPPED_PACKAGES exists only from API level 12 (HONEYCOMB_MR1), so
			// older devices get just NEW_TASK and CLEAR_TOP. NEW_TASK lets the start succeed when
			// context is not an Activity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			try {
				context.startActivity(intent);
			} catch (Exception e1) {
				Utils.showAlert(context, R.string.update_samsung_apps_message);
			}
		} else if (isAmazon()) {
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));
				context.startActivity(marketIntent);
			} catch (Exception e) {
			}
		} else if (isKoreaTStore() || isKoreaOllehMarket() || isKoreaAppZil()) {
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(packageName));
				context.startActivity(marketIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String getAdMobAppID(Context context) {
		// Pushups and situps are tested before the full check, so those single-training builds get
		// their own IDs. Only a full build reaches the last branch, which returns an empty ID.
		// isTapForTap switches between two ID families for the same variant.
		if (Utils.isPushupsVersion(context)) {
			if (isTapForTap(context)) {
				return "YOUR_TAPFORTAP_APP_ID_PUSHUPS";
			} else {
				return "YOUR_ADMOB_APP_ID_PUSHUPS";
			}
		} else if (Utils.isSitupsVersion(context)) {
			if (isTapForTap(context)) {
				return "YOUR_TAPFORTAP_APP_ID_SITUPS";
			} else {
				return "YOUR_ADMOB_APP_ID_SITUPS";
			}
		} else if (!Utils.isFullVersion(context)) {
			if (isTapForTap(context)) {
				return "YOUR_TAPFORTAP_APP_ID_FREE";
			} else {
				return "YOUR_ADMOB_APP_ID_FREE";
			}
		} else {
			return "";
		}
	}

	public static boolean isTapForTap(Context context) {
		// Depends only on the current store; context is not read.
		return isGooglePlay() || isSamsungApps() || isYandex() || isLG();
	}

	public static boolean isTapJoy(Context context) {
		// Also writes the result into the shared TapJoyHelper.isTapJoy flag, so that flag is
		// current only after this runs. Full builds always get false.
		if (Utils.isFullVersion(context)) {
			TapJoyHelper.isTapJoy = false;
		} else {
			TapJoyHelper.isTapJoy = isGooglePlay() || isSamsungApps() || isYandex() || isLG();
		}
		return TapJoyHelper.isTapJoy;
	}

	public static String getTapJoyAppID(Context context) {
		// Uses the variant order pushups, situps, full, then free. getAmazonAppID and
		// getTapJoySecretKey use the same order, so an ID and its key come from one variant.
		if (Utils.isPushupsVersion(context)) {
			return "YOUR_TAPJOY_APP_ID_PUSHUPS";
		} else if (Utils.isSitupsVersion(context)) {
			return "YOUR_TAPJOY_APP_ID_SITUPS";
		} else if (Utils.isFullVersion(context)) {
			return "YOUR_TAPJOY_APP_ID_FULL";
		} else {
			return "YOUR_TAPJOY_APP_ID_FREE";
		}
	}

	public static String getAmazonAppID(Context context) {
		if (Utils.isPushupsVersion(context)) {
			return "YOUR_AMAZON_APP_ID_PUSHUPS";
		} else if (Utils.isSitupsVersion(context)) {
			return "YOUR_AMAZON_APP_ID_SITUPS";
		} else if (Utils.isFullVersion(context)) {
			return "YOUR_AMAZON_APP_ID_FULL";
		} else {
			return "YOUR_AMAZON_APP_ID_FREE";
		}
	}

	public static String getTapJoySecretKey(Context context) {
		if (Utils.isPushupsVersion(context)) {
			return "YOUR_TAPJOY_SECRET_KEY_PUSHUPS";
		} else if (Utils.isSitupsVersion(context)) {
			return "YOUR_TAPJOY_SECRET_KEY_SITUPS";
		} else if (Utils.isFullVersion(context)) {
			return "YOUR_TAPJOY_SECRET_KEY_FULL";
		} else {
			return "YOUR_TAPJOY_SECRET_KEY_FREE";
		}
	}
}
