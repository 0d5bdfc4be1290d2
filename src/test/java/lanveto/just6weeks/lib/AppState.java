package lanveto.just6weeks.lib;

import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.TapJoyHelper;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Global keeps the app's state in static fields, which outlive a test in Robolectric's sandbox
 * while the preferences behind them do not: this puts them back to a fresh install's values.
 */
public final class AppState {
    private AppState() {
    }

    /**
     * Back to a fresh install, with the preferences loaded as the app's start (MainActivity)
     * loads them.
     */
    public static void reset() {
        set("days", new int[5]);
        set("columns", new int[5]);
        set("sets", new int[5]);
        set("needTest", new boolean[] {true, true, true, true, true});
        set("purchasedTrainings", new boolean[5]);
        set("jumpToWeek3", new boolean[5]);
        set("userSets", new String[] {"", "", "", "", ""});
        set("needRepeatWorkout", new boolean[5]);
        set("rated", false);
        set("rateLater", true);
        set("trainingDoneCount", 0);
        set("oneTrainingDemo", false);
        set("soundOn", true);
        set("lite_full_policy", true);
        set("disableAdLastTimeMillis", 0L);
        set("disableAdRemainingTimeMillis", 0L);
        Global.dataLoaded = false;
        Global.densitySet = false;
        TapJoyHelper.isTapJoy = false;
        TapJoyHelper.isDisableAd = false;
        Global.loadData(RuntimeEnvironment.getApplication());
    }

    private static void set(String name, Object value) {
        try {
            Field field = Global.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes this run look like the free build, whose package name the app reads. */
    public static void freeBuild() {
        RuntimeEnvironment.getApplication().getApplicationInfo().packageName = "lanveto.just6weeks";
        reset();
    }
}
