/*
 * Computes a repetition training's daily plan: reps per set and rest between sets. calcSets takes
 * the day's total from calcReps, which is a curve rising from mInitValue toward mGoal with the
 * square of progress through mDays and is scaled by mGoalFactor. It then splits that total with
 * one of three five-set proportion lists chosen by mDay. calcInitValueByReps runs the curve
 * backwards to set mInitValue from a tested count.
 */
package lanveto.just6weeks.lib.logic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomTraining {
    public int mTraining;
    public int mGoal;
    public int mInitValue;
    public ArrayList<Integer> mSets;
    public int mSetsCount;
    public int mRestSeconds;
    public int mDay;
    public int mDays;

    private List<Float> mSetsPts1;
    private List<Float> mSetsPts2;
    private List<Float> mSetsPts3;

    public float mGoalFactor;

    public CustomTraining(int training) {
        mTraining = training;
        mGoal = goalForTraining(mTraining);

        mSetsCount = 5;

        mDay = 0;
        mDays = 18;

        mSetsPts1 = Arrays.asList(.2f, .22f, .24f, .2f, .14f);
        mSetsPts2 = Arrays.asList(.21f, .24f, .22f, .19f, .14f);
        mSetsPts3 = Arrays.asList(.26f, .21f, .19f, .18f, .16f);
    }

    public void calcSets() {
        calcGoalFactor();
        // Days cycle through three patterns, and rest grows 30 s per week and per pattern step:
        // day 0 gives 60 s, and day 7 gives 2·30 + 2·30 = 120 s.
        int dn = mDay % 3 + 1;
        ArrayList<Float> setsPts;
        switch (dn) {
            case 1: setsPts = new ArrayList<>(mSetsPts1); break;
            case 2: setsPts = new ArrayList<>(mSetsPts2); break;
            default: setsPts = new ArrayList<>(mSetsPts3); break;
        }
        int weekNumber = mDay / 6 + 1;
        mRestSeconds = weekNumber * 30;
        mRestSeconds += dn * 30;
        float countInDay = calcReps();
        mSets = new ArrayList<Integer>();
        // Each list sums to 1, so a total of 50 with the first list gives 10, 11, 12, 10, 7; a set
        // that rounds to 0 becomes 1.
        for (int i = 0; i < setsPts.size(); ++i) {
            int reps = Math.round(setsPts.get(i) * countInDay);
            if (reps == 0)
            {
                reps = 1;
            }
            mSets.add(reps);
        }
    }

    public float calcReps() {
        int dn = mDay % 3 + 1;
        // Day 0 of 18 gives dt ≈ 0.061. The result is mGoal·f·dt² + mInitValue·f·(1 − dt²), using
        // whatever mGoalFactor was last set, so calcGoalFactor must run first.
        float dt = (float)(mDay + 1) / (float)mDays + dn * 0.005f;
        float dr = ((mGoal - mInitValue) * mGoalFactor * (dt * dt) + dt * 0 + mInitValue * mGoalFactor);
        return dr;
    }

    public void calcInitValueByReps(int reps) {
        calcGoalFactor();
        int dn = mDay % 3 + 1;
        float dt = (float)(mDay + 1) / (float)mDays + dn * 0.005f;
        // Inverts calcReps to get mInitValue, rounding the numerator before dividing; a result of
        // zero or less becomes 1.
        mInitValue = (int)(Math.round(reps - mGoal*mGoalFactor*(dt*dt) - dt*0) / ((double)mGoalFactor*(1 - (double)(dt*dt))));
        if (mInitValue <= 0) {
            mInitValue = 1;
        }
    }

    public void calcGoalFactor() {
        float difficulity = Global.getDifficulty(mTraining);
        mGoalFactor = 1.5f + 0.25f * difficulity;
    }

    /**
     * Ids outside 0–6 keep the default goal of 20.
     */
    public static int goalForTraining(int training) {
        int goal = 20;
        switch (training) {
            case 0:
                goal = 100;
                break;
            case 1:
                goal = 200;
                break;
            case 2:
                goal = 150;
                break;
            case 3:
                goal = 200;
                break;
            case 4:
                goal = 20;
                break;
            case 5:
                goal = 100;
                break;
            case 6:
                goal = 600;
                break;
        }
        return goal;
    }

}
