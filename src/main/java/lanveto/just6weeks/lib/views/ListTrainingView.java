/*
 * Builds and drives the training cards on the main screen. createAll inflates cards into
 * layoutTrainings: one in the single-training builds and seven otherwise. Each instance handles
 * clicks on its own card and forwards button taps to a listener held in a static field shared by
 * all cards. Tapping a card's info area expands it and, in the seven-card layout, collapses every
 * other card.
 */
package lanveto.just6weeks.lib.views;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.activities.MainActivity;
import lanveto.just6weeks.lib.logic.ExpandCollapseAnimation;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListTrainingView implements View.OnClickListener {
    public View mTrainingItem;
    public FrameLayout layoutTrainingInfo;
    public ImageView imageViewInfoBG;
    public ImageView imageViewTraining;
    public TextView textViewTraining;
    public TextView textViewWeekNDay;
    public ImageView btnStart;
    public ImageView btnStatistics;
    public ImageView imageViewReminders;
    public ImageView btnSettings;
    public ImageView btnBuy;
    public boolean isExpanded;
    public int mTraining;
    private MainActivity mMainActivity;
    /**
     * Static, so the listener passed to the latest createAll call serves every card, including
     * cards built earlier.
     */
    private static OnClickButtonsListener mButtonsListener;

    public interface OnClickButtonsListener {
        void start();
        void statistics();
        void settings();
        void reminders();
        void buy();
        void expand(int training);
        void expanded(View v);
    }

    /**
     * Display order of training ids in the full build: the array position is the card position,
     * and the value picks the image and title in create.
     */
    private final static int[] mSortedTrainings =
        {0, 1, 6, 3, 2, 5, 4};

    public static List<ListTrainingView> createAll(MainActivity ma, OnClickButtonsListener listener) {
        mButtonsListener = listener;
        List<ListTrainingView> views = new ArrayList<>();
        LinearLayout layoutTrainings = (LinearLayout)ma.findViewById(R.id.layoutTrainings);

        // Single-training builds show one card, for training 0 or 1; otherwise all seven ids are
        // added in mSortedTrainings order.
        if (Utils.isPushupsVersion(ma)) {
            create(ma, layoutTrainings, 0, views);
        } else
            if (Utils.isSitupsVersion(ma)) {
                create(ma, layoutTrainings, 1, views);
        } else {
            for (int i = 0; i < 7; i++) {
                create(ma, layoutTrainings, mSortedTrainings[i], views);
            }
        }

        return views;
    }

    private static void create(MainActivity ma, LinearLayout layoutTrainings, int training, List<ListTrainingView> views) {
        ListTrainingView view = new ListTrainingView();
        view.mMainActivity = ma;
        view.mTraining = training;

        // Inflated with attachToRoot false, so the layout params come from layoutTrainings while
        // the card is only added below, after its views are wired.
        view.mTrainingItem = ma.getLayoutInflater().inflate(R.layout.main_training_item, layoutTrainings, false);

        view.layoutTrainingInfo = (FrameLayout)view.mTrainingItem.findViewById(R.id.layoutTrainingInfo);

        view.imageViewInfoBG = (ImageView)view.mTrainingItem.findViewById(R.id.imageViewInfoBG);
        // The instance itself listens for clicks on the info background and on all five buttons;
        // onClick tells them apart by view id.
        view.imageViewInfoBG.setOnClickListener(view);

        view.imageViewTraining = (ImageView)view.mTrainingItem.findViewById(R.id.imageViewTraining);
        // Indexed by training id, so this order must match the training numbering, and an id
        // outside 0–6 throws.
        int[] images = {R.drawable.pushups, R.drawable.situps, R.drawable.bench_dips, R.drawable.squats,
            R.drawable.pullups, R.drawable.dips, R.drawable.plank};
        view.imageViewTraining.setImageResource(images[training]);

        view.textViewTraining = (TextView)view.mTrainingItem.findViewById(R.id.textViewTraining);
        view.textViewTraining.setText(Global.getTrainingTitle(ma, training));

        view.textViewWeekNDay = (TextView)view.mTrainingItem.findViewById(R.id.textViewWeekNDay);
        view.textViewWeekNDay.setText(Utils.getWeekNDayString(ma, Global.getDay(training)));

        view.btnStart = (ImageView)view.mTrainingItem.findViewById(R.id.btnStart);
        view.btnStart.setOnClickListener(view);

        view.btnStatistics = (ImageView)view.mTrainingItem.findViewById(R.id.btnStatistics);
        view.btnStatistics.setOnClickListener(view);

        view.imageViewReminders = (ImageView)view.mTrainingItem.findViewById(R.id.btnReminders);
        view.imageViewReminders.setOnClickListener(view);

        view.btnSettings = (ImageView)view.mTrainingItem.findViewById(R.id.btnSettings);
        view.btnSettings.setOnClickListener(view);

        view.btnBuy = (ImageView)view.mTrainingItem.findViewById(R.id.btnBuy);
        view.btnBuy.setOnClickListener(view);

        layoutTrainings.addView(view.mTrainingItem);
        views.add(view);
    }

    @Override
    public void onClick(View v) {
        // Button taps only notify the listener. The info background is the one target handled
        // here, by expanding the card.
        switch (v.getId()) {
            case R.id.btnStart:
                mButtonsListener.start();
                break;
            case R.id.btnStatistics:
                mButtonsListener.statistics();
                break;
            case R.id.btnSettings:
                mButtonsListener.settings();
                break;
            case R.id.imageViewInfoBG:
                expand();
                break;
            case R.id.btnReminders:
                mButtonsListener.reminders();
                break;
            case R.id.btnBuy:
                mButtonsListener.buy();
                break;
        }
    }

    public void expand() {
        if ( isExpanded ) {
            return;
        }

        isExpanded = true;

        // The listener hears about the expansion before the animation starts, and again through
        // expanded once it ends.
        mButtonsListener.expand(mTraining);

        imageViewInfoBG.setBackgroundColor(Utils.getMainColor(mMainActivity, mTraining));

        // The start value is 0 when only one card exists and 200 when there are seven.
        int startHeight = Utils.isPushupsVersion(mMainActivity) || Utils.isSitupsVersion(mMainActivity) ? 0 : 200;
        ExpandCollapseAnimation anim = new ExpandCollapseAnimation(layoutTrainingInfo, 141, startHeight);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mButtonsListener.expanded(mTrainingItem);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim.startAnimation();

        // Only in the seven-card build, every other card collapses; collapse returns early for
        // cards that are already collapsed. The loop expects the activity's mTrainingViews to hold
        // seven cards.
        if (!Utils.isPushupsVersion(mMainActivity) && !Utils.isSitupsVersion(mMainActivity)) {
            for (int k = 0; k < 7; k++) {
                if (mMainActivity.mTrainingViews.get(k).mTrainingItem != mTrainingItem) {
                    mMainActivity.mTrainingViews.get(k).collapse();
                }
            }
        }
    }

    /**
     * Reverses expand without notifying the listener: the background goes transparent and the info
     * area animates with 70 and 200.
     */
    private void collapse() {
        if ( !isExpanded ) {
            return;
        }

        isExpanded = false;

        imageViewInfoBG.setBackgroundColor(Color.TRANSPARENT);

        ExpandCollapseAnimation anim = new ExpandCollapseAnimation(layoutTrainingInfo, 70, 200);
        anim.startAnimation();
    }
}
