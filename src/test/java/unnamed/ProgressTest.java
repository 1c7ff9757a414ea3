package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProgressTest {

    @BeforeClass
    public static void device() throws Exception {
        TestSupport.device();
    }

    @Before
    public void newCampaign() {
        GameUtil.selectSlot(1);
        ExtraScreens.paid = true;
        Rewards.init();
        Progress.reset();
    }

    @After
    public void unpaid() {
        ExtraScreens.paid = false;
        Rewards.init();
    }

    // The building under the cursor after fire on the map: the action cross of that level
    static void select(int level) throws Exception {
        Field selected = GameScreen.class.getDeclaredField("selectedIndex");
        selected.setAccessible(true);
        selected.setInt(null, level);
        GameController.setMode(35);
    }

    @Test
    public void levelOpensByLevelZeroLinksAndStars() {
        assertEquals(0, GameScreen.getUnlockState(0));
        assertEquals(-4, GameScreen.getUnlockState(1));
        Progress.completed[0] = true;
        assertEquals(-2, GameScreen.getUnlockState(0));
        assertEquals(0, GameScreen.getUnlockState(1));
        Progress.completed[2] = true; // 2 links to 4, which needs one star
        assertEquals(-3, GameScreen.getUnlockState(4));
        Progress.completed[1] = true; // a level with skins: a star
        assertEquals(0, GameScreen.getUnlockState(4));
    }

    @Test
    public void upgradeIsSpentRolledBackAndRaisesTheStartingMood() throws Exception {
        Progress.upgradePoints = 1;
        Progress.turns = 2;
        select(1);
        GameScreen.handleKey(2);
        assertEquals(32, GameController.mode);
        GameScreen.handleKey(4);
        GameScreen.handleKey(4); // no point left: undone
        assertEquals(1, Progress.upgrades[1]);
        assertEquals(0, Progress.upgradePoints);
        assertEquals(1, Progress.turns);
        GameScreen.handleKey(8);
        assertEquals(0, Progress.upgrades[1]);
        assertEquals(1, Progress.upgradePoints);
        assertEquals(2, Progress.turns);

        select(1);
        GameScreen.handleKey(2);
        GameScreen.handleKey(4);
        GameScreen.handleKey(6);
        assertEquals(30, GameController.mode);
        ItemData.percent = 75;
        Progress.flushSlot(1);
        assertEquals(80, ItemData.percent);
    }

    @Test
    public void changedSkinCostsATurnAndCancelKeepsIt() throws Exception {
        Progress.completed[3] = true;
        Progress.turns = 2;
        select(3);
        GameScreen.handleKey(4);
        assertEquals(31, GameController.mode);
        GameScreen.handleKey(4);
        GameScreen.handleKey(6);
        assertEquals(1, Progress.skins[3]);
        assertEquals(1, Progress.turns);

        select(3);
        GameScreen.handleKey(4);
        GameScreen.handleKey(4);
        GameScreen.handleKey(8);
        assertEquals(1, Progress.skins[3]);
        assertEquals(1, Progress.turns);
    }

    @Test
    public void wonLevelSpinsTheWheelForGoldOrABonus() {
        Progress.completed[0] = true;
        Progress.bonuses[4] = 2;
        GameScreen.spinDone = true; // the last visit's spin
        assertEquals(2, Progress.getValue(4, true));
        assertEquals(0, Progress.getValue(-1, true));
        Progress.markUsed(4);
        assertTrue(Progress.completed[4]);
        assertEquals(0, Progress.getValue(4, true));
        assertEquals(2, Progress.turns);
        assertEquals(1, Progress.upgradePoints);

        GameScreen.init();
        assertEquals(33, GameController.mode);
        GameScreen.handleKey(6);
        GameScreen.handleKey(6); // skip to the result
        for (int i = 0; i < 20 && !GameScreen.spinDone; i++) {
            GameScreen.update();
        }
        int bonuses = 0;
        for (int i = 0; i < 15; i++) {
            bonuses += Math.max(0, (int) Progress.bonuses[i]);
        }
        assertTrue(Progress.gold == 10 ^ bonuses == 1);
        assertTrue(Progress.bonuses[0] < 0 && Progress.bonuses[6] < 0);
        GameScreen.handleKey(6);
        assertEquals(30, GameController.mode);
        assertTrue(GameUtil.recordExists(1));
    }

    @Test
    public void progressIsSavedAndLoadedFromRecordOne() {
        Progress.markUsed(0);
        Progress.upgrades[2] = 3;
        Progress.skins[1] = 1;
        Progress.bonuses[5] = 2;
        Progress.gold = 20;
        Progress.save();
        Progress.reset();
        assertFalse(Progress.completed[0]);
        assertEquals(0, GameScreen.introMode);
        Progress.load();
        assertTrue(Progress.completed[0]);
        assertEquals(3, Progress.upgrades[2]);
        assertEquals(1, Progress.skins[1]);
        assertEquals(2, Progress.bonuses[5]);
        assertEquals(20, Progress.gold);
        assertEquals(2, Progress.turns);
        assertTrue(GameScreen.spinDone); // continued: no spin
    }

    @Test
    public void everyLevelDoneShowsTheEnding() {
        for (int i = 0; i < 14; i++) {
            Progress.completed[i] = true;
        }
        assertFalse(Levels.isAllCompleted());
        Progress.markUsed(14);
        assertTrue(Levels.isAllCompleted());
        GameScreen.init();
        assertEquals(36, GameController.mode);
        assertEquals(7, GameController.pendingPanels.size());
    }
}
