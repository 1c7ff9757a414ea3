package unnamed;

import hg.HG;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// A queued message box: text, camera target, style, timer and the action LevelScripts.handleEvent runs when it closes
public final class InfoPanel {
    // Time the camera takes to reach its target, in ms
    private static final int PAN = 600;

    // 0 plain hint, 1 and 2 the two speakers, 3 the other side; 1 and 3 sit at the top of the screen
    public int alignment;
    // Text panels ignore the close keys for this many ms; panels without text close this long after the camera arrives
    public int duration;
    public int action;
    public TextScroller textBox;

    private Army from;
    private Army to;
    private int startTime;
    private int startX;
    private int startY;

    public InfoPanel() {}

    public final void addText(String text, int font, int effect, int anchor, int color, int color2) {
        if (textBox == null) {
            textBox = new TextScroller(GameUtil.screenWidth - 16 - 2 * GameUtil.spriteWidth(113), GameUtil.screenHeight / 4, 0);
        }
        // This layout is the one the normal and highlight arrays of addLocalizedText use: anchor,
        // two -1 slots, font, effect and the two colours.
        textBox.addText(text, new int[] { anchor, -1, -1, font, effect, color, color2 });
    }

    // Text with the markup of GameUtil.format: one paragraph per line, a paragraph starting with '*' uses the highlight style
    public final void addLocalizedText(String text, int[] normal, int[] highlight, Hashtable table) {
        String all = GameUtil.format(text, table);
        int start = 0;
        // The <= also runs for the paragraph after a trailing newline: "a\n" adds "a" and then an
        // empty line, and empty text adds one empty line.
        while (start <= all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            String line = all.substring(start, end);
            int[] style = line.startsWith("*") ? highlight : normal;
            if (style == highlight) {
                line = line.substring(1);
            }
            addText(line, style[3], style[4], style[0], style[5], style[6]);
            start = end + 1;
        }
    }

    // Names what the research stage just finished brings (LabelText.labels holds one text per stage)
    public final void addHighlights() {
        int stage = Progress.stage - 1;
        if (stage >= 0 && stage < LabelText.labels.length) {
            addText(GameUtil.getText(LabelText.labels[stage]), 1, 0, 1, GameUtil.getColor(30), GameUtil.getColor(30));
        }
    }

    public final void setTo(Army target) {
        to = target;
    }

    public final void setFrom(Army start) {
        from = start;
    }

    public final void startTimer() {
        startTime = HG.ticks;
        // With a start army the camera jumps there first, so the pan starts from it.
        if (from != null) {
            GameController.cameraX = cameraX(from);
            GameController.cameraY = cameraY(from);
        }
        startX = GameController.cameraX;
        startY = GameController.cameraY;
    }

    // Pans the camera to the target; a panel without text closes itself when its time is up
    public final void updateTimer() {
        int time = HG.ticks - startTime;
        if (to != null) {
            int t = Math.min(time, PAN);
            // Multiplying before dividing keeps the integer steps exact: at 300 ms the camera is
            // at startX plus half the distance.
            GameController.cameraX = startX + (cameraX(to) - startX) * t / PAN;
            GameController.cameraY = startY + (cameraY(to) - startY) * t / PAN;
        }
        // Text panels never close here, only by the close keys. A panel with a target and no text
        // waits the 600 ms pan plus duration.
        if (textBox == null && time >= (to != null ? PAN : 0) + duration) {
            GameController.showNextPanel();
        }
    }

    // Camera position that centres the army (the formula of GameController's '#' key)
    private static int cameraX(Army a) {
        // For gridX 1 and gridY 2 this gives 132 minus half the screen width, and cameraY gives 22
        // minus half the screen height.
        return a.gridX * 44 + a.gridY * 44 - GameUtil.screenWidth / 2;
    }

    private static int cameraY(Army a) {
        return a.gridY * 22 - a.gridX * 22 - GameUtil.screenHeight / 2;
    }

    public final void draw(Graphics g) {
        if (textBox == null) {
            return;
        }
        int h = GameUtil.spriteHeight(113) + textBox.height;
        int y = alignment == 1 || alignment == 3 ? GameUtil.spriteHeight(107)
                : GameUtil.screenHeight - GameUtil.spriteHeight(150) - h;
        GameUtil.drawBox(g, 8, y, GameUtil.screenWidth - 16, h, 113);
        textBox.draw(g, GameUtil.screenWidth / 2, y + GameUtil.spriteHeight(113) / 2, 17);
        // More text below
        if (textBox.scrollY + textBox.height < textBox.contentHeight) {
            GameUtil.drawFrameAnchored(g, GameUtil.screenWidth / 2, y + h, 165, 2, 3);
        }
    }

    // Fire and the left soft key close the panel (its action runs), up and down scroll the text
    public final boolean handleKey(int key) {
        switch (key) {
        case 6:
        case 7:
            // Before duration has passed, the close keys are swallowed without closing.
            if (HG.ticks - startTime >= duration) {
                GameController.showNextPanel();
            }
            return true;
        case 2:
        case 5:
            // Without text, the scroll keys are left to the caller.
            if (textBox == null) {
                return false;
            }
            textBox.setStep(0, key == 2 ? -2 : 2);
            return true;
        default:
            return false;
        }
    }

    public final boolean resetScroll() {
        if (textBox == null) {
            return false;
        }
        textBox.setStep(0, 0);
        return true;
    }
}
