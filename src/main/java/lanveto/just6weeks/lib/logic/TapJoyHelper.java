/*
 * Keeps an ad-free time credit stored through Global. addDisableAdDays adds days to the remaining
 * credit. Each isDisableAd call subtracts the time since the previous check and caches the result
 * in the isDisableAd field. The dialogs offer the Tapjoy offer wall or the full version, and
 * confirm granted days.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.tapjoy.TapjoyConnect;

import java.util.Date;

public class TapJoyHelper {

	/**
	 * A Handler built without a Looper binds to the Looper of the thread that first loads this
	 * class, so that thread must have one, normally the main thread.
	 */
	private static final Handler mHandler = new Handler();
	public static boolean isTapJoy = false;
	public static boolean isDisableAd = false;

	public static void showDisableAdDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.disable_ad_title)
				.setMessage(String.format(context.getString(R.string.disable_ad_message), Global.getTrainingTitle(context, 0), Global.getTrainingTitle(context, 1), Global.getTrainingTitle(context, 2), Global.getTrainingTitle(context, 3), Global.getTrainingTitle(context, 4)))
				.setIcon(R.drawable.disable_ad_dialog).setCancelable(true);
		builder.setPositiveButton(R.string.free, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			}
		});
		builder.setNegativeButton(R.string.buy, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Store.goToFullVersion(context);
			}
		}).show();
	}

	public static void showDisableAdOKDialog(final Context context, final int days) {
		// The dialog is built on mHandler's thread, so callers on other threads can use this.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.disable_ad_ok_title).setIcon(R.drawable.disable_ad_dialog).setMessage(String.format(context.getString(R.string.disable_ad_ok_message), days)).setCancelable(true);
				builder.setNeutralButton(R.string.ok, null).show();
			}
		});
	}

	public static boolean isDisableAd(Context context) {
		// Example: 2 days remain and the last check was 1 day ago, so period is 1 day. The last
		// time moves to now, 1 day remains, and the result is true. Once period reaches the
		// remaining time, both values drop to zero and the result is false.
		long curTime = new Date().getTime();
		long period = curTime - Global.getDisableAdLastTimeMillis();
		if (Global.getDisableAdRemainingTimeMillis() > period) {
			Global.setDisableAdLastTimeMillis(context, curTime);
			Global.setDisableAdRemainingTimeMillis(context, Global.getDisableAdRemainingTimeMillis() - period);
			return isDisableAd = true;
		} else {
			if (Global.getDisableAdLastTimeMillis() != 0 || Global.getDisableAdRemainingTimeMillis() != 0) {
				Global.setDisableAdLastTimeMillis(context, 0);
				Global.setDisableAdRemainingTimeMillis(context, 0);
			}
			return isDisableAd = false;
		}
	}

	public static void addDisableAdDays(Context context, int days) {
		long curTime = new Date().getTime();
		// Long factors keep the product from overflowing: 30 days is 2,592,000,000 ms, above the
		// int maximum of 2,147,483,647.
		long addedPeriod = days * 24l * 60l * 60l * 1000l;
		if (Global.getDisableAdLastTimeMillis() == 0) {
			Global.setDisableAdLastTimeMillis(context, curTime);
		}
		Global.setDisableAdRemainingTimeMillis(context, Global.getDisableAdRemainingTimeMillis() + addedPeriod);
	}
}
