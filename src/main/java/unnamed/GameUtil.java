package unnamed;

import hg.HG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// The resource helper: screen, images and frames, texts, fonts, colours, random numbers, maths, sound and records
public class GameUtil {
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    // Attributes of an image cell or a global frame: 0 width, 1 height, 2 columns, 3 rows, 4 colour, 5 x offset, 6 y offset, 7 shape
    private static final int[] DEFAULT = { 16, 16, 1, 1, 0x606060, 0, 0, 0 };
    /**
     * Ids in /i must lie in 0..208 for images and 0..255 for frames, or loadAll throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[][] images = new int[209][];
    private static int[][] frames = new int[256][];
    // Placeholder label text ids, keyed by (image << 16 | cell) or by the global frame value
    private static Hashtable labels = new Hashtable();

    private static final String[] LANGUAGES = { "English" };
    private static final String[] TEXT_FILES = { "/gt" };
    private static Hashtable texts = new Hashtable();
    private static Hashtable registered = new Hashtable();
    /**
     * Runtime text ids start at 6 << 16 = 393216; after 65536 distinct texts they run into group
     * 7.
     */
    private static int nextText = 6 << 16;

    private static int[] colors = new int[43];
    private static Font[] fonts = new Font[3];
    private static Random rng = new Random();
    private static int[] savedClip;
    private static ByteArrayOutputStream output;
    private static int outputRecord;
    // Sounds are silent placeholders: only the playing id is kept, while the sound setting is on
    private static int playing = -1;

    protected GameUtil() {}

    ////////////////////////////////////////////////////////////////
    // IMAGES AND FRAMES
    ////////////////////////////////////////////////////////////////

    private static int[] image(int img) {
        // Out-of-range or unloaded ids fall back to DEFAULT, so drawing never fails on a missing
        // entry.
        return img >= 0 && img < images.length && images[img] != null ? images[img] : DEFAULT;
    }

    // A plain frame is a cell of the image (row << 4 | column); 0x4000 | n is entry n of the frame table
    private static int[] frame(int img, int frame) {
        // Plain cells (row << 4 | column) are below 0x4000 and give a negative n; 0x4005 selects
        // frames[5].
        int n = frame - 0x4000;
        return n >= 0 && n < frames.length && frames[n] != null ? frames[n] : image(img);
    }

    public static int spriteWidth(int img) { return image(img)[0]; }
    public static int spriteHeight(int img) { return image(img)[1]; }
    public static int frameWidth(int img, int frame) { return frame(img, frame)[0]; }
    public static int frameHeight(int img, int frame) { return frame(img, frame)[1]; }

    public static int imageAttribute(int img, int index) {
        return index >= 0 && index < 8 ? image(img)[index] : 0;
    }

    public static int frameInfo(int frame, int index) {
        // Passing image -1 means a frame outside the table yields DEFAULT.
        return index >= 0 && index < 8 ? frame(-1, frame)[index] : 0;
    }

    /**
     * Column 0 of the row, e.g. row 3 gives 0x30.
     */
    public static int iconFor(int row) { return row << 4; }

    // The art is missing: no image is loaded
    public static boolean isImageLoaded(int img) { return false; }

    public static void drawSprite(Graphics g, int x, int y, int img) {
        draw(g, x, y, img, 0, -1);
    }

    public static void drawFrame(Graphics g, int x, int y, int img, int frame) {
        draw(g, x, y, img, frame, -1);
    }

    public static void drawFrameAnchored(Graphics g, int x, int y, int img, int frame, int anchor) {
        draw(g, x, y, img, frame, anchor);
    }

