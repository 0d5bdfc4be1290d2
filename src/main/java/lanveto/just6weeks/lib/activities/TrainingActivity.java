/*
 * Runs one workout day of an exercise plan. It loads the day's rest time and planned repetitions
 * from a string-array resource, shows the current set, and records the repetitions the user
 * reports. Pressing done appends the count to the user's stored sets, moves to the next set and
 * starts a rest countdown; when the countdown ends or is stopped, fill() redraws the set view. Two
 * indexes track the position and must move together: mSet over the expanded repetition list and
 * mSetText over the five set labels. Progress is kept through Global, a running countdown survives
 * recreation through the saved bundle, and an ad banner can replace the set row during rest.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.Consts;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Store;
import lanveto.just6weeks.lib.logic.TapJoyHelper;
import lanveto.just6weeks.lib.logic.Utils;
import lanveto.just6weeks.lib.views.TimerView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.jm.co.shallwead.sdk.ShallWeAdBanner;
import com.jm.co.shallwead.sdk.ShallWeAdBannerListener;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also receives Tapjoy point callbacks: onResume asks for the balance, getUpdatePoints spends all
 * of it, and the spend response turns it into ad-free days.
 */
public class TrainingActivity extends Activity implements View.OnClickListener, TapjoyNotifier, TapjoySpendPointsNotifier {
	private LinearLayout mContainerSets, mLayoutSets, mLayoutHelp;
	private LinearLayout mLayoutChangeReps;
	private Drawable mLeftColorBG, mRightColorBG, mCenterColorBG;
	private Drawable mLeftSelectedBG, mRightSelectedBG, mCenterSelectedBG;
	private Drawable mRightUnselectedBG, mCenterUnselectedBG;
	private int mTextColor;
	private Button mBtnStopTimer, mBtnAdd30Sec, mBtnDone;
	/**
	 * When mIsPreselect is true, selectCurrentSet keeps the just-finished label selected and only
	 * colours the next one; done() sets it and startTimer applies it during rest.
	 */
	private boolean mIsTimerRunning, mIsPreselect;
	private TextView mTextWeekDay, mTextSet1, mTextSet2, mTextSet3;
	private TextView mTextMain, mTextHelpChangeRepsInfo, mTextMainCounter;
	private TextView mTextSet4, mTextSet5, mTextChangeReps;
	private ImageView mBtnRestart, mBtnHelp, mBtnHelp2, mBtnSound;
	private CountDownTimer mTimer;
	/**
	 * These are static, so all instances share them. mLeftMillis is the remaining rest,
	 * mTimeoutMillis is the full rest that fill() resets it to, and mInitTimeoutMillis is the
	 * plan's value that restart() returns to after +30 s presses.
	 */
	public static long mTimeoutMillis, mInitTimeoutMillis, mLeftMillis, mLeftMillisPrev;
	/**
	 * Repetitions the user reported for the current set, or -1 when none were chosen; in that case
	 * done() records the planned count.
	 */
	private int currentSet = -1;
	/**
	 * mSet indexes mSets and is saved through Global; mDay and mColumn pick the plan row and
	 * column in getSets.
	 */
	private int mDay, mSet, mColumn;
	private int mTraining;
	/**
	 * Planned repetitions with each "x2" entry expanded into two items, so this list can be longer
	 * than mSetsString.
	 */
	private List<Integer> mSets;
	private String[] mSetsString;
	/**
	 * Index of the highlighted label in mSetsString (0 to 4). It advances once per plain entry,
	 * but for an "x2" entry only after the second pass, which mSecondSet tracks.
	 */
	private int mSetText;
	private boolean mSecondSet;   
	private String mTrainingName;
	private MediaPlayer mMediaPlayerUpdate, mMediaPlayerStop;
	private Toast mToastRestart;
	/**
	 * mIsCanRestart arms the two-tap restart: the first tap sets it and shows a toast, and the
	 * second restarts. soundON is true only between onResume and onPause, so no sound plays in the
	 * background.
	 */
	private boolean mIsCanRestart, soundON;
	private boolean mIsLayoutHelpShown;
	private TimerView mTimerView;
	
	/**
	 * The handler is created with the activity, so posted runnables run on the main thread, where
	 * showHideAd may touch views.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mUpdateResults = new Runnable() {
        public void run() {       	
        	showHideAd();
        }
    };
	
	private AdView adview;
	private LinearLayout tapjoyAdLayout;
	private LinearLayout disableAdLayout;
	/**
	 * Set by either banner's listener once an ad has loaded; startTimer shows a banner only after
	 * this.
	 */
	private boolean adReceived;
	private int spendedPoints; // in days
	private ShallWeAdBanner shallWeAdView;
	
