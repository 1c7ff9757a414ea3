package unnamed;

/**
 * What follows the loader's work: after the start-up load the stored settings take effect.
 */
public final class Actions {
    public static void dispatch(int action) {
        if (action == 2) {
            GameUtil.applySettings();
        }
    }
}
