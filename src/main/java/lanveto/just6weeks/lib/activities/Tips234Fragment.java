/*
 * Shows a single tips page whose layout depends on its pager position and on whether the training
 * is time-based. Each page uses exactly one of three view setups: reps (plus and minus buttons),
 * rest (the 30-second buttons) or last set. Training and position come back from the argument
 * bundle written by newInstance. Every icon is tinted with the training's main colour. For a
 * rep-based training, positions 1, 2 and 3 give reps, rest and last set. For a time-based
 * training, positions 1 and 2 give rest and last set.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.Utils;
import lanveto.just6weeks.lib.views.RobotoTextView;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class Tips234Fragment extends Fragment {

    private int mTraining;
    private int mPosition;

    RobotoTextView mTextMainCounter;
    RobotoTextView mTextViewTip;
    ImageView mMinusButton;
    ImageView mPlusButton;
    RobotoTextView mMin30SecButton;
    RobotoTextView mAdd30SecButton;

    public static Tips234Fragment newInstance(int training, int position) {
        final Tips234Fragment fragment = new Tips234Fragment();
        // Kept as arguments, so a fragment that the system recreates gets them back.
        Bundle args = new Bundle();
        args.putInt("training", training);
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.tips234, container, false);
        mTraining = getArguments().getInt("training");
        mPosition = getArguments().getInt("position");

        mTextViewTip = (RobotoTextView) rootView.findViewById(R.id.textViewTip);

        mTextMainCounter = (RobotoTextView) rootView.findViewById(R.id.textMainCounter);

        mMinusButton = (ImageView) rootView.findViewById(R.id.minusButton);
        Drawable drawableMinus = getResources().getDrawable(R.drawable.minus);
        drawableMinus.setColorFilter(Utils.getMainColor(getActivity(), mTraining), PorterDuff.Mode.SRC_ATOP);
        mMinusButton.setImageDrawable(drawableMinus);

        mPlusButton = (ImageView) rootView.findViewById(R.id.plusButton);
        Drawable drawablePlus = getResources().getDrawable(R.drawable.plus);
        drawablePlus.setColorFilter(Utils.getMainColor(getActivity(), mTraining), PorterDuff.Mode.SRC_ATOP);
        mPlusButton.setImageDrawable(drawablePlus);

        mMin30SecButton = (RobotoTextView) rootView.findViewById(R.id.min30Sec);
        // The minus label is derived from the plus label by swapping "+" for "-", so the sec30
        // string needs a "+" for the two labels to differ.
        mMin30SecButton.setText(getResources().getString(R.string.sec30).replace("+", "-"));

        mAdd30SecButton = (RobotoTextView) rootView.findViewById(R.id.add30Sec);
        mAdd30SecButton.setText(getResources().getString(R.string.sec30));

        // Position 1 is the reps page, or rest when time-based. Position 2 is rest, or last set
        // when time-based.
        switch (mPosition) {
            case 1: {
                if (Utils.isTrainingForTime(mTraining)) {
                    showViewsRest();
                } else {
                    showViewsReps();
                }
                break;
            }
            case 2: {
                if (Utils.isTrainingForTime(mTraining)) {
                    showViewsLastSet();
                    break;
                } else {
                    showViewsRest();
                    break;
                }
            }
            // Any other position, including 3, shows the last-set page.
            default: { //LAST SET
                showViewsLastSet();
                break;
            }
        }

        Utils.scaleViewAndChildren(rootView);

        return rootView;
    }

    /**
     * Reps page: plus and minus are shown, the 30-second buttons are hidden, and the counter text
     * is hidden.
     */
    private void showViewsReps() {
        mTextViewTip.setText(R.string.tip2);
        mTextMainCounter.setVisibility(View.INVISIBLE);

        mMinusButton.setVisibility(View.VISIBLE);
        mPlusButton.setVisibility(View.VISIBLE);

        mMin30SecButton.setVisibility(View.INVISIBLE);
        mAdd30SecButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Rest page: the reverse of reps, with the 30-second buttons shown and plus and minus hidden.
     */
    private void showViewsRest() {
        mTextViewTip.setText(R.string.tip4);
        mTextMainCounter.setVisibility(View.INVISIBLE);

        mMinusButton.setVisibility(View.INVISIBLE);
        mPlusButton.setVisibility(View.INVISIBLE);

        mMin30SecButton.setVisibility(View.VISIBLE);
        mAdd30SecButton.setVisibility(View.VISIBLE);
    }

    /**
     * The counter's visibility is left as the layout sets it. Only time-based trainings get the
     * fixed "02:00" text.
     */
    private void showViewsLastSet() {
        if (Utils.isTrainingForTime(mTraining)) {
            mTextViewTip.setText(R.string.tip3_time);
            mTextMainCounter.setText("02:00");
        } else {
            mTextViewTip.setText(R.string.tip3);
        }

        mMinusButton.setVisibility(View.INVISIBLE);
        mPlusButton.setVisibility(View.INVISIBLE);

        mMin30SecButton.setVisibility(View.INVISIBLE);
        mAdd30SecButton.setVisibility(View.INVISIBLE);
    }

}