    // Places the cell or frame by its offsets (anchor -1) or by a MIDP anchor, then draws its placeholder
    private static void draw(Graphics g, int x, int y, int img, int frame, int anchor) {
        // A negative image draws nothing.
        if (img < 0) {
            return;
        }
        int[] a = frame(img, frame);
        int[] m = image(img);
        if (anchor < 0) {
            x += a[5];
            y += a[6];
        } else {
            // TOP and BASELINE, like LEFT, leave the position as given; only centre and right or
            // bottom anchors shift it.
            x -= (anchor & Graphics.HCENTER) != 0 ? a[0] / 2 : (anchor & Graphics.RIGHT) != 0 ? a[0] : 0;
            y -= (anchor & Graphics.VCENTER) != 0 ? a[1] / 2 : (anchor & Graphics.BOTTOM) != 0 ? a[1] : 0;
        }
        // Global frames are keyed by their own value, other cells by image << 16 | cell, the same
        // keys loadAll builds from L lines.
        Integer label = (Integer) labels.get(new Integer(frame >= 0x4000 ? frame : img << 16 | frame));
        // A frame's colour or shape of -1 falls back to the image's.
        placeholder(g, x, y, a[0], a[1], a[4] != -1 ? a[4] : m[4], a[7] != -1 ? a[7] : m[7],
                label == null ? null : getText(label.intValue()));
    }

    // Shapes: 0 outline, 1 filled box, 2 filled diamond, 3 outlined diamond, 4 rain streak, 5 label only, 6 plain fill;
    // the label is centred on it
    private static void placeholder(Graphics g, int x, int y, int w, int h, int rgb, int shape, String label) {
        // The mask clears bits shifted across channel borders, halving each channel: 0x808080
        // becomes 0x404040.
        int dark = rgb >> 1 & 0x7F7F7F;
        g.setColor(rgb);
        switch (shape) {
        case 1:
            g.fillRect(x, y, w, h);
            g.setColor(dark);
            g.drawRect(x, y, w - 1, h - 1);
            break;
        case 2:
            g.fillTriangle(x, y + h / 2, x + w / 2, y, x + w, y + h / 2);
            g.fillTriangle(x, y + h / 2, x + w / 2, y + h, x + w, y + h / 2);
            g.setColor(dark);
        // Shape 2 falls through here on purpose, so the filled diamond gets its dark outline.
        case 3:
            g.drawLine(x, y + h / 2, x + w / 2, y);
            g.drawLine(x + w / 2, y, x + w, y + h / 2);
            g.drawLine(x + w, y + h / 2, x + w / 2, y + h);
            g.drawLine(x + w / 2, y + h, x, y + h / 2);
            break;
        case 4:
            g.drawLine(x, y, x + w / 8, y + h / 4);
            break;
        case 5:
            break;
        case 6:
            g.fillRect(x, y, w, h);
            break;
        default:
            // Shape 0 and any unknown shape draw the outline.
            g.drawRect(x, y, w - 1, h - 1);
        }
        if (label != null) {
            // on a fill: black or white, whichever shows; bare labels are outlined in the other one
            boolean filled = shape == 1 || shape == 2 || shape == 6;
            // Weights 3:6:1 give a maximum of 2550, so 1280 is about half brightness; 0x606060
            // scores 960 and gets white text.
            boolean light = (rgb >> 16 & 0xFF) * 3 + (rgb >> 8 & 0xFF) * 6 + (rgb & 0xFF) > 1280;
            // Only the bare label (shape 5) gets the outline effect; on unfilled shapes the text
            // takes the shape's own colour.
            drawString(g, x + w / 2, y + h / 2, label, 1, Graphics.HCENTER | Graphics.VCENTER, shape == 5 ? 1 : 0,
                    !filled ? rgb : light ? 0 : 0xFFFFFF, light ? 0 : 0xFFFFFF);
        }
    }

