package unnamed;

// The 15 campaign levels of the world map (map sprites 56..70)
public final class Levels {
    public static int[] nameIds = new int[15];

    // stars (completed levels with more than one skin) needed before a level opens
    public static int[] requiredCount = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6 };

    // item codes (kind << 16) a completed level can show; more than one = a star level
    public static int[][] skinIcons = {
        { 0 },
        { 14 << 16, 1 << 16 },
        { 1 << 16 },
        { 16 << 16, 4 << 16, 3 << 16 },
        { 13 << 16 },
        { 4 << 16, 2 << 16 },
        { 12 << 16 },
        { 12 << 16, 13 << 16 },
        { 14 << 16 },
        { 1 << 16, 8 << 16 },
        { 2 << 16 },
        { 13 << 16, 19 << 16 },
        { 15 << 16 },
        { 16 << 16, 13 << 16 },
        { 17 << 16 }
    };

    // links[from][to]: a completed level "from" opens level "to"
    public static boolean[][] links = new boolean[15][15];

    static {
        int[] from = { 0, 1, 1, 2, 3, 4, 5, 5, 6, 7, 8, 9, 9, 10, 11, 12, 13 };
        int[] to = { 1, 2, 3, 4, 5, 6, 6, 7, 8, 9, 10, 10, 11, 12, 13, 14, 14 };
        for (int i = 0; i < from.length; i++) {
            links[from[i]][to[i]] = true;
        }
        for (int i = 0; i < nameIds.length; i++) {
            nameIds[i] = (3 << 16) | i;
        }
    }

    public static boolean isAllCompleted() {
        for (int i = 0; i < Progress.completed.length; i++) {
            if (!Progress.completed[i]) {
                return false;
            }
        }
        return true;
    }

    private Levels() {}
}
