package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Goods, population, mood and trade. Items are packed kind << 16 | amount (op << 24 on route commands).
// Goods are kinds 0-4 and 6-11 (5 is the trader's crate), 17 is money; 12, 13, 18, 19 and 20 count the population.
public final class ItemData {
    public static int percent;
    public static int maxItems;
    public static int maxAmount;
    public static boolean warning;
    public static int[] baseIcons = new int[21];
    public static int[] colorIcons = new int[21];
    public static int[] kindColors = new int[21];
    public static int[] resourceIcons = new int[21];

    // Money per unit of goods 0-11 (the free play table)
    private static final int[] PRICES = { 1, 3, 1, 2, 2, 0, 4, 8, 4, 10, 8, 10 };
    // What a household takes per run: food, from house level 1 also kind 4, at level 2 also kind 7
    private static final int[] NEEDS = { 0x20000, 0x40000, 0x70000 };

    // Per kind: stock, trade order (> 0 buy, < 0 sell), price, and the most units the partner buys (setDemand)
    // and sells (setSupply) on one market day
    private static int[] stock;
    private static int[] orders;
    private static int[] prices;
    private static int[] demand;
    private static int[] supply;
    // Next market day (-1: no trade), days between market days, most units of one good per market day, order steps
    private static int tradeDay;
    private static int interval;
    private static int lot;
    private static int buyStep;
    private static int sellStep;
    // The player's trading posts, each counting its level + 1: a market day trades lot * (1 + posts) units of a good
    private static int posts;
    // The good a market day starts with: the one after the last good traded
    private static int firstGood;

    static {
        for (int k = 0; k < 21; k++) {
            resourceIcons[k] = k;
            baseIcons[k] = 116 + k;
            colorIcons[k] = 169 + k;
            kindColors[k] = 97 + k % 3;
        }
        // clear runs first because reset keeps the stock while a board is loaded, and refresh
        // needs the arrays to exist.
        clear();
        reset();
    }

    public static int amount(int packed) { return packed & 0xFFFF; }
    /**
     * The kind stays in place (not shifted), so it compares with packed constants like 0x50000.
     */
    public static int kind(int packed) { return packed & 0xFF0000; }
    public static int commandOf(int packed) { return packed & 0xFF000000; }
    public static int encode(int kind) { return kind(kind) | countAt(kind); }

    public static int countAt(int kind) {
        refresh();
        return stock[kind >> 16];
    }

    // Storage grows with the headquarters and the storehouses; the warning shows while a good fills it
    private static void refresh() {
        // The sum starts again from maxItems on every call, and only complete buildings of owner 0
        // count.
        maxAmount = maxItems;
        posts = 0;
        for (int i = 0; i < Army.all.size(); i++) {
            Army building = (Army) Army.all.elementAt(i);
            if (building.owner == 0 && building.isComplete()) {
                maxAmount += LabelText.capacity(building.type, building.level);
                posts += building.type == 11 ? building.level + 1 : 0;
            }
        }
        warning = false;
        for (int k = 0; k < 12; k++) {
            warning |= stock[k] >= maxAmount;
        }
    }

    public static int rate(int packed) {
        int k = packed >> 16;
        return tradeDay >= 0 && supply[k] + demand[k] > 0 ? prices[k] : 0;
    }

    public static int inflow(int packed) { return Math.max(orders[packed >> 16], 0); }
    public static int outflow(int packed) { return Math.max(-orders[packed >> 16], 0); }

    // Buy more (or sell less), as far as the storage and the partner allow
    public static void increase(int kind) {
        int k = kind >> 16;
        int high = rate(kind) > 0 && supply[k] > 0 ? maxAmount - countAt(kind) : 0;
        // An increase never lowers the order: with room 10 an order of 12 stays 12. With no room
        // or supply, a sell order of -3 still moves toward 0 (to -1 with step 2).
        orders[k] = Math.max(orders[k], Math.min(orders[k] + buyStep, high));
    }

