package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSession {
    public static Board saveData;
    public static int score;
    public static int timeOffset;
    public static int checkpointScore;
    public static int levelStartScore;
    public static int levelScoreGain;
    public static int levelDone;
    public static int level;
    public static boolean gameStarted;
    public static int state;
    public static int firstSetting;
    public static int secondSetting;
    public static int thirdSetting;

    public static void setState(int newState) {
        state = newState;
        switch (state) {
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
        if (Ambience.muted == true) {
            return;
        }
        Ambience.muted = true;
        GameController.setMode(-1);
        levelDone = 1;
        levelStartScore = score;
        if (Army.headquarters != null) {
            score += (level + 1) * 81000 - timeOffset;
        }
        levelScoreGain = (score - levelStartScore) / 90;
        levelStartScore = 0;
    }

    public static void saveGame(boolean withTimeOffset) {
        if (withTimeOffset) {
            if (HG.getMode() != 2 && saveData != null) {
                if (saveData.levelIndex != -1) {
                    if (!Rewards.hasRewards()) {
                        Progress.save();
                    }
                }
                GameUtil.selectSlot(saveData.levelIndex != -1 ? 2 : 3);
                try {
                    DataOutputStream output = GameUtil.openOutput(saveData.levelIndex != -1 ? 2 : 3);
                    saveData.save(output);
                    Army.save(output);
                    Unit.save(output);
                    ItemData.save(output);
                    SpawnController.save(output);
                    MatchState.save(output);
                    ProductionQueue.saveQueues(output);
                    output.writeInt(timeOffset);
                    output.writeInt(level);
                    output.writeInt(score);
                    output.writeInt(state);
                    GameUtil.closeStream();
                } catch (IOException e) {
                    e.getMessage();
                    GameUtil.selectSlot(saveData.levelIndex != -1 ? 2 : 3);
                }
            } else if (!Rewards.hasRewards()) {
                Progress.save();
            }
        }
        resetAll();
        HG.setState(0, 0, 12288);
    }

    public static void resumeGame(boolean withRewards) {
        if (saveData.levelIndex != -1) {
            GameUtil.selectSlot(2);
        }
        int slotIndex = saveData.levelIndex;
        if (withRewards) {
            if (slotIndex < 0 || slotIndex >= Progress.completed.length) {
                HG.setState(0, 0, 12288);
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
                    HG.setState(4, 0, 12290);
                }
            }
        } else {
            HG.setState(4, 0, 12290);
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
            timeOffset = input.readInt();
            level = input.readInt();
            checkpointScore = (score = input.readInt());
            state = input.readInt();
        } catch (Throwable e) {
            return;
        }
    }
    private GameSession() {}
}
