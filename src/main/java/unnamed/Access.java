package unnamed;

// The limits of the unpaid copy on the world map
public final class Access {
    // no saving of campaign progress in the trial
    public static boolean isDemo() {
        return ExtraScreens.restricted;
    }

    // completedCount = levels won - 1: the trial opens its first levels while campaign plays are left
    public static boolean isLevelAllowed(int completedCount) {
        return !ExtraScreens.restricted || (completedCount < ExtraScreens.TRIAL_LEVELS - 1 && ExtraScreens.firstEntryCount > 0);
    }

    static int wonLevels() {
        int count = 0;
        for (int i = 0; i < Progress.completed.length; i++) {
            if (Progress.completed[i]) {
                count++;
            }
        }
        return count;
    }

    private Access() {}
}
