/*
 * Tests three parts of the app: the Store helper as built for Google Play, the AmazonAd banner
 * adapter that reports to AdMob mediation, and the opening of a version-2 database file. The
 * Mediation listener records each callback, in order, as a word. The adapter test reaches the
 * private banner and its listener by reflection, so it can fire a load without a network. The
 * upgrade test builds the old tables by hand, sets the version to 2, and then opens the database
 * through RecordsDBHelper.
 */
package lanveto.just6weeks.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.AmazonAd;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Store;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreAndUpgradeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void googlePlayLinks() {
        // A bare Activity is enough here, since Store only needs a context that can start
        // activities.
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals("Google Play", Store.getName(activity));
        assertTrue(Store.hasLinkToStore());
        Store.goToFullVersion(activity);
        // The full-version link points to the full package's market page. The rating link uses the
        // running package's own name.
        assertEquals("market://details?id=lanveto.just6weeks.full",
                shadowOf(activity).getNextStartedActivity().getDataString());
        Store.rateApp(activity);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // In this build the AdMob ID is empty and the other ad check returns false.
        assertEquals("", Store.getAdMobAppID(activity));
        assertFalse(Store.isTapJoy(activity));
    }

    /** Records what AdMob mediation hears from the custom event. */
    private static class Mediation implements CustomEventBannerListener {
        /**
         * heard keeps the order of the calls, and banner holds the view from the last successful
         * load.
         */
        final List<String> heard = new ArrayList<>();
        View banner;

        public void onReceivedAd(View view) {
            banner = view;
            heard.add("received");
        }

        public void onFailedToReceiveAd() {
            heard.add("failed");
        }

        public void onClick() {
            heard.add("click");
        }

        public void onPresentScreen() {
            heard.add("present");
        }

        public void onLeaveApplication() {
            heard.add("leave");
        }
    }

    private static Mediation request(AmazonAd ad, Activity activity) {
        Mediation mediation = new Mediation();
        // Passes the label "Amazon", an empty parameter, a smart banner size, a default request
        // and no extras.
        ad.requestBannerAd(mediation, activity, "Amazon", "", AdSize.SMART_BANNER, new MediationAdRequest(), null);
        return mediation;
    }

    @Test
    public void amazonBannerReportsToMediation() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AmazonAd ad = new AmazonAd();
        Mediation mediation = request(ad, activity);
        // The first request, run in the test environment, reports exactly one failure to
        // mediation.
        WorkoutFlowTest.idle(0);
        assertEquals(Arrays.asList("failed"), mediation.heard);

        mediation = request(ad, activity);
        // The second request's banner is read from the adapter's private field, and its listener
        // from AdLayout, so that onAdLoaded can be called directly.
        Field view = AmazonAd.class.getDeclaredField("amazonAdView");
        view.setAccessible(true);
        AdLayout banner = (AdLayout) view.get(ad);
        Field listener = AdLayout.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((AdListener) listener.get(banner)).onAdLoaded(banner, new AdProperties());
        // A load hands mediation the same AdLayout that the adapter holds.
        assertSame(banner, mediation.banner);
        banner.performClick();
        // A click on the banner is passed on as click, then present screen, then leave
        // application.
        assertEquals(Arrays.asList("received", "click", "present", "leave"), mediation.heard.subList(0, 4));

        // Once destroy is called, running the looper adds no further callbacks, so the count stays
        // at 4.
        ad.destroy();
        WorkoutFlowTest.idle(0);
        assertEquals(4, mediation.heard.size());
    }

    @Test
    public void openingAVersionTwoDatabaseGrantsAllProgramsAndKeepsTheRecords() {
        // Sets up a free build in one-program demo mode, then writes a version-2 database file
        // with one program-0 record.
        AppState.freeBuild();
        Global.setOneTrainingDemo(context, true);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("just6weeks.db"), null);
        // These tables match the old layout, so the helper must upgrade them and keep the rows.
        old.execSQL("CREATE TABLE alarms (training INTEGER NOT NULL, alarm_day_of_week INTEGER NOT NULL, "
                + "alarm_hour INTEGER NOT NULL DEFAULT 0, alarm_minute INTEGER NOT NULL DEFAULT 0, "
                + "alarm_enable INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (training, alarm_day_of_week));");
        old.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY AUTOINCREMENT, training INTEGER NOT NULL, "
                + "statistics_date TEXT NOT NULL, statistics_day INTEGER NOT NULL, statistics_sets TEXT NOT NULL);");
        old.execSQL("INSERT INTO statistics (training, statistics_date, statistics_day, statistics_sets) "
                + "VALUES (?, ?, ?, ?)", new Object[] {0, "2013-05-01 18:00:00.000", 2, "5, 6"});
        old.setVersion(2);
        old.close();

        // Just opening and closing the helper upgrades the file. The upgrade ends the demo mode
        // and grants all five programs.
        new RecordsDBHelper(context).open().close();
        assertFalse(Global.isOneTrainingDemo());
        assertEquals(5, Global.getPurchasedCount());
        // The grant is stored as five "true;" entries under purchasedTrainings, and the old record
        // is still there.
        assertEquals("true;true;true;true;true;",
                Global.getSettings(context).getString("purchasedTrainings", null));
        assertEquals(Arrays.asList("5, 6"), StatisticsTest.records(0));
    }
}
