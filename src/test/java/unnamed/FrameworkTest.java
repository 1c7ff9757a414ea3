package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hg.HG;

import org.junit.BeforeClass;
import org.junit.Test;

public class FrameworkTest {
    @BeforeClass
    public static void device() throws Exception {
        TestSupport.device();
    }

    // Job 1: the start runs the loader behind the loading screen, then the main menu (page 39) appears
    @Test
    public void startShowsTheMainMenuAndCommandsLeadOn() throws Exception {
        HG.instance = new HG();
        Thread frames = new Thread(HG.instance);
        frames.start();
        // Polls at most 200 times at 50 ms, about 10 s, for the loader to build the main menu, so
        // a stuck loader fails the test instead of hanging it.
        for (int i = 0; i < 200 && HG.getMenu() == null; i++) {
            Thread.sleep(50);
        }
        // The frame thread is stopped and joined before anything is checked, so no frame runs
        // between the assertions and changes the mode or menu.
        HG.exit();
        frames.join();
        assertEquals(0, HG.getMode());
        assertEquals(39, HG.getMenu().pageId);

        // Commands reach their pages, back returns, a state change waits for the next frame
        HG.runCommand(0x4000 | 54, -1);
        assertEquals(54, HG.getMenu().pageId);
        // 4101 is 0x1005, the back command that returns to the page before.
        HG.runCommand(4101, -1);
        assertEquals(39, HG.getMenu().pageId);
        HG.runCommand(7, -1);
        assertEquals(0, HG.getMode());
        // Command 7 only requests the state change; the mode stays 0 until this step runs it.
        HG.step();
        assertEquals(2, HG.getMode());
        assertNull(HG.getMenu());
        HG.showDialog(51);
        assertEquals(51, HG.getMenu().pageId);
        HG.runCommand(4101, -1);
        assertNull(HG.getMenu());
    }

    // Job 2: a setting is applied and kept across starts
    @Test
    public void settingSurvivesARestart() {
        HG.init();
        int sound = HG.getSetting(0);
        // For an int, 1 - sound never equals sound, so the check below passes only if init read
        // back the stored value.
        HG.setSetting(0, 1 - sound);
        HG.init();
        assertEquals(1 - sound, HG.getSetting(0));
    }
}
