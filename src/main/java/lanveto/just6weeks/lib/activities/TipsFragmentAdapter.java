/*
 * Decides how many tips pages there are and which fragment each page shows, using a state fixed
 * once in the constructor. Plain Tips is chosen for only-tips requests or when no test is needed.
 * Otherwise the state is tips plus test info while first-time tips are pending, or test info
 * alone. Time-based trainings get one page fewer.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class TipsFragmentAdapter extends FragmentPagerAdapter {
    private int mTraining;

    private enum State {
        TipsWithTestInfo, TestInfo, Tips
    }

    /**
     * Set once from the Global flags; later flag changes need a new adapter to take effect.
     */
    private State mState;

    public TipsFragmentAdapter(FragmentManager fm, int training, boolean onlyTips) {
        super(fm);
        mTraining = training;

        if (onlyTips || !Global.getNeedTest(mTraining)) {
            mState = State.Tips;
        } else {
            mState = Global.getShowTipsFirstTime(mTraining) ? State.TipsWithTestInfo : State.TestInfo;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Rep-based TipsWithTestInfo has 5 pages: 0 Tips1, 1 to 3 Tips234, 4 Tips5. Time-based has
        // 4: 0 Tips1, 1 and 2 Tips234, 3 Tips5. In Tips state the last page is dropped, and
        // TestInfo shows only Tips5 at position 0.
        switch (position) {
            case 0: {
                if (mState == State.TestInfo) {
                    return Tips5Fragment.newInstance(mTraining);
                } else {
                    return Tips1Fragment.newInstance(mTraining);
                }
            }
            case 3: {
                if (Utils.isTrainingForTime(mTraining)) {
                    return Tips5Fragment.newInstance(mTraining);
                } else {
                    return Tips234Fragment.newInstance(mTraining, position);
                }
            }
            case 4: {
                return Tips5Fragment.newInstance(mTraining);
            }
            default: {
                return Tips234Fragment.newInstance(mTraining, position);
            }
        }
    }

    @Override
    public int getCount() {
        switch (mState) {
            case TipsWithTestInfo: {
                // One page more than plain tips, for the trailing test-info page.
                return Utils.isTrainingForTime(mTraining) ? 4 : 5;
            }
            case TestInfo: {
                return 1;
            }
            default:
            {
                return Utils.isTrainingForTime(mTraining) ? 3 : 4;
            }
        }
    }
}
