package lanveto.just6weeks.full;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