    // The digit art is missing: numbers are drawn with the small font
    public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int img) {
        // The img argument is ignored.
        drawString(g, x, y, String.valueOf(value), 1, anchor, 1, 0xFFFFFF, 0);
    }

    // The 9-slice box: its fill in the image's colour with a double border
    public static void drawBox(Graphics g, int x, int y, int w, int h, int img) {
        int rgb = image(img)[4];
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
        g.setColor(rgb >> 1 & 0x7F7F7F);
        g.drawRect(x, y, w - 1, h - 1);
        // The second border is inset 2 pixels inside the first.
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    public static void drawTrack(Graphics g, int x, int y, int w, int img) {
        // Height and colour come from the image; only the width is the caller's.
        placeholder(g, x, y, w, image(img)[1], image(img)[4], 1, null);
    }

    // True when the point lies in the frame's box, the frame drawn at (dx, dy) from the point
    public static boolean hitTest(int img, int frame, int dx, int dy) {
        int[] a = frame(img, frame);
        int left = dx + a[5];
        int top = dy + a[6];
        // The point sits at (0, 0) relative to the frame's origin; left and top edges count as
        // inside, right and bottom do not.
        return left <= 0 && left + a[0] > 0 && top <= 0 && top + a[1] > 0;
    }

    public static void fillScreen(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // Dims the area: every other line in the current colour
    public static void fillArea(Graphics g, int x, int y, int w, int h) {
        // Lines fall on y, y+2, and so on; an odd h still covers the last row.
        for (int i = y; i < y + h; i += 2) {
            g.drawLine(x, i, x + w - 1, i);
        }
    }

    public static void saveClip(Graphics g) {
        // Only one clip is kept; a second save overwrites the first.
        savedClip = new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
    }

    // Restores the saved clip, or the full screen when none is saved
    public static void resetClip(Graphics g) {
        if (savedClip != null) {
            g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            // Cleared after use, so a second reset without a save restores the full screen.
            savedClip = null;
        } else {
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    ////////////////////////////////////////////////////////////////
    // TEXT
    ////////////////////////////////////////////////////////////////

    // Text id = group << 16 | index; texts registered at run time take group 6 and up
    public static String getText(int id) {
        String text = (String) texts.get(new Integer(id));
        // Unknown ids give an empty string, never null.
        return text != null ? text : "";
    }

    public static int registerText(String text) {
        // The same string always gets the same id; entries are never removed.
        Integer id = (Integer) registered.get(text);
        if (id == null) {
            id = new Integer(nextText++);
            registered.put(text, id);
            texts.put(id, text);
        }
        return id.intValue();
    }

    // Replaces each {key} of the template with its value in the table; unknown keys stay as written
    public static String format(String template, Hashtable values) {
        StringBuffer out = new StringBuffer();
        int start = 0;
        int open;
        while ((open = template.indexOf('{', start)) >= 0) {
            int close = template.indexOf('}', open);
            // An unclosed '{' ends the scan, and the rest is copied unchanged.
            if (close < 0) {
                break;
            }
            Object value = values.get(template.substring(open + 1, close));
            out.append(template.substring(start, open)).append(value != null ? value.toString() : template.substring(open, close + 1));
            start = close + 1;
        }
        return out.append(template.substring(start)).toString();
    }

    // Key names for format() in InfoPanel's two-style texts ({FIRE}, {LSK}, {RSK}, {STAR}, {POUND}, {ARROWS});
    // there a line starting with '*' takes the highlight style
    public static Hashtable createStyles() {
        Hashtable styles = new Hashtable();
        String[] keys = { "FIRE", "LSK", "RSK", "STAR", "POUND", "ARROWS" };
        for (int i = 0; i < keys.length; i++) {
            // The key texts are ids 2.90 to 2.95, in the order of keys.
            styles.put(keys[i], getText(2 << 16 | 90 + i));
        }
        return styles;
    }

    public static Font getFont(int font) {
        // Unknown or unloaded font slots fall back to the default font.
        return font >= 0 && font < fonts.length && fonts[font] != null ? fonts[font] : Font.getDefaultFont();
    }

    public static int fontHeight(int font) { return getFont(font).getHeight(); }

    public static int textWidth(String text, Font font) { return font.stringWidth(text); }

    // Breaks the text at spaces into lines that fit the width (a longer word keeps a line of its own) and at '\n'
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        if (text != null) {
            int lineStart = 0;
            int lastSpace = -1;
            // One step past the end acts as a final '\n', so the last line is always flushed;
            // empty text gives one empty line, null gives none.
            for (int i = 0; i <= text.length(); i++) {
                char c = i < text.length() ? text.charAt(i) : '\n';
                if (c != ' ' && c != '\n') {
                    continue;
                }
                // lastSpace > lineStart demands a break point inside the current line, so a single
                // overlong word is never split.
                if (lastSpace > lineStart && font.substringWidth(text, lineStart, i - lineStart) > width) {
                    lines.addElement(text.substring(lineStart, lastSpace));
                    lineStart = lastSpace + 1;
                }
                if (c == '\n') {
                    lines.addElement(text.substring(lineStart, i));
                    lineStart = i + 1;
                }
                // Set on '\n' as well, but lineStart then passes it, so the newline itself can
                // never be used as a break.
                lastSpace = i;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // Effect 1 outlines the text in rgb2; VCENTER centres it on y
    public static void drawString(Graphics g, int x, int y, String text, int font, int anchor, int effect, int rgb, int rgb2) {
        Font f = getFont(font);
        g.setFont(f);
        if ((anchor & Graphics.VCENTER) != 0) {
            // MIDP drawString rejects VCENTER, so it becomes TOP with y raised by half the font
            // height.
            y -= f.getHeight() / 2;
            anchor &= ~Graphics.VCENTER;
        }
        // MIDP wants one horizontal and one vertical anchor bit together; the missing one defaults
        // to TOP or LEFT.
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if (effect == 1) {
            g.setColor(rgb2);
            // Four copies shifted by one pixel form the outline, and the text is drawn over them.
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(rgb);
        g.drawString(text, x, y, anchor);
    }

    // Ticker state: 0 x, 1 centre y, 2 width, 3 height, 4 anchor, 5 colour, 6 outline colour, 7 scroll offset, 8 pause
    public static int[] prepareTicker(int[] cache, String text, int x, int y, int w, int h, int anchor, int rgb, int rgb2) {
        // cache and text are unused; each call returns fresh state with offset 0 and a 30-draw
        // pause.
        return new int[] { x, y, w, h, anchor, rgb, rgb2, 0, 30 };
    }

    // A label wider than its box scrolls from its start to its end, pausing at the start
    public static void drawTicker(Graphics g, int[] cache, String text, int font) {
        int width = getFont(font).stringWidth(text);
        // The clip is narrowed and left that way; callers restore it themselves.
        g.clipRect(cache[0], cache[1] - cache[3] / 2, cache[2], cache[3]);
        if (width <= cache[2]) {
            // A label that fits is drawn still and its state is left unchanged.
            drawString(g, (cache[4] & Graphics.HCENTER) != 0 ? cache[0] + cache[2] / 2 : cache[0], cache[1], text, font, cache[4], 1, cache[5], cache[6]);
            return;
        }
        drawString(g, cache[0] - cache[7], cache[1], text, font, Graphics.LEFT | Graphics.VCENTER, 1, cache[5], cache[6]);
        if (cache[8] > 0) {
            cache[8]--;
        } else if (cache[7] < width - cache[2]) {
            cache[7] += 2;
        } else {
            cache[7] = 0;
            cache[8] = 30;
        }
    }

    public static int getColor(int index) {
        return index >= 0 && index < colors.length ? colors[index] : 0;
    }

    ////////////////////////////////////////////////////////////////
    // NUMBERS
    ////////////////////////////////////////////////////////////////

    // Both ends inclusive
    public static int random(int low, int high) {
        // random(-2, 2) has 5 outcomes; high < low always returns low.
        return low + randomInt(high - low + 1);
    }

    // [0, bound), 0 when bound <= 0
    public static int randomInt(int bound) {
        // A bound <= 0 returns 0 without drawing from the generator.
        return bound > 0 ? rng.nextInt(bound) : 0;
    }

    public static boolean randomBoolean() {
        return rng.nextInt(2) == 0;
    }

    // Degrees, scaled by 65536
    public static int sin(int angle) {
        // The cast truncates toward zero: sin(90) is 65536 and cos(90) is 0; negative angles keep
        // their sign through %.
        return (int) (Math.sin(Math.toRadians(angle % 360)) * 65536);
    }

    public static int cos(int angle) {
        return (int) (Math.cos(Math.toRadians(angle % 360)) * 65536);
    }

    // Linear from 'from' to 'to' as time goes from 0 to duration
    public static int interpolate(int type, int from, int to, int time, int duration) {
        // type is ignored. 0 to 100 at time 5 of 20 gives 25; (to - from) * time can overflow for
        // large spans.
        return duration <= 0 ? to : from + (to - from) * time / duration;
    }

    // Limits the value to [0, max]; 0 when max < 0
    public static int clamp(int value, int max) {
        // With max < 0 the result is 0.
        return Math.max(0, Math.min(value, max));
    }

    public static int sign(int value) {
        return value > 0 ? 1 : value < 0 ? -1 : 0;
    }

    ////////////////////////////////////////////////////////////////
    // SOUND
    ////////////////////////////////////////////////////////////////

    public static void playSound(int id) {
        // Only the id is remembered, and only while setting 0 is on.
        if (HG.getSetting(0) != 0) {
            playing = id;
        }
    }

    public static void playMusic(int id) {
        playSound(id);
    }

    // Music (a negative event) first, then the chimes and thunder (8-11), then the other sounds
    public static int priority(int id) {
        return id < 0 ? 3 : id >= 8 && id <= 11 ? 2 : 1;
    }

    public static void vibrate(int ms) {
        if (HG.getSetting(1) != 0) {
            Display.getDisplay(HG.midlet).vibrate(ms);
        }
    }

    // Plays the music track of the mode: 0 the menus and the map, 1 the ending
    public static void selectMode(int mode) {
        playMusic(mode);
    }

    // A switched-off sound or vibration stops at once
    public static void applySettings() {
        if (HG.getSetting(0) == 0) {
            playing = -1;
        }
        if (HG.getSetting(1) == 0) {
            // In MIDP, vibrate(0) stops any running vibration.
            Display.getDisplay(HG.midlet).vibrate(0);
        }
    }

    ////////////////////////////////////////////////////////////////
    // RECORDS (record n is the one record of the store "r" + n)
    ////////////////////////////////////////////////////////////////

    private static String name(int record) {
        return new StringBuffer("r").append(record).toString();
    }

    public static void selectSlot(int record) {
        try {
            // Deleting the store empties the slot; a missing store's exception is ignored.
            RecordStore.deleteRecordStore(name(record));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static boolean recordExists(int record) {
        try {
            RecordStore store = RecordStore.openRecordStore(name(record), false);
            // A store that exists but holds no record counts as missing.
            boolean exists = store.getNumRecords() > 0;
            store.closeRecordStore();
            return exists;
        } catch (Exception e) {
            return false;
        }
    }

    // The record's bytes; none when it is missing (reading then fails)
    public static DataInputStream openInput(int record) {
        byte[] data = new byte[0];
        try {
            RecordStore store = RecordStore.openRecordStore(name(record), false);
            try {
                // In RMS the first record added to a new store gets id 1, which closeStream relies
                // on too.
                data = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // A missing record yields an empty stream, and the first read throws EOFException.
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    // Buffers the record; closeStream() writes it
    public static DataOutputStream openOutput(int record) {
        // Only one output at a time: a second call discards a buffer that was never written.
        outputRecord = record;
        output = new ByteArrayOutputStream();
        return new DataOutputStream(output);
    }

    public static void closeStream() {
        try {
            byte[] data = output.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name(outputRecord), true);
            try {
                // Record 1 is overwritten in place, so each store keeps exactly one record.
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // Any failure is swallowed and the data is lost; a second call without openOutput
            // writes nothing.
            e.getMessage();
        }
        output = null;
    }

    ////////////////////////////////////////////////////////////////
    // LOADING
    ////////////////////////////////////////////////////////////////

    public static InputStream openResource(String path) {
        // Class.getResourceAsStream returns null for a missing path, and readLines then throws
        // NullPointerException.
        return GameUtil.class.getResourceAsStream(path);
    }

    // The lines of a UTF-8 resource
    private static Vector readLines(String path) throws java.io.IOException {
        InputStream in = openResource(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        String all = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        for (int start = 0; start < all.length();) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            String line = all.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            // Blank lines are skipped, as are lines whose very first character is '#'; indented
            // '#' lines are kept.
            if (line.trim().length() > 0 && line.charAt(0) != '#') {
                lines.addElement(line);
            }
            start = end + 1;
        }
        return lines;
    }

    // Numbers in the data files: decimal, 0x hex, or a text id written group.index
    private static int number(String s) {
        int dot = s.indexOf('.');
        if (dot > 0) {
            // "2.90" becomes 2 << 16 | 90 = 131162; a leading '.' is not treated as a text id.
            return Integer.parseInt(s.substring(0, dot)) << 16 | Integer.parseInt(s.substring(dot + 1));
        }
        return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
    }

    /**
     * Runs of spaces give no empty words; tabs are not separators.
     */
    private static Vector words(String line) {
        Vector words = new Vector();
        for (int start = 0; start < line.length();) {
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            if (end > start) {
                words.addElement(line.substring(start, end));
            }
            start = end + 1;
        }
        return words;
    }

    // Image and frame metadata, file /i:
    // "I id[-last] width height columns rows colour xOffset yOffset shape",
    // "F n[-last] width height colour xOffset yOffset shape" (colour, shape -1: the image's),
    // "L image frame textId" (the placeholder's label; image -1 for a global frame)
    public static void loadAll() throws java.io.IOException {
        if (HG.instance != null) {
            screenWidth = HG.instance.getWidth();
            screenHeight = HG.instance.getHeight();
        }
        Vector lines = readLines("/i");
        for (int i = 0; i < lines.size(); i++) {
            Vector w = words((String) lines.elementAt(i));
            String kind = (String) w.elementAt(0);
            String ids = (String) w.elementAt(1);
            if (kind.equals("L")) {
                int frame = number((String) w.elementAt(2));
                // For a global frame (>= 0x4000) the ids field is ignored.
                labels.put(new Integer(frame >= 0x4000 ? frame : number(ids) << 16 | frame), new Integer(number((String) w.elementAt(3))));
                continue;
            }
            int[] a = new int[8];
            for (int k = 0, j = 2; k < 8; k++) {
                a[k] = kind.equals("F") && (k == 2 || k == 3) ? 1 : number((String) w.elementAt(j++));
            }
            // "10-12" covers ids 10, 11 and 12, which all share one attribute array.
            int dash = ids.indexOf('-');
            int last = number(dash > 0 ? ids.substring(dash + 1) : ids);
            for (int id = number(dash > 0 ? ids.substring(0, dash) : ids); id <= last; id++) {
                if (kind.equals("I")) {
                    images[id] = a;
                } else {
                    frames[id] = a;
                }
            }
        }
    }

    // "/gt" the texts of the chosen language, "/c" the colours ("index colour"), "/f" the fonts ("id face style size")
    public static void loadData(String path) throws java.io.IOException {
        if (path.equals("/gt")) {
            loadTexts();
            return;
        }
        Vector lines = readLines(path);
        for (int i = 0; i < lines.size(); i++) {
            Vector w = words((String) lines.elementAt(i));
            int index = number((String) w.elementAt(0));
            if (path.equals("/c")) {
                // Colour indexes must be below 43 and font ids below 3.
                colors[index] = number((String) w.elementAt(1));
            } else {
                fonts[index] = Font.getFont(number((String) w.elementAt(1)), number((String) w.elementAt(2)), number((String) w.elementAt(3)));
            }
        }
    }

    // Loader steps with nothing left to do: loadAll and loadData have made the data ready
    public static void prepare() {}
    public static void finish() {}
    public static void setActive(boolean active) {}
    public static void flush() {}
    public static void cleanup() {}

    // Loads the texts of the chosen language: "group.index=text" lines, \n for a line break
    public static void loadTexts() throws java.io.IOException {
        // Clamped into the table, so with a single text file the language is always 0.
        int language = Math.max(0, Math.min(HG.getSetting(8), TEXT_FILES.length - 1));
        Vector lines = readLines(TEXT_FILES[language]);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int eq = line.indexOf('=');
            StringBuffer text = new StringBuffer();
            // A line without '=' makes the key substring throw StringIndexOutOfBoundsException.
            for (int j = eq + 1; j < line.length(); j++) {
                char c = line.charAt(j);
                // Only "\n" is an escape; other backslashes are kept as written.
                if (c == '\\' && j + 1 < line.length() && line.charAt(j + 1) == 'n') {
                    c = '\n';
                    j++;
                }
                text.append(c);
            }
            texts.put(new Integer(number(line.substring(0, eq))), text.toString());
        }
    }

    public static Vector getLanguages() {
        Vector names = new Vector();
        for (int i = 0; i < LANGUAGES.length; i++) {
            names.addElement(LANGUAGES[i]);
        }
        return names;
    }

    public static void selectLanguage(int index) {
        // Only the setting is stored; the texts change at the next loadTexts().
        HG.setSetting(8, index);
    }
}
