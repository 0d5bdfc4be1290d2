/*
 * Drives the training screen's widgets on behalf of the host activity. init looks up the views,
 * makes the activity the click listener for every button, and fills up to five set labels with rep
 * counts or formatted times. The activity then calls fillViewsForState for each phase (rep entry,
 * workout timer, rest timer), updateCounter as reps are adjusted, and startAnimationCounter or
 * stopAnimationCounter for timed phases. init must run first, because every other method uses the
 * views it stores.
 */
package lanveto.just6weeks.lib.views;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.activities.TrainingActivity;
import lanveto.just6weeks.lib.logic.Animations;
import lanveto.just6weeks.lib.logic.CustomTraining;
import lanveto.just6weeks.lib.logic.Utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import java.util.ArrayList;

public class TrainingView {
    private TrainingActivity mActivity;
    private CustomTraining mCustomTraining;
    private String mTrainingName;
    private RobotoTextView mDoneButton;
    private ImageView mPlusButton, mMinusButton;
    private RobotoTextView mMin30SecButton, mAdd30SecButton;
    private AutoResizeTextView mTextMain;
    private HoloCircularProgressBar mTimerCircle;
    private RobotoTextView mTextMainCounter;
    private RobotoTextView mMinimumTextView;

    /**
     * Kept in fields so stopAnimationCounter can cancel the animators most recently started by
     * startAnimationCounter.
     */
    private ValueAnimator mCounterAnimator;
    private ValueAnimator mCircleAnimator;

    /**
     * Holds exactly five labels in set order; callers index it by set number, so set indices must
     * stay within 0 to 4.
     */
    private ArrayList<RobotoTextView> mTextSets;

    public void init(TrainingActivity activity, CustomTraining customTraining) {
        mActivity = activity;
        mCustomTraining = customTraining;
        mTrainingName = Utils.getTitleTrainingString(activity, mCustomTraining.mTraining);

        activity.setTitle(Utils.getWeekNDayString(activity, customTraining.mDay));

        mTextSets = new ArrayList<>();
        mTextSets.add((RobotoTextView) activity.findViewById(R.id.textSet1));
        mTextSets.add((RobotoTextView) activity.findViewById(R.id.textSet2));
        mTextSets.add((RobotoTextView) activity.findViewById(R.id.textSet3));
        mTextSets.add((RobotoTextView) activity.findViewById(R.id.textSet4));
        mTextSets.add((RobotoTextView) activity.findViewById(R.id.textSet5));

        mTextMain = (AutoResizeTextView) activity.findViewById(R.id.textMain);
        mTimerCircle = (HoloCircularProgressBar) activity.findViewById(R.id.timerCircle);
        mTextMainCounter = (RobotoTextView) activity.findViewById(R.id.textMainCounter);
        mMinimumTextView = (RobotoTextView) activity.findViewById(R.id.minimumTextView);

        mDoneButton = (RobotoTextView) activity.findViewById(R.id.doneButton);
        mDoneButton.setOnClickListener(activity);

        mMinusButton = (ImageView) activity.findViewById(R.id.minusButton);
        mMinusButton.setOnClickListener(activity);

        mPlusButton = (ImageView) activity.findViewById(R.id.plusButton);
        mPlusButton.setOnClickListener(activity);

        mMin30SecButton = (RobotoTextView) activity.findViewById(R.id.min30Sec);
        // Both 30-second buttons use the same string resource; the minus label is made by
        // replacing its "+" with "-".
        mMin30SecButton.setText(activity.getResources().getString(R.string.sec30).replace("+", "-"));
        mMin30SecButton.setOnClickListener(activity);

        mAdd30SecButton = (RobotoTextView) activity.findViewById(R.id.add30Sec);
        mAdd30SecButton.setText(activity.getResources().getString(R.string.sec30));
        mAdd30SecButton.setOnClickListener(activity);

        if (Utils.isTrainingForTime(customTraining.mTraining)) {
            // training for time
            mMinusButton.setVisibility(View.INVISIBLE);
            mPlusButton.setVisibility(View.INVISIBLE);

            // Only the first mSetsCount labels are filled, so mSetsCount must not exceed five. The
            // last label gets a "+" suffix; with three sets, only the label at index 2 has it.
            for(int i=0;i<customTraining.mSetsCount;i++) {
                String time = Utils.getTimeFromSeconds(customTraining.mSets.get(i));
                mTextSets.get(i).setText(time + (i == customTraining.mSetsCount-1 ? "+" : ""));

                // fixed width for the time labels
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTextSets.get(i).getLayoutParams();
                layoutParams.width = 60;
            }

            // Unused labels are set to GONE rather than INVISIBLE, so they take up no room in the
            // row.
            if (customTraining.mSetsCount < 5) {
                for(int i=customTraining.mSetsCount;i<5;i++) {
                    mTextSets.get(i).setVisibility(View.GONE);
                }
            }
        } else {
            // training for reps
            for(int i=0;i<5;i++) {
                mTextSets.get(i).setText(customTraining.mSets.get(i) + (i == 4 ? "+" : ""));
            }
        }
    }

