/*
 * Holds one match's global state in static fields and drives its lifecycle. startNewGame resets
 * every subsystem and starts play, and finishLevel closes a level once, turning the remaining day
 * time into score. saveGame writes the board and subsystem state to a slot, then returns to the
 * menu, and loadGame reads that state back in the same order. resetAll is the shared teardown used
 * by starting, saving and resuming, and it clears saveData, so callers read saveData before
 * calling it.
 */
package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSession {
    /**
     * Board of the running match; it is null after resetAll. A levelIndex of -1 selects save slot
     * 3, and any other value selects slot 2.
     */
    public static Board saveData;
    public static int score;
    public static int dayTimeLeft;
    public static int checkpointScore;
    public static int levelStartScore;
    public static int levelScoreGain;
    public static int gameSpeed;
    public static int day;
    public static boolean gameStarted;
    public static int weather;
    public static int mapSizeSetting;
    public static int forestSetting;
    public static int enemySetting;

    /**
     * Only weather 2 does more than store the value: it also resets Ambience. Codes 0, 1 and any
     * others only set the field.
     */
    public static void setWeather(int newWeather) {
        weather = newWeather;
        switch (weather) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                Ambience.reset();
                break;
            }
        }
    }

    private static void resetAll() {
        saveData = null;
        Army.resetAll();
        Block.clearAll();
        Animation.reset();
        PathFinder.clearAll();
        Unit.clearAll();
        ProductionQueue.clearAll();
        MatchState.resetState();
        Ambience.resetAll();
        GameController.reset();
        System.gc();
    }

    public static void startNewGame() {
        resetAll();
        ItemData.reset();
        SpawnController.configure(-1, 0, 0, 0, 5, 0, 0, 0);
        gameStarted = true;
    }

    public static void finishLevel() {
        // Ambience.muted doubles as a once-only guard, so a second call before it is cleared
        // leaves the score untouched.
        if (Ambience.muted == true) {
            return;
        }
        Ambience.muted = true;
        GameController.setMode(-1);
        gameSpeed = 1;
        levelStartScore = score;
        if (Army.headquarters != null) {
            // The bonus grows with the days played and shrinks with the time left in the day; e.g.
            // day 2, dayTimeLeft 400 and a DAY of 1000 add 3000 - 400 = 2600.
            score += (day + 1) * MatchState.DAY - dayTimeLeft;
        }
        // Integer division of the gain just earned, so 2600 gives 28; levelStartScore is then
        // zeroed.
        levelScoreGain = (score - levelStartScore) / 90;
        levelStartScore = 0;
    }

    public static void saveGame(boolean withTimeOffset) {
        if (withTimeOffset) {
            // In mode 2, or with no board, the match is not written; progress is stored only when
            // no rewards are pending.
            if (HG.getMode() != 2 && saveData != null) {
                if (saveData.levelIndex != -1) {
                    if (!Rewards.hasRewards()) {
                        Progress.save();
                    }
                }
                GameUtil.selectSlot(saveData.levelIndex != -1 ? 2 : 3);
                try {
                    DataOutputStream output = GameUtil.openOutput(saveData.levelIndex != -1 ? 2 : 3);
                    // The write order must match the read order in loadGame field for field, or
                    // every later value is read misaligned.
                    saveData.save(output);
                    Army.save(output);
                    Unit.save(output);
                    ItemData.save(output);
                    SpawnController.save(output);
                    MatchState.save(output);
                    ProductionQueue.saveQueues(output);
                    output.writeInt(dayTimeLeft);
                    output.writeInt(day);
                    output.writeInt(score);
                    output.writeInt(weather);
                    GameUtil.closeStream();
                } catch (IOException e) {
                    e.getMessage();
                    // On a write failure the slot is selected again and nothing is rethrown, so
                    // the menu transition below still runs.
                    GameUtil.selectSlot(saveData.levelIndex != -1 ? 2 : 3);
                }
            } else if (!Rewards.hasRewards()) {
                Progress.save();
            }
        }
        resetAll();
        HG.setState(HG.MENU, 0, 12288);
    }

    public static void resumeGame(boolean withRewards) {
        // saveData must be non-null here; it is read before resetAll at the end clears it.
        if (saveData.levelIndex != -1) {
            GameUtil.selectSlot(2);
        }
        int slotIndex = saveData.levelIndex;
        if (withRewards) {
            // Out-of-range level indexes, including -1, go straight to the menu without touching
            // progress.
            if (slotIndex < 0 || slotIndex >= Progress.completed.length) {
                HG.setState(HG.MENU, 0, 12288);
            } else {
                if (!PendingState.isPending()) {
                    Rewards.clear();
                    Progress.markUsed(slotIndex);
                    if (!Rewards.hasRewards()) {
                        Progress.save();
                    }
                } else {
                    GameUtil.selectSlot(1);
                }
                if (!Rewards.isDone()) {
                    HG.showDialog(50);
                } else {
                    HG.setState(HG.MAP, 0, 12290);
                }
            }
        } else {
            HG.setState(HG.MAP, 0, 12290);
        }
        resetAll();
    }

    public static void loadGame(int profileIndex) {
        try {
            DataInputStream input = GameUtil.openInput(profileIndex);
            saveData = new Board(input);
            Army.load(input);
            Unit.load(input);
            ItemData.load(input);
            SpawnController.load(input);
            MatchState.load(input);
            ProductionQueue.loadQueues(input);
            dayTimeLeft = input.readInt();
            day = input.readInt();
            // The loaded score also becomes the checkpoint score, so both start equal after a
            // load.
            checkpointScore = (score = input.readInt());
            weather = input.readInt();
        } catch (Throwable e) {
            return;
        }
    }
    private GameSession() {}
}
