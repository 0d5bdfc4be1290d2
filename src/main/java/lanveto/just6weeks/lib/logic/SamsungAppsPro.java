/*
 * Runs a time-limited trial for trial builds sold through the SamsungApps store, keyed to the
 * first Samsung account on the device. initSamsungAppsPro stores the activity and handler in
 * static fields, then checkState acts on the persisted State: it queries Parse for a SamsungUser
 * row, creates one if absent, and sets the trial end three months after the row's creation. Server
 * timestamps decide when reachable; offline or on a failed query, the device clock and cached
 * state decide. loadSharedPreferences must run before the checks read state, and every setter
 * needs the activity stored by initSamsungAppsPro.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.activities.MainActivity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.Date;
import java.util.List;

public class SamsungAppsPro {
	private static final String STATE_SAMSUNG_PRO = "state_samsung_pro"; 
	private static final String END_DATE = "end_date_samsung_pro";
	private static final String SAVED_SAMSUNG_ACCOUNT = "saved_samsung_account";
	private static final String SHOWN_REMINDER_MESSAGES_COUNT = "shown_reminder_messages_count";
	private static final String ACCOUNT_TYPE_SAMSUNG = "com.osp.app.signin";
	private static final String CLASS_SAMSUNG_USER = "SamsungUser";
	private static final String FIELD_ACCOUNT_NAME = "accountName";
	private static final String FIELD_COUNTER = "counter";
	
	private static final String CLASS_BUY_NOW_STAT = "BuyNowStat";
	private static final String FIELD_PRESSED_BUTTON = "pressedButton";
	/**
	 * Trial end in epoch milliseconds; 0 means not yet known, which checkDateSamsungAccount takes
	 * as a cue to recompute it from the server row.
	 */
	private static long endDateTimeMillis; 
	private static State currentState; 
	private static String savedSamsungAccount;
	/**
	 * How many expiry reminders have been shown; showReminderMessage stops at two.
	 */
	private static int shownRemindetMessagesCount;
	private static MainActivity context;
	private static String accountName;
	private static Handler handler;
	/**
	 * Ordinals are persisted, so reordering these values would remap saved states. BLOCKED_LOCAL
	 * is expiry judged by the device clock and can be lifted by a later server check;
	 * BLOCKED_INTERNET is expiry judged by server time and is never rechecked.
	 */
	enum State {NONE, UNBLOCKED, BLOCKED_LOCAL, BLOCKED_INTERNET};
	/**
	 * Spinner created only by the online NONE path of checkState; callbacks dismiss it when it is
	 * non-null.
	 */
	private static ProgressDialog progress;
	private static TextView textInfo; 
	
	public static void loadSharedPreferences(Context _context) {
		SharedPreferences settings = Global.getSettings(_context);
		endDateTimeMillis = settings.getLong(END_DATE, 0);
		// The stored int is the ordinal written by setState; the default 0 maps to NONE.
		currentState = State.values()[settings.getInt(STATE_SAMSUNG_PRO, 0)];
		savedSamsungAccount = settings.getString(SAVED_SAMSUNG_ACCOUNT, "");
		shownRemindetMessagesCount = settings.getInt(SHOWN_REMINDER_MESSAGES_COUNT, 0);
	}
	
	private static long getEndDateTimeMillis() {
		return endDateTimeMillis;
	}
	
	/**
	 * Each setter updates its static field and commits the preference synchronously, so the value
	 * is on disk before the next step runs.
	 */
	private static void setEndDateTimeMillis(long endDateTimeMillis) {
		SamsungAppsPro.endDateTimeMillis = endDateTimeMillis;
		SharedPreferences.Editor editor = Global.getSettings(context).edit();
		editor.putLong(END_DATE, SamsungAppsPro.endDateTimeMillis);
		editor.commit();
	}
	
	private static State getState() {
		return currentState;
	}
	
	private static void setState(State state) {
		SamsungAppsPro.currentState = state;
		SharedPreferences.Editor editor = Global.getSettings(context).edit();
		editor.putInt(STATE_SAMSUNG_PRO, currentState.ordinal());
		editor.commit();
	}
	
	private static String getSavedSamsungAccount() {
		return SamsungAppsPro.savedSamsungAccount;
	}
	
	private static void setSavedSamsungAccount(String samsungAccountName) {
		SamsungAppsPro.savedSamsungAccount = samsungAccountName;
		SharedPreferences.Editor editor = Global.getSettings(context).edit();
		editor.putString(SAVED_SAMSUNG_ACCOUNT, SamsungAppsPro.savedSamsungAccount);
		editor.commit();
	}
	
	private static int getShownRemindetMessagesCount() {
		return SamsungAppsPro.shownRemindetMessagesCount;
	}

	private static void increaseShownRemindetMessagesCount() {
		SamsungAppsPro.shownRemindetMessagesCount++;
		SharedPreferences.Editor editor = Global.getSettings(context).edit();
		editor.putInt(SHOWN_REMINDER_MESSAGES_COUNT, SamsungAppsPro.shownRemindetMessagesCount);
		editor.commit();
	}
	
	public static void initSamsungAppsPro(MainActivity _context, Handler _handler) {
		context = _context;
		handler = _handler;
		// Outside a trial build from the SamsungApps store this method does nothing.
		if (Store.isSamsungApps() 			// if in SamsungApps store
			&& Utils.isTrialVersion(context)) {	// if trial version
			// Message 0 goes to the handler only when the all-programs flag was not already set.
			if (!Global.isPurchasedAllPrograms()) {
				Global.setPurchasedAllPrograms(context);
				handler.sendEmptyMessage(0);
			}
			
			textInfo = (TextView) context.findViewById(R.id.textInfo);
			textInfo.setVisibility(View.VISIBLE);
			// Tapping the info text reopens the trial dialog at any time.
			textInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTrialMessage();
				}
			});
			accountName = getSamsungAccountName();
			if (accountName != null) {
				// A different account than the saved one starts over: state and end date are
				// cleared so the server decides again.
				if (!accountName.equals(getSavedSamsungAccount())) {
					setState(State.NONE);
					setEndDateTimeMillis(0);
				}
				checkState();
			} else {
				// With no Samsung account the trial cannot be tracked; OK sends message 1 to the
				// handler.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.samsung_account_not_found)
						.setMessage(R.string.login_with_samsung_account)
						.setCancelable(false);
				builder.setNeutralButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								handler.sendEmptyMessage(1);
							}
						}).show();
			}
		}
	}
	
	private static String getSamsungAccountName() {
		AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] list = manager.getAccountsByType(ACCOUNT_TYPE_SAMSUNG);
		// When several accounts of this type exist, only the first is used.
		return list.length > 0 ? list[0].name : null;
	}
	
	public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network yields null, counted as offline.
        return netInfo != null && netInfo.isConnected();
    }
	
	/**
	 * Counts buy-now presses per account in BuyNowStat: the first matching row is incremented,
	 * otherwise a row starting at 1 is created. A failed query drops the press, and saveEventually
	 * lets Parse retry the save later.
	 */
	public static void logBuyNow() {
		if (accountName != null) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery(CLASS_BUY_NOW_STAT);
			query.whereEqualTo(FIELD_ACCOUNT_NAME, accountName);
			query.findInBackground(new FindCallback<ParseObject>() {
				@Override
				public void done(List<ParseObject> samsungUserList,
						ParseException e) {
					if (e == null) {
						if (samsungUserList.size() > 0) {
							ParseObject samsungUser = samsungUserList.get(0);
							samsungUser.increment(FIELD_PRESSED_BUTTON);
							samsungUser.saveEventually();
						} else {
							ParseObject samsungUser = new ParseObject(CLASS_BUY_NOW_STAT);
							samsungUser.put(FIELD_ACCOUNT_NAME, accountName);
							samsungUser.put(FIELD_PRESSED_BUTTON, 1);
							samsungUser.saveEventually();
						}
					}				
				}
			});
		}
	}
	
	public static void showConnectionErrorMessage() {
		// Exceptions from building or showing the dialog are only printed.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.connection_failed)
					.setMessage(R.string.check_internet)
					.setCancelable(false);
			builder.setNeutralButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							handler.sendEmptyMessage(1);
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showTrialMessage() {
		try {
			String messageTxt = String.format(context.getString(R.string.trial_will_expire), Utils.getStringFromDate(context, new Date(getEndDateTimeMillis())));
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.information)
					.setMessage(messageTxt)
					.setCancelable(false);
			builder.setPositiveButton(R.string.buy_now,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							logBuyNow();
							Store.goToFullVersion(context); 
						}
					});
			// Remind me later only closes the dialog and counts nothing.
			builder.setNegativeButton(R.string.remind_me_later, null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Both buttons lead to message 1: cancel sends it directly, and buy now hands a listener that
	 * sends it to Store.goToFullVersion.
	 */
	public static void showTrialEndedMessage() {
		try {
			String messageTxt = String.format(context.getString(R.string.trial_expired), Utils.getStringFromDate(context, new Date(getEndDateTimeMillis())));
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.information).setMessage(messageTxt)
					.setCancelable(false);
			builder.setPositiveButton(R.string.buy_now,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							logBuyNow();
							Store.goToFullVersion(context, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									handler.sendEmptyMessage(1);
								}
							}); 
						}
					});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(1);
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static void checkState() {
		// Cleared so callbacks of this check never dismiss a spinner from an earlier one.
		progress = null;
		switch (getState()) {
		case NONE:
			// In NONE no trial has been confirmed yet, so offline there is nothing to show but a
			// connection error.
			if (!isOnline()) {
				showConnectionErrorMessage();
			} else {
				progress = ProgressDialog.show(context, 
						context.getString(R.string.connection), 
						context.getString(R.string.please_wait_connection), true, false,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								handler.sendEmptyMessage(1); }
						});
				checkSamsungAccountExists();
			}
			break;
		case UNBLOCKED:
			// Offline, the device clock decides: past the end date the state drops to
			// BLOCKED_LOCAL, otherwise a reminder may show. Online, the server row decides.
			if (!isOnline()) {
				Date currentDate = new Date();
				if (currentDate.getTime() > getEndDateTimeMillis()) {
					setState(State.BLOCKED_LOCAL);
					showTrialEndedMessage();
				} else {
					showReminderMessage(currentDate);
				}
			} else {
				checkSamsungAccountExists();
			}
			break;
		case BLOCKED_LOCAL:
			if (!isOnline()) {
				showTrialEndedMessage();
			} else {
				checkSamsungAccountExists();
			}
			break;
		// Expiry confirmed by server time is final; no network check is made.
		case BLOCKED_INTERNET:
			showTrialEndedMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the account's SamsungUser row: none creates it and starts the trial, otherwise the
	 * first row is checked, and a query error falls back to connectionError with the cached state.
	 */
	private static void checkSamsungAccountExists() {
		ParseQuery<ParseObject> query = ParseQuery.getQuery(CLASS_SAMSUNG_USER);
		query.whereEqualTo(FIELD_ACCOUNT_NAME, accountName);
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> samsungUserList, ParseException e) {
				if (e == null) {
					if (samsungUserList.size() == 0) {
						addSamsungAccount(context, accountName, handler);
					} else {
						ParseObject samsungUser = samsungUserList.get(0);
						checkDateSamsungAccount(samsungUser);
					}
				} else {
					if (progress != null) {
						progress.dismiss();
					}
					connectionError();
				}
			}
		});
	}

	/**
	 * The end date comes from the server's createdAt, so a row created on the 10th of a month
	 * gives a trial ending on the 10th three months later. On save failure state and end date stay
	 * unchanged and a connection error is shown.
	 */
	private static void addSamsungAccount(Context context, final String accountName, Handler handler) {
		final ParseObject samsungUser = new ParseObject(CLASS_SAMSUNG_USER);
		samsungUser.put(FIELD_ACCOUNT_NAME, accountName);
		samsungUser.put(FIELD_COUNTER, 0);
		samsungUser.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (progress != null) {
					progress.dismiss();
				}
				if (e == null) {
					setSavedSamsungAccount(accountName);
					long endDateTimeMillis = Utils.addMonthToDate(samsungUser.getCreatedAt(), 3).getTime();
					setEndDateTimeMillis(endDateTimeMillis);
					setState(State.UNBLOCKED);
					showTrialMessage();
				} else {
					showConnectionErrorMessage();
				}
			}
		});
	}

	/**
	 * Saving the counter refreshes updatedAt on the server, and that timestamp is used as the
	 * current time, so this path does not rely on the device clock.
	 */
	private static void checkDateSamsungAccount(final ParseObject samsungUser) {
		// Recomputed only when unknown, for example after an account change reset it or on a fresh
		// install whose account already has a server row.
		if (getEndDateTimeMillis() == 0) {
			setEndDateTimeMillis(Utils.addMonthToDate(samsungUser.getCreatedAt(), 3).getTime());
		}
		setSavedSamsungAccount(accountName);
		ParseUtils.updateCounter(samsungUser, new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (progress != null) {
					progress.dismiss();
				}
				if (e == null) {
					Date currentDate = samsungUser.getUpdatedAt();
					// Server time past the end date locks the state to BLOCKED_INTERNET.
					if (currentDate.getTime() > getEndDateTimeMillis()) {
						setState(State.BLOCKED_INTERNET);
						showTrialEndedMessage();
					} else {
						switch (getState()) {
						case NONE:
							setState(State.UNBLOCKED);
							showTrialMessage();
							// return skips the reminder, since the full trial message was just
							// shown.
							return;
						case BLOCKED_LOCAL:
							// Server time shows the trial still running, so an expiry judged by
							// the device clock is lifted.
							setState(State.UNBLOCKED); break;
						default: break;
						}  
						showReminderMessage(currentDate);
					}
				} else {
					connectionError();
				}
			}
		});
	}

	/**
	 * Fallback when the server cannot be reached: NONE has no trial to fall back on, UNBLOCKED
	 * rechecks against the device clock, BLOCKED_LOCAL repeats the ended message, and
	 * BLOCKED_INTERNET gets no dialog here.
	 */
	private static void connectionError() {
		switch (getState()) {
		case NONE:
			showConnectionErrorMessage();
			break;
		case UNBLOCKED:
			Date currentDate = new Date();
			if (currentDate.getTime() > getEndDateTimeMillis()) {
				setState(State.BLOCKED_LOCAL);
				showTrialEndedMessage();
			} else {
				showReminderMessage(currentDate);
			}
			break;
		case BLOCKED_LOCAL:
			showTrialEndedMessage();
			break;
		default: break;
		}
	}
	
	private static void showReminderMessage(Date currentDate) {
		// At most two reminders over the trial: with 10 days left the 14-day test passes and the
		// count becomes 1; with 5 days left the first test fails on the count, the 7-day test
		// passes and the count becomes 2, after which neither branch fires.
		if (getShownRemindetMessagesCount() < 1 && Utils.addDayToDate(currentDate, 14).getTime() > getEndDateTimeMillis()) {
			increaseShownRemindetMessagesCount();
			showTrialMessage();
		} else if (getShownRemindetMessagesCount() < 2 && Utils.addDayToDate(currentDate, 7).getTime() > getEndDateTimeMillis()) {
			increaseShownRemindetMessagesCount();
			showTrialMessage();
		}
	}
}
