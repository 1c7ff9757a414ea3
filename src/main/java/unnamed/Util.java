/*
 * Each static method forwards to an inherited GameUtil method and returns its result.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The resource helper under the names MenuScreen uses.
 */
public final class Util extends GameUtil {
    private Util() {}

    public static int imageWidth(int img) { return spriteWidth(img); }
    public static int imageHeight(int img) { return spriteHeight(img); }
    public static int imageInfo(int img, int index) { return imageAttribute(img, index); }
    public static void drawImage(Graphics g, int x, int y, int img) { drawSprite(g, x, y, img); }
    /**
     * The localized flag is ignored, so the text is registered the same way either way.
     */
    public static int addText(String text, boolean localized) { return registerText(text); }
    /**
     * Passes record to selectSlot and does nothing else.
     */
    public static void deleteRecord(int record) { selectSlot(record); }
}
