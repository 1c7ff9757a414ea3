package unnamed;

// A win past the trial's levels is not kept
public final class PendingState {
    public static boolean isPending() {
        return ExtraScreens.restricted && Access.wonLevels() >= ExtraScreens.TRIAL_LEVELS;
    }

    private PendingState() {}
}