	/**
	 * The Flurry session runs from onStart to onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		FlurryTracking.startSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		FlurryTracking.endSession(this);
	}

	/**
	 * Order matters here. The theme is applied before setContentView so theme attributes resolve.
	 * init() binds views and reads progress before getSets uses mDay and mColumn. fill() runs only
	 * after mSets exists.
	 */
	@SuppressLint("ShowToast")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if(savedInstanceState == null)
        	mTraining = getIntent().getExtras().getInt(Consts.TRAINING);
		else {
			// On recreation, Global is initialised here before init() reads day, column and set
			// from it.
			Global.init(this);
			mTraining = savedInstanceState.getInt(Consts.TRAINING);
		}
		Utils.setTheme(this, mTraining);
		
        setContentView(R.layout.training);
        
        mToastRestart = Toast.makeText(TrainingActivity.this, R.string.click_restart_day, Toast.LENGTH_SHORT);
        
        init();
        
        switch (mTraining) {
			case Consts.TrainingType.PUSHUPS:
				getSets(getResources().getStringArray(R.array.pushups_sets));
				break;
				
			case Consts.TrainingType.SITUPS:
				getSets(getResources().getStringArray(R.array.situps_sets));
				break;
				
			case Consts.TrainingType.DIPS:
				getSets(getResources().getStringArray(R.array.dips_sets));
				break;
				
			case Consts.TrainingType.SQUATS:
				getSets(getResources().getStringArray(R.array.squats_sets));
				break;
				
			case Consts.TrainingType.PULLUPS:
				getSets(getResources().getStringArray(R.array.pullups_sets));
				break;
				
			default:
				break;
		}     
        // Replays the sets already done to find the label for mSet. Example with labels
        // 4x2,5,6,7,8+ and mSet 2: the first pass on "4x2" sets mSecondSet, and the second clears
        // it and moves mSetText to 1. So label "5" is highlighted for mSets[2] = 5.
        for(int i = 0; i < mSet; i++) {
        	if(mSetsString[mSetText].contains("x2")) {
        		if(mSecondSet) {
        			mSecondSet = false;
        			mSetText++;
        		} else {
        			mSecondSet = true;
        		}
        	} else {
        		mSetText++;
        	}
        }        
        
        mTextWeekDay.setText(Utils.getWeekNDayString(this, mDay));	    
	    // The chosen column must hold at least five labels, or these lookups throw.
	    mTextSet1.setText(mSetsString[0]);
	    mTextSet2.setText(mSetsString[1]);
	    mTextSet3.setText(mSetsString[2]);
	    mTextSet4.setText(mSetsString[3]);
	    mTextSet5.setText(mSetsString[4]);
  
	    fill();
		
