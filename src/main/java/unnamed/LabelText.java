package unnamed;

// Building rules over types 0-14 and levels 0-2: 0 headquarters, 1 storehouse, 2 mood building, 3 house, 4 mill,
// 5 yard, 6 bakery, 7 smithy, 8 farm, 9 woodcutter, 10 quarry, 11 trading post, 12 research, 13 and 14 unit homes.
// Levels above 0 need as many research stages (Progress.stage).
public final class LabelText {
    // Residents of a house
    public static int[] workerLimits = { 4, 6, 8 };
    // Research points per stage; each stage allows one more building level
    public static int[] levelLimits = { 3, 6 };
    // Text naming what each research stage brings
    public static int[] labels = { 262163, 262164 };
    // Ticks a household spends at its partner, by the partner's level
    public static int[] tradeDurations = { 60, 45, 30 };
    // Upkeep per day in hundredths of a coin, by the level of the unit's home
    public static int[] kind2Upkeep = { 20, 15, 10 };
    public static int[] kind4Upkeep = { 5, 10, 15 };
    public static int[][] counts = new int[15][3];
    static boolean[] enabled = new boolean[15];

    // Cost of a building at level 0, then of each upgrade (wood 0, stone 1, tools 10, money 17)
    private static final int[][] COSTS = { {}, { 3, 65538 }, { 2, 65537 }, { 2 }, { 3, 65538 }, { 3, 65537 },
            { 2, 65539 }, { 2, 65540 }, { 2 }, { 1114114 }, { 3 }, { 3, 65539 }, { 3, 65540 }, { 5, 65538 }, { 4, 65540 } };
    private static final int[] LEVEL1 = { 2, 65539 };
    private static final int[] LEVEL2 = { 65540, 655362 };

    // Production lines, two per type: the product, the inputs, then the worker route.
    // Ops: 0x01 to storage, 0x04 to a grown seedling, 0x05 to partner, 0x10 take, 0x12 harvest, 0x20 store,
    // 0x21 store what was harvested, 0x30 a household's goods, 0x31 trade, 0x40 work (ticks), 0x41 work at the seedling,
    // 0x43 stay at partner, 0x50 wait for room, 0x51/0x52 train a kind-2/kind-3 unit, 0x60 wait for a stage left,
    // 0x61 a research point, 0xF1 rest
    private static final int[][] LINES = {
            null, null, null, null, null, null,
            // house (its kind-1 members): goods from the storage, a visit to the partner, rest
            { 0x100001, 0x1000000, 0x30000001, 0x5000000, 0x43000000, 0x3100000A, 0xF1000000 }, null,
            // mill: food -> flour
            { 0x60001, 0x20001, 0x1000000, 0x10020001, 0x40000096, 0x20060001 }, null,
            // yard: kind 4, kind 3
            { 0x40001, 0x400000C8, 0x20040001 }, { 0x30001, 0x400000C8, 0x20030001 },
            // bakery: flour -> bread
            { 0x70001, 0x60001, 0x1000000, 0x10060001, 0x40000096, 0x20070001 }, null,
            // smithy: ore and wood -> tools, ore -> weapons
            { 0xA0001, 0x80001, 0x1, 0x1000000, 0x10080001, 0x1000000, 0x10000001, 0x400000C8, 0x200A0001 },
            { 0x90001, 0x80002, 0x1000000, 0x10080002, 0x400000C8, 0x20090001 },
            // farm: tend a plot twice, store food
            { 0x20002, 0x40000096, 0x40000096, 0x20020002 }, null,
            // woodcutter: to a grown seedling, cut it, carry the log home, saw it, store it
            { 0x1, 0x4000000, 0x4100003C, 0x12000001, 0x4000003C, 0x21000000 }, null,
            // quarry: stone, ore
            { 0x10001, 0x400000C8, 0x20010001 }, { 0x80001, 0x400000FA, 0x20080001 },
            null, null,
            // research: a point costs kind 11 and a coin
            { 0xE0001, 0xB0001, 0x110001, 0x60000000, 0x1000000, 0x100B0001, 0x1000000, 0x10110001, 0x400000C8, 0x6100001E }, null,
            // unit homes: wait for room, fetch the equipment, train
            { 0xC0001, 0x2, 0xA0001, 0x50000000, 0x1000000, 0x10000002, 0x1000000, 0x100A0001, 0x4000012C, 0x52000000 }, null,
            { 0xD0001, 0x90001, 0x20001, 0x50000000, 0x1000000, 0x10090001, 0x1000000, 0x10020001, 0x4000012C, 0x51000000 }, null };

    public static void setEnabled(int type, boolean on) {
        enabled[type] = on;
    }

    public static void setAllEnabled(boolean on) {
        for (int i = 0; i < 15; i++) {
            enabled[i] = on;
        }
    }

    // Offered in the build menu: enabled, one headquarters, the level researched and the cost in stock
    public static boolean isBuildable(int type, int level) {
        return enabled[type] && (type != 0 || Army.headquarters == null) && level <= Progress.stage && level <= maxLevel(type)
                && inStock(buildCost(type, level));
    }

    // The upgrade to this level is researched and its cost in stock
    public static boolean isAffordable(int type, int level) {
        return level <= Progress.stage && level <= maxLevel(type) && inStock(upgradeCost(type, level));
    }

    private static boolean inStock(int[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != -1 && ItemData.countAt(items[i]) < ItemData.amount(items[i])) {
                return false;
            }
        }
        return true;
    }

    public static int maxLevel(int type) {
        return 2;
    }

    // The cost of building straight at a level: the cost at level 0 and every upgrade up to it
    public static int[] buildCost(int type, int level) {
        int[] cost = { -1, -1, -1, -1 };
        for (int l = 0; l <= level; l++) {
            int[] step = upgradeCost(type, l);
            for (int i = 0; i < step.length; i++) {
                int j = 0;
                while (cost[j] != -1 && ItemData.kind(cost[j]) != ItemData.kind(step[i])) {
                    j++;
                }
                cost[j] = cost[j] == -1 ? step[i] : cost[j] + ItemData.amount(step[i]);
            }
        }
        return cost;
    }

    public static int[] upgradeCost(int type, int level) {
        return level == 0 ? COSTS[type] : level == 1 ? LEVEL1 : LEVEL2;
    }

    // Storage of the headquarters and storehouses, added to every good's capacity
    public static int capacity(int type, int level) {
        return type == 1 ? 10 * (level + 1) : type == 0 ? 10 * level : 0;
    }

    // A production line: its product, its inputs, then the route of its workers
    public static int[] description(int type, int level, int line) {
        return LINES[type * 2 + line];
    }

    public static int strength(int type, int level) {
        return type == 14 ? 3 + 2 * level + level / 2 : type == 5 ? 2 + level : 0;
    }

    public static int getValue(int type) {
        return 0;
    }

    // Workers of a workplace, kind-1 members of a house, units living in 13 and 14
    public static int maxOccupants(int type, int level) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 11:
                return 0;
            case 3:
                return 1 + level / 2;
            case 13:
            case 14:
                return 4 + 2 * level;
            default:
                return 2 + level;
        }
    }
}
