/*
 * Runs a timed initial test on a single button. The first press starts a ten-minute count-up that
 * shows the elapsed seconds as text and fills the progress circle. The second press cancels both
 * animators and then hands over to the superclass's done(). Each counter tick writes the elapsed
 * seconds into the inherited mMaxValue, so super.done() runs with the count reached at the moment
 * of stopping.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.Utils;
import lanveto.just6weeks.lib.views.RobotoTextView;

import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

public class InitialTestTimeActivity extends InitialTestActivity {

    /**
     * Stays null when the circle already sits at the target progress, because no circle animation
     * is created then.
     */
    private ValueAnimator mCircleAnimator;
    private HoloCircularProgressBar mTimerCircle;
    private RobotoTextView mTextMainCounter;
    private RobotoTextView mDoneButton;

    @Override
    protected void init() {
        mDoneButton = (RobotoTextView) findViewById(R.id.doneButton);
        mDoneButton.setOnClickListener(this);

        mTimerCircle = (HoloCircularProgressBar) findViewById(R.id.timerCircle);
        mTextMainCounter = (RobotoTextView) findViewById(R.id.textMainCounter);
    }

    private ValueAnimator mCounterAnimator;
    /**
     * Never reset to false here, so after the first press every later press goes to done().
     */
    private boolean isTimerStarted;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.doneButton) {
            doneButtonPressed();
        }
    }

    @Override
    protected void doneButtonPressed() {
        if (!isTimerStarted) {
            start();
        } else {
            done();
        }
    }

    private void start() {
        isTimerStarted = true;
        mDoneButton.setText(R.string.stop);
        // Counts 0 to 600 over 600,000 ms with a linear interpolator, which is one step per
        // second; after 90 s the value is 90, and the text comes from
        // Utils.getTimeFromSeconds(90). The circle target is 1f.
        startAnimationCounter(1f, 0, 600, 10 * 60 * 1000);
    }

    @Override
    public void done() {
        stopAnimationCounter();
        super.done();
    }

    private void startAnimationCounter(float animatedValue, int start, int end, int time) {
        mCounterAnimator = ValueAnimator.ofInt(start, end);
        mCounterAnimator.setDuration(time);
        mCounterAnimator.setInterpolator(new LinearInterpolator());
        mCounterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Assigned on every update, so cancelling later leaves the last elapsed second
                // count in mMaxValue.
                mMaxValue = (Integer) animation.getAnimatedValue();
                mTextMainCounter.setText(Utils.getTimeFromSeconds(mMaxValue));
            }
        });
        mCounterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        // The progress is compared exactly; when it already equals the target, only the counter
        // runs.
        if (mTimerCircle.getProgress() != animatedValue) {
            mCircleAnimator = ValueAnimator.ofFloat(mTimerCircle.getProgress(), animatedValue);
            mCircleAnimator.setDuration(time);
            mCircleAnimator.setInterpolator(new LinearInterpolator());
            mCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mTimerCircle.setProgress((Float) animation.getAnimatedValue());
                }
            });
            mCircleAnimator.start();
        }

        mCounterAnimator.start();
    }

    private void stopAnimationCounter() {
        // done() is public and can run before start(), when neither animator exists yet, hence the
        // null checks.
        if (mCounterAnimator != null) {
            mCounterAnimator.removeAllListeners();
            mCounterAnimator.cancel();
        }
        if (mCircleAnimator != null) {
            mCircleAnimator.removeAllListeners();
            mCircleAnimator.cancel();
        }
    }

}
