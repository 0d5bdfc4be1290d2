/*
 * Fixes at compile time the one store this build targets.
 */
package lanveto.just6weeks.lib.logic;

public class StoreConsts {
	public static final Store.Type CURRENT_STORE = Store.Type.GOOGLE_PLAY;
}
