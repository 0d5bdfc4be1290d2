package lanveto.just6weeks.lib;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "lanveto.just6weeks.full";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googleFull";
    public static final int VERSION_CODE = 215;
    public static final String VERSION_NAME = "2.1.4";
    public static final String FLAVOR_app = "full";
    public static final String FLAVOR_store = "google";
}
