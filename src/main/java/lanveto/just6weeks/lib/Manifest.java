/*
 * Exposes the app-specific permission name string as a compile-time constant.
 */
package lanveto.just6weeks.lib;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "lanveto.just6weeks.full.permission.C2D_MESSAGE";
    }

}
