/*
 * Shows the help text for one training's current week and day, with an OK button that returns
 * RESULT_OK. The training index comes from the intent on a fresh start, or from the saved state on
 * restore, where Global is initialized again first. While the current day falls in the second
 * week, opening this screen clears the training's jump-to-week-3 flag.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.Consts;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class HelpWeekActivity extends Activity implements View.OnClickListener {

    private int mTraining;
    private Button mBtnOK;
    private String mTextHelp;
    private TextView mTextViewHelp;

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
        } else {
            // restore activity
            Global.init(this);
            mTraining = savedInstanceState.getInt(Consts.TRAINING);
        }

        // The text is worked out once from the training index before the layout exists, then shown
        // in textHelp.
        mTextHelp = Utils.getHelpText(this, mTraining);

        Utils.setTheme(this, mTraining);

        setContentView(R.layout.help_week);

        TextView textWeekDay = (TextView) findViewById(R.id.textWeekDay);
        textWeekDay.setText(Utils.getWeekNDayString(this, Global.getDay(mTraining)));

        mTextViewHelp = (TextView) findViewById(R.id.textHelp);
        mTextViewHelp.setText(mTextHelp);

        mBtnOK = (Button) findViewById(R.id.btnOK);
        mBtnOK.setOnClickListener(this);

        // clear the jump-to-week-3 flag while in the second week
        if (Global.getDay(mTraining) / 3 == 1) {
            // Day indexes 3, 4 and 5 give week 1 by integer division.
            Global.setJumpToWeek3(this, mTraining, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Only the training index is saved; on restore the day is read again from Global.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(Consts.TRAINING, mTraining);
        super.onSaveInstanceState(outState);
    }

}
