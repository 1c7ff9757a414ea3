/*
 * Unit tests of the stock, trade, building-cost, mood and save rules kept in ItemData and
 * LabelText, run against the shared static game state. Each test starts from startNewGame with day
 * and research stage set back to zero, so statics set by one test do not carry into the next. A
 * good and its amount travel as one int, with the kind in the high 16 bits and the count in the
 * low bits, so WOOD | 8 means eight wood.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

public class EconomyTest {
    /**
     * Kind codes already shifted into the high half, ready to be OR-ed with a count: FOOD | 1 is
     * one food.
     */
    private static final int WOOD = 0, STONE = 0x10000, FOOD = 0x20000, KIND4 = 0x40000, KIND11 = 0xB0000, MONEY = 0x110000;

    @Before
    public void newGame() {
        GameSession.startNewGame();
        // Day 0 yields no trade in the trade test, and stage 0 leaves level-1 buildings locked,
        // which the tests assume at their start.
        GameSession.day = 0;
        Progress.stage = 0;
    }

    @Test
    public void stockStaysBetweenZeroAndCapacity() {
        ItemData.setItems(new int[] { WOOD | 8, MONEY | 2 });
        // Only 2 of the 5 fit, because 8 + 2 reaches wood's cap of 10; store returns what it
        // added, and the overflow sets the warning.
        assertEquals(2, ItemData.store(WOOD, 5));
        assertEquals(10, ItemData.countAt(WOOD));
        assertTrue(ItemData.warning);
        // Money is not held to that cap: all 300 are added to the 2 already there.
        assertEquals(300, ItemData.store(MONEY, 300));
        // take is all or nothing: 11 is more than the 10 in stock, so nothing goes and 0 comes
        // back.
        assertEquals(0, ItemData.take(WOOD, 11));
        assertEquals(4, ItemData.take(WOOD, 4));
        // The take leaves 6 wood, and the warning is off again.
        assertFalse(ItemData.warning);
        // withdraw takes what there is instead: asked for 9, it empties the 6 left and returns 6.
        assertEquals(6, ItemData.withdraw(WOOD, 9));
        assertEquals(0, ItemData.countAt(WOOD));
        // A goal on a good compares the stock with the amount it names
        assertFalse(new LevelGoal(0, 254, WOOD | 2, null).isMet());
        // restoreCargo adds back the packed amount, two wood here, which meets the goal.
        ItemData.restoreCargo(WOOD | 2);
        assertTrue(new LevelGoal(0, 254, WOOD | 2, null).isMet());
        // A grown seedling gives its wood once, then grows again
        Block seedling = Block.createSeedling();
        assertEquals(1, ItemData.harvest(1, seedling));
        assertEquals(0, ItemData.harvest(1, seedling));
        // A null block yields nothing rather than failing.
        assertEquals(0, ItemData.harvest(1, null));
    }

    @Test
    public void tradeRunsOnMarketDaysAtThePrices() {
        // Before any trade set-up, the economy reports itself as not advanced.
        assertFalse(ItemData.isAdvanced());
        ItemData.configure(2, 3, 2, 1, 1);
        ItemData.setDemand(new int[] { 5, 65546, 655370, 131074, 262154, 458762, 393226, 196618, 720896, 524298, 589834 });
        ItemData.setSupply(new int[] { 4, 65538, 655362, 131082, 262146, 458754, 393218, 196610, 720906, 524290, 589826 });
        ItemData.setItems(new int[] { STONE | 5, MONEY | 20 });
        // After configure and the demand and supply tables, it is advanced.
        assertTrue(ItemData.isAdvanced());
        // encode turns a kind into the key that rate, inflow and outflow take; here stone's rate
        // is 3, the price it sells at below.
        assertEquals(3, ItemData.rate(ItemData.encode(STONE)));
        // Three buy orders for kind 11 come first, so the decreases below have orders to take
        // back.
        for (int i = 0; i < 3; i++) {
            ItemData.increase(KIND11);
        }
        // Nine decreases on stone build a sell order that comes out at 5, the same as the stone in
        // stock.
        for (int i = 0; i < 9; i++) {
            ItemData.decrease(STONE);
            ItemData.decrease(KIND11);
        }
        // Kind 11 is not bought by the partner: decrease only takes back the order
        assertEquals(0, ItemData.inflow(ItemData.encode(KIND11)));
        assertEquals(5, ItemData.outflow(ItemData.encode(STONE)));
        for (int i = 0; i < 3; i++) {
            ItemData.increase(KIND11);
        }
        assertEquals(3, ItemData.inflow(ItemData.encode(KIND11)));
        // On day 0 nothing moves, even with orders set.
        assertEquals(0, ItemData.trade(10, null, 0));
        GameSession.day = 2;
        // Two of each good: stone sells at 3, kind 11 costs 10
        assertEquals(4, ItemData.trade(10, null, 0));
        // 20 money, plus 2 stone sold at 3, less 2 of kind 11 bought at 10, leaves 6; the returned
        // 4 counts the units moved.
        assertEquals(20 + 2 * 3 - 2 * 10, ItemData.countAt(MONEY));
        assertEquals(3, ItemData.countAt(STONE));
        assertEquals(2, ItemData.countAt(KIND11));
        // A second call on the same day trades nothing more.
        assertEquals(0, ItemData.trade(10, null, 0));
        // A trading post doubles the units of a good per market day
        Army.all.addElement(Army.make(11, 0, 0));
        GameSession.day = 5;
        // Doubled to four per good, but only 3 stone remain on order and 1 unit of kind 11, so 3 +
        // 1 = 4 units move.
        assertEquals(4, ItemData.trade(10, null, 0));
        // 6 + 3 × 3 − 10 = 5 money, and the stone order is used up.
        assertEquals(6 + 3 * 3 - 10, ItemData.countAt(MONEY));
        assertEquals(0, ItemData.outflow(ItemData.encode(STONE)));
        // Within a level, reset (free play, after its starting stock) keeps the stock and the trade set-up
        ItemData.increase(KIND11);
        GameSession.saveData = new Board(-1);
        // reset on a free-play board keeps the set-up and the 3 of kind 11 in stock, but drops the
        // buy order placed just before, so inflow reads 0.
        ItemData.reset();
        assertTrue(ItemData.isAdvanced());
        assertEquals(3, ItemData.countAt(KIND11));
        assertEquals(0, ItemData.inflow(ItemData.encode(KIND11)));
        // With -1 as its first argument, configure leaves stone with a rate of 0.
        ItemData.configure(-1, 0, 0, 0, 0);
        assertEquals(0, ItemData.rate(ItemData.encode(STONE)));
    }

    @Test
    public void costsAndResearchGateBuildingAndUpgrades() {
        // Only type 3 is enabled, so buildability below turns on stock, research and that one
        // flag.
        LabelText.setAllEnabled(false);
        LabelText.setEnabled(3, true);
        // Enabled, but with no stock it cannot be paid for.
        assertFalse(LabelText.isBuildable(3, 0));
        ItemData.setItems(new int[] { WOOD | 4, STONE | 3 });
        // Four wood and three stone cover its level-0 cost.
        assertTrue(LabelText.isBuildable(3, 0));
        // Type 8 stays disabled, so stock alone is not enough.
        assertFalse(LabelText.isBuildable(8, 0));
        // Level 1 needs a research stage
        assertFalse(LabelText.isBuildable(3, 1));
        // isAffordable turns from false to true when only the stage changes, so research gates it.
        assertFalse(LabelText.isAffordable(3, 1));
        Progress.stage = 1;
        assertTrue(LabelText.isAffordable(3, 1));
        // The cost is four slots of packed goods, with -1 in the slots not used.
        assertArrayEquals(new int[] { WOOD | 4, STONE | 3, -1, -1 }, LabelText.buildCost(3, 1));
        assertTrue(LabelText.isBuildable(3, 1));
        // One wood short of the four needed, level 1 is no longer buildable.
        ItemData.take(WOOD, 1);
        assertFalse(LabelText.isBuildable(3, 1));
        // Stage 1 does not unlock level 2.
        assertFalse(LabelText.isAffordable(3, 2));
        // The headquarters costs nothing: it is placed before the starting stock arrives
        LabelText.setEnabled(0, true);
        assertTrue(LabelText.isBuildable(0, 0));
    }

    @Test
    public void moodFallsWithHomelessAndRisesWithSupplies() {
        ItemData.percent = 50;
        Unit.homeless.addElement("a");
        Unit.homeless.addElement("b");
        GameSession.weather = 0;
        Unit.applyMoodPenalty();
        Unit.homeless.removeAllElements();
        // The expected 40 is written as 50 − 2 × 6 + 2, six per homeless unit and two back; the
        // homeless are cleared first, so later steps do not pay again.
        assertEquals(50 - 2 * 6 + 2, ItemData.percent);
        // A household of a level-1 house needs food and kind 4
        ItemData.setItems(new int[] { FOOD | 1 });
        // produce(1, 1) gives nothing and leaves the food alone; produce(1, 0) uses the one food,
        // returns a packed result and lifts mood from 40 to 41.
        assertEquals(0, ItemData.produce(1, 1));
        assertEquals(0x50001, ItemData.produce(1, 0));
        assertEquals(41, ItemData.percent);
        assertEquals(0, ItemData.countAt(FOOD));
        // and its walk to a mood building
        ItemData.trade(10, Army.make(2, 0, 0), 1);
        // The walk raises mood one more point, to 42.
        assertEquals(42, ItemData.percent);
        // changeMood clamps: -100 stops at 0 and +150 stops at 100.
        ItemData.changeMood(-100);
        assertEquals(0, ItemData.percent);
        ItemData.changeMood(150);
        assertEquals(100, ItemData.percent);
    }

    @Test
    public void saveAndLoadKeepStockTradeAndMood() throws Exception {
        // Set-up, orders, stock, mood and enabled buildings are all written by save and must all
        // come back after load.
        ItemData.configure(3, 2, 4, 1, 1);
        ItemData.setSupply(new int[] { KIND4 | 6 });
        ItemData.setItems(new int[] { WOOD | 7, KIND4 | 3, MONEY | 42 });
        ItemData.increase(KIND4);
        ItemData.percent = 66;
        LabelText.setAllEnabled(false);
        LabelText.setEnabled(9, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ItemData.save(new DataOutputStream(bytes));
        // Both calls overwrite the state, so the asserts can pass only through what load restored.
        GameSession.startNewGame();
        LabelText.setAllEnabled(true);
        ItemData.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(7, ItemData.countAt(WOOD));
        assertEquals(3, ItemData.countAt(KIND4));
        assertEquals(42, ItemData.countAt(MONEY));
        assertEquals(1, ItemData.inflow(ItemData.encode(KIND4)));
        // The rate of 2 comes from configure, so the trade set-up is saved as well as the orders.
        assertEquals(2, ItemData.rate(ItemData.encode(KIND4)));
        assertEquals(66, ItemData.percent);
        // The enabled buildings belong to the saved level too
        assertTrue(LabelText.isBuildable(9, 0));
        assertFalse(LabelText.isBuildable(3, 0));
    }
}