		// Restoring runs after fill() because fill resets the counter text and mLeftMillis, which
		// the saved values then override.
		if(savedInstanceState != null) {
			setCurrentSet(savedInstanceState.getInt(Consts.CURRENT_SET));
			mIsTimerRunning = savedInstanceState.getBoolean(Consts.IS_TIMER_RUNNING);
			mTimeoutMillis = savedInstanceState.getLong(Consts.TIMEOUT_MILLIS);
			mLeftMillis = savedInstanceState.getLong(Consts.MILLIS_LEFT);
			long stopTime = savedInstanceState.getLong(Consts.STOP_TIME);
			// Wall-clock time since onSaveInstanceState is taken off the remaining rest. Example:
			// 40000 ms left and 15000 ms elapsed restarts the countdown at 25000 ms. If 40000 ms
			// or more had passed, the rest counts as over and resets to the full timeout.
			long timeInterval = new Date().getTime() - stopTime;
			
			if(mIsTimerRunning && timeInterval < mLeftMillis) {
				mLeftMillis = mLeftMillis - timeInterval;
				mSetText = savedInstanceState.getInt(Consts.SET_TEXT);
				mIsPreselect = savedInstanceState.getBoolean(Consts.IS_PRESELECT);				
				startTimer();										
			} else {
				mIsTimerRunning = false;
				mLeftMillis = mTimeoutMillis;
			}		
			
			if (savedInstanceState.getBoolean(Consts.TRAINING_HELP_VISIBLE)) {
				showLayoutHelp();			
			}
		}
    }
	
	/**
	 * Binds views, loads sounds and themed drawables, and splits the free screen height between
	 * the set row and the title.
	 */
	@SuppressWarnings("deprecation")
	private void init() {
        mTrainingName = getResources().getStringArray(R.array.training)[mTraining]; 
        mDay = Global.getDay(mTraining);
        mColumn = Global.getColumn(mTraining);
        mSet = Global.getSet(mTraining);
        
        mTextWeekDay = (TextView) findViewById(R.id.textWeekDay);
		mTextSet1 = (TextView) findViewById(R.id.textSet1);
		mTextSet2 = (TextView) findViewById(R.id.textSet2);
		mTextSet3 = (TextView) findViewById(R.id.textSet3);
		mTextSet4 = (TextView) findViewById(R.id.textSet4);
		mTextSet5 = (TextView) findViewById(R.id.textSet5);
		mBtnRestart = (ImageView) findViewById(R.id.btnRestart);	
		mBtnRestart.setOnClickListener(this);
	    mBtnHelp = (ImageView) findViewById(R.id.btnHelp);
	    mBtnHelp.setOnClickListener(this);
		mTextMain = (TextView) findViewById(R.id.textMain);
		mTimerView = (TimerView) findViewById(R.id.timerView);
		// TimerView draws on its own surface; placing it on top with a transparent format means
		// only its drawn pixels cover the layout.
		mTimerView.setZOrderOnTop(true);
		mTimerView.getHolder().setFormat(android.graphics.PixelFormat.TRANSPARENT);
		
		Drawable bg = getResources().getDrawable(R.drawable.black_circle);
		// The timer and the counter take the size of the black circle drawable, so the counter
		// text sits over the circle.
		mTimerView.getLayoutParams().width = bg.getIntrinsicWidth();
		mTimerView.getLayoutParams().height = bg.getIntrinsicHeight();
		mTextMainCounter = (TextView) findViewById(R.id.textMainCounter);
		mTextMainCounter.getLayoutParams().width = bg.getIntrinsicWidth();
		mTextMainCounter.getLayoutParams().height = bg.getIntrinsicHeight();
		
		mBtnAdd30Sec = (Button) findViewById(R.id.btnAdd30Sec);
		mBtnAdd30Sec.setOnClickListener(this);
		mBtnAdd30Sec.setText(Html.fromHtml(getString(R.string.sec30)));
		mBtnAdd30Sec.setVisibility(View.GONE);
		mBtnStopTimer = (Button) findViewById(R.id.btnStopTimer);
		mBtnStopTimer.setOnClickListener(this);
		mBtnStopTimer.setVisibility(View.GONE);
		
		mLayoutChangeReps = (LinearLayout) findViewById(R.id.layoutChangeReps);
		mLayoutChangeReps.setOnClickListener(this);
		mTextChangeReps = (TextView) findViewById(R.id.textChangeReps);
		mBtnDone = (Button) findViewById(R.id.btnDone);
		mBtnDone.setOnClickListener(this);
		
		mLayoutHelp = (LinearLayout) findViewById(R.id.layoutHelp);
		mLayoutHelp.setOnClickListener(this);
		mBtnHelp2 = (ImageView) findViewById(R.id.btnHelp2);
		mBtnHelp2.setOnClickListener(this);
		mTextHelpChangeRepsInfo = (TextView) findViewById(R.id.textHelpChangeRepsInfo);
		
		mBtnSound = (ImageView) findViewById(R.id.btnSound);
		mBtnSound.setImageResource(Global.isSoundOn() ? R.drawable.volume_on : R.drawable.volume_off2);
		mBtnSound.setOnClickListener(this);
				
		mMediaPlayerUpdate = preSound(mMediaPlayerUpdate, R.raw.plink_08);
		mMediaPlayerStop = preSound(mMediaPlayerStop, R.raw.lift_arrive_beep);
		
		mLeftColorBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.left_set_border_color_drawable));
		mRightColorBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.right_set_border_color_drawable));
		mCenterColorBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.center_set_border_color_drawable));
		mLeftSelectedBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.left_set_selected_drawable));
		mRightSelectedBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.right_set_selected_drawable));
		mCenterSelectedBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.center_set_selected_drawable));
		mRightUnselectedBG = getResources().getDrawable(R.drawable.set_right_normal);
		mCenterUnselectedBG = getResources().getDrawable(R.drawable.set_center_normal);
		
		mTextColor = getResources().getColor(Utils.getThemeAttrValue(this, R.attr.text_color));
		
		mContainerSets = (LinearLayout) findViewById(R.id.containerSets);
		mLayoutSets = (LinearLayout) findViewById(R.id.layoutSets);	
		
		int heighElements;
		// The set row and the title each get half of the height left after a density-scaled margin
		// (280 on extra-large screens, 140 otherwise) and the circle. Example: a 1920 px screen,
		// density 3 and a 600 px circle give (1920 - 420 - 600) / 2 = 450 px.
		if(Utils.isXLarge(this)) {
			heighElements = (int) (Global.getHeightPixels() - 280 * Global.getDensity() - bg.getIntrinsicHeight()) / 2;
		} else {
			heighElements = (int) (Global.getHeightPixels() - 140 * Global.getDensity() - bg.getIntrinsicHeight()) / 2;
		}
		mContainerSets.getLayoutParams().height = heighElements;
		mTextMain.getLayoutParams().height = heighElements;
	}
	
	/**
	 * Adds the banner hidden, at most once; startTimer makes it visible only after
	 * onShowBannerResult reports success.
	 */
	private void createShallWeAdView() {
		if (shallWeAdView == null) {
			shallWeAdView = new ShallWeAdBanner(this);
			shallWeAdView.setVisibility(View.GONE);
			shallWeAdView.setBannerListener(new ShallWeAdBannerListener() {
				@Override
				public void onShowBannerResult(boolean result) {
					if (result) {
						adReceived = true;
					}
				}
			});

			mContainerSets.addView(shallWeAdView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Does nothing when no banner exists; nulling the field lets createShallWeAdView build a new
	 * one later.
	 */
	private void destroyShallWeAdView() {
		if (shallWeAdView != null) {
			mContainerSets.removeView(shallWeAdView);
			shallWeAdView.destroy();
			shallWeAdView = null;
		}
	}
	
	/**
	 * Builds the banner once and skips it when Tapjoy mode has ads disabled. In Tapjoy mode the
	 * banner goes into tapjoyAdLayout beside a disable-ads button, and the wrapper is hidden;
	 * otherwise the banner itself is hidden in the set container. Either way, startTimer reveals
	 * it during rest.
	 */
	private void createAdMobView() {
		if(adview == null && !(TapJoyHelper.isTapJoy && TapJoyHelper.isDisableAd)) {		
			if(TapJoyHelper.isTapJoy) {
				disableAdLayout = (LinearLayout) findViewById(R.id.disableAdLayout);
				tapjoyAdLayout = (LinearLayout) findViewById(R.id.tapjoyAdLayout);
				ImageButton disableAdButton = (ImageButton) findViewById(R.id.disableAdButton);
				disableAdButton.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						TapJoyHelper.showDisableAdDialog(TrainingActivity.this);				
					}
				});
			}
			adview = new AdView(this, AdSize.SMART_BANNER, Store.getAdMobAppID(this));       
	        
	        if(TapJoyHelper.isTapJoy) {	        	
	        	disableAdLayout.setVisibility(View.GONE);
	        } else {	        	
	        	adview.setVisibility(View.GONE);    
	        }        	        
	        
	        adview.setAdListener(new AdListener() {			
				@Override
				public void onReceiveAd(Ad ad) {
					adReceived = true;				
				}
				
				@Override
				public void onPresentScreen(Ad ad) {}
				
				@Override
				public void onLeaveApplication(Ad ad) {}
				
				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {}
				
				@Override
				public void onDismissScreen(Ad ad) {}
			});
	        
	        AdRequest adRequest = new AdRequest();	      
	        adview.loadAd(adRequest);
	        
	        if(TapJoyHelper.isTapJoy) {
	        	tapjoyAdLayout.addView(adview);	        		        	
	        } else {
	        	mContainerSets.addView(adview);	
	        }       
		}		
	}
	
	/**
	 * Undoes createAdMobView for whichever mode placed the banner. In Tapjoy mode it also shows
	 * the set row again, since the banner wrapper may have replaced it.
	 */
	private void destroyAdMobView() {
		if(adview != null) {
			if(TapJoyHelper.isTapJoy) {
				mLayoutSets.setVisibility(View.VISIBLE);
				disableAdLayout.setVisibility(View.GONE);
				tapjoyAdLayout.removeView(adview);
			} else {
				adview.setVisibility(View.GONE);  
				mContainerSets.removeView(adview);
			}							
			adview.destroy();
			adview = null;
		}
	}

	// Korean stores use ShallWeAd banners, all others AdMob
	private void showHideAd() {
		// Called from onResume and after Tapjoy points are spent, so the banner follows changes in
		// the ad-free state. Any exception is printed instead of ending the screen.
		try {
			boolean showAd = Utils.needAd(this) && !(TapJoyHelper.isTapJoy && TapJoyHelper.isDisableAd(this));

			if (Store.isKoreaTStore() || Store.isKoreaOllehMarket() || Store.isKoreaAppZil()) {
				if (showAd) {
					createShallWeAdView();
				} else {
					destroyShallWeAdView();
				}
			} else {
				if (showAd) {
					createAdMobView();	
				} else {
					destroyAdMobView();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each plan entry reads "seconds:column;column;...", and a column is a comma list of
	 * repetition counts. "x2" marks a set done twice and "+" an open-ended last set. Example:
	 * "60:4x2,5,6,7,8+;..." with column 0 gives a 60000 ms rest, labels 4x2,5,6,7,8+ and mSets
	 * 4,4,5,6,7,8.
	 */
	private void getSets(String[] days) {
		String[] arr = days[mDay].split(":");		
        mTimeoutMillis = Integer.parseInt(arr[0]) * 1000;
        mInitTimeoutMillis = mTimeoutMillis;
    	String[] arrSets = arr[1].split(";");
    	mSetsString = arrSets[mColumn].split(",");
    	
        mSets = new ArrayList<>();        
        for(String set : mSetsString) {
			if(set.contains("x2")) {
				mSets.add(Integer.parseInt(set.replace("x2", "")));
				mSets.add(Integer.parseInt(set.replace("x2", "")));
			} else {
				mSets.add(Integer.parseInt(set.replace("+", "")));
			}
		}
        
        setHelpText();
	}
	
	/**
	 * Resets the screen to the current set and refills the remaining rest to the full timeout. The
	 * counter shows the planned reps, with "+" added on the last set (e.g. "8+").
	 */
	private void fill() {
		mTextMain.setText(mTrainingName);
		mTextMainCounter.setText(mSet == mSets.size() - 1 ? String.valueOf(mSets.get(mSet)) + "+" : String.valueOf(mSets.get(mSet)));
		mTextChangeReps.setText(String.valueOf(mSets.get(mSet)));
		selectCurrentSet(false);		
		mLeftMillis = mTimeoutMillis;
	}
	
	/**
	 * Labels before mSetText use the coloured drawables, the label at mSetText the selected one,
	 * and later labels the plain ones. With isPreselect, the previous label stays selected and the
	 * current one is only coloured. Slot 0 is always selected, and values outside 0 to 4 leave the
	 * backgrounds unchanged.
	 */
	private void selectCurrentSet(boolean isPreselect) {
        switch (mSetText) {
			case 0:
				setBackgroundSet(mTextSet1, mLeftSelectedBG, mTextColor);	
				setBackgroundSet(mTextSet2, mCenterUnselectedBG, mTextColor);
				setBackgroundSet(mTextSet3, mCenterUnselectedBG, mTextColor);
				setBackgroundSet(mTextSet4, mCenterUnselectedBG, mTextColor);
				setBackgroundSet(mTextSet5, mRightUnselectedBG, mTextColor);
				break;
				
			case 1:
				setBackgroundSet(mTextSet1, isPreselect ? mLeftSelectedBG : mLeftColorBG, mTextColor);
				setBackgroundSet(mTextSet2, isPreselect ? mCenterColorBG : mCenterSelectedBG, mTextColor);
				setBackgroundSet(mTextSet3, mCenterUnselectedBG, mTextColor);
				setBackgroundSet(mTextSet4, mCenterUnselectedBG, mTextColor);
				setBackgroundSet(mTextSet5, mRightUnselectedBG, mTextColor);
				break;

			case 2:
				setBackgroundSet(mTextSet1, mLeftColorBG, mTextColor);
				setBackgroundSet(mTextSet2, isPreselect ? mCenterSelectedBG : mCenterColorBG, mTextColor);
				setBackgroundSet(mTextSet3, isPreselect ? mCenterColorBG : mCenterSelectedBG, mTextColor);
				setBackgroundSet(mTextSet4, mCenterUnselectedBG, mTextColor);
				setBackgroundSet(mTextSet5, mRightUnselectedBG, mTextColor);
				break;
				
			case 3:
				setBackgroundSet(mTextSet1, mLeftColorBG, mTextColor);			
				setBackgroundSet(mTextSet2, mCenterColorBG, mTextColor);
				setBackgroundSet(mTextSet3, isPreselect ? mCenterSelectedBG : mCenterColorBG, mTextColor);
				setBackgroundSet(mTextSet4, isPreselect ? mCenterColorBG : mCenterSelectedBG, mTextColor);
				setBackgroundSet(mTextSet5, mRightUnselectedBG, mTextColor);
				break;
				
			case 4:
				setBackgroundSet(mTextSet1, mLeftColorBG, mTextColor);
				setBackgroundSet(mTextSet2, mCenterColorBG, mTextColor);
				setBackgroundSet(mTextSet3, mCenterColorBG, mTextColor);
				setBackgroundSet(mTextSet4, isPreselect ? mCenterSelectedBG : mCenterColorBG, mTextColor);
				setBackgroundSet(mTextSet5, isPreselect ? mRightColorBG : mRightSelectedBG, mTextColor);
				break;
				
			default:
				break;
        }
	}

	/**
	 * Uses setBackground from Jelly Bean on and the older setBackgroundDrawable below it.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void setBackgroundSet(TextView textSet, Drawable background, int textColor) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			textSet.setBackground(background);
		} else {
			textSet.setBackgroundDrawable(background);
		}
		
	}
	
	/**
	 * Most branches clear mIsCanRestart (the change-reps row and the help overlay do not), so the
	 * second restart tap must come right after the first.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.layoutChangeReps) {
			showChangeRepsDialog();			
		} else if (v.getId() == R.id.btnDone) {
			if(currentSet < 0) {
				currentSet = mSets.get(mSet);
			}
			done();
		} else if (v.getId() == R.id.btnAdd30Sec) {
			mIsCanRestart = false;
			// Raises both the full timeout and the remaining time, each capped at 900000 ms.
			// Example: 880000 + 30000 = 910000 is cut to 900000. startTimer then restarts the
			// countdown from the new remaining time.
			if(mTimeoutMillis + 30 * 1000 > 900 * 1000) {
				mTimeoutMillis = 900 * 1000;
			} else {
				mTimeoutMillis = mTimeoutMillis + 30 * 1000;
			}		
			if(mLeftMillis + 30 * 1000 > 900 * 1000) {
				mLeftMillis = 900 * 1000;
			} else {
				mLeftMillis = mLeftMillis + 30 * 1000;
			}
			startTimer();
		} else if (v.getId() == R.id.btnStopTimer) {
			mIsCanRestart = false;
			stopTimer();
		} else if (v.getId() == R.id.btnRestart) {
			// The first tap arms restart and shows the toast; the second restarts and hides the
			// toast.
			if(mIsCanRestart) {
				mIsCanRestart = false;
				restart();
				mToastRestart.cancel();
			} else {
				mIsCanRestart = true;
				mToastRestart.show();
			}			
		} else if (v.getId() == R.id.btnHelp) {
			mIsCanRestart = false;
			showLayoutHelp();
		} else if (v.getId() == R.id.btnHelp2) {
			mIsCanRestart = false;
			Utils.showHelp(this, mTraining);	
			hideLayoutHelp();	
		} else if (v.getId() == R.id.layoutHelp) {			
			hideLayoutHelp();
		} else if (v.getId() == R.id.btnSound) {
			Global.setSoundOn(this, !Global.isSoundOn());	
			mIsCanRestart = false;
			mBtnSound.setImageResource(Global.isSoundOn() ? R.drawable.volume_on : R.drawable.volume_off2);				
		}
	}
	
	/**
	 * Pauses the timer drawing while the help overlay covers it; hideLayoutHelp resumes it only if
	 * the countdown is still running.
	 */
	private void showLayoutHelp() {
		mIsLayoutHelpShown = true;
		if(mIsTimerRunning) {			
			mTimerView.pause();
			mTimerView.setVisibility(View.GONE);
		}
		mLayoutHelp.setVisibility(View.VISIBLE);
	}
	
	private void hideLayoutHelp() {
		mIsLayoutHelpShown = false;
		if(mIsTimerRunning) {			
			mTimerView.resume();
			mTimerView.setVisibility(View.VISIBLE);
		}
		mLayoutHelp.setVisibility(View.GONE);
	}

	/**
	 * During rest the help explains adding seconds; otherwise it explains changing reps, using the
	 * planned count of the last set.
	 */
	private void setHelpText() {
		if(mIsTimerRunning) {
			mTextHelpChangeRepsInfo.setText(R.string.help_add_sec_description);
		} else {
			mTextHelpChangeRepsInfo.setText(String.format(getString(R.string.help_change_reps_description), mSets.get(mSets.size() - 1)));
		}
	}
	
	/**
	 * Offers 0 to max reps. max is the planned count, except on the last set, which allows 30
	 * more, capped at 100. Example: a last set planned at 80 gives 110, cut to 100, so 101
	 * choices. Each item's index equals its rep count, so the index goes straight to
	 * setCurrentSet.
	 */
	private void showChangeRepsDialog() {
		boolean isLess = mSet < mSets.size() - 1;
        int max;
        if(isLess) {
        	max = mSets.get(mSet);
        } else {
        	max = mSets.get(mSet) + 30;
        }
    
        if(max > 100) {
        	max = 100;
        }
        
        ArrayList<String> setsChoice = new ArrayList<>();
        for(int i = 0; i <= max; i++) {
        	setsChoice.add(String.valueOf(i) + " " + Utils.getRepsString(this, i));
        } 
       
        final CharSequence[] setsChoiceItems = setsChoice.toArray(new CharSequence[setsChoice.size()]);
        AlertDialog.Builder changeRepsBuilder = new AlertDialog.Builder(this);  
        changeRepsBuilder.setTitle(R.string.completed);
        changeRepsBuilder.setSingleChoiceItems(setsChoiceItems, currentSet < 0 ? mSets.get(mSet) : currentSet, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int item) {
        		setCurrentSet(item);
        		// This is updated only while the flag is unset. A short set here marks the workout
        		// for repeating, and a later full set here does not unmark it.
        		if (!Global.getNeedRepeatWorkout(mTraining)) {
        			Global.setNeedRepeatWorkout(TrainingActivity.this, mTraining, currentSet < mSets.get(mSet));
        		}
        		dialog.cancel();
        	}});        
        
        changeRepsBuilder.show();
	}

	/**
	 * -1 means no value was chosen, so the restore path in onCreate then leaves the planned count
	 * on screen.
	 */
	private void setCurrentSet(int set) {	
		if(set != -1) {
			currentSet = set;
			mTextMainCounter.setText(String.valueOf(currentSet));
			mTextChangeReps.setText(String.valueOf(currentSet));
		}		
	}
	
	/**
	 * Stores the reported reps, joined with ", " after any earlier ones. On the last set it
	 * finishes with RESULT_OK; otherwise it advances both indexes and starts rest. For an "x2"
	 * entry the label advances only after the second pass, and mIsPreselect then keeps the
	 * finished label selected during rest.
	 */
	private void done() {
		mIsCanRestart = false;
		if(!TextUtils.isEmpty(Global.getUserSets(mTraining))) {
			Global.setUserSets(this, mTraining, Global.getUserSets(mTraining) + ", " + String.valueOf(currentSet));
		} else {
			Global.setUserSets(this, mTraining, Global.getUserSets(mTraining) + String.valueOf(currentSet));
		}
		currentSet = -1;
		
		if(mSet == mSets.size() - 1) {
			setResult(RESULT_OK);
			finish();
		} else {
			if(mSetsString[mSetText].contains("x2")) {
        		if(mSecondSet) {
        			mSecondSet = false;
        			mIsPreselect = true;
        			mSetText++;
        		} else {
        			mSecondSet = true;
        			mIsPreselect = false;
        		}
        	} else {
        		mIsPreselect = true;
				mSetText++;
        	}
			// mSet is written back through Global, which init() reads when the screen opens again.
			mSet++;  
			Global.setSet(this, mTraining, mSet);			
			startTimer();
		}		
	}
	
	/**
	 * Goes back to the first set and the plan's rest time, then records and resets the day through
	 * Utils. stopTimer then redraws the first set through fill().
	 */
	public void restart() {	
		mTimeoutMillis = mInitTimeoutMillis;
		mSet = 0;
		mSetText = 0;
		mSecondSet = false;
		Utils.createTrainingRecord(this, mTraining, mDay);
        Utils.resetToDay(this, mTraining, mDay);
		stopTimer();		
	}
	
	/**
	 * Cancels any earlier countdown so only one drives mLeftMillis. The new one ticks every 50 ms
	 * from the remaining time. If an ad has loaded, the banner replaces the set row until
	 * stopTimer.
	 */
	public void startTimer() {
		mIsTimerRunning = true;
		mTextMain.setText(getString(R.string.rest_time));
		setTimerVisible(true);	
		mTimerView.resume();
       
        if(mTimer != null) {
        	mTimer.cancel();
        }

		mTimer = new CountDownTimer(mLeftMillis, 50) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Keeping the previous value lets updateTimer detect when the whole second
				// changes.
				mLeftMillisPrev = mLeftMillis;
				mLeftMillis = millisUntilFinished;
				updateTimer();
			}

			@Override
			public void onFinish() {
				stopTimer();	
				mMediaPlayerStop = playSound(mMediaPlayerStop, R.raw.lift_arrive_beep);
			}
		}.start();
				
		selectCurrentSet(mIsPreselect);	
		setHelpText();
			
		if(adReceived) {			
			if(adview != null) {
				if(TapJoyHelper.isTapJoy) {
					disableAdLayout.setVisibility(View.VISIBLE);				
				} else {
					adview.setVisibility(View.VISIBLE);	   
				}			
				mLayoutSets.setVisibility(View.GONE);
			}	else	if(shallWeAdView != null) {
				shallWeAdView.setVisibility(View.VISIBLE);
				mLayoutSets.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The timer and its two buttons show only during rest; the change-reps row and the done button
	 * show only between sets.
	 */
	private void setTimerVisible(boolean visible) {
		mTimerView.setVisibility(visible ? View.VISIBLE : View.GONE);
		mBtnAdd30Sec.setVisibility(visible ? View.VISIBLE : View.GONE);
		mBtnStopTimer.setVisibility(visible ? View.VISIBLE : View.GONE); 
		mLayoutChangeReps.setVisibility(visible ? View.GONE : View.VISIBLE);
		mBtnDone.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The display rounds up, so 4300 ms left shows 5. A tick sound plays when the whole second
	 * drops within the last five shown seconds, for example from 5020 ms to 4980 ms. It therefore
	 * sounds at 5, 4, 3, 2 and 1.
	 */
	public void updateTimer() {	
		int seconds = (int) ((mLeftMillis / 1000) + 1);		
		if(seconds <= 5 && mLeftMillis / 1000 != mLeftMillisPrev / 1000) {			
			mMediaPlayerUpdate = playSound(mMediaPlayerUpdate, R.raw.plink_08);
		}
		mTextMainCounter.setText(String.valueOf(seconds));
		// The timer stays hidden while the help overlay is up, since each tick would otherwise
		// show it again.
		if(!mIsLayoutHelpShown) {
			setTimerVisible(true);	
		}
	}
	
	/**
	 * Also called when the countdown finishes. With no running timer, only fill() runs. Either way
	 * the set row returns and any banner is hidden.
	 */
	public void stopTimer() {
		if(mTimer != null) {
			mIsTimerRunning = false;
			mTimer.cancel();
			mTimer = null;
			mTimerView.pause();
			setTimerVisible(false);	
			fill();
			setHelpText();
		} else {
			fill();
		}
		if(adview != null) {
			mLayoutSets.setVisibility(View.VISIBLE);	
			if(TapJoyHelper.isTapJoy) {
				disableAdLayout.setVisibility(View.GONE);				
			} else {
				adview.setVisibility(View.GONE);    
			}    
		} else if(shallWeAdView != null) {
			mLayoutSets.setVisibility(View.VISIBLE);
			shallWeAdView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Resumes timer drawing and enables sounds; the Tapjoy balance request answers through
	 * getUpdatePoints.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(TapJoyHelper.isTapJoy) {
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		}
		showHideAd();
		soundON = true;
		if(mIsTimerRunning) {
			mTimerView.resume();
		}
	}
	
	@Override
	protected void onPause() {	
		super.onPause();
		soundON = false;
		if(mIsTimerRunning) {
			mTimerView.pause();
		}
	}
	
	/**
	 * Cancels the countdown first, so no tick touches views or released players after destruction.
	 */
	@Override
	protected void onDestroy() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		releaseMediaPlayer(mMediaPlayerUpdate);
		releaseMediaPlayer(mMediaPlayerStop);	
		destroyShallWeAdView();
		destroyAdMobView();
		
		super.onDestroy();
	}
	
	/**
	 * Creates the player only if it is absent. A failure leaves null, and playSound then tries to
	 * create it again.
	 */
	private MediaPlayer preSound(MediaPlayer mediaPlayer, int sound) {
		if (mediaPlayer == null) {
			try {
				mediaPlayer = MediaPlayer.create(this, sound);
			} catch (Exception e) {
			}
		}
		return mediaPlayer;
	}

	/**
	 * Plays only when sound is switched on and the activity is in the foreground. An existing
	 * player is stopped and prepared again so it starts from the beginning. Errors are ignored,
	 * and the caller must store the returned player.
	 */
	private MediaPlayer playSound(MediaPlayer mediaPlayer, int sound) {
		if (Global.isSoundOn() && soundON) {
			try {
				if (mediaPlayer == null) {
					mediaPlayer = MediaPlayer.create(this, sound);
				} else {
					mediaPlayer.stop();
					mediaPlayer.prepare();
				}
				mediaPlayer.start();
			} catch (Exception e) {
			}
		}
		return mediaPlayer;
	}
	
	private void releaseMediaPlayer(MediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * The help flag is saved only when no countdown runs. The current time is stored so onCreate
	 * can subtract the time spent away.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(Consts.TRAINING, mTraining);
		outState.putInt(Consts.CURRENT_SET, currentSet);
		outState.putBoolean(Consts.TRAINING_HELP_VISIBLE, mIsLayoutHelpShown && !mIsTimerRunning);	
		outState.putLong(Consts.TIMEOUT_MILLIS, mTimeoutMillis);
		outState.putLong(Consts.MILLIS_LEFT, mLeftMillis);
		outState.putLong(Consts.STOP_TIME, new Date().getTime());
		outState.putBoolean(Consts.IS_TIMER_RUNNING, mIsTimerRunning);
		outState.putBoolean(Consts.IS_PRESELECT, mIsPreselect);
		outState.putInt(Consts.SET_TEXT, mSetText);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void getUpdatePointsFailed(String error) {}

	/**
	 * A non-zero balance is spent in full. The amount is kept for getSpendPointsResponse, which
	 * uses it instead of its own pointTotal.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		if(pointTotal != 0) {
			spendedPoints = pointTotal;								
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
		}		
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
		
	}

	/**
	 * Turns the spent points into ad-free days, then posts showHideAd to the main-thread handler
	 * so the banner is removed.
	 */
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		TapJoyHelper.addDisableAdDays(this, spendedPoints);
		TapJoyHelper.showDisableAdOKDialog(this, spendedPoints);				
		mHandler.post(mUpdateResults);
	}
}
