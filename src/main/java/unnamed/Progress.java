package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Campaign progress, kept in record 1
public final class Progress {
    public static byte turns;
    public static byte upgradePoints;
    /**
     * These four arrays have one entry per level, and the loops size all of them by
     * completed.length, so they must stay the same length.
     */
    public static byte[] upgrades = new byte[15];
    public static byte[] skins = new byte[15];
    public static byte[] bonuses = new byte[15];
    public static boolean[] completed = new boolean[15];
    public static int gold;
    // research stages of the level being played (kept with the level by MatchState)
    public static int stage;
    public static int stageCount;
    public static int stageProgress;
    // enemy buildings destroyed / own buildings lost in the level being played
    public static int bestScore;
    public static int bestTime;

    // a new campaign: the intro panel, then the tutorial
    public static void reset() {
        turns = 0;
        upgradePoints = 0;
        gold = 0;
        for (int i = 0; i < completed.length; i++) {
            upgrades[i] = 0;
            skins[i] = 0;
            completed[i] = false;
            // no bonus units for the tutorial, nor for level 6, which is lost when a kind-2 unit appears
            bonuses[i] = (byte) (i == 0 || i == 6 ? -1 : 0);
        }
        stage = stageCount = stageProgress = bestScore = bestTime = 0;
        GameScreen.introMode = 0;
        GameScreen.spinDone = false;
        GameScreen.selectedLevel = 0;
    }

    /**
     * Record layout: turns, upgradePoints, gold, then for each level completed, upgrade, skin and
     * bonus. load reads them in this order.
     */
    public static void save() {
        GameUtil.selectSlot(1);
        try {
            DataOutputStream out = GameUtil.openOutput(1);
            out.writeByte(turns);
            out.writeByte(upgradePoints);
            out.writeInt(gold);
            for (int i = 0; i < completed.length; i++) {
                out.writeBoolean(completed[i]);
                out.writeByte(upgrades[i]);
                out.writeByte(skins[i]);
                out.writeByte(bonuses[i]);
            }
            GameUtil.closeStream();
        } catch (IOException e) {
            GameUtil.selectSlot(1);
        }
    }

    // continue a campaign: the map without a spin
    public static void load() {
        try {
            DataInputStream in = GameUtil.openInput(1);
            turns = in.readByte();
            upgradePoints = in.readByte();
            gold = in.readInt();
            for (int i = 0; i < completed.length; i++) {
                completed[i] = in.readBoolean();
                upgrades[i] = in.readByte();
                skins[i] = in.readByte();
                bonuses[i] = in.readByte();
            }
        } catch (Throwable e) {
            reset();
            return;
        }
        GameScreen.introMode = -1;
        GameScreen.spinDone = true;
    }

    // a won level: done, two turns and an upgrade point, and the wheel again on the map
    public static void markUsed(int level) {
        completed[level] = true;
        // A bonus of -1 makes getValue give 0, so a won level brings no more bonus units.
        bonuses[level] = -1;
        turns += 2;
        upgradePoints += 1;
        GameScreen.selectedLevel = level;
        // after the tutorial the explaining panels come with the first spin; level 5 has its own panel
        GameScreen.introMode = level == 0 ? 1 : level == 5 ? 5 : -1;
        GameScreen.spinDone = false;
    }

    // the start of a campaign level: its own counters, and its map upgrades raise the starting mood
    public static void flushSlot(int level) {
        stage = 0;
        stageProgress = 0;
        // One research stage per label.
        stageCount = LabelText.labels.length;
        bestScore = 0;
        bestTime = 0;
        // Each map upgrade adds 5 points, capped at 100. For example, 60 with 3 upgrades gives 75.
        ItemData.percent = Math.min(100, ItemData.percent + 5 * upgrades[level]);
    }

    // own: extra kind-2 units a level starts with (its bonus chests); !own: enemy strength of a preset
    public static int getValue(int index, boolean own) {
        if (own) {
            // Index -1 and bonuses of 0 or -1 all give 0.
            return index >= 0 && bonuses[index] > 0 ? bonuses[index] : 0;
        }
        return 5 * index;
    }

    private Progress() {}
}
