/*
 * Timed-training variant: the day's total grows linearly with progress at a fixed factor of 0.9,
 * and the set count falls from five toward one over the days. Each set's length is its setParts
 * share of the total, snapped to a multiple of 5 with a minimum of 5.
 */
package lanveto.just6weeks.lib.logic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomTrainingTime extends CustomTraining {

    public CustomTrainingTime(int training) {
        super(training);
    }

    /**
     * Row n−1 holds the shares for n sets, and each row sums to 1.
     */
    private List<Float>[] setParts = new List[] {
        Arrays.asList(1f),
        Arrays.asList(0.6f, 0.4f),
        Arrays.asList(0.3f, 0.4f, 0.3f),
        Arrays.asList(0.2f, 0.35f, 0.25f, 0.2f),
        Arrays.asList(0.15f, 0.25f, 0.2f, 0.25f, 0.15f)
    };

    @Override
    public void calcSets() {
        calcGoalFactor();
        // With mDays 18, day 0 gives round(5.4) = 5 sets and day 17 gives round(0.68) = 1.
        mSetsCount = Math.round(5.4f - ((float)mDay) / ((float)mDays / 5f));
        Utils.log("mSetsCount: " + mSetsCount);

        int dn = mDay % 3 + 1;
        mRestSeconds = (mDay / 6 + 1) * 30 + dn * 30;
        float countInDay = calcReps();
        Utils.log("countInDay: " + countInDay);
        mSets = new ArrayList<Integer>();
        for (int i = 0; i < mSetsCount; ++i) {
            int reps = Math.round(setParts[mSetsCount - 1].get(i) * countInDay);
            // round to the nearest multiple of 5
            if (reps % 5 >= 3) {
                reps += 5;
            }
            // For example, 23 becomes 28 and then 25, while 22 becomes 20.
            int rest = reps % 5;
            reps -= rest;
            if (reps < 5) {
                reps = 5;
            }
            mSets.add(reps);
        }
    }

    @Override
    public float calcReps() {
        int dn = mDay % 3 + 1;
        float dt = (float) (mDay + 1) / (float) mDays + dn * 0.005f;
        float dr = ((mGoal - mInitValue) * mGoalFactor * dt + mInitValue * mGoalFactor);

        return dr;
    }

    @Override
    public void calcGoalFactor() {
        mGoalFactor = 0.9f;
    }
}
