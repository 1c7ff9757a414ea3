package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hg.HG;

import org.junit.Before;
import org.junit.Test;

public class LevelFlowTest {

    @Before
    public void newGame() throws Exception {
        TestSupport.device();
        Progress.reset();
        GameSession.startNewGame();
        // A won level sets muted, so each test starts with it cleared.
        Ambience.muted = false;
        // Ticks start from zero so the panel timings in each test add up from a known point.
        HG.ticks = 0;
    }

    // Shows and closes the queued panels as the player would (fire; camera panels close by themselves)
    private static void closePanels() {
        // At most 100 rounds, so a panel that never closes fails the test instead of looping
        // forever; mode -2 means a panel is on screen.
        for (int i = 0; i < 100 && (GameController.mode == -2 || !GameController.pendingPanels.isEmpty()); i++) {
            GameController.update();
            // 3000 ticks per round is past both the 200 ms key guard and a 1500 ms camera panel,
            // so each round can close the panel that is showing.
            HG.ticks += 3000;
            if (GameController.mode == -2) {
                GameController.keyPressed(6, false);
            }
        }
    }

    private static InfoPanel lastPanel() {
        // Vector.lastElement throws on an empty queue; call this only after a panel has been
        // queued.
        return (InfoPanel) GameController.pendingPanels.lastElement();
    }

    @Test
    public void tutorialStepsAdvanceOnTheirGoals() {
        // City entry of a new level 0 (placing its headquarters runs setupBoard)
        GameSession.saveData = new Board(0);
        LevelScripts.placeArmies();
        LevelScripts.setupLevel();
        GameController.initMap();
        assertEquals(1, MatchState.turn);
        closePanels();
        assertEquals(0, GameController.mode);

        // With no goods stored the first goal is unmet, so the turn stays at 1.
        MatchState.update();
        assertEquals(1, MatchState.turn);
        ItemData.store(0, 2); // the first goal: two goods of kind 0
        MatchState.update();
        assertEquals(2, MatchState.turn);
        closePanels();

        Army.unitCounts[3][0] = 1; // the second goal: a house stands
        MatchState.update();
        assertEquals(3, MatchState.turn);
        assertFalse(((LevelGoal) MatchState.alerts.elementAt(0)).isMet());
    }

    @Test
    public void metObjectiveWinsAndBrokenConstraintLoses() {
        // Level 5's goals: mood 80 before day 20
        GameSession.saveData = new Board(5);
        MatchState.alerts.addElement(new LevelGoal(12288, 65560, 80, null));
        MatchState.messages.addElement(new LevelGoal(53248, 65563, 20, null));
        // One below the goal's 80, so no panel may be queued yet.
        ItemData.percent = 79;
        MatchState.update();
        assertTrue(GameController.pendingPanels.isEmpty());

        ItemData.percent = 80;
        MatchState.update();
        // The winning panel is shown at once and the level is over
        assertEquals(-2, GameController.mode);
        assertTrue(Ambience.muted);
        // Once the level is over, further updates queue no new panel.
        MatchState.update();
        assertTrue(GameController.pendingPanels.isEmpty());
        GameController.keyPressed(6, false); // too early: the panel keeps the key out for its 200 ms
        assertEquals(-2, GameController.mode);
        // Exactly the 200 ms guard has now passed, so this fire closes the panel and ends the
        // level.
        HG.ticks += 200;
        GameController.keyPressed(6, false);
        assertNull(GameSession.saveData);
        assertTrue(Progress.completed[5]);

        // Level 14's deadline: day 30
        GameSession.startNewGame();
        GameSession.saveData = new Board(14);
        MatchState.alerts.addElement(new LevelGoal(0, 248, 655385, null));
        MatchState.messages.addElement(new LevelGoal(53248, 65563, 30, null));
        GameSession.day = 30;
        MatchState.update();
        // Two updates on the deadline day still queue a single losing panel; the losing panel
        // carries action Integer.MIN_VALUE.
        MatchState.update();
        assertEquals(1, GameController.pendingPanels.size());
        assertEquals(Integer.MIN_VALUE, lastPanel().action);
        // This update puts the panel on screen; the key guard counts from then.
        GameController.update();
        HG.ticks += 200;
        GameController.keyPressed(6, false);
        assertNull(GameSession.saveData);
        assertFalse(Progress.completed[14]);
    }

