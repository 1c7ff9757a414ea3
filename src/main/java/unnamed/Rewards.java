package unnamed;

// The trial's gate around a won campaign level (GameSession.saveGame/resumeGame)
public final class Rewards {
    // at start-up: the copy is unpaid, and the plays left come from record 4
    public static void init() {
        ExtraScreens.restricted = !ExtraScreens.paid;
        ExtraScreens.loadCounts();
    }

    // campaign progress is not saved in the trial
    public static boolean hasRewards() {
        return ExtraScreens.restricted;
    }

    // nothing is held for a won level: the trial keeps no progress to clear
    public static void clear() {}

    // false: the trial has no further level, dialog 50 instead of the map
    public static boolean isDone() {
        return Access.isLevelAllowed(Access.wonLevels() - 1);
    }

    private Rewards() {}
}
