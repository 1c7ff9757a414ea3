/*
 * Each static method passes its arguments unchanged to an inherited GameUtil method and returns
 * that result, so these names share GameUtil's state, and the private constructor keeps the class
 * from being instantiated.
 */
package unnamed;

/**
 * The resource helper under the names GameScreen uses.
 */
public final class Resources extends GameUtil {
    private Resources() {}

    public static int getWidth(int img) { return spriteWidth(img); }
    public static int getHeight(int img) { return spriteHeight(img); }
    public static int getFrameHeight(int img, int frame) { return frameHeight(img, frame); }
    public static int getAttribute(int img, int index) { return imageAttribute(img, index); }
    public static String getString(int id) { return getText(id); }
    public static int getFontHeight(int font) { return fontHeight(font); }
    public static int random(int bound) { return randomInt(bound); }
    /**
     * With two int arguments this call resolves to GameUtil's two-argument random, not to the
     * one-argument random just above.
     */
    public static int randomBetween(int low, int high) { return random(low, high); }
    public static int addString(String text) { return registerText(text); }
    public static void setMode(int mode) { selectMode(mode); }
}
