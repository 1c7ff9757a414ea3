/*
 * Every static method forwards its arguments, in the same order, to an inherited GameUtil method
 * and returns its result where there is one. Drawing, text, colour and random calls under these
 * names therefore act on GameUtil's shared state.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The resource helper under the names GameController, LevelScripts, SpawnController and TextScroller use.
 */
public final class Sprites extends GameUtil {
    private Sprites() {}

    public static int width(int img) { return spriteWidth(img); }
    public static int height(int img) { return spriteHeight(img); }
    public static String text(int id) { return getText(id); }
    public static int color(int index) { return getColor(index); }
    public static int random(int bound) { return randomInt(bound); }
    public static void drawImage(Graphics g, int x, int y, int img) { drawSprite(g, x, y, img); }
    public static void drawBar(Graphics g, int x, int y, int w, int img) { drawTrack(g, x, y, w, img); }
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int img) { drawBox(g, x, y, w, h, img); }
    /**
     * All nine arguments, both colours included, go through in the order given, and none is
     * checked here.
     */
    public static void drawText(Graphics g, int x, int y, String text, int font, int anchor, int effect, int rgb, int rgb2) { drawString(g, x, y, text, font, anchor, effect, rgb, rgb2); }
    public static int lineHeight(int font) { return fontHeight(font); }
    /**
     * Returns whatever createStyles returns on each call, and nothing is cached here.
     */
    public static Hashtable textTable() { return createStyles(); }
    public static void restoreClip(Graphics g) { resetClip(g); }
}