    @Test
    public void panelActionRunsWhenItCloses() {
        GameSession.saveData = new Board(1);
        GameController.inventoryItems = LevelScripts.getItemTypes();
        GameController.tradeItems = LevelScripts.getItemTypes();
        GameController.initMap();
        Army target = Army.make(3, 0, 2);
        target.gridX = GameSession.saveData.width / 2;
        target.gridY = GameSession.saveData.height / 2;
        // A camera panel without text, then a text panel that opens the trade list
        InfoPanel look = new InfoPanel();
        look.setTo(target);
        // The camera panel has no text and closes itself once its 1500 ms are up.
        look.duration = 1500;
        GameController.enqueueScreen(look);
        InfoPanel trade = new InfoPanel();
        trade.addText("trade", 1, 0, 1, 0, 0);
        trade.action = 100;
        GameController.enqueueScreen(trade);

        GameController.update();
        assertEquals(-2, GameController.mode);
        HG.ticks += 2000;
        GameController.update();
        // The camera centres the target on an isometric grid of 44 by 22 per cell: at (10, 10) on
        // a 240 wide screen, cameraX = 20 * 44 - 120 = 760.
        assertEquals((target.gridX + target.gridY) * 44 - GameUtil.screenWidth / 2, GameController.cameraX);
        assertEquals((target.gridY - target.gridX) * 22 - GameUtil.screenHeight / 2, GameController.cameraY);
        assertEquals(1, GameController.pendingPanels.size());
        HG.ticks += 100;
        // The camera panel closes without a key; the text panel then goes on screen and leaves the
        // queue.
        GameController.update(); // the camera panel has closed itself
        assertTrue(GameController.pendingPanels.isEmpty());
        assertEquals(-2, GameController.mode);
        // Closing the text panel runs its action 100, which opens mode 25.
        GameController.keyPressed(6, false);
        assertEquals(25, GameController.mode);
    }

    @Test
    public void savedLevelLoadsBackToTheSameDayAndGoals() {
        GameSession.saveGame(true); // no board yet: nothing to save, back to the main menu
        GameSession.saveData = new Board(10);
        MatchState.alerts.addElement(new LevelGoal(0, 239, 131112, null));
        MatchState.messages.addElement(new LevelGoal(53248, 65563, 25, null));
        MatchState.selected = 65645;
        GameSession.day = 24;
        GameSession.dayTimeLeft = 300;
        LevelScripts.triggeredEvents[5] = true;
        // Save and quit from the pause menu, then continue the campaign
        GameSession.saveGame(true);
        assertTrue(MatchState.alerts.isEmpty());
        GameUtil.selectSlot(1); // no campaign progress kept (the trial): Play -> Campaign still offers to continue
        MenuScreen.loadMenuData();
        assertEquals(0x402C, new MenuScreen(40).getItem(0)[4]);
        GameSession.startNewGame();
        // Record 2 holds the level written by the save and quit above.
        GameSession.loadGame(2);
        assertEquals(10, GameSession.saveData.levelIndex);
        assertEquals(24, GameSession.day);
        assertEquals(65645, MatchState.selected);
        assertEquals(1, MatchState.alerts.size());
        assertTrue(LevelScripts.triggeredEvents[5]);
        // The day clock goes on where it stood: day 25 breaks the deadline
        Army.headquarters = Army.make(0, 0, 0);
        // Ten updates use up the 300 left of day 24 but not all of day 25, so the day stands at
        // 25, past the deadline.
        for (int i = 0; i < 10; i++) {
            MatchState.update();
        }
        assertEquals(25, GameSession.day);
        assertEquals(Integer.MIN_VALUE, lastPanel().action);
    }
}
