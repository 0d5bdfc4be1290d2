/*
 * Main screen of the training app: it builds one expandable card per training type and routes taps
 * to training, statistics, settings, alarms or purchase flows. createTrainingItems fills
 * mTrainingViews for the half-open index range [mFromTrainingType, mToTrainingType), and refresh
 * repaints each card from Global and the alarm database. Purchases go through the billing base
 * class, whose callbacks update Global and then re-run refresh and the ad logic. Ads come from a
 * Korean-store banner or AdMob, and Tapjoy points can buy ad-free days, after which
 * showHideAdAndScroll hides the ad and locks scrolling.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.Consts;
import lanveto.just6weeks.lib.logic.ExpandCollapseAnimation;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Store;
import lanveto.just6weeks.lib.logic.TapJoyHelper;
import lanveto.just6weeks.lib.logic.Utils;
import lanveto.just6weeks.lib.logic.VisibilityAnimation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.jm.co.shallwead.sdk.ShallWeAdBanner;
import com.jm.co.shallwead.sdk.ShallWeAdBannerListener;
import com.tapfortap.TapForTap;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingActivity;
import net.robotmedia.billing.model.Transaction;

public class MainActivity extends AbstractBillingActivity implements View.OnClickListener, TapjoyNotifier, TapjoySpendPointsNotifier {
	
    private RecordsDBHelper		mDbHelper;
    /**
     * One entry per created card, added in index order, so a single-training build holds exactly
     * one entry at position 0.
     */
    private List<TrainingView>	mTrainingViews;
    /**
     * Index of the training the user last acted on; set from a view's tag in onClick, from intent
     * data, or from saved state, and read by every dialog and launched activity.
     */
    private int					mTraining;
    private AdView				adview;
    private boolean				isBillingSupported = true;
    private ShallWeAdBanner 	shallWeAdView;
    /**
     * Together with mToTrainingType this forms a half-open range of training indices; pushups-only
     * builds narrow it to 0..1 and situps-only builds to 1..2.
     */
    private int					mFromTrainingType = 0;
    private int					mToTrainingType = Consts.TrainingType.TYPES_COUNT;
    /**
     * Amount passed to spendTapPoints; the spend response uses this stored value rather than its
     * own pointTotal argument.
     */
    private int 				spendedPoints;
    private LinearLayout 		disableAdLayout;
    private LinearLayout 		tapjoyAdLayout;
    
    /**
     * Created during construction, so posted runnables run on the thread that built the activity,
     * which is where the ad views must be changed.
     */
    private Handler handler = new Handler();
    private final Runnable updateResults = new Runnable() {
    	public void run() {
    		showHideAdAndScroll();	
    	}
    };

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
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        if (Store.isTapForTap(this))
        	TapForTap.initialize(this, "YOUR_TAPFORTAP_API_KEY");
        
        if (Store.isTapJoy(this))
        	TapjoyConnect.requestTapjoyConnect(getApplicationContext(), Store.getTapJoyAppID(this), Store.getTapJoySecretKey(this));
        
        Global.init(this);

        mDbHelper = new RecordsDBHelper(this);
        mDbHelper.open();
        
        createTrainingItems();
        
        if (getIntent().getData() != null) {
        	// The scheme-specific part of the intent data must be a decimal training index;
        	// Integer.parseInt throws NumberFormatException otherwise.
        	mTraining = Integer.parseInt(getIntent().getData().getSchemeSpecificPart());
        	// Cleared so later reads of getIntent() in this instance no longer see the request;
        	// the chosen training starts at once.
        	getIntent().setData(null);	        	
        	choiceActivity();        	
        }
        
        if (savedInstanceState != null) {
        	mTraining = savedInstanceState.getInt(Consts.TRAINING);
        	// Single-training builds have only one card, at list position 0, so the saved index
        	// cannot be used to look it up; durations of zero restore the expanded state without
        	// animation.
        	if ( (Utils.isPushupsVersion(this)) || (Utils.isSitupsVersion(this)) )
        		expand(mTrainingViews.get(0), 0, 0);
        		else
        			expand(mTrainingViews.get(mTraining), 0, 0);
        }
    }

    
    /**
     * The banner starts GONE and becomes visible only when its listener reports a banner was
     * shown; a second call does nothing while one exists.
     */
    private void createShallWeAdView() {
    	if (shallWeAdView == null) {
	    	shallWeAdView = new ShallWeAdBanner(this);		
			shallWeAdView.setVisibility(View.GONE);
			shallWeAdView.setBannerListener(new ShallWeAdBannerListener() {
				@Override
				public void onShowBannerResult(boolean showed) {
					if (showed)
						shallWeAdView.setVisibility(View.VISIBLE);
				}
			});
			LinearLayout rootLayout = (LinearLayout)findViewById(R.id.rootLayout);
			rootLayout.addView(shallWeAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	}
    }
    
    /**
     * Reverse of createShallWeAdView: detaches the banner from rootLayout before destroying it,
     * and nulls the field so a later create builds a fresh one.
     */
    private void destroyShallWeAdView() {
    	if (shallWeAdView != null) {
			LinearLayout rootLayout = (LinearLayout)findViewById(R.id.rootLayout);
			rootLayout.removeView(shallWeAdView);
	    	shallWeAdView.destroy();
	    	shallWeAdView = null;
    	}
    }
    
    private void createAdMobView() {
    	// Skipped when a view already exists, or when Tapjoy is active and its ad-free flag is
    	// set.
    	if (adview == null && !(TapJoyHelper.isTapJoy && TapJoyHelper.isDisableAd)) {
    		if (TapJoyHelper.isTapJoy) {
    			// These two layouts are looked up only in Tapjoy builds; destroyAdMobView reads
    			// them under the same isTapJoy test, so they are never used unset.
    			disableAdLayout = (LinearLayout)findViewById(R.id.disableAdLayout);
    			tapjoyAdLayout = (LinearLayout)findViewById(R.id.tapjoyAdLayout);
    			ImageButton disableAdButton = (ImageButton)findViewById(R.id.disableAdButton);
    			disableAdButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					TapJoyHelper.showDisableAdDialog(MainActivity.this);
    				}
    			});	
    		}
    		adview = new AdView(this, AdSize.SMART_BANNER, Store.getAdMobAppID(this));
	        adview.setAdListener(new AdListener() {
				
				@Override
				public void onReceiveAd(Ad ad) {
					// The disable-ad bar appears only after an ad has actually loaded, so users
					// are not offered removal of an empty slot.
					if (TapJoyHelper.isTapJoy)
						disableAdLayout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onPresentScreen(Ad ad) {
					
				}
				
				@Override
				public void onLeaveApplication(Ad ad) {
					
				}
				
				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
					
				}
				
				@Override
				public void onDismissScreen(Ad ad) {
					
				}
			});
	        adview.loadAd(new AdRequest());
	        // Tapjoy builds place the ad in a dedicated layout next to the disable-ad button;
	        // others append it to the end of rootLayout.
	        if (TapJoyHelper.isTapJoy)
	        	tapjoyAdLayout.addView(adview);
	        else {
	       	  	LinearLayout rootLayout = (LinearLayout)findViewById(R.id.rootLayout);
	       	  	rootLayout.addView(adview);
	        }
    	}
    }
    
    private void destroyAdMobView() {
    	if (adview != null) {
    		// Must mirror the branch in createAdMobView that chose the parent, otherwise
    		// removeView targets the wrong layout.
    		if (TapJoyHelper.isTapJoy) {
    			disableAdLayout.setVisibility(View.GONE);
    			tapjoyAdLayout.removeView(adview);
    		} else {
    			adview.setVisibility(View.GONE);
	    		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.rootLayout);
	    		rootLayout.removeView(adview);
    		}
    		adview.destroy();
    		adview = null;
    	}
    }
    
    /**
     * Scrolling follows the ad: showHideAdAndScroll passes true only when an ad is shown.
     */
    private void enableScroll(boolean enable) {
		ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		scroll.setVerticalScrollBarEnabled(enable);
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so with enable false the ScrollView never
				// receives drag events and stays put.
				return !enable;
			}
		});
    }
    
    private void showHideAdAndScroll() {
    	boolean needAd;
    	
    	try {
    		// An ad is needed when Utils says so, unless Tapjoy is active and ad-free days are in
    		// effect; for example a Tapjoy build with ad-free days gives needAd false, which
    		// removes the ad and blocks scrolling.
    		needAd = Utils.needAd(this) && !(TapJoyHelper.isTapJoy && TapJoyHelper.isDisableAd(this));
        	enableScroll(needAd);

	    	// Korean store builds use the ShallWeAd banner and all others AdMob; the other
	    	// network's view is never created.
	    	if (Store.isKoreaTStore() || Store.isKoreaOllehMarket() || Store.isKoreaAppZil()) {
		        if (needAd)
		    		createShallWeAdView();
		        else
		        	destroyShallWeAdView();
	    	} else {
		        if (needAd)
		    		createAdMobView();
		        else
		        	destroyAdMobView();
	    	}
    	} catch (Exception e) {
    		// Any failure while changing the ad views is only printed, so the screen keeps working
    		// without ads.
    		e.printStackTrace();
    	}
    }
    
    private void createTrainingItems() {
    	TrainingView trainingView;
    	View trainingItem;
    	LayoutInflater inflater = getLayoutInflater();
    	
    	// The range defaults to all training types; pushups-only and situps-only builds narrow it
    	// to their single index.
    	if (Utils.isPushupsVersion(this)) {
    		mFromTrainingType = 0;
    		mToTrainingType = mFromTrainingType + 1;
    	}
    	else
    		if (Utils.isSitupsVersion(this)) {
	    		mFromTrainingType = 1;
	    		mToTrainingType = mFromTrainingType + 1;
	    	}
    		
    	mTrainingViews = new ArrayList<TrainingView>();
    	
    	for (int i = mFromTrainingType; i < mToTrainingType; i++) {
    		trainingItem = inflater.inflate(R.layout.main_training_item, null);
    		trainingView = new TrainingView();
    		
    		trainingView.layoutTrainingInfo = (FrameLayout)trainingItem.findViewById(R.id.layoutTrainingInfo);
    		
			trainingView.imageViewInfoBG = (ImageView)trainingItem.findViewById(R.id.imageViewInfoBG);
			// Zero-duration animation hides the expanded background at once so each card starts
			// collapsed.
			VisibilityAnimation visibility = new VisibilityAnimation(trainingView.imageViewInfoBG, false, 0);
			visibility.startAnimation();
	    		
	    	trainingView.imageButtonInfoBG = (ImageButton)trainingItem.findViewById(R.id.imageButtonInfoBG);
	    	// Every clickable view stores its training index as its tag; onClick casts the tag
	    	// back to Integer to set mTraining.
	    	trainingView.imageButtonInfoBG.setTag(i);
	    	trainingView.imageButtonInfoBG.setOnClickListener(this);
    		
    		trainingView.imageViewTraining = (ImageView)trainingItem.findViewById(R.id.imageViewTraining);
    		switch (i) {
    		case Consts.TrainingType.PUSHUPS:
    	    	trainingView.imageViewTraining.setImageResource(R.drawable.pushups);
    	    	trainingView.imageViewInfoBG.setBackgroundResource(R.drawable.main_button_blue);
    			break;
    			
    		case Consts.TrainingType.SITUPS:
    	    	trainingView.imageViewTraining.setImageResource(R.drawable.situps);
    	    	trainingView.imageViewInfoBG.setBackgroundResource(R.drawable.main_button_yellow);
    			break;
    			
    		case Consts.TrainingType.DIPS:
    	    	trainingView.imageViewTraining.setImageResource(R.drawable.dips);
    	    	trainingView.imageViewInfoBG.setBackgroundResource(R.drawable.main_button_purple);
    			break;
    			
    		case Consts.TrainingType.SQUATS:
    	    	trainingView.imageViewTraining.setImageResource(R.drawable.squats);
    	    	trainingView.imageViewInfoBG.setBackgroundResource(R.drawable.main_button_green);
    			break;
    			
    		case Consts.TrainingType.PULLUPS:
    	    	trainingView.imageViewTraining.setImageResource(R.drawable.pullups);
    	    	trainingView.imageViewInfoBG.setBackgroundResource(R.drawable.main_button_red);
    			break;

    		default:
    			break;
    		}
    		
    		trainingView.textViewTraining = (TextView)trainingItem.findViewById(R.id.textViewTraining);
    		trainingView.textViewTraining.setText(Global.getTrainingTitle(this, i));
    		
    		trainingView.textViewWeekNDay = (TextView)trainingItem.findViewById(R.id.textViewWeekNDay);
    		// Only the day count is stored per training; Utils turns it into the displayed
    		// week-and-day text.
    		int day = Global.getDay(i);
    		trainingView.textViewWeekNDay.setText(Utils.getWeekNDayString(this, day));
    		trainingView.imageViewAlarm = (ImageView)trainingItem.findViewById(R.id.imageViewAlarm);
    		trainingView.imageViewAlarm.setTag(i);
    		trainingView.imageViewAlarm.setOnClickListener(this);
    		
    		trainingView.textPrice = (TextView)trainingItem.findViewById(R.id.textPrice);

    		trainingView.btnStart = (Button)trainingItem.findViewById(R.id.btnStart);
    		trainingView.btnStart.setTag(i);
    		trainingView.btnStart.setOnClickListener(this);
    		
    		trainingView.btnStatistics = (Button)trainingItem.findViewById(R.id.btnStatistics);
    		trainingView.btnStatistics.setTag(i);
    		trainingView.btnStatistics.setOnClickListener(this);
    		
    		trainingView.btnSettings = (Button)trainingItem.findViewById(R.id.btnSettings);
    		trainingView.btnSettings.setTag(i);
    		trainingView.btnSettings.setOnClickListener(this);
    		
    		trainingView.btnBuy = (Button)trainingItem.findViewById(R.id.btnBuy);
    		trainingView.btnBuy.setTag(i);
    		trainingView.btnBuy.setOnClickListener(this);
    		
    		mTrainingViews.add(trainingView);
    		
    		LinearLayout layoutTrainings = (LinearLayout)findViewById(R.id.layoutTrainings);
    		layoutTrainings.addView(trainingItem);
    	}
    	
    	// Single-training builds with a store link get an extra card promoting the full version,
    	// with the already-owned training's image hidden.
    	if ( (Utils.isPushupsVersion(this) || Utils.isSitupsVersion(this)) && Store.hasLinkToStore()) {
    		View getFullVersionLayout = inflater.inflate(R.layout.buy_all_item, null);
    		ImageButton imageButtonInfoBG = (ImageButton)getFullVersionLayout.findViewById(R.id.imageButtonInfoBG);
    		imageButtonInfoBG.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Store.goToFullVersion(MainActivity.this);
				}
			});
    		if (Utils.isPushupsVersion(this))
    			((ImageView)getFullVersionLayout.findViewById(R.id.imagePushups)).setVisibility(View.GONE);
    		else
    			if (Utils.isSitupsVersion(this))
    				((ImageView)getFullVersionLayout.findViewById(R.id.imageSitups)).setVisibility(View.GONE);
    		
    		TextView textViewGetThemAll = (TextView)getFullVersionLayout.findViewById(R.id.textViewGetThemAll);
    		// The get_them_all string must contain a format placeholder that receives the store
    		// name.
    		textViewGetThemAll.setText(String.format(getResources().getString(R.string.get_them_all), Store.getName(this)));
    		
    		LinearLayout layoutTrainings = (LinearLayout)findViewById(R.id.layoutTrainings);
    		layoutTrainings.addView(getFullVersionLayout);    		
    	}
    }

	@Override
	public void onClick(View v) {
		// Every view wired to this listener was given an Integer tag in createTrainingItems, so
		// this cast holds for all of them.
		mTraining = (Integer)v.getTag();

		if (v.getId() == R.id.imageButtonInfoBG) {
	    	boolean isExpand;
			// Accordion behaviour: only the tapped card expands, and only if it is a demo or
			// purchased; every other expanded card collapses. The expanded card's header button is
			// disabled so tapping it again does nothing.
			for (int i = mFromTrainingType; i < mToTrainingType; i++) {
				isExpand = i == mTraining && (Global.isDemo(mTraining) || Global.isPurchasedTrainingByIndex(mTraining));
				TrainingView trainingView = mTrainingViews.get(i);
				trainingView.imageButtonInfoBG.setEnabled(!isExpand);
				
				if (isExpand && !trainingView.isExpanded)
					expand(trainingView,200,300);
				else
					if (!isExpand && trainingView.isExpanded)
						collapse(trainingView,200,300);
			}
			
			// A locked training (neither demo nor purchased) stays collapsed and opens the
			// purchase flow instead.
			if (!Global.isDemo(mTraining) && !Global.isPurchasedTrainingByIndex(mTraining))
				showBuyDialog();
		} else if (v.getId() == R.id.btnStart) {
			// Checks run in order: a demo at day 6 or later gets the demo-ended dialog before its
			// test flag is checked; a demo still needing the initial test gets the demo
			// explanation; a finished program (day at or past TRAINING_DAYS) offers a restart;
			// otherwise the normal flow runs.
			if (Global.isDemo(mTraining) && Global.getDay(mTraining) >= 6)
				showBuyDemoEndedDialog(); 
			else
				if (Global.isDemo(mTraining) && Global.getNeedTest(mTraining))
					showDemoDialog();
				else
					if (Global.getDay(mTraining) >= Consts.TRAINING_DAYS)
						showContinueProgressDialog();					
					else
						choiceActivity();
		} else if (v.getId() == R.id.btnStatistics) {
			Intent intentStatistics = new Intent(this, StatisticsActivity.class);
			intentStatistics.putExtra(Consts.TRAINING, mTraining);
			startActivity(intentStatistics);
		} else if (v.getId() == R.id.btnSettings) {
			Intent intentSettings = new Intent(this, SettingsActivity.class);
			intentSettings.putExtra(Consts.TRAINING, mTraining);
			startActivity(intentSettings);
		} else if (v.getId() == R.id.btnBuy)
			showBuyDialog();
		else if (v.getId() == R.id.imageViewAlarm) {
            	Intent intentAlarms = new Intent(this, AlarmsActivity.class);
            	intentAlarms.putExtra(Consts.TRAINING, mTraining);
            	startActivity(intentAlarms);
		}
	}
	
	/**
	 * Hides the tap-to-expand button, fades the info background in and grows the card to the
	 * expanded height; zero durations make the change instant.
	 */
	private void expand(TrainingView trainingView, int expandDuration, int visibilityDuration) {
		trainingView.imageButtonInfoBG.setVisibility(View.GONE);
		VisibilityAnimation visibility = new VisibilityAnimation(trainingView.imageViewInfoBG, true, visibilityDuration);
		visibility.startAnimation();
		ExpandCollapseAnimation expand = new ExpandCollapseAnimation(trainingView.layoutTrainingInfo, Consts.LIST_ITEM_EXPANDED_HEIGHT, expandDuration); 
		expand.startAnimation();
		trainingView.isExpanded = true;
	}

	/**
	 * Exact reverse of expand, shrinking the card to the collapsed height and showing the header
	 * button again.
	 */
	private void collapse(TrainingView trainingView, int expandDuration, int visibilityDuration) {
		trainingView.imageButtonInfoBG.setVisibility(View.VISIBLE);
		VisibilityAnimation visibility = new VisibilityAnimation(trainingView.imageViewInfoBG, false, visibilityDuration);
		visibility.startAnimation();
		ExpandCollapseAnimation collapse = new ExpandCollapseAnimation(trainingView.layoutTrainingInfo, Consts.LIST_ITEM_COLLAPSED_HEIGHT, expandDuration);
		collapse.startAnimation();
		trainingView.isExpanded = false;
	}
	
    public void choiceActivity() {
		// The initial test runs first when required. Otherwise, on every day divisible by 3 before
		// any set is done, help is shown first: day 3 with set 0 gives 3 % 3 == 0, so help; day 4
		// goes straight to training. Day 0 also counts.
		if (Global.getNeedTest(mTraining)) {
			Intent intent = new Intent(this, InitialTestActivity.class);
        	intent.putExtra(Consts.TRAINING, mTraining);
			startActivityForResult(intent, Consts.INITIAL_TEST_ACTIVITY);
		}
		else
			if (Global.getDay(mTraining) % 3 == 0 && Global.getSet(mTraining) == 0)
	        	Utils.showHelp(this, mTraining);
			else
				startTraining();
    }
    
    private void startTraining() {
    	Intent intent = new Intent(this, TrainingActivity.class);
    	intent.putExtra(Consts.TRAINING, mTraining);
    	startActivityForResult(intent, Consts.TRAINING_ACTIVITY);    	
    }
    
    private void congratulations() {
		Intent intent = new Intent(this, CongratulationsActivity.class);
		intent.putExtra(Consts.TRAINING, mTraining);
		startActivityForResult(intent, Consts.CONGRATULATIONS_ACTIVITY);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Chains the flow: a RESULT_OK from help starts training, a finished training opens the
    	// congratulations screen, and a confirmed congratulations closes this activity. Non-OK
    	// results and other request codes only reach the base class.
    	if (resultCode == RESULT_OK) {
    		if (requestCode == Consts.HELP_WEEK_ACTIVITY)
    			startTraining();
    		else
    			if (requestCode == Consts.TRAINING_ACTIVITY)
    				congratulations();
    			else
    				if (requestCode == Consts.CONGRATULATIONS_ACTIVITY)
    					finish();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Asks Tapjoy for the point balance. A nonzero total is then spent in getUpdatePoints to
		// buy ad-free days. Builds without Tapjoy decide on the ad here too, when one is needed.
		if (TapJoyHelper.isTapJoy) {
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
			showHideAdAndScroll();
		} else if (Utils.needAd(this))
			showHideAdAndScroll();
		// refresh runs on every resume so progress, alarms and purchase state changed in other
		// screens show up here.
		refresh();
        // Single-training builds keep their only card expanded, since there is no other card to
        // pick.
        if ( (Utils.isPushupsVersion(this) || Utils.isSitupsVersion(this)) && !mTrainingViews.get(0).isExpanded)
			expand(mTrainingViews.get(0), 0, 0);
	}
	
	@Override
	public byte[] getObfuscationSalt() {
		return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	@Override
	public String getPublicKey() {
		return "YOUR_BASE64_PUBLIC_KEY";
	}

	@Override
	public void onBillingChecked(boolean supported) {
		// Full builds skip billing entirely. In other builds a supported result restores past
		// transactions, and the flag is stored for requestPurchase to check.
		if (!Utils.isFull(this)) {
			if (supported)
				restoreTransactions();
			isBillingSupported = supported;
		}
	}
	
    @Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
    	if (!Utils.isFull(this)) {
			// Rebuilds the purchased set from all stored transactions, not just the changed item,
			// then refreshes the ad and the cards, since a purchase can remove the ad.
			Global.setPurchasedItems(this, BillingController.getTransactions(this));
			showHideAdAndScroll();
			refresh();
    	}
	}

	@Override
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		
	}
	
	private void refresh() {
        boolean isDemo;
	
		// In single-training builds the index i comes from the narrowed range, while the card is
		// always list position 0.
		for (int i = mFromTrainingType; i < mToTrainingType; i++) {
			TrainingView trainingView;
			if (Utils.isPushupsVersion(this) || Utils.isSitupsVersion(this))
				trainingView = mTrainingViews.get(0);
			else
				trainingView = mTrainingViews.get(i);
			// A finished program shows the completed label instead of a week and day.
			if (Global.getDay(i) >= Consts.TRAINING_DAYS)
				trainingView.textViewWeekNDay.setText(R.string.completed_real);
			else
				trainingView.textViewWeekNDay.setText(Utils.getWeekNDayString(this, Global.getDay(i)));
			// The alarm icon is on when the database reports at least one enabled alarm for this
			// training.
			if (mDbHelper.countEnabledAlarmsByTraning(i) > 0)
				trainingView.imageViewAlarm.setImageResource(R.drawable.alarm_on);
			else
				trainingView.imageViewAlarm.setImageResource(R.drawable.alarm_off);
			
			isDemo = Global.isDemo(i);
			trainingView.btnStart.setText(isDemo ? getString(R.string.demo) : getString(R.string.start));
			
		    // Purchased trainings split the row evenly among three buttons; demos show the buy
		    // button too, and all four take weights from integer resources.
		    if (!isDemo) {
		    	((LinearLayout.LayoutParams)trainingView.btnStart.getLayoutParams()).weight = 1f;
		    	((LinearLayout.LayoutParams)trainingView.btnStatistics.getLayoutParams()).weight = 1f;
		    	((LinearLayout.LayoutParams)trainingView.btnSettings.getLayoutParams()).weight = 1f;
		    } else {
		    	((LinearLayout.LayoutParams)trainingView.btnStart.getLayoutParams()).weight = getResources().getInteger(R.integer.start_button_weight);
		    	((LinearLayout.LayoutParams)trainingView.btnStatistics.getLayoutParams()).weight = getResources().getInteger(R.integer.statistics_button_weight);
		    	((LinearLayout.LayoutParams)trainingView.btnSettings.getLayoutParams()).weight = getResources().getInteger(R.integer.settings_button_weight);
		    	((LinearLayout.LayoutParams)trainingView.btnBuy.getLayoutParams()).weight = getResources().getInteger(R.integer.buy_button_weight);
		    }
	    
		    trainingView.btnBuy.setVisibility(isDemo ? View.VISIBLE : View.GONE);
		    
		    // A locked training hides its progress and alarm and shows its price.
		    if (isDemo || Global.isPurchasedTrainingByIndex(i)) {
		    	trainingView.imageViewAlarm.setVisibility(View.VISIBLE);
		    	trainingView.textViewWeekNDay.setVisibility(View.VISIBLE);
		    	trainingView.textPrice.setVisibility(View.GONE);
		    	
		    }
		    else {
	    		trainingView.imageViewAlarm.setVisibility(View.GONE);
	    		trainingView.textViewWeekNDay.setVisibility(View.GONE);
	    		trainingView.textPrice.setVisibility(View.VISIBLE);
		    }
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate and releases whichever ad view exists; both
		// destroy methods do nothing when their view is null.
		mDbHelper.close();
		destroyShallWeAdView();
		destroyAdMobView();
		super.onDestroy();
	}
	
	private void showBuyDialog() {
        int purchasedCount;
        float discountPrice = 0f;
		
	    // Under the lite/full policy buying means opening the full version's store page rather
	    // than in-app billing.
	    if (Global.isLiteFullPolicy())
	    	Store.goToFullVersion(this);
	    else {     
		    purchasedCount = Global.getPurchasedCount();
		    // With five trainings, owning four leaves one, so the full product is requested
		    // directly and no dialog appears. For the dialog the all-programs price shrinks as
		    // more are owned: 0 owned shows 2.99, 2 owned shows 1.79.
		    if ( (5 - purchasedCount) == 1)
		    	requestPurchase(Global.getPurchaseFullProduct());
		    else {
			    switch (purchasedCount) {
		    	case 0:
		    		discountPrice = 2.99f;
		    		break;
					
		    	case 1:
		    		discountPrice = 2.39f;
		    		break;
					
		    	case 2:
		    		discountPrice = 1.79f;
		    		break;
					
		    	case 3:
		    		discountPrice = 1.19f;
		    		break;
					
		    	case 4:
		    		discountPrice = 0.99f;
		    		break;

		    	default:
		    		break;
			    }

				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.buy_dialog, null);
				final RadioButton radioTraining = (RadioButton)view.findViewById(R.id.radioTraining);
				radioTraining.setText(String.format(getString(R.string.buy_one_program), Global.getTrainingTitle(this, mTraining)));
				TextView textViewTraining = (TextView)view.findViewById(R.id.textViewTraining);
				textViewTraining.setText(String.format(getString(R.string.buy_one_program_description), Global.getTrainingTitle(this, mTraining)));
				RadioButton radioAllTrainings = (RadioButton)view.findViewById(R.id.radioAllTrainings);
				// buy_all_programs must take a float format argument for discountPrice.
				radioAllTrainings.setText(String.format(getString(R.string.buy_all_programs), discountPrice));
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
					.setView(view)
					.setIcon(R.drawable.credit_card)
					.setTitle(R.string.purchase)
					.setCancelable(true)
					.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The single-training option maps index 0 to 4 onto fixed product ids;
							// any other index requests nothing.
							if (radioTraining.isChecked())
								switch (mTraining) {
								case 0:
									requestPurchase("pushups");
									break;
									
								case 1:
									requestPurchase("situps");
									break;
									
								case 2:
									requestPurchase("dips");
									break;
									
								case 3:
									requestPurchase("squats");
									break;
									
								case 4:
									requestPurchase("pullups");
									break;

								default:
									break;
								}
							else
								requestPurchase(Global.getPurchaseFullProduct());
						}
					  })
					.setNegativeButton(R.string.cancel,null)
					.show();
		    }
	    }
	}
	
	@Override
	public void requestPurchase(String itemId) {
		// isBillingSupported starts true and only turns false after onBillingChecked reports no
		// support in a non-full build.
		if (!isBillingSupported)
			showBillingNotSupportedDialog();
		else
			super.requestPurchase(itemId);
	}

	private void showDemoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setTitle(R.string.demo_title)
			.setMessage(String.format(getString(R.string.demo_description), Global.getTrainingTitle(this, mTraining)))
			.setIcon(R.drawable.ic_launcher)
			.setCancelable(true);
			builder.setPositiveButton(R.string.demo, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Choosing the demo re-enters the normal flow, which may start the initial
					// test.
					choiceActivity();
				}
			});
			builder.setNegativeButton(R.string.buy, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					showBuyDialog();
				}
			}).show();
	}
	
	private void showBillingNotSupportedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder                                                                            
            .setTitle(R.string.billing_not_supported_title)
            .setMessage(R.string.billing_not_supported_message)
            .setIcon(R.drawable.credit_card)
            .setCancelable(true);
		builder.setNeutralButton(R.string.ok, null).show();
	}
	
	private void showBuyDemoEndedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setIcon(R.drawable.credit_card);
		builder
			.setMessage(String.format(getString(R.string.demo_ended_restart_description), Global.getTrainingTitle(this, mTraining)));
			builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					showBuyDialog();
				}
			});
			builder.setNegativeButton(R.string.restart, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Restarting a finished demo resets the training to day 0 and then repaints
					// the cards.
					Utils.resetToDay(MainActivity.this, mTraining, 0, true);
					refresh();
				}
			}).show();
	}
	
	private void showContinueProgressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.continue_progress);
		builder.setMessage(R.string.continue_progress_description);
		builder.setPositiveButton(R.string.week4, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// The week 4 button resets progress to day 9, the week 1 button to day 0, and each
				// then repaints the cards.
				Utils.resetToDay(MainActivity.this, mTraining, 9, true);
				refresh();
			}
		});
		builder.setNegativeButton(R.string.week1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				Utils.resetToDay(MainActivity.this, mTraining, 0, true);
				refresh();
			}
		}).show();		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the selected training index survives recreation; onCreate uses it to re-expand that
		// card.
		outState.putInt(Consts.TRAINING, mTraining);
		super.onSaveInstanceState(outState);
	}
	
    /**
     * Views of one inflated training card, filled in createTrainingItems; isExpanded is the state
     * onClick compares against to decide between expanding and collapsing.
     */
    private class TrainingView {
    	public FrameLayout 		layoutTrainingInfo;
    	public ImageView 		imageViewInfoBG;
    	public ImageButton		imageButtonInfoBG;
    	public ImageView 		imageViewTraining;
    	public TextView 		textViewTraining;
    	public TextView 		textViewWeekNDay;
    	public ImageView 		imageViewAlarm;
    	public TextView			textPrice;
    	public Button 			btnStart;
    	public Button 			btnStatistics;
    	public Button 			btnSettings;
    	public Button 			btnBuy;
    	public boolean			isExpanded;
    }

	@Override
	public void getUpdatePointsFailed(String error) {
		
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// A zero balance makes no call; otherwise the whole balance is spent at once, and the
		// amount is kept for the response.
		if (pointTotal != 0) {
			spendedPoints = pointTotal;
    		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
		}
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
		
	}

	@Override
	public void getSpendPointsResponse(String currencyName,	int pointTotal) {
		// Converts the spent points into ad-free days and confirms it to the user, then posts
		// updateResults so the ad view is removed and scrolling locked on the handler's thread.
		TapJoyHelper.addDisableAdDays(this, spendedPoints);
		TapJoyHelper.showDisableAdOKDialog(this, spendedPoints);
		handler.post(updateResults);
	}

}
