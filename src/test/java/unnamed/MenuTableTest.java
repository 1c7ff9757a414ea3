package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hg.HG;
import hg.Main;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTableTest {
    @BeforeClass
    public static void load() throws Exception {
        TestSupport.device();
        GameUtil.loadAll();
        GameUtil.loadData("/gt");
        GameUtil.loadData("/f");
        MenuScreen.loadMenuData();
        HG.instance = new HG();
        HG.midlet = new Main();
    }

    // The commands of a page's focusable items, in order
    private static String commands(MenuScreen m) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < m.itemCount; i++) {
            int[] item = m.getItem(i);
            // Only item types 201 to 204 count; toggles (205) and sliders (208) are left out.
            if (item[0] > 200 && item[0] < 205) {
                // Commands print in hex so they read like the constants, e.g. 0x4028 as "4028".
                s.append(Integer.toHexString(item[4])).append(' ');
            }
        }
        // trim drops the trailing space; a page without focusable items gives "".
        return s.toString().trim();
    }

    @Test
    public void everyPageTheCodeOpensHasItemsAndItsKeys() {
        int[] pages = { 2, 4, 6, 10, 19, 22, 23, 24, 25, 26, 27, 28, 29, 30, 32, 33, 34, 35, 36, 37, 38,
            39, 40, 43, 44, 45, 46, 47, 48, 49, 50, 51, 54, 55, 56, 57 };
        for (int i = 0; i < pages.length; i++) {
            MenuScreen m = new MenuScreen(pages[i]);
            assertTrue("page " + pages[i], m.itemCount >= 1);
        }
        // Beyond the pages the code opens, every page id from 0 to 57 must have at least one item.
        for (int p = 0; p < 58; p++) {
            assertTrue("page " + p, new MenuScreen(p).itemCount >= 1);
        }
        // main menu: play, help (the trial swaps item 1), options, about, exit; the right key exits
        MenuScreen main = new MenuScreen(39);
        // The restricted build swaps item 1's command from 0x4038 to 0x4031.
        assertEquals(ExtraScreens.restricted ? "4028 4031 4036 4037 6002" : "4028 4038 4036 4037 6002", commands(main));
        assertTrue(main.getItem(1).length >= 6);
        assertEquals(0x6002, main.rightCommand);
        // 4102 is written in decimal; it is 0x1006.
        assertEquals(4102, main.leftCommand);
        // continue or start anew, the latter through a confirm page
        assertEquals("c 402d", commands(new MenuScreen(43)));
        assertEquals("b 1005", commands(new MenuScreen(45)));
        assertEquals("d 402e", commands(new MenuScreen(44)));
        assertEquals("a 1005", commands(new MenuScreen(46)));
        // in-game menu outside a campaign level: resume, help, options, save and quit; the right key resumes
        MenuScreen pause = new MenuScreen(51);
        assertEquals(3, pause.layoutMode);
        assertEquals(ExtraScreens.restricted ? "1005 5032 5036 6004" : "1005 5038 5036 6004", commands(pause));
        // 4101 is 0x1005, the same command the resume item prints as "1005".
        assertEquals(4101, pause.rightCommand);
        // options: the sound and vibration toggles
        MenuScreen options = new MenuScreen(54);
        assertEquals(205, options.getItem(0)[0]);
        // Field 5 of a toggle is the setting index (0 sound, 1 vibration); field 6 holds the
        // current value.
        assertEquals(0, options.getItem(0)[5]);
        assertEquals(1, options.getItem(1)[5]);
        // a page with nothing on it still takes a key
        MenuScreen empty = new MenuScreen();
        empty.layout(false);
        assertFalse(empty.handleKey(6, false, false));
    }

    @Test
    public void freePlaySlidersReachTheSessionSettings() {
        MenuScreen setup = new MenuScreen(47);
        assertEquals("e", commands(setup));
        int sliders = 0;
        for (int i = 0; i < setup.itemCount; i++) {
            if (setup.getItem(i)[0] == 208) {
                // Each slider is moved one past its field 3; the session then reads 1, 2 and 3.
                setup.getItem(i)[5] = setup.getItem(i)[3] + 1;
                sliders++;
            }
        }
        assertEquals(3, sliders);
        // Event 14 may throw while building a board; only the settings it stores first are
        // checked.
        try {
            MenuScreen.handleEvent(setup, 14, -1);
        } catch (RuntimeException e) {
            e.getMessage(); // a new board is not this test's concern
        }
        assertEquals(1, GameSession.mapSizeSetting);
        assertEquals(2, GameSession.forestSetting);
        assertEquals(3, GameSession.enemySetting);
    }

    // Job 2: an Options toggle takes effect at once and is what the next start reads; About names the year
    @Test
    public void optionsApplyAtOnceAndAboutNamesTheYear() {
        int sound = HG.getSetting(0);
        MenuScreen options = new MenuScreen(54);
        // Fire on the first item flips the sound setting; the second fire below flips it back,
        // leaving it as it was found.
        options.handleKey(6, false, false);
        assertEquals(1 - sound, HG.getSetting(0));
        HG.init();
        assertEquals(1 - sound, new MenuScreen(54).getItem(0)[6]);
        options.handleKey(6, false, false);
        assertEquals(sound, HG.getSetting(0));
        assertEquals("(c) 2010", GameUtil.getText(new MenuScreen(55).getItem(0)[3]));
        // the trial's limit page has a way back where it opens as a dialog
        assertEquals(4101, new MenuScreen(50).rightCommand);
    }

    // Job 16: the phone's interruption (pauseApp, or the canvas hidden) pauses the game; the return resumes it
    @Test
    public void interruptionPausesTheGameUntilItsReturn() throws Exception {
        String[][] calls = { { "pauseApp", "startApp" }, { "hideNotify", "showNotify" } };
        for (int i = 0; i < calls.length; i++) {
            // pauseApp is declared on the MIDlet and hideNotify on Canvas; invoking Canvas's
            // method on HG.instance runs HG's override.
            Class type = i == 0 ? Main.class : Canvas.class;
            Object target = i == 0 ? (Object) HG.midlet : HG.instance;
            Method away = type.getDeclaredMethod(calls[i][0]);
            Method back = type.getDeclaredMethod(calls[i][1]);
            // Both methods are protected, so reflection needs setAccessible to call them.
            away.setAccessible(true);
            back.setAccessible(true);
            away.invoke(target);
            assertTrue(HG.isPaused());
            back.invoke(target);
            assertFalse(HG.isPaused());
        }
    }
}
