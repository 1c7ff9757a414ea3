/*
 * Drives the campaign map and saved progress through the game's static screens and controllers,
 * and asserts on the static state they leave behind. Each test starts with slot 1 selected, the
 * paid flag set, rewards initialised and Progress reset. Afterwards the paid flag is cleared again
 * so that other test classes see an unpaid copy. The select and spin helpers are shared with
 * TrialTest: select enters the map's action-cross mode by writing a private index through
 * reflection, and spin runs the wheel by key presses and update ticks. A requested screen change
 * only shows in HG.getMode after HG.step has run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hg.HG;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProgressTest {

    @BeforeClass
    public static void device() throws Exception {
        TestSupport.device();
        GameUtil.loadAll(); // the map's image metadata
    }

    @Before
    public void newCampaign() {
        GameUtil.selectSlot(1);
        // The flag is set before Rewards.init so that init reads the paid state; TrialTest shows
        // that restricted is false only after this order.
        ExtraScreens.paid = true;
        Rewards.init();
        // Clears the completed flags and counters that earlier tests set, which are static and
        // would otherwise leak between tests.
        Progress.reset();
    }

    @After
    public void unpaid() {
        // These fields outlive the class, so the unpaid default is restored and init is rerun for
        // any test class that runs next.
        ExtraScreens.paid = false;
        Rewards.init();
    }

    // The building under the cursor after fire on the map: the action cross of that level
    static void select(int level) throws Exception {
        // setInt with a null target works only because selectedIndex is static; on an instance
        // field it would throw NullPointerException.
        Field selected = GameScreen.class.getDeclaredField("selectedIndex");
        selected.setAccessible(true);
        selected.setInt(null, level);
        // Mode 35 is the mode the cursor test reaches after fire on a building, so setting it
        // directly skips moving the cursor.
        GameController.setMode(35);
    }

    // Starts the wheel, skips to its result and confirms it
    static void spin() {
        GameScreen.handleKey(6);
        GameScreen.handleKey(6);
        // Capped at 20 ticks so a wheel that never finishes cannot hang a test; the confirming
        // press still follows and the callers' assertions expose the failure.
        for (int i = 0; i < 20 && !GameScreen.spinDone; i++) {
            GameScreen.update();
        }
        GameScreen.handleKey(6);
    }

    // Job 3: a new campaign clears records 1 and 2, shows the map's intro panel, then starts the tutorial
    @Test
    public void newCampaignShowsTheIntroThenStartsTheTutorial() throws Exception {
        // Writes record 1 with one finished level; the raw int below creates record 2, so the new
        // campaign has both records to clear.
        Progress.markUsed(3);
        Progress.save();
        // A write becomes a record only at closeStream, as ResourcesTest checks, so the close is
        // needed for record 2 to exist.
        GameUtil.openOutput(2).writeInt(0);
        GameUtil.closeStream();
        MenuScreen.handleEvent(null, 10, -1);
        // The clearing happens inside handleEvent itself, before any HG.step.
        assertFalse(GameUtil.recordExists(1) || GameUtil.recordExists(2) || Progress.completed[3]);
        // The first step shows the map in mode 36 with one queued panel; dismissing it and
        // stepping again switches to mode 1 with level 0 loaded.
        HG.step();
        assertEquals(2, HG.getMode());
        assertEquals(36, GameController.mode);
        assertEquals(1, GameController.pendingPanels.size());
        GameScreen.handleKey(6);
        HG.step();
        assertEquals(1, HG.getMode());
        assertEquals(0, GameSession.saveData.levelIndex);
    }

    // Job 6: the cursor scrolls the map, stops on a level and selects it; its action cross tells why it is locked
    @Test
    public void cursorSelectsALevelThatTellsWhyItIsLocked() throws Exception {
        // A fixed viewport gives the camera scroll and the cursor arithmetic below known bounds.
        GameUtil.screenWidth = 240;
        GameUtil.screenHeight = 320;
        // With the spin marked done, init does not start the wheel and the map takes cursor input
        // at once.
        GameScreen.spinDone = true;
        GameScreen.init();
        int cameraX = GameController.cameraX;
        // Key 4 is held for 60 ticks to scroll the camera, and handleRelease ends the hold.
        GameScreen.handleKey(4);
        for (int i = 0; i < 60; i++) {
            GameScreen.update();
        }
        GameScreen.handleRelease();
        assertTrue(GameController.cameraX > cameraX);
        // Screen coordinates of sprite 58's centre: its map position plus half its size, minus the
        // camera; for example x 400, width 40 and camera 300 give 400 + 20 - 300 = 120.
        GameController.cursorX = Resources.getAttribute(58, 5) + Resources.getWidth(58) / 2 - GameController.cameraX;
        GameController.cursorY = Resources.getAttribute(58, 6) + Resources.getHeight(58) / 2 - GameController.cameraY;
        // Gives the cursor ticks to settle on the level before fire selects it.
        for (int i = 0; i < 20; i++) {
            GameScreen.update();
        }
        GameScreen.handleKey(6);
        assertEquals(35, GameController.mode);
        GameScreen.handleKey(5); // level 2: no finished level next to it
        assertEquals(65541, HG.getMenu().getItem(0)[3]);
        // The menu is closed so that it does not carry into the next test.
        HG.closeMenu();
    }

    @Test
    public void levelOpensByLevelZeroLinksAndStars() {
        // A result of 0 means playable and negative values give the lock reason; level 0 is open
        // at first, and once won it reports -2 while level 1 moves from -4 to 0.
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
        // Two turns and one point: the first key 4 spends the point and a turn, and the second
        // finds no point and changes nothing.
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
        // Key 8 rolls every change of this visit back to the values on entry.
        GameScreen.handleKey(8);
        assertEquals(0, Progress.upgrades[1]);
        assertEquals(1, Progress.upgradePoints);
        assertEquals(2, Progress.turns);

        select(1);
        GameScreen.handleKey(2);
        GameScreen.handleKey(4);
        // Key 6 commits the upgrade and returns the map to mode 30; flushing slot 1 then applies
        // it, lifting a percent of 75 to 80.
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
        // Key 4 changes the skin and key 6 confirms it, which spends one of the two turns.
        GameScreen.handleKey(4);
        GameScreen.handleKey(6);
        assertEquals(1, Progress.skins[3]);
        assertEquals(1, Progress.turns);

        select(3);
        GameScreen.handleKey(4);
        // The second visit changes the skin, then key 8 cancels, leaving the committed skin and
        // turn count as they were.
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
        // A bonus counts only while its level is unwon, and an index of -1 gives 0; after
        // markUsed(4) it reads 0, and turns and points read 2 and 1.
        assertEquals(2, Progress.getValue(4, true));
        assertEquals(0, Progress.getValue(-1, true));
        Progress.markUsed(4);
        assertTrue(Progress.completed[4]);
        assertEquals(0, Progress.getValue(4, true));
        assertEquals(2, Progress.turns);
        assertEquals(1, Progress.upgradePoints);

        // Although the last visit's spin is marked done, the new win makes init open the wheel in
        // mode 33.
        GameScreen.init();
        assertEquals(33, GameController.mode);
        spin();
        int bonuses = 0;
        for (int i = 0; i < 15; i++) {
            bonuses += Math.max(0, (int) Progress.bonuses[i]);
        }
        // The XOR passes only when exactly one of the two holds: gold reaches 10 or one bonus is
        // granted, never both and never neither.
        assertTrue(Progress.gold == 10 ^ bonuses == 1);
        assertTrue(Progress.bonuses[0] < 0 && Progress.bonuses[6] < 0);
        assertEquals(30, GameController.mode);
        // The wheel's result is saved to record 1 before the map returns to mode 30.
        assertTrue(GameUtil.recordExists(1));
    }

    // After the tutorial the map explains itself around the first spin, and not again after a later spin
    @Test
    public void mapIsExplainedOnceAfterTheTutorial() {
        // Finishing level 0 queues one panel on the next map visit; dismissing it and spinning
        // queues two more.
        Progress.markUsed(0);
        GameScreen.init();
        assertEquals(1, GameController.pendingPanels.size());
        GameScreen.handleKey(6);
        spin();
        assertEquals(2, GameController.pendingPanels.size());
        GameScreen.init(); // the next visit
        // The wheel is forced on the next visit, and after it the map returns straight to mode 30
        // without the panels again.
        GameScreen.startSpin(true);
        spin();
        assertEquals(30, GameController.mode);
    }

    // Job 4: continuing resumes the level saved in record 2, else opens the map with the progress of record 1
    @Test
    public void continueResumesTheSavedLevelElseTheMap() {
        Progress.markUsed(0);
        Progress.upgrades[2] = 3;
        Progress.skins[1] = 1;
        Progress.bonuses[5] = 2;
        Progress.gold = 20;
        // A board for level 1 stands as the level in progress; saveGame(true) writes progress to
        // record 1 and the board to record 2.
        GameSession.saveData = new Board(1);
        GameSession.saveGame(true); // save and quit: records 1 and 2
        // Clearing memory means the asserts below prove that each value was read back from the
        // records.
        Progress.reset();
        assertFalse(Progress.completed[0]);
        MenuScreen.handleEvent(null, 13, -1);
        HG.step();
        assertEquals(1, HG.getMode());
        assertEquals(1, GameSession.saveData.levelIndex);
        assertTrue(Progress.completed[0]);
        assertEquals(3, Progress.upgrades[2]);
        assertEquals(1, Progress.skins[1]);
        assertEquals(2, Progress.bonuses[5]);
        assertEquals(20, Progress.gold);
        assertEquals(2, Progress.turns);

        // Selecting a slot deletes that record, as ResourcesTest shows, so record 2 goes and
        // continue opens the map from record 1 alone.
        GameUtil.selectSlot(2);
        MenuScreen.handleEvent(null, 13, -1);
        HG.step();
        assertEquals(2, HG.getMode());
        assertEquals(30, GameController.mode); // no spin
    }

    @Test
    public void everyLevelDoneShowsTheEnding() {
        // Winning levels 0 to 13 is not enough for the ending; only after level 14 does
        // isAllCompleted hold, and the map then queues seven panels in mode 36.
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
