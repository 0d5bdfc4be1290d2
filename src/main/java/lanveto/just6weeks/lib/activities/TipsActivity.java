/*
 * Hosts the tips pager for one training. It reads the training number and the only_tips flag from
 * the intent extras, applies that training's theme, and wires the pager adapter to a circle page
 * indicator. The title and the indicator's visibility follow the same Global flags that fix the
 * adapter's state. An OK menu item is shown only while first-time tips are pending and no test is
 * needed. Choosing it clears that flag and finishes with RESULT_OK.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

public class TipsActivity extends AppCompatActivity {

    private int mTraining;
    private boolean mOnlyTips;

    TipsFragmentAdapter mAdapter;
    ViewPager mPager;
    CirclePageIndicator mIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs extras on the intent; a missing "training" key reads as 0 and a missing
        // "only_tips" reads as false.
        Bundle bundle = getIntent().getExtras();
        mTraining = bundle.getInt("training");
        mOnlyTips = bundle.getBoolean("only_tips");

        // Must run before setContentView, so that the layout inflates with the training's theme.
        Utils.setTheme(this, mTraining);

        setContentView(R.layout.help_week);

        mAdapter = new TipsFragmentAdapter(getSupportFragmentManager(), mTraining, mOnlyTips);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // This matches the adapter's single-page TestInfo state, so the indicator is hidden.
        if (!mOnlyTips && Global.getNeedTest(mTraining) && !Global.getShowTipsFirstTime(mTraining)) {
            setTitle(getString(R.string.endurance));
            mIndicator.setVisibility(View.INVISIBLE);
        } else {
            setTitle(getString(R.string.tips));
            mIndicator.setPageColor(getResources().getColor(R.color.indicator_inactive));
            mIndicator.setFillColor(Color.WHITE);
            // The radius is 3.5 scaled by Global.getDensity(), for example 7 when the density is
            // 2.
            mIndicator.setRadius((3.5f * Global.getDensity()));
            mIndicator.setStrokeWidth(0);
            mIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tips, menu);
        // Shown only in the first-time case where no test is pending.
        menu.findItem(R.id.okItem).setVisible(Global.getShowTipsFirstTime(mTraining) && !Global.getNeedTest(mTraining));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.okItem) {
            // Clearing the flag means the next adapter for this training either builds the
            // TestInfo state or, when no test is needed, plain tips.
            Global.setShowTipsFirstTime(this, false, mTraining);
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
