/*
 * Runs an initial-test screen for one training type: the user picks the repetition range they
 * reached, and the choice is stored through Global before the activity finishes with RESULT_OK.
 * onCreate reads the training type and builds three or four range labels from resource arrays in
 * getColumnsSets. init then binds these labels to buttons whose touches call selectColumn, which
 * moves the highlight and sets currentColumn. The Done button checks the selection in onClick and
 * may go through a jump-to-week-three dialog, after which close writes the column and clears the
 * need-test flag. The training type and selected column survive recreation through
 * onSaveInstanceState.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.Consts;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class InitialTestActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    
    private Button mBtnSet1;
    private Button mBtnSet2;
    private Button mBtnSet3;
    private Button mBtnSet4;
    
    private TextView mTextViewInfo;
    
    /**
     * Button labels built by getColumnsSets; its length, 3 or 4, decides whether the fourth button
     * is shown and which border drawable the third button gets.
     */
    private String[] mSets;
    private String mTextInfo;
    
    /**
     * Index of the highlighted range button, or -1 while none is selected; onClick refuses to
     * finish while it is negative.
     */
    private int currentColumn = -1; 
    
    private int mTraining;
    
    /**
     * Upper bound shown in the jump-to-week-three message; it keeps its default 0 for non-pullups
     * trainings whose row has three columns.
     */
    private int maxToJump3Week;
    
    @Override
    protected void onStart() {
        super.onStart();
        // The tracking session is opened in onStart and closed in onStop, so it spans the time the
        // activity is visible.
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
        
        // A fresh start takes the training type from the launching intent's extras; a recreation
        // reads it from the saved bundle, and Global.init runs only on that path, ahead of the
        // Global reads below.
        if (savedInstanceState == null) {
            mTraining = getIntent().getExtras().getInt(Consts.TRAINING);
        } else {
            Global.init(this);
            mTraining = savedInstanceState.getInt(Consts.TRAINING);
        }
        
        // On day 0 the text comes from one string array, otherwise from the all-days array; both
        // are indexed by the training type.
        mTextInfo = Global.getDay(mTraining) == 0 ? 
                getResources().getStringArray(R.array.training_initial_test)[mTraining] :
                getResources().getStringArray(R.array.training_initial_test_all_days)[mTraining];
       
        // Applied before setContentView and init, which look up drawables through theme
        // attributes.
        Utils.setTheme(this, mTraining);
        
        setContentView(R.layout.initial_test);
        init();
        
        mTextViewInfo.setText(mTextInfo);
       
        if (savedInstanceState != null) {
           // Restores the highlight; a saved -1 matches no case in selectColumn, so nothing is
           // selected.
           selectColumn(savedInstanceState.getInt(Consts.INIT_TEST_BUTTON));
       }
    }
    
    private void init() {
        TextView textWeekDay = (TextView) findViewById(R.id.textWeekDay);
        textWeekDay.setText(Utils.getWeekNDayString(this, Global.getDay(mTraining)));
        
        mTextViewInfo = (TextView) findViewById(R.id.textInfo);
        
        mSets = getColumnsSets();
        
        mBtnSet1 = (Button) findViewById(R.id.btnSet1);
        mBtnSet1.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.left_set_border_color_drawable));
        mBtnSet1.setText(mSets[0]);
        mBtnSet1.setOnTouchListener(this);
        
        mBtnSet2 = (Button) findViewById(R.id.btnSet2);
        mBtnSet2.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.center_set_border_color_drawable));
        mBtnSet2.setText(mSets[1]);
        mBtnSet2.setOnTouchListener(this);
        
        mBtnSet3 = (Button) findViewById(R.id.btnSet3);
        // With four columns the third button sits in the middle and gets the center border; with
        // three it is the last and gets the right border.
        mBtnSet3.setBackgroundResource(Utils.getThemeAttrValue(this, mSets.length == 4 ? R.attr.center_set_border_color_drawable : R.attr.right_set_border_color_drawable));
        mBtnSet3.setText(mSets[2]);
        mBtnSet3.setOnTouchListener(this);
        
        mBtnSet4 = (Button) findViewById(R.id.btnSet4);
        // The fourth button is only hidden, not removed, so selectColumn can still set its
        // background without a length check.
        if (mSets.length == 3) {
            mBtnSet4.setVisibility(View.GONE);
        } else {
           mBtnSet4.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.right_set_border_color_drawable));
           mBtnSet4.setText(mSets[3]);
           mBtnSet4.setOnTouchListener(this);
        }
        
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
    }

    /**
     * Any motion event on a range button, not only a completed tap, selects its column; returning
     * true consumes the event, so the button's own touch handling does not run.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.btnSet1) {
            selectColumn(0);
            
            return true;
        }
        
        if (v.getId() == R.id.btnSet2) {
            selectColumn(1);
            
            return true;
        }
        
        if (v.getId() == R.id.btnSet3) {
            selectColumn(2);
            
            return true;
        }
        
        if (v.getId() == R.id.btnSet4) {
            selectColumn(3);
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Highlights the button at index number with its selected drawable and resets the others to
     * their border drawables, then records the index; numbers outside 0 to 3 change nothing.
     */
    public void selectColumn(int number) {
        switch (number) {
        case 0:
            mBtnSet1.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.left_set_selected_drawable));
            mBtnSet2.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.center_set_border_color_drawable));
            mBtnSet3.setBackgroundResource(Utils.getThemeAttrValue(this, mSets.length == 4 ? R.attr.center_set_border_color_drawable : R.attr.right_set_border_color_drawable));
            mBtnSet4.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.right_set_border_color_drawable));
            
            currentColumn = 0;
            break;
        case 1: 
            mBtnSet1.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.left_set_border_color_drawable));
            mBtnSet2.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.center_set_selected_drawable));
            mBtnSet3.setBackgroundResource(Utils.getThemeAttrValue(this, mSets.length == 4 ? R.attr.center_set_border_color_drawable : R.attr.right_set_border_color_drawable));
            mBtnSet4.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.right_set_border_color_drawable));
            
            currentColumn = 1;
            break;
        case 2: 
            mBtnSet1.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.left_set_border_color_drawable));
            mBtnSet2.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.center_set_border_color_drawable));
            mBtnSet3.setBackgroundResource(Utils.getThemeAttrValue(this, mSets.length == 4 ? R.attr.center_set_selected_drawable : R.attr.right_set_selected_drawable));
            mBtnSet4.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.right_set_border_color_drawable));
            
            currentColumn = 2;
            break;
        case 3:
            mBtnSet1.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.left_set_border_color_drawable));
            mBtnSet2.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.center_set_border_color_drawable));
            mBtnSet3.setBackgroundResource(Utils.getThemeAttrValue(this, mSets.length == 4 ? R.attr.center_set_border_color_drawable : R.attr.right_set_border_color_drawable));
            mBtnSet4.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.right_set_selected_drawable));
            
            currentColumn = 3;
            break;
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            
            if (currentColumn < 0) {
                Toast.makeText(this, R.string.select_reps_count_message, Toast.LENGTH_SHORT)
                .show();
            } else {
                // Since && binds tighter than ||, this matches column 3 in any training, or column
                // 2 only for pullups before week 2; for pullups with three columns, column 2 is
                // the top "+" range.
                if (currentColumn == 3 || currentColumn == 2 && mTraining == Consts.TrainingType.PULLUPS && Global.getWeek(mTraining) < 2) {
                    // Outside demo mode the dialog decides the column and calls close itself; in
                    // demo mode the choice is lowered to column 2 and the screen closes directly.
                    if (!Global.isDemo(mTraining)) {
                        jumpToThirdWeekAlert();
                        return;
                    }
                    
                    currentColumn = 2;
                }
                
                close();
            }
        }
    }
    
    private String[] getColumnsSets() {
        // Each resource row covers three consecutive days: days 0 to 2 use row 0, days 3 to 5 use
        // row 1.
        int day = Global.getDay(mTraining) / 3; 
        
        String[] sets = null;
        switch (mTraining) {
        case Consts.TrainingType.PUSHUPS:
            sets = getResources().getStringArray(R.array.pushups_init_test)[day].split(";");
            break;
        case Consts.TrainingType.SITUPS:
            sets = getResources().getStringArray(R.array.situps_init_test)[day].split(";");
            break;
        case Consts.TrainingType.DIPS:
            sets = getResources().getStringArray(R.array.dips_init_test)[day].split(";");
            break;
        case Consts.TrainingType.SQUATS:
            sets = getResources().getStringArray(R.array.squats_init_test)[day].split(";");
            break;
        case Consts.TrainingType.PULLUPS:
            sets = getResources().getStringArray(R.array.pullups_init_test)[day].split(";");
            break;
        }
        
        String setText[];
        // Если третье значение 1000, колонок только три
        if (Integer.parseInt(sets [2]) == 1000) {
            // Если подтягивания
            if (mTraining == Consts.TrainingType.PULLUPS) {
                maxToJump3Week = Integer.parseInt(sets[1]);
            }  
            
            // Example: the row "5;10;1000" gives "0 - 5", "6 - 10" and "11+", and for pullups
            // maxToJump3Week becomes 10.
            setText = new String[] {getSetText("-1", sets[0]), getSetText(sets[0], sets[1]), getIncrementedSet(sets[1])+"+"};
        } else {
            // Example: the row "5;10;20" gives "0 - 5", "6 - 10", "11 - 20" and "21+", with
            // maxToJump3Week set to 20.
            maxToJump3Week = Integer.parseInt(sets[2]);
            
            setText = new String[] {getSetText("-1", sets[0]), getSetText(sets[0], sets[1]), getSetText(sets[1], sets[2]), getIncrementedSet(sets[2])+"+"};
        }
        
        return setText;
    }
    
    /**
     * Parses a decimal string and returns it plus one as a string; non-numeric input makes
     * Integer.parseInt throw NumberFormatException.
     */
    private String getIncrementedSet(String set) {
        int incrementedSet = Integer.parseInt(set);
           
        incrementedSet += 1;
        
        return String.valueOf(incrementedSet);
    }
    
    /**
     * Builds the label "a+1 - b", so each range starts one above the previous upper bound; passing
     * "-1" makes the first range start at 0.
     */
    private String getSetText(String incrementSet1, String set2) {
        incrementSet1 = getIncrementedSet(incrementSet1);
        
        incrementSet1 += " - ";
        
        incrementSet1 += set2;
        
        return String.format(incrementSet1);
    }
    
    /**
     * Persists the chosen column for this training, marks the initial test as no longer needed,
     * and returns RESULT_OK to the caller before finishing.
     */
    private void close() {
        Global.setColumn(this, mTraining, currentColumn);
        Global.setNeedTest(this, mTraining, false);
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * Both answers close the screen: yes enables the week-three jump, sets the day to 6 and stores
     * column 1, while no stores column 2.
     */
    private void jumpToThirdWeekAlert() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
        alert.setTitle(R.string.wow);
        // The message format string receives maxToJump3Week as its only argument.
        alert.setMessage(String.format(getString(R.string.jump3week_message), maxToJump3Week));
        
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Global.setJumpToWeek3(InitialTestActivity.this, mTraining, true);
                Global.setDay(InitialTestActivity.this, mTraining, 6);
                
                currentColumn = 1;
                close();
            }
        });

        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                currentColumn = 2;
                close();
            }
        });

        alert.show();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved for onCreate, which restores the training type and re-highlights this column; -1
        // is saved when nothing was selected.
        outState.putInt(Consts.TRAINING, mTraining);
        outState.putInt(Consts.INIT_TEST_BUTTON, currentColumn);
        super.onSaveInstanceState(outState);
    }
}
