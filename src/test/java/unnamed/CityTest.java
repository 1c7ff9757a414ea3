package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.HG;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives the town only through HG steps, paints and key events, as a device would.
 */
public class CityTest {
    private Graphics g;

    // Free play as HG enters it; the first panel leads to the build menu, fire places the headquarters
    @Before
    public void freePlay() throws Exception {
        TestSupport.device();
        GameUtil.loadAll();
        GameUtil.loadData("/gt");
        g = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight).getGraphics();
        GameSession.startNewGame();
        new Board(-1);
        HG.setState(HG.CITY, 0, 0);
        // Frames let the city state settle before the first key.
        frames(10);
        press(6);
        // Mode 3 is the build menu opened by the first panel.
        assertEquals(3, GameController.mode);
        press(6);
        assertEquals(placeAt(0), Army.headquarters);
        assertEquals(1, GameController.mode);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            HG.step();
            GameController.paint(g);
        }
    }

    private void press(int key) {
        GameController.keyPressed(key, false);
        // A frame between press and release lets the key be seen as held, so it acts exactly once.
        frames(1);
        GameController.keyReleased(key);
        frames(1);
    }

    // x or y of the tile at a point of the screen
    private static int tileAt(boolean x, int px, int py) {
        // This inverts the projection x = (gx+gy)*44 - cameraX, y = (gy-gx)*22 - cameraY - 22. For
        // example, with the camera at 0, tile (3,5) at point (352,22) gives sx = 198 and sy = 44,
        // so x = 154/44 = 3 and y = 242/44 = 5.
        int sx = (px + GameController.cameraX + 44) / 2;
        int sy = py + GameController.cameraY + 22;
        return (x ? sx - sy : sx + sy) / 44;
    }

    // The tile (x << 16 | y) under the cursor put dy below the screen's centre, it and the tiles around it
    // cleared to grass, as a block in front of it may cover the cursor
    private static int clearUnderCursor(int dy) {
        int cx = GameController.cursorX = GameUtil.screenWidth / 2;
        int cy = GameController.cursorY = GameUtil.screenHeight / 2 + dy;
        int x = tileAt(true, cx, cy);
        int y = tileAt(false, cx, cy);
        for (int i = x - 1; i <= x + 1; i++) {
            for (int j = y - 1; j <= y + 1; j++) {
                // The tile must not be on the map edge, or i-1 or j-1 falls outside the arrays.
                GameSession.saveData.blocks[i][j] = null;
                GameSession.saveData.tiles[i][j] = Board.terrainTypes[0];
            }
        }
        // Packs both values into one int, assuming y is below 65536.
        return x << 16 | y;
    }

    // Fire on cleared grass places on the tile under the cursor
    private Army placeAt(int dy) {
        int tile = clearUnderCursor(dy);
        // The moved cursor is picked up only on the next frames.
        frames(2);
        press(6);
        // A newly placed army is the last one in Army.all.
        Army placed = (Army) Army.all.lastElement();
        assertEquals(tile, placed.gridX << 16 | placed.gridY);
        return placed;
    }

    @Test
    public void theViewStaysOnTheMapJumpsHomeAndPicksUnderTheCursor() {
        Army hq = Army.headquarters;
        for (int i = 0; i < 600; i++) {
            // Every frame after the first of each half is marked as a repeat; 300 frames of key 4
            // are followed by 300 of key 2.
            GameController.keyPressed(i < 300 ? 4 : 2, i % 300 > 0);
            frames(1);
            int x = tileAt(true, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
            assertTrue(x >= 0 && x < GameSession.saveData.width);
        }
        GameController.keyReleased(2);
        frames(30);
        press(20);
        // Key 20 centres the view horizontally on the headquarters.
        assertEquals(hq.gridX * 44 + hq.gridY * 44 - GameUtil.screenWidth / 2, GameController.cameraX);
        press(7);
        assertEquals(3, GameSession.gameSpeed);
        // These two lines put the cursor on the headquarters' tile through the same projection as
        // tileAt.
        GameController.cursorX = hq.gridX * 44 + hq.gridY * 44 - GameController.cameraX;
        GameController.cursorY = hq.gridY * 22 - hq.gridX * 22 - GameController.cameraY - 22;
        frames(2);
        press(6);
        assertEquals(23, GameController.mode);
        press(8);
        // 88 px down lands two tiles further in y and two back in x.
        GameController.cursorY += 88;
        frames(2);
        press(6);
        assertEquals(2, GameController.mode);
    }

    // A storehouse site placed through the build menu below the headquarters
    private Army buildStorehouse() {
        ItemData.store(0, 10);
        GameController.cursorY += 88;
        frames(2);
        press(6);
        press(2); // the first offer: a storehouse, 3 wood and 2 stone
        press(6);
        return placeAt(88);
    }

    @Test
    public void aSiteTakesItsCostAndPullingItDownGivesItBack() {
        Army store = buildStorehouse();
        frames(30);
        assertTrue(ItemData.countAt(0) < 10);
        GameController.inspect(store);
        assertEquals(26, GameController.mode);
        press(5); // to the actions, on the last one
        press(3);
        press(3);
        press(6);
        press(7);
        assertEquals(-1, Army.all.indexOf(store));
        frames(600);
        assertEquals(10, ItemData.countAt(0));
    }

    @Test
    public void panelsAssignWorkersStationUnitsAndOpenTheirHelp() {
        Army quarry = inspectNear(Army.make(10, 0, 0), 6);
        press(4);
        press(4);
        assertEquals(1, Unit.jobless.size());
        press(5);
        press(3); // both on the second product
        assertEquals(2, quarry.secondCount());
        press(7);
        assertEquals(29, HG.getMenu().pageId);
        HG.runCommand(4101, -1);
        assertEquals(10, GameController.mode);

        Unit.create(2);
        Army camp = inspectNear(Army.make(14, 0, 1), 10);
        press(5);
        press(4);
        assertEquals(1, camp.queue.getUnitCount());
    }

    // The hint over a palisade names it, not its road
    @Test
    public void theHintOverAPalisadeNamesIt() throws Exception {
        int tile = clearUnderCursor(88);
        Army.make(5, 0, 0).settle(tile >> 16, tile & 0xFFFF);
        GameController.hoverShown = false;
        frames(2);
        Object hint = field(GameController.class, "message").get(null);
        assertEquals("[" + Army.title(5, 0) + "]", field(TextScroller.class, "lines").get(hint).toString());
    }

    // A site placed while nobody is idle gets the first citizen freed from another building (a quarry kept
    // off the site's spot)
    @Test
    public void aFreedCitizenGoesToAWaitingSite() {
        // At least 10 tiles away, so the quarry stays off the spot 88 px below where the site
        // goes.
        Army quarry = inspectNear(Army.make(10, 1, 0), -10);
        press(4);
        press(4);
        press(4);
        assertEquals(0, Unit.jobless.size());
        GameController.setMode(1);
        Army site = buildStorehouse();
        assertEquals(0, site.staff.size());
        GameController.inspect(quarry);
        press(3);
        assertEquals(1, site.staff.size());
    }

    // With sound on the town plays its music, every scheduled stroke in turn and the music again after its
    // interval; with sound off nothing
    @Test
    public void theTownPlaysEveryScheduledSoundInTurn() throws Exception {
        HG.setSetting(0, 1);
        HG.setState(HG.CITY, -2, 0);
        frames(1);
        Ambience.schedule(HG.time + 1000, 11);
        Ambience.schedule(HG.time + 2500, 11);
        Ambience.schedule(HG.time + 4000, 10);
        String heard = sounds(4100);
        // The pattern is music first, the three strokes in scheduled order, and the music again
        // about 4000 frames later.
        assertTrue(heard, heard.matches("2 11 11 10 .*2@4000.*"));
        HG.setSetting(0, 0);
        Ambience.schedule(HG.time + 300, 11);
        assertEquals("", sounds(100));
    }

    // The sounds heard in n frames of the town, with the frame of each music after the first
    private String sounds(int n) throws Exception {
        Field playing = field(GameUtil.class, "playing");
        StringBuffer heard = new StringBuffer();
        int music = -1;
        for (int i = 0; i < n; i++) {
            // Reset every frame so that only a sound started in that frame is recorded.
            playing.setInt(null, -1);
            frames(1);
            int id = playing.getInt(null);
            if (id == 2 || id == 10 || id == 11) {
                heard.append(' ').append(id);
            }
            if (id == 2 && music >= 0) {
                // Rounded down to hundreds, so 4037 frames shows as 4000.
                heard.append('@').append((i - music) / 100 * 100);
            }
            music = id == 2 ? i : music;
        }
        return heard.toString().trim();
    }

    private static Field field(Class c, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // A tap acts once however many frames it spans; a held arrow repeats once held past a tap
    @Test
    public void aTapActsOnceAndAHeldArrowRepeats() throws Exception {
        Army quarry = inspectNear(Army.make(10, 0, 0), 6);
        // getKeyCode and the key handlers need an HG instance.
        HG.instance = new HG();
        // Held 14 frames, the arrow goes past a tap and repeats; 4 frames of LEFT count as a
        // single tap.
        hold(HG.instance.getKeyCode(Canvas.RIGHT), 14);
        assertEquals(1, Unit.jobless.size());
        hold(HG.instance.getKeyCode(Canvas.LEFT), 4);
        assertEquals(2, Unit.jobless.size());
    }

    // The army placed near the headquarters (distance < 0: at least -distance away), its panel open
    private static Army inspectNear(Army army, int distance) {
        GameSession.saveData.addArmyNear(army, distance, Army.headquarters);
        GameController.inspect(army);
        return army;
    }

    private void hold(int code, int n) throws Exception {
        key("keyPressed", code);
        frames(n);
        key("keyReleased", code);
        frames(1);
    }

    private static void key(String name, int code) throws Exception {
        // getDeclaredMethod finds only methods HG declares itself; setAccessible allows calling
        // them even when they are not public.
        Method m = HG.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        m.invoke(HG.instance, code);
    }
}
