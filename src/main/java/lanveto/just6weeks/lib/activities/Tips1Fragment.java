/*
 * Shows one week as seven day labels ordered from the default locale's first weekday, and ticks
 * the training days with a check box drawable tinted in the training's main colour. The training
 * number comes back from the argument bundle set by newInstance. sortDaysByFirstDayOfWeek fills
 * sortedIndexes before the loop, which maps each on-screen row to an index in the days_of_the_week
 * array.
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

import java.util.ArrayList;
import java.util.Calendar;

public final class Tips1Fragment extends Fragment {

    private int mTraining;

    private ArrayList<ImageView> checkBoxes;
    private ArrayList<RobotoTextView> textViews;

    /**
     * Maps row position i to an index into the days array; it must be filled before the label loop
     * reads it.
     */
    private ArrayList<Integer> sortedIndexes;

    public static Tips1Fragment newInstance(int training) {
        final Tips1Fragment fragment = new Tips1Fragment();
        // Kept as an argument, so a fragment that the system recreates gets it back.
        Bundle args = new Bundle();
        args.putInt("training", training);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.tips1, container, false);
        // Requires the arguments set by newInstance; a fragment built without them has no bundle
        // to read.
        mTraining = getArguments().getInt("training");

        checkBoxes = new ArrayList<>();
        checkBoxes.add((ImageView) rootView.findViewById(R.id.imageCheckBox1));
        checkBoxes.add((ImageView) rootView.findViewById(R.id.imageCheckBox2));
        checkBoxes.add((ImageView) rootView.findViewById(R.id.imageCheckBox3));
        checkBoxes.add((ImageView) rootView.findViewById(R.id.imageCheckBox4));
        checkBoxes.add((ImageView) rootView.findViewById(R.id.imageCheckBox5));
        checkBoxes.add((ImageView) rootView.findViewById(R.id.imageCheckBox6));
        checkBoxes.add((ImageView) rootView.findViewById(R.id.imageCheckBox7));

        textViews = new ArrayList<>();
        textViews.add((RobotoTextView) rootView.findViewById(R.id.textViewDay1));
        textViews.add((RobotoTextView) rootView.findViewById(R.id.textViewDay2));
        textViews.add((RobotoTextView) rootView.findViewById(R.id.textViewDay3));
        textViews.add((RobotoTextView) rootView.findViewById(R.id.textViewDay4));
        textViews.add((RobotoTextView) rootView.findViewById(R.id.textViewDay5));
        textViews.add((RobotoTextView) rootView.findViewById(R.id.textViewDay6));
        textViews.add((RobotoTextView) rootView.findViewById(R.id.textViewDay7));

        final Drawable drawableCheckBoxOn = getResources().getDrawable(R.drawable.check_box_on);
        // One tinted Drawable instance is shared by every checked box, so the filter is applied
        // once.
        drawableCheckBoxOn.setColorFilter(Utils.getMainColor(getActivity(), mTraining), PorterDuff.Mode.SRC_ATOP);

        sortDaysByFirstDayOfWeek();

        for (int i = 0; i < 7; i++) {
            // For a Monday-first locale, sortedIndexes is 1,2,3,4,5,6,0, so row 0 shows array
            // index 1 and is checked. A Sunday-first locale gives 0 to 6 in order.
            final int sortedIndex = sortedIndexes.get(i);
            // The array must follow Calendar's numbering minus one, with index 0 for
            // Calendar.SUNDAY, because the offset is derived that way.
            final String day = getResources().getStringArray(R.array.days_of_the_week)[sortedIndex];
            textViews.get(i).setText(day);

            // training days: day indexes 1, 3 and 5
            if (sortedIndex == 1 || sortedIndex == 3 || sortedIndex == 5) {
                // Checks follow the day index, not the row, so the ticked rows move with the
                // locale's ordering.
                checkBoxes.get(i).setImageDrawable(drawableCheckBoxOn);
            }
        }

        Utils.scaleViewAndChildren(rootView);

        return rootView;
    }

    /**
     * Orders the day indexes starting from the first day of the week of the default locale.
     */
    private void sortDaysByFirstDayOfWeek() {
        final Calendar calendar_new = Calendar.getInstance();
        final int weekDayFirst = calendar_new.getFirstDayOfWeek();

        final int weekCount = 7;
        // Calendar.SUNDAY is 1, so subtracting 1 turns the first weekday into a zero-based array
        // index.
        int offset = weekDayFirst - 1;

        sortedIndexes = new ArrayList<>();

        for (int i = offset; i < offset + weekCount; i++) {
            // The modulo wraps past the end; for a Saturday-first locale (7), the offset is 6 and
            // the list becomes 6,0,1,2,3,4,5.
            sortedIndexes.add(i % weekCount);
        }
    }
}
