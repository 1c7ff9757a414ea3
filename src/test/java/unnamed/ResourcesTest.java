/*
 * Checks GameUtil's loaded data and helpers against the game's shipped resources: texts and
 * templates, record storage, random and fixed-point math, line wrapping, and image metadata. The
 * class setup starts the device and loads metadata and three data files once, and every test reads
 * that shared state. Text ids pack a group above bit 16 and an index below it, as the range check
 * builds them with group << 16 | index. Only record slot 3 and the registered text are changed by
 * these tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {
    @BeforeClass
    public static void load() throws Exception {
        TestSupport.device();
        GameUtil.loadAll();
        GameUtil.loadData("/gt");
        GameUtil.loadData("/c");
        GameUtil.loadData("/f");
    }

    @Test
    public void textsResolveByIdAndTemplatesFillTheirKeys() {
        assertEquals(":", GameUtil.getText(65559));
        assertEquals(" / ", GameUtil.getText(65562));
        assertEquals("Wood", GameUtil.getText(254));
        // An unknown id yields the empty string rather than null or an exception, which lets the
        // range loop detect gaps.
        assertEquals("", GameUtil.getText(7 << 16 | 999));
        // every id the level scripts, the map and the building titles name has a text
        int[][] ranges = { { 1, 1, 8 }, { 1, 20, 24 }, { 1, 26, 135 }, { 1, 152, 161 }, { 4, 0, 18 }, { 5, 0, 58 }, { 0, 58, 73 }, { 0, 75, 78 }, { 0, 80, 87 } };
        for (int r = 0; r < ranges.length; r++) {
            for (int i = ranges[r][1]; i <= ranges[r][2]; i++) {
                assertNotEquals(ranges[r][0] + "." + i, "", GameUtil.getText(ranges[r][0] << 16 | i));
            }
        }
        Hashtable values = new Hashtable();
        values.put("level", "Harbour");
        // format replaces {key} with the table's value; a key not in the table is left as written,
        // and createStyles maps FIRE to lowercase fire.
        assertEquals("Play Harbour?", GameUtil.format(GameUtil.getText(65539), values));
        assertEquals("{count} left", GameUtil.format("{count} left", values));
        assertEquals("Press fire", GameUtil.format("Press {FIRE}", GameUtil.createStyles()));
        // a registered text gets its own id in group 6 and up, once per string
        int id = GameUtil.registerText("(c) 2010");
        assertTrue(id >= 6 << 16);
        assertEquals("(c) 2010", GameUtil.getText(id));
        assertEquals(id, Util.addText("(c) 2010", false));
        assertEquals(1, GameUtil.getLanguages().size());
    }

    @Test
    public void recordIsWrittenOnCloseReadBackAndDeleted() throws Exception {
        // Selecting slot 3 deletes its record, so the test starts empty even after an earlier run
        // in the same JVM.
        GameUtil.selectSlot(3);
        assertFalse(GameUtil.recordExists(3));
        DataOutputStream out = GameUtil.openOutput(3);
        out.writeInt(42);
        // Data written so far stays invisible until closeStream commits it; a later open and close
        // replaces the value.
        assertFalse(GameUtil.recordExists(3));
        GameUtil.closeStream();
        assertTrue(GameUtil.recordExists(3));
        assertEquals(42, GameUtil.openInput(3).readInt());
        GameUtil.openOutput(3).writeInt(7);
        GameUtil.closeStream();
        assertEquals(7, GameUtil.openInput(3).readInt());
        // Selecting the slot again deletes the record, so reading it ends the stream at once with
        // EOFException.
        GameUtil.selectSlot(3);
        assertFalse(GameUtil.recordExists(3));
        try {
            GameUtil.openInput(3).readInt();
            fail("a deleted record has no data");
        } catch (EOFException e) {
            e.getMessage();
        }
    }

    @Test
    public void randomNumbersStayInTheirRanges() {
        // A bound of zero or less returns 0 instead of failing.
        assertEquals(0, GameUtil.randomInt(0));
        assertEquals(0, GameUtil.randomInt(-3));
        boolean low = false;
        boolean high = false;
        // random includes both ends; 2000 draws over five values make hitting -2 and 2 all but
        // certain.
        for (int i = 0; i < 2000; i++) {
            int v = GameUtil.random(-2, 2);
            assertTrue(v >= -2 && v <= 2);
            low |= v == -2;
            high |= v == 2;
            int n = GameUtil.randomInt(3);
            assertTrue(n >= 0 && n < 3);
        }
        assertTrue(low && high);
        // Angles are in degrees and wrap: 450 is 90 and -360 is 0, and both results are 1.0 in
        // 16.16 fixed point, that is 65536.
        assertEquals(65536, GameUtil.sin(450));
        assertEquals(65536, GameUtil.cos(-360));
        // The result lies in 0 to max: 7 drops to 5 and -4 rises to 0, and a negative max such as
        // -1 gives 0.
        assertEquals(0, GameUtil.clamp(5, -1));
        assertEquals(5, GameUtil.clamp(7, 5));
        assertEquals(0, GameUtil.clamp(-4, 5));
        // Halfway through the span, 3250 of 6500, gives half of 0 to 100, that is 50.
        assertEquals(50, GameUtil.interpolate(0, 0, 100, 3250, 6500));
    }

    @Test
    public void wrappedLinesFitTheWidth() {
        Font font = GameUtil.getFont(1);
        // The width fits "aaa bbb" exactly, so ccc goes to a second line; a newline forces a
        // break, a word wider than the width stays whole, and null gives no lines.
        int width = font.stringWidth("aaa bbb");
        assertArrayEquals(new String[] { "aaa bbb", "ccc" }, GameUtil.wrapText("aaa bbb ccc", font, width));
        assertArrayEquals(new String[] { "aaa", "bbb ccc" }, GameUtil.wrapText("aaa\nbbb ccc", font, width));
        assertArrayEquals(new String[] { "aaaaaaaaaaaa", "b" }, GameUtil.wrapText("aaaaaaaaaaaa b", font, width));
        assertEquals(0, GameUtil.wrapText(null, font, width).length);
        // Wrapping real text at 100 px may exceed the width only on a line that is a single word.
        String[] lines = GameUtil.wrapText(GameUtil.getText(65592), font, 100);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 100 || lines[i].indexOf(' ') < 0);
        }
    }

    @Test
    public void metadataKeepsTheCodesStepsAndLayoutsWorking() {
        // sizes the code divides or steps by
        assertTrue(GameUtil.spriteWidth(14) > 0 && GameUtil.spriteHeight(14) > 0);
        assertTrue(GameUtil.frameHeight(163, 16) > 0);
        for (int f = 16471; f <= 16510; f++) {
            assertTrue(f + "", GameUtil.frameWidth(115, f) > 0 && GameUtil.frameWidth(96, f) > 0);
        }
        // the map sprites lie apart, 70 furthest right and 59 lowest
        for (int a = 56; a <= 71; a++) {
            assertTrue(Resources.getAttribute(70, 5) >= Resources.getAttribute(a, 5) && Resources.getAttribute(59, 6) >= Resources.getAttribute(a, 6));
            for (int b = 56; b < a; b++) {
                assertFalse(a + "/" + b, Resources.getAttribute(a, 5) == Resources.getAttribute(b, 5) && Resources.getAttribute(a, 6) == Resources.getAttribute(b, 6));
            }
        }
        for (int u = 191; u <= 208; u++) {
            assertEquals(16, GameUtil.imageAttribute(u, 2));
            assertEquals(4, GameUtil.imageAttribute(u, 3));
        }
        assertEquals(16, GameUtil.imageAttribute(110, 2));
        assertEquals(2, GameUtil.imageAttribute(110, 3));
        // picking works on the drawn box: image 56 drawn at the origin, the point 1 px inside its corner
        int x = GameUtil.imageAttribute(56, 5);
        int y = GameUtil.imageAttribute(56, 6);
        assertTrue(GameUtil.hitTest(56, 0, -x - 1, -y - 1));
        assertFalse(GameUtil.hitTest(56, 0, -x + 1, -y - 1));
        // unknown images, cells and frames draw their placeholder without failing
        Graphics g = Image.createImage(240, 320).getGraphics();
        GameUtil.drawFrame(g, 10, 10, 208, 63);
        // Out-of-range images, cells, frames and a negative image must draw their placeholder
        // without throwing.
        GameUtil.drawFrame(g, 10, 10, 5000, 0x4000 | 4000);
        GameUtil.drawFrame(g, 10, 10, -1, 0);
        GameUtil.drawFrameAnchored(g, 10, 10, 150, 16513, Graphics.BOTTOM | Graphics.LEFT);
        GameUtil.drawNumber(g, 10, 10, 12, Graphics.HCENTER | Graphics.VCENTER, 114);
    }
}
