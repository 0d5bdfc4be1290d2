/*
 * Shows the summary after a workout of one training and moves that training on to its next day. On
 * a fresh start, onCreate sums the repetitions of the user's sets, saves a training record for the
 * finished day, advances the training with Utils.resetToDay and starts a chain of up to four
 * dialogs. On restore it only rebuilds the screen from the saved training, day and total.
 * showNextDialog runs the chain with a shared counter: each dialog's button calls it again, and
 * steps that do not apply call it directly. The table buttons go home, redo the day or the week,
 * or open the reminders screen.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.Consts;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Store;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CongratulationsActivity extends Activity implements
        View.OnClickListener {

    private int mTraining;
    private RecordsDBHelper mDBHelper;
    private LinearLayout mDoneLayout;
    /**
     * The day index counts three workout days per week, so the week is day / 3.
     */
    private int mWeek;
    private int mDay;
    /**
     * The day the training is moved to, one past the finished day.
     */
    private int mResetToDay;
    /**
     * Selects the repeat-week notice in the first dialog step and suppresses the test reminder in
     * the second.
     */
    private boolean mNeedRepeatWorkout;
    private int mTotalReps;
    private TextView mTextViewTotalReps;
    /**
     * Step counter for showNextDialog. It starts at 0 and is not saved, so a restored activity
     * shows no further dialogs.
     */
    int showsDialogCount;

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

        if (savedInstanceState == null) {
            // new activity
            mTraining = getIntent().getExtras().getInt(Consts.TRAINING);

            // The sets arrive as one string joined with ", ". For "10, 12, 8" the loop adds 10 +
            // 12 + 8 = 30; pieces that are blank after trimming are skipped.
            String sets = Global.getUserSets(mTraining);

            // count total repeats
            mTotalReps = 0;

            for (String set : sets.split(", ")) {
                if (!TextUtils.isEmpty(set.trim())) {
                    mTotalReps += Integer.parseInt(set);
                }
            }

        } else {
            // restore activity
            Global.init(this);
            mTraining = savedInstanceState.getInt(Consts.TRAINING);
            mTotalReps = savedInstanceState.getInt(Consts.TOTAL_REPS);
        }

        // A restored activity keeps the day it finished: the saved training has already moved on.
        mDay = savedInstanceState == null ? Global.getDay(mTraining) : savedInstanceState.getInt("day");
        // Example: day 7 gives week 2 and a move to day 8.
        mWeek = (mDay / 3);

        mResetToDay = mDay + 1;

        // isWeekStart is true only when the next day opens week 0, 2, 4 or 5. Day 5 gives next day
        // 6, where 6 % 3 == 0 and the week is 2, so it is true. Day 2 gives next day 3, in week 1,
        // so it is false.
        int resetToWeek = mResetToDay / 3;
        boolean isWeekStart = mResetToDay % 3 == 0
                && (resetToWeek == 0 || resetToWeek == 2 || resetToWeek == 4 || resetToWeek == 5);

        mNeedRepeatWorkout = Global.getNeedRepeatWorkout(mTraining);

        Utils.setTheme(this, mTraining);

        setContentView(R.layout.congratulations);

        mDBHelper = new RecordsDBHelper(this);
        mDBHelper.open();

        init();

        mTextViewTotalReps.setText(String.format(
                getString(R.string.total_reps), mTotalReps));

        // The record is created for the day just finished, before resetToDay moves the training to
        // the next day. Both run, and the dialogs show, only once per finished workout.
        if (savedInstanceState == null) {
            Utils.createTrainingRecord(this, mTraining, mDay);

            Utils.resetToDay(this, mTraining, mResetToDay, isWeekStart);

            showNextDialog();
        }
    }

    /**
     * Runs the next step of the dialog chain: 1 repeat-week notice or rate prompt, 2 test
     * reminder, 3 demo-ended notice, 4 final test. A step that does not apply recurses to the next
     * step at once. A shown dialog advances the chain from its button handler, so only one dialog
     * is on screen at a time.
     */
    private void showNextDialog() {
        showsDialogCount++;
        switch (showsDialogCount) {
            case 1:
                if (mNeedRepeatWorkout) {
                    showRepeatDialog();
                } else if (!Global.isRated()
                        && Global.isRateLater()
                        && Global.isPurchasedTrainingByIndex(mTraining)
                        && Store.hasLinkToStore()) {
                    // notify rate every 5 times
                    Global.addTrainingDoneCount(this);
                    // The count is raised only when all rate conditions hold, so the prompt
                    // appears on the 5th, 10th and 15th such workout.
                    if (Global.getTrainingDoneCount() % 5 == 0) {
                        notifyRateApp();
                    } else {
                        showNextDialog();
                    }

                } else {
                    showNextDialog();
                }
                break;
            case 2:
                if (!mNeedRepeatWorkout && needInitTestReminder()) {
                    initTestReminder();
                } else {
                    showNextDialog();
                }
                break;
            case 3:
                // A next day of 6 or more means days 0 to 5, the first two weeks, are done; that
                // is where a demo training ends.
                if (mResetToDay >= 6 && Global.isDemo(mTraining)) {
                    showBuyDialog();
                } else {
                    showNextDialog();
                }
                break;
            case 4:
                // This is the last step: its dialog button has no handler, so the chain stops
                // here.
                if (mResetToDay >= Consts.TRAINING_DAYS) {
                    showFinalTest();
                }
                break;
        }

    }

    /**
     * True on the third day of a week (day % 3 == 2) in weeks 1, 3 and 4. Day 5 gives 5 % 3 == 2
     * in week 1, so it is true; day 8 is in week 2, so it is false.
     */
    private boolean needInitTestReminder() {
        return mDay % 3 == 2 && (mWeek == 1 || mWeek == 3 || mWeek == 4);
    }

    /**
     * Fills the header and adds the four table rows; each row gets the id that onClick dispatches
     * on.
     */
    private void init() {
        TextView textWeekDay = (TextView) findViewById(R.id.textWeekDay);
        textWeekDay.setText(Utils.getWeekNDayString(this, mDay));

        mTextViewTotalReps = (TextView) findViewById(R.id.textViewTotalReps);

        mDoneLayout = (LinearLayout) findViewById(R.id.doneLayout);

        addButton(R.id.btnHome, R.attr.table_view_item_top, R.drawable.home,
                R.string.done_real);

        addButton(R.id.btnRestartDay, R.attr.table_view_item_center,
                R.drawable.arrow_circle_left, R.string.restart_day);

        addButton(R.id.btnRestartWeek, R.attr.table_view_item_center,
                R.drawable.reload, R.string.restart_week);

        addButton(R.id.btnReminders, R.attr.table_view_item_bottom,
                R.drawable.alarm, R.string.reminders);

        ImageButton btnDone = (ImageButton) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

    }

    /**
     * Inflates a table item and replaces the button's id with btnResId, so onClick can tell the
     * rows apart; btnBGAttrId is a theme attribute resolved to a background drawable.
     */
    private void addButton(int btnResId, int btnBGAttrId, int imageResId,
                           int textResId) {

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.table_view_item, null);

        LinearLayout button = (LinearLayout) view.findViewById(R.id.button);
        button.setId(btnResId);
        button.setBackgroundResource(Utils.getThemeAttrValue(this, btnBGAttrId));
        button.setOnClickListener(this);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageResource(imageResId);

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(textResId);

        mDoneLayout.addView(view);
    }

    /**
     * Home and Done both close the screen, but only Done sets RESULT_OK for the caller. The
     * restart buttons move the training back before closing, and Reminders opens AlarmsActivity on
     * top while keeping this screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHome) {
            finish();
        } else if (v.getId() == R.id.btnRestartDay) {
            restartDay();
            finish();
        } else if (v.getId() == R.id.btnRestartWeek) {
            restartWeek();
            finish();
        } else if (v.getId() == R.id.btnReminders) {
            Intent intentAlarms = new Intent(this, AlarmsActivity.class);
            intentAlarms.putExtra(Consts.TRAINING, mTraining);
            startActivity(intentAlarms);
        } else if (v.getId() == R.id.btnDone) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mDBHelper.close();
        super.onDestroy();
    }

    /**
     * Moves the training back to the day just finished, so that day is repeated; false is passed
     * as the week-start flag.
     */
    private void restartDay() {
        // repeat day
        Utils.resetToDay(this, mTraining, mDay, false);
        Toast.makeText(this, R.string.repeat_day_message, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Moves the training back to the first day of the finished day's week: day 7 gives 7 / 3 * 3 =
     * 6.
     */
    private void restartWeek() {
        // repeat week
        Utils.resetToDay(this, mTraining, mDay / 3 * 3, false);
        Toast.makeText(this, R.string.repeat_week_message, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Rate marks the app as rated and opens the store. No thanks stores the checkbox value as the
     * rate-later flag, which step 1 requires before it prompts again. Either button continues the
     * chain. If building the dialog throws, the exception is only printed and the chain does not
     * advance.
     */
    private void notifyRateApp() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.rate_dialog, null);
            final CheckBox checkBoxTemplate = (CheckBox) view
                    .findViewById(R.id.checkBoxTemplate);
            TextView textDescription = (TextView) view
                    .findViewById(R.id.textDescription);
            textDescription.setText(String.format(getResources().getString(
                    R.string.rating_message), getResources().getString(
                    R.string.app_name)));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view)
                    .setTitle(
                            String.format(
                                    getResources().getString(R.string.rating),
                                    getResources()
                                            .getString(R.string.app_name)))
                    .setIcon(R.drawable.star)
                    .setCancelable(false)
                    .setPositiveButton(R.string.rate,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Global.setRated(
                                            CongratulationsActivity.this, true);
                                    Store.rateApp(CongratulationsActivity.this);
                                    showNextDialog();
                                }
                            })
                    .setNegativeButton(R.string.no_thanks,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Global.setRateLater(
                                            CongratulationsActivity.this,
                                            checkBoxTemplate.isChecked());
                                    showNextDialog();
                                }
                            }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so the chain advances only through its OK button.
     */
    private void initTestReminder() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setMessage(R.string.init_test_reminder)
                .setNeutralButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                showNextDialog();
                            }
                        }).show();

    }

    /**
     * Cannot be cancelled; OK continues to the test-reminder step.
     */
    private void showRepeatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.repeat_hard_week_message);
        builder.setCancelable(false).setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNextDialog();
                    }
                }).show();
    }

    /**
     * Names the training in the message; OK continues to the final-test step.
     */
    private void showBuyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.credit_card);
        builder.setMessage(String.format(
                getString(R.string.demo_ended_description),
                Global.getTrainingTitle(this, mTraining)));
        builder.setCancelable(false).setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNextDialog();
                    }
                }).show();
    }

    /**
     * The description is picked from the array by training index, so the array needs one entry per
     * training.
     */
    private void showFinalTest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.final_test);
        builder.setMessage(getResources().getStringArray(
                R.array.final_test_description)[mTraining]);
        builder.setCancelable(false).setNeutralButton(R.string.ok, null).show();
    }

    /**
     * The finished day is saved because the stored training has already moved past it; the dialog
     * counter is not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(Consts.TRAINING, mTraining);
        outState.putInt(Consts.TOTAL_REPS, mTotalReps);
        outState.putInt("day", mDay);

        super.onSaveInstanceState(outState);
    }

}