    // Sell more (or buy less), at most the stock
    public static void decrease(int kind) {
        int k = kind >> 16;
        int low = rate(kind) > 0 && demand[k] > 0 ? -countAt(kind) : 0;
        // This mirrors increase: with 5 in stock and step 3, an order of 2 becomes -1, and the
        // order never rises.
        orders[k] = Math.min(orders[k], Math.max(orders[k] - sellStep, low));
    }

    public static boolean isAdvanced() { return tradeDay >= 0; }

    // The trade set-up of a level: first market day (-1 switches trade off), days between market days,
    // most units of one good per market day, and the steps of increase and decrease
    public static void configure(int day, int days, int units, int up, int down) {
        tradeDay = day;
        interval = days;
        lot = units;
        buyStep = up;
        sellStep = down;
        orders = new int[21];
    }

    public static void setDemand(int[] values) { fill(demand, values); }
    public static void setSupply(int[] values) { fill(supply, values); }
    public static void setPrices(int[] values) { fill(prices, values); }

    private static void fill(int[] table, int[] values) {
        for (int i = 0; i < values.length; i++) {
            // Kinds that are not listed keep their values.
            table[values[i] >> 16] = amount(values[i]);
        }
    }

    // The starting stock of goods and money
    public static void setItems(int[] items) {
        for (int k = 0; k < 18; k++) {
            // Only goods and money are zeroed, so the population kinds 12, 13 and 18-20 keep their
            // counts. Kinds listed twice add up, and the stock may end above the storage.
            stock[k] = k == 12 || k == 13 ? stock[k] : 0;
        }
        for (int i = 0; i < items.length; i++) {
            stock[items[i] >> 16] += amount(items[i]);
        }
        refresh();
    }

    // Clears the trade orders; with no board (a new game) also the stock, the trade set-up and the mood
    public static void reset() {
        if (GameSession.saveData == null) {
            clear();
        }
        orders = new int[21];
        refresh();
    }

    private static void clear() {
        stock = new int[21];
        prices = new int[21];
        System.arraycopy(PRICES, 0, prices, 0, 12);
        demand = new int[21];
        supply = new int[21];
        tradeDay = -1;
        percent = 50;
        maxItems = 10;
    }

    public static void save(DataOutputStream out) throws IOException {
        // load reads this same order: five tables of 21 ints, eight settings, then 15 flags.
        int[][] tables = { stock, orders, prices, demand, supply, { tradeDay, interval, lot, buyStep, sellStep, percent, maxItems, firstGood } };
        for (int t = 0; t < tables.length; t++) {
            for (int k = 0; k < tables[t].length; k++) {
                out.writeInt(tables[t][k]);
            }
        }
        for (int i = 0; i < 15; i++) {
            out.writeBoolean(LabelText.enabled[i]);
        }
    }

    public static void load(DataInputStream in) throws IOException {
        // These are the live arrays, read in place, so orders must be 21 long, as configure and
        // reset make it.
        int[][] tables = { stock, orders, prices, demand, supply, new int[8] };
        for (int t = 0; t < tables.length; t++) {
            for (int k = 0; k < tables[t].length; k++) {
                tables[t][k] = in.readInt();
            }
        }
        tradeDay = tables[5][0];
        interval = tables[5][1];
        lot = tables[5][2];
        buyStep = tables[5][3];
        sellStep = tables[5][4];
        percent = tables[5][5];
        maxItems = tables[5][6];
        firstGood = tables[5][7];
        for (int i = 0; i < 15; i++) {
            LabelText.enabled[i] = in.readBoolean();
        }
        // The units loaded before count the population again
        stock[18] = Unit.workers.size();
        stock[20] = Unit.kind1Units.size();
        stock[13] = Unit.kind2Units.size();
        stock[12] = Unit.kind3Units.size();
        stock[19] = Unit.kind4Units.size();
        refresh();
    }

