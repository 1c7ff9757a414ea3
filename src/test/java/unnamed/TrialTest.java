package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hg.HG;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrialTest {

    @BeforeClass
    public static void device() throws Exception {
        TestSupport.device();
        MenuScreen.loadMenuData();
    }

    @Before
    public void freshStart() {
        // Clearing slots 1 and 4 drops saved progress and plays left, so each test starts fresh.
        GameUtil.selectSlot(1);
        GameUtil.selectSlot(4);
        // These are static and survive between tests, so every test starts as an unpaid copy.
        ExtraScreens.paid = false;
        Rewards.init();
        Progress.reset();
        HG.closeMenu();
    }

    @After
    public void unpaid() {
        ExtraScreens.paid = false;
        Rewards.init();
        HG.closeMenu();
    }

    // The modes page 40 offers
    private static int choices(MenuScreen page) {
        int count = 0;
        for (int i = 0; i < page.itemCount; i++) {
            // Entries whose first value is 201 are the modes offered.
            count += page.getItem(i)[0] == 201 ? 1 : 0;
        }
        return count;
    }

    // Levels 0 and 1 won; level 2 is open on the map; its action cross asks to play it
    private static int playLevelTwoFromTheMap() throws Exception {
        Progress.completed[0] = Progress.completed[1] = true;
        ProgressTest.select(2);
        GameScreen.handleKey(5);
        // -1 means no page opened and the level starts; 50 means the trial is over.
        int page = HG.getMenu().pageId;
        HG.closeMenu();
        return page;
    }

    // Level 2 is won: GameSession records it (or not) and goes on to the map or to dialog 50
    private static void winLevelTwo() {
        // The board gives the level just won; resumeGame(true) treats it as a win.
        GameSession.saveData = new Board(2);
        GameSession.resumeGame(true);
    }

    @Test
    public void unpaidCopyKeepsEveryLimit() throws Exception {
        assertTrue(ExtraScreens.restricted);
        assertTrue(Access.isDemo());
        // Level 2 uses one campaign play; -1 uses one free play.
        ExtraScreens.countPlay(2);
        ExtraScreens.countPlay(-1);
        Rewards.init(); // the next start reads the plays left from record 4
        assertEquals(ExtraScreens.CAMPAIGN_PLAYS - 1, ExtraScreens.firstEntryCount);
        assertEquals(ExtraScreens.FREE_PLAYS - 1, ExtraScreens.secondEntryCount);

        assertEquals(-1, playLevelTwoFromTheMap()); // the third level may still be played
        winLevelTwo();
        assertTrue(Progress.completed[2]);
        assertFalse(GameUtil.recordExists(1)); // progress is not kept
        assertEquals(50, HG.getMenu().pageId); // the trial's levels are done
        HG.closeMenu();
        Progress.completed[3] = true;
        assertTrue(PendingState.isPending()); // a win past them is not kept

        Progress.reset();
        // With no campaign plays left, the map's offer turns into dialog 50.
        ExtraScreens.firstEntryCount = 0;
        assertEquals(50, playLevelTwoFromTheMap());

        ExtraScreens.secondEntryCount = 0;
        assertEquals(0, choices(new MenuScreen(40))); // Play offers no mode without plays left
        MenuScreen page = new MenuScreen(49);
        assertEquals(18, page.getItem(page.itemCount - 1)[4]); // the buy entry

        Progress.markUsed(1);
        GameScreen.init();
        ProgressTest.spin();
        assertFalse(GameUtil.recordExists(1)); // nor is the wheel's result
    }

    @Test
    public void paidCopyRunsTheSamePathsWithoutLimit() throws Exception {
        ExtraScreens.paid = true;
        // Rewards.init reads paid again and lifts the restrictions.
        Rewards.init();
        assertFalse(ExtraScreens.restricted);
        ExtraScreens.firstEntryCount = 0;
        ExtraScreens.countPlay(2);
        assertEquals(0, ExtraScreens.firstEntryCount);

        ExtraScreens.secondEntryCount = 0;
        assertEquals(2, choices(new MenuScreen(40)));

        // Wins beyond the trial's levels do not stop a paid copy from playing.
        Progress.completed[3] = Progress.completed[5] = true;
        assertEquals(-1, playLevelTwoFromTheMap());
        winLevelTwo();
        assertTrue(Progress.completed[2]);
        assertTrue(GameUtil.recordExists(1));
        assertNull(HG.getMenu()); // on to the map
    }
}
