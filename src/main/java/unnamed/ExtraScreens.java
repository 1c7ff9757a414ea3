package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// The trial: its counters (record 4) and its pages 49 (about the trial) and 50 (a limit reached), layout 4
public final class ExtraScreens {
    // campaign levels the trial lets a player win, the tutorial included
    public static final int TRIAL_LEVELS = 3;
    // campaign levels and free games the trial lets a player start, over all starts
    public static final int CAMPAIGN_PLAYS = 5;
    public static final int FREE_PLAYS = 3;

    public static boolean restricted = true;
    public static int firstEntryCount = CAMPAIGN_PLAYS;
    public static int secondEntryCount = FREE_PLAYS;

    // the paid state: no main code sets it, only a test's own call
    static boolean paid;

    static void loadCounts() {
        firstEntryCount = CAMPAIGN_PLAYS;
        secondEntryCount = FREE_PLAYS;
        if (!GameUtil.recordExists(4)) {
            return;
        }
        try {
            DataInputStream in = GameUtil.openInput(4);
            firstEntryCount = in.readInt();
            secondEntryCount = in.readInt();
        } catch (Throwable e) {
            firstEntryCount = secondEntryCount = 0;
        }
    }

    // a new game starts in the city: a campaign level (levelIndex >= 0) or a free game (-1) uses one play
    public static void countPlay(int levelIndex) {
        if (!restricted) {
            return;
        }
        if (levelIndex == -1) {
            secondEntryCount--;
        } else {
            firstEntryCount--;
        }
        GameUtil.selectSlot(4);
        try {
            DataOutputStream out = GameUtil.openOutput(4);
            out.writeInt(firstEntryCount);
            out.writeInt(secondEntryCount);
            GameUtil.closeStream();
        } catch (IOException e) {
            GameUtil.selectSlot(4);
        }
    }

    private static int[] text(int index) {
        return new int[] { 101, 0, 0, (3 << 16) | index, 17 };
    }

    private static int[] count(int index, int value) {
        String line = new StringBuffer().append(GameUtil.getText((3 << 16) | index)).append(' ').append(value).toString();
        return new int[] { 101, 0, 0, GameUtil.registerText(line), 17 };
    }

    public static void fillPage(MenuScreen menu, int page) {
        if (page == 49) {
            menu.addItem(text(21));
            menu.addItem(count(22, firstEntryCount));
            menu.addItem(count(23, secondEntryCount));
            menu.addItem(count(24, TRIAL_LEVELS));
        } else {
            menu.addItem(text(27));
            menu.addItem(text(28));
            // a way back also where the page opens as a dialog (the map, after the trial's last level)
            menu.rightCommand = 4101;
            menu.rightCommandArg = 16514;
        }
        // the buy page of the platform (event 18: HG.runCommand(24577, url text))
        menu.addItem(new int[] { 201, 0, 0, (3 << 16) | 25, 18, (3 << 16) | 26 });
    }

    public static void paintBackground(Graphics g) {
        GameUtil.fillScreen(g, GameUtil.getColor(9));
    }

    public static void paintPage(Graphics g, MenuScreen menu) {
        int border = GameUtil.spriteWidth(113);
        int top = GameUtil.spriteHeight(113);
        GameUtil.drawBox(g, menu.leftOffset - border, menu.topOffset - top, GameUtil.screenWidth - menu.leftOffset - menu.rightOffset + 2 * border,
                GameUtil.screenHeight - menu.topOffset - menu.bottomOffset + 2 * top, 113);
    }

    public static void paintOverlay(Graphics g, MenuScreen menu) {
        if (menu.leftCommand != -1) {
            GameUtil.drawFrame(g, 0, menu.leftArrowY, 150, menu.leftCommandArg);
        }
        if (menu.rightCommand != -1) {
            GameUtil.drawFrame(g, menu.rightArrowX, menu.rightArrowY, 150, menu.rightCommandArg);
        }
    }

    private ExtraScreens() {}
}