    // Returns how much fitted into the storage (money has no limit)
    public static int store(int kind, int amount) {
        // Goods are held to the storage, other kinds to the 16-bit amount field. With storage 30
        // and 25 in stock, storing 10 gives 5, and a result below zero becomes 0.
        int n = Math.max(0, Math.min(amount, (kind >> 16 < 12 ? maxAmount : 0xFFFF) - countAt(kind)));
        stock[kind >> 16] += n;
        refresh();
        return n;
    }

    // All or nothing
    public static int take(int kind, int amount) {
        if (countAt(kind) < amount) {
            return 0;
        }
        stock[kind >> 16] -= amount;
        refresh();
        return amount;
    }

    // As much as there is, up to amount
    public static int withdraw(int kind, int amount) {
        return take(kind, Math.min(amount, countAt(kind)));
    }

    // Cuts down a grown seedling (it grows again)
    public static int harvest(int amount, Block block) {
        if (block == null || block.timer <= 15) {
            return 0;
        }
        block.timer = 0;
        return amount;
    }

    // A household of a house at this level fetches its goods (all or nothing) and is the happier for it; returns its basket
    public static int produce(int amount, int level) {
        // All baskets are checked before any is taken, so a failing household takes nothing; level
        // must be 0 to 2.
        for (int i = 0; i <= level; i++) {
            if (countAt(NEEDS[i]) < amount) {
                return 0;
            }
        }
        for (int i = 0; i <= level; i++) {
            take(NEEDS[i], amount);
        }
        changeMood(1);
        // The basket is a crate (kind 5) holding amount.
        return 0x50000 | amount;
    }

    // A visit to a trading partner. From the market day on, the orders are carried out at the prices within the
    // partner's supply and demand, lot units of a good (more with trading posts) and amount units in all, and the next
    // market day is set.
    // A household (kind 1) visiting a mood building is the happier for it. Returns the units traded (the crate).
    public static int trade(int amount, Army partner, int unitKind) {
        if (unitKind == 1 && partner != null && partner.type == 2) {
            changeMood(1);
        }
        int traded = 0;
        if (tradeDay >= 0 && GameSession.day >= tradeDay) {
            refresh();
            // A market day goes on from the good after the last one traded, so that every order has its turn
            for (int i = 0, k = firstGood; i < 12; i++, k = (k + 1) % 12) {
                // An order of 0 counts as a sell but moves nothing.
                int sign = orders[k] > 0 ? 1 : -1;
                // A good moves at most lot * (1 + posts) units, the rest of amount, and the order.
                // Lot 5 with one level-1 post (posts 2) gives 15.
                int n = Math.min(Math.min(lot * (1 + posts), amount - traded), Math.abs(orders[k]));
                // Buying is held to the partner's supply, the money at the price, and the storage
                // room; selling is held to the demand and the stock.
                n = sign > 0 ? Math.min(n, Math.min(supply[k], Math.min(stock[17] / prices[k], maxAmount - stock[k])))
                        : Math.min(n, Math.min(demand[k], stock[k]));
                if (n > 0) {
                    stock[k] += sign * n;
                    stock[17] -= sign * n * prices[k];
                    orders[k] -= sign * n;
                    traded += n;
                    firstGood = (k + 1) % 12;
                }
            }
            // Without a trade the market day stays due, so the next visit tries again.
            if (traded > 0) {
                tradeDay = GameSession.day + interval;
            }
            refresh();
        }
        return traded;
    }

    public static void changeMood(int delta) {
        percent = Math.max(0, Math.min(100, percent + delta));
    }

    public static void addPopulation(int code) {
        stock[code >> 16]++;
    }

    public static void removePopulation(int code) {
        stock[code >> 16] = Math.max(0, stock[code >> 16] - 1);
    }

    // Goods carried by a unit go back into the stock (before a save)
    public static void restoreCargo(int cargo) {
        int k = cargo >> 16 & 0xFF;
        // The && binds before ||, so only goods other than the crate, or money, are stored; the
        // mask above drops a route command's op byte.
        if (k < 12 && k != 5 || k == 17) {
            store(kind(cargo), amount(cargo));
        }
    }
}
