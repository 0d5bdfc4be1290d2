/*
 * Checks the paid parts of the app: the full build unlocks every program and shows no ad, while
 * the free build, set up by AppState.freeBuild, runs programs as demos, sells them through the
 * store page or in-app billing, and shows an ad that spent points can turn off for some days.
 * Purchases are fed in as billing Transaction objects with only product id and state set. Each
 * test starts from a fresh install; freeBuild changes the package name and resets once more, so
 * preferences are reloaded under it.
 */
package lanveto.just6weeks.lib;

import static lanveto.just6weeks.lib.WorkoutFlowTest.clickDialog;
import static lanveto.just6weeks.lib.WorkoutFlowTest.latestDialog;
import static lanveto.just6weeks.lib.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.activities.CongratulationsActivity;
import lanveto.just6weeks.lib.activities.MainActivity;
import lanveto.just6weeks.lib.activities.TrainingActivity;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.TapJoyHelper;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.ads.AdView;

import java.util.Arrays;

import net.robotmedia.billing.model.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppState.reset();
    }

    /**
     * Builds a billing transaction carrying only the product and its state; every other field
     * keeps its default.
     */
    private static Transaction transaction(String productId, Transaction.PurchaseState state) {
        Transaction transaction = new Transaction();
        transaction.productId = productId;
        transaction.purchaseState = state;
        return transaction;
    }

    private static View item(MainActivity main, int training) {
        return ((LinearLayout) main.findViewById(R.id.layoutTrainings)).getChildAt(training);
    }

    /**
     * Counts AdView instances in the tree depth-first; an AdView's own children are not searched,
     * and any other leaf counts 0.
     */
    private static int adViews(ViewGroup group) {
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            count += child instanceof AdView ? 1 : child instanceof ViewGroup ? adViews((ViewGroup) child) : 0;
        }
        return count;
    }

    @Test
    public void fullBuildHasEveryProgramAndNoAd() {
        // Without freeBuild this run is taken as the full build.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        for (int i = 0; i < 5; i++) {
            assertTrue(Global.isPurchasedTrainingByIndex(i));
            assertEquals("Start", text(item(main, i), R.id.btnStart));
            assertEquals(View.GONE, item(main, i).findViewById(R.id.btnBuy).getVisibility());
        }
        assertEquals(0, adViews((ViewGroup) main.getWindow().getDecorView()));
        assertFalse(Utils.needAd(main));

        // With billing reported unsupported, a purchase request opens no dialog and a refund
        // leaves program 0 bought.
        main.onBillingChecked(false);
        main.requestPurchase("pushups");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.onPurchaseStateChanged("pushups", Transaction.PurchaseState.REFUNDED);
        assertTrue(Global.isPurchasedTrainingByIndex(0));
    }

    @Test
    public void demoRules() {
        // In the free build program 3 is a demo limited to 6 days, and ads are needed.
        AppState.freeBuild();
        assertTrue(Global.isDemo(3));
        assertEquals(6, Global.getTrainingDaysIncludeDemo(3));
        assertTrue(Utils.needAd(context));

        // With the one-training demo on, program 0 becomes the demo and program 3 counts its full
        // 18 days.
        Global.setOneTrainingDemo(context, true);
        assertTrue(Global.isDemo(0));
        assertFalse(Global.isDemo(3));
        assertEquals(18, Global.getTrainingDaysIncludeDemo(3));

        assertEquals(0, Global.getPurchasedCount());
        // With nothing bought the full product is "full_product_5"; a refunded and a cancelled
        // transaction still buy nothing.
        assertEquals("full_product_5", Global.getPurchaseFullProduct());
        Global.setPurchasedItems(context, Arrays.asList(
                transaction("squats", Transaction.PurchaseState.REFUNDED),
                transaction("full_product_3", Transaction.PurchaseState.CANCELLED)));
        assertEquals(0, Global.getPurchasedCount());

        // One PURCHASED transaction for dips brings the count to 5 and the full product to
        // "full_product_0", and ends both the demo and the ads.
        Global.setPurchasedItems(context, Arrays.asList(transaction("dips", Transaction.PurchaseState.PURCHASED)));
        assertEquals(5, Global.getPurchasedCount());
        assertEquals("full_product_0", Global.getPurchaseFullProduct());
        assertFalse(Global.isDemo(0));
        assertFalse(Utils.needAd(context));
        // reset puts the static fields back and reloads the preferences, so the count staying 5
        // shows the purchase was stored there.
        AppState.reset();
        assertEquals(5, Global.getPurchasedCount());
    }

    @Test
    public void demoEndsAfterItsSixDays() {
        AppState.freeBuild();
        // Program 1 at day 6 has used up its 6 demo days, so its item reads "Demo" and shows Buy.
        Global.setDay(context, 1, 6);
        Global.setNeedTest(context, 1, false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Demo", text(item(main, 1), R.id.btnStart));
        assertEquals(View.VISIBLE, item(main, 1).findViewById(R.id.btnBuy).getVisibility());
        item(main, 1).findViewById(R.id.btnStart).performClick();
        assertEquals("The demo of Sit-ups has ended. Buy the program or restart the demo.",
                shadowOf(latestDialog()).getMessage().toString());
        // The negative answer restarts the demo: day 0, with the test needed again.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, Global.getDay(1));
        assertTrue(Global.getNeedTest(1));

        ShadowAlertDialog.reset();
        // Program 2 at day 5, its last demo day, is finished through the congratulations screen;
        // the neutral button closes the dialog shown first, after which the latest one reports the
        // demo's end.
        Global.setDay(context, 2, 5);
        Global.setNeedTest(context, 2, false);
        Global.setUserSets(context, 2, "3");
        WorkoutFlowTest.start(CongratulationsActivity.class, 2);
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("The demo of Dips has ended. Buy the program to go on.",
                shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void buyOpensTheFullVersionOrAsksBillingWhichMakesNoPurchase() {
        AppState.freeBuild();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With the lite/full policy on, as reset leaves it, Buy opens the full build's store page.
        item(main, 0).findViewById(R.id.btnBuy).performClick();
        assertEquals("market://details?id=lanveto.just6weeks.full",
                shadowOf(main).getNextStartedActivity().getDataString());

        // With the policy off, Buy asks whether to buy this program or all of them.
        Global.setLiteFullPolicy(main, false);
        item(main, 3).findViewById(R.id.btnBuy).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Squats program", ((RadioButton) dialog.findViewById(R.id.radioTraining)).getText().toString());
        assertEquals("All programs for $2.99",
                ((RadioButton) dialog.findViewById(R.id.radioAllTrainings)).getText().toString());
        ((RadioButton) dialog.findViewById(R.id.radioAllTrainings)).setChecked(true);
        // Choosing all and confirming makes no purchase here: the count stays 0 and program 3
        // stays a demo.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, Global.getPurchasedCount());
        assertTrue(Global.isDemo(3));

        // Once billing is reported unsupported, confirming shows that message instead.
        main.onBillingChecked(false);
        item(main, 3).findViewById(R.id.btnBuy).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("In-app purchases are not supported on this device.",
                shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void adFreeDaysAreSpentOverTime() {
        // One day in millis: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24 * 60 * 60 * 1000L;
        assertFalse(TapJoyHelper.isDisableAd(context));
        // Two ad-free days from now.
        TapJoyHelper.addDisableAdDays(context, 2);
        assertTrue(TapJoyHelper.isDisableAd(context));

        // Moving the last update a day back spends one day: about a day remains, with a minute's
        // slack for the time the test takes.
        Global.setDisableAdLastTimeMillis(context, System.currentTimeMillis() - day);
        assertTrue(TapJoyHelper.isDisableAd(context));
        assertTrue(Math.abs(Global.getDisableAdRemainingTimeMillis() - day) < 60000);

        // A day and a second back is more than the day left, so the ad-free time ends and both
        // stored values return to 0.
        Global.setDisableAdLastTimeMillis(context, System.currentTimeMillis() - day - 1000);
        assertFalse(TapJoyHelper.isDisableAd(context));
        assertEquals(0, Global.getDisableAdLastTimeMillis());
        assertEquals(0, Global.getDisableAdRemainingTimeMillis());
    }

    @Test
    public void freeBuildShowsAnAdThatTapjoyPointsCanTurnOff() {
        AppState.freeBuild();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The free build uses the points helper; the list and the workout screen each hold one ad,
        // and the disable-ad panel is hidden.
        assertTrue(TapJoyHelper.isTapJoy);
        assertEquals(1, adViews((ViewGroup) main.findViewById(R.id.tapjoyAdLayout)));
        assertEquals(View.GONE, main.findViewById(R.id.disableAdLayout).getVisibility());

        TrainingActivity training = WorkoutFlowTest.start(TrainingActivity.class, 0);
        assertEquals(1, adViews((ViewGroup) training.findViewById(R.id.tapjoyAdLayout)));
        // Point updates of 3 on both screens neither turn ads off nor open a dialog.
        main.getUpdatePoints("Points", 3);
        training.getUpdatePoints("Points", 3);
        assertFalse(TapJoyHelper.isDisableAd(main));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The spend response is what turns ads off; the looper runs so the dialog it raises is
        // shown, and afterwards no ad is left in the list.
        main.getSpendPointsResponse("Points", 0);
        WorkoutFlowTest.idle(0);
        assertEquals("Ads are disabled for 3 days.", shadowOf(latestDialog()).getMessage().toString());
        assertTrue(TapJoyHelper.isDisableAd(main));
        assertEquals(0, adViews((ViewGroup) main.getWindow().getDecorView()));
    }
}