    public void setPlusMinusButtonsWhite() {
        Drawable d_minus, d_plus;
        // Context.getDrawable exists only from Lollipop on; older devices go through
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d_minus = mActivity.getDrawable(R.drawable.minus);
            d_plus = mActivity.getDrawable(R.drawable.plus);
        } else {
            d_minus = mActivity.getResources().getDrawable(R.drawable.minus);
            d_plus = mActivity.getResources().getDrawable(R.drawable.plus);
        }

        // SRC_ATOP paints white only where the icon is opaque, which keeps the icon's shape.
        d_minus.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        d_plus.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        mMinusButton.setImageDrawable(d_minus);
        mPlusButton.setImageDrawable(d_plus);
    }

    /**
     * value is shown as a time in both timer states and in timed trainings, and as a plain rep
     * count otherwise.
     */
    public void fillViewsForState(TrainingActivity.State state, int currentSet, int value) {
        boolean timeTraining = Utils.isTrainingForTime(mCustomTraining.mTraining);

        switch (state) {
            case WorkoutReps:
                mTextMain.setText(mTrainingName);
                mTextMainCounter.setTextColor(Color.WHITE);
                mDoneButton.setTextColor(Color.WHITE);
                // A timed training shows "start" here, because the set begins a timer rather than
                // being confirmed as done.
                mDoneButton.setText(timeTraining ? R.string.start : R.string.done_real);
                selectCurrentSet(currentSet);
                setTextMainCounter(value, timeTraining);

                // The minimum hint appears only on the last set (index size - 1), which is the set
                // whose label carries the "+".
                if (currentSet == mCustomTraining.mSets.size() - 1) {
                    Animations.showView(mMinimumTextView);
                }

                Animations.hideViews(mMin30SecButton, mAdd30SecButton);

                if (!timeTraining) {
                    Animations.showViews(mMinusButton, mPlusButton);
                }
                break;
            // This case leaves the main text and colours as WorkoutReps set them and changes only
            // the counter and the button label.
            case WorkoutTimer:
                setTextMainCounter(value, true);
                mDoneButton.setText(R.string.stop);

                Animations.hideViews(mMinusButton, mPlusButton);
                break;
            case RestTimer:
                mTextMain.setText(mActivity.getString(R.string.rest_time));
                // During rest the counter and button take the training's main colour instead of
                // white.
                mTextMainCounter.setTextColor(Utils.getMainColor(mActivity, mCustomTraining.mTraining));
                mDoneButton.setTextColor(Utils.getMainColor(mActivity, mCustomTraining.mTraining));
                mDoneButton.setText(R.string.stop);
                setTextMainCounter(value, true);

                Animations.hideViews(mMinusButton, mPlusButton);
                Animations.showViews(mMin30SecButton, mAdd30SecButton);
                break;
        }
    }

    /**
     * Only the previous label is reset, so sets must advance one at a time. Moving from set 1 to
     * set 2 highlights label 2 and clears label 1, while an earlier label would stay highlighted
     * after a jump. Set 0 has no predecessor to clear.
     */
    private void selectCurrentSet(int currentSet) {
        mTextSets.get(currentSet).setBackgroundColor(Color.WHITE);
        mTextSets.get(currentSet).setTextColor(mActivity.getResources().getColor(Utils.getThemeAttrValue(mActivity, R.attr.main_color)));
        if (currentSet > 0) {
            mTextSets.get(currentSet-1).setBackgroundColor(Color.TRANSPARENT);
            mTextSets.get(currentSet-1).setTextColor(Color.WHITE);
        }
    }

    private void setTextMainCounter(int value, boolean timeTraining) {
        if (timeTraining) {
            mTextMainCounter.setText(Utils.getTimeFromSeconds(value));
        } else {
            mTextMainCounter.setText(String.valueOf(value));
        }
    }

    public void setProgress(float progress) {
        mTimerCircle.setProgress(progress);
    }

    /**
     * The counter counts linearly from fromValue to toValue over duration milliseconds, and the
     * circle moves toward progress over the same span so the two stay in step. listener may be
     * null, in which case only the text updates.
     */
    public void startAnimationCounter(final boolean timeTraining, float progress, int fromValue, int toValue, int duration, final AnimationCounterListener listener) {
        mCounterAnimator = ValueAnimator.ofInt(fromValue, toValue);
        mCounterAnimator.setDuration(duration);
        mCounterAnimator.setInterpolator(new LinearInterpolator());
        mCounterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so the cast unboxes directly to int.
                int value = (int) animation.getAnimatedValue();
                setTextMainCounter(value, timeTraining);

                if (listener != null) {
                    listener.onUpdate(value);
                }
            }
        });
        if (listener != null) {
            // onEnd is registered as an end listener, so it also fires when the animator is
            // cancelled, unless stopAnimationCounter has removed it first.
            mCounterAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    listener.onEnd();
                }
            });
        }

        // The exact float compare skips the circle animation when the circle is already at the
        // target. In that case mCircleAnimator keeps its previous animator.
        if (mTimerCircle.getProgress() != progress) {
            mCircleAnimator = ValueAnimator.ofFloat(mTimerCircle.getProgress(), progress);
            mCircleAnimator.setDuration(duration);
            mCircleAnimator.setInterpolator(new LinearInterpolator());
            mCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setProgress(value);
                }
            });
            mCircleAnimator.start();
        }

        mCounterAnimator.start();
    }

    /**
     * Listeners are removed before cancel, because cancel would otherwise deliver onAnimationEnd
     * and call the caller's onEnd for a stopped timer.
     */
    public void stopAnimationCounter() {
        if (mCounterAnimator != null) {
            mCounterAnimator.removeAllListeners();
            mCounterAnimator.cancel();
        }

        if (mCircleAnimator != null) {
            mCircleAnimator.removeAllListeners();
            mCircleAnimator.cancel();
        }
    }

    /**
     * A button is hidden when the counter reaches its bound. With minReps 0 and maxReps 10, a
     * counter of 10 hides plus and shows minus. Any adjustment also hides the minimum hint.
     */
    public void updateCounter(int counter, int minReps, int maxReps) {
        mTextMainCounter.setText(String.valueOf(counter));

        if (counter == minReps) {
            Animations.hideView(mMinusButton);
        } else {
            Animations.showView(mMinusButton);
        }

        if (counter == maxReps) {
            Animations.hideView(mPlusButton);
        } else {
            Animations.showView(mPlusButton);
        }

        Animations.hideView(mMinimumTextView);
    }

    /**
     * Replaces the training name with the "hold on" text for the final timed stretch and hides the
     * minimum hint.
     */
    public void updateLastTimerText() {
        mTextMain.setText(R.string.hold_on);
        Animations.hideView(mMinimumTextView);
    }

    /**
     * Lets the caller follow each value of the counter animation and learn when it finishes or is
     * cancelled.
     */
    public interface AnimationCounterListener {
        void onEnd();
        void onUpdate(int value);
    }
}
