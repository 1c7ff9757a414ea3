package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// Goals, constraints and script step of the level, and its day clock
public final class MatchState {
    // Game time of one day in ms (2700 ticks of 30 ms); GameSession.dayTimeLeft counts down the ms left in the day,
    // so finishLevel's (day + 1) * DAY - dayTimeLeft is the game time the level took
    public static final int DAY = 81000;

    /**
     * Level goals: the stage advances only when every one of them is met.
     */
    public static Vector alerts = new Vector();
    /**
     * Constraints of the level: the level fails as soon as one of them is not met.
     */
    public static Vector messages = new Vector();
    public static int turn;
    public static int selected;

    // Set once the level is won or lost: no more checks
    private static boolean finished;
    // Kind-2 units seen at the last tick (-1 = not counted yet)
    private static int kind2Seen = -1;
    // Upkeep not yet paid, in hundredths of a coin (Unit.upkeep() is counted so)
    private static int upkeepDue;

    private MatchState() {}

    // Queues a panel with the heading and every goal and constraint
    public static void showSummary() {
        InfoPanel panel = new InfoPanel();
        panel.addText(GameUtil.getText(selected), 1, 0, 1, 0, 0);
        for (int i = 0; i < alerts.size(); i++) {
            ((LevelGoal) alerts.elementAt(i)).renderLabel(panel);
        }
        for (int i = 0; i < messages.size(); i++) {
            ((LevelGoal) messages.elementAt(i)).renderLabel(panel);
        }
        GameController.enqueueScreen(panel);
    }

    /**
     * kind2Seen must go back to -1, or the next level would take its starting units for new
     * arrivals.
     */
    public static void resetState() {
        alerts.removeAllElements();
        messages.removeAllElements();
        turn = 0;
        selected = 0;
        for (int i = 0; i < LevelScripts.triggeredEvents.length; i++) {
            LevelScripts.triggeredEvents[i] = false;
        }
        GameSession.day = 0;
        GameSession.dayTimeLeft = DAY;
        finished = false;
        kind2Seen = -1;
        upkeepDue = 0;
    }

    // GameSession writes the day and the day clock (dayTimeLeft) itself
    public static void save(DataOutputStream out) throws IOException {
        // The order of fields must match load exactly; changing it breaks existing saves.
        out.writeInt(turn);
        out.writeInt(selected);
        writeGoals(out, alerts);
        writeGoals(out, messages);
        for (int i = 0; i < LevelScripts.triggeredEvents.length; i++) {
            out.writeBoolean(LevelScripts.triggeredEvents[i]);
        }
        out.writeInt(Progress.stage);
        out.writeInt(Progress.stageCount);
        out.writeInt(Progress.stageProgress);
        out.writeInt(Progress.bestScore);
        out.writeInt(Progress.bestTime);
        out.writeInt(upkeepDue);
    }

    public static void load(DataInputStream in) throws IOException {
        turn = in.readInt();
        selected = in.readInt();
        readGoals(in, alerts);
        readGoals(in, messages);
        for (int i = 0; i < LevelScripts.triggeredEvents.length; i++) {
            LevelScripts.triggeredEvents[i] = in.readBoolean();
        }
        Progress.stage = in.readInt();
        Progress.stageCount = in.readInt();
        Progress.stageProgress = in.readInt();
        Progress.bestScore = in.readInt();
        Progress.bestTime = in.readInt();
        upkeepDue = in.readInt();
    }

    private static void writeGoals(DataOutputStream out, Vector goals) throws IOException {
        // The count goes first so that readGoals knows how many goals follow.
        out.writeInt(goals.size());
        for (int i = 0; i < goals.size(); i++) {
            ((LevelGoal) goals.elementAt(i)).writeTo(out);
        }
    }

    private static void readGoals(DataInputStream in, Vector goals) throws IOException {
        // Loading replaces the list; a count of zero or less leaves it empty.
        goals.removeAllElements();
        for (int n = in.readInt(); n > 0; n--) {
            goals.addElement(new LevelGoal(in));
        }
    }

    // One simulation tick of the level: the day clock and the goals
    public static void update() {
        // Mode -1 pauses all checks, and so does a finished level.
        if (finished || GameController.mode == -1) {
            return;
        }
        // A new kind-2 unit (level 6 is lost by it)
        int n = Unit.kind2Units.size();
        // At -1 the first tick only counts, so units present at the start are not taken as new.
        // Only the last added unit is checked, even if several came in one tick.
        if (kind2Seen >= 0 && n > kind2Seen) {
            LevelScripts.checkPhase((Unit) Unit.kind2Units.lastElement());
        }
        kind2Seen = n;

        // The days run once the town has its headquarters
        if (Army.headquarters != null && (GameSession.dayTimeLeft -= 30) <= 0) {
            // Adding DAY keeps any overshoot. From 81000 in steps of 30 the clock reaches exactly
            // 0, so a day is 2700 ticks.
            GameSession.dayTimeLeft += DAY;
            GameSession.day++;
            SpawnController.update();
            LevelScripts.updateLevel();
            for (int i = 0; i < Unit.kind2Units.size(); i++) {
                upkeepDue += ((Unit) Unit.kind2Units.elementAt(i)).upkeep();
            }
            for (int i = 0; i < Unit.kind3Units.size(); i++) {
                upkeepDue += ((Unit) Unit.kind3Units.elementAt(i)).upkeep();
            }
            // Paid in whole coins as far as the money goes; the rest stays due and sours the mood
            upkeepDue -= 100 * ItemData.take(1114112, Math.min(upkeepDue / 100, ItemData.countAt(1114112)));
            // Unpaid upkeep carries over and keeps lowering the mood every day. For example, 350
            // due with 2 coins: 200 is paid, 150 stays due, and mood drops by 1. min() caps the
            // request at the stock, as take gives nothing when asked for more than is held.
            ItemData.changeMood(-(upkeepDue / 100));
            Unit.applyMoodPenalty();
        }

        // Goals are checked every tick, so that the tutorial reacts at once
        boolean met = alerts.size() > 0;
        // An empty goal list is never met; the loop stops at the first unmet goal.
        for (int i = 0; i < alerts.size() && met; i++) {
            met = ((LevelGoal) alerts.elementAt(i)).isMet();
        }
        if (met) {
            LevelScripts.advanceStage();
            // The last stage ends with the winning panel; the others set new goals
            if (GameController.pendingPanels.size() > 0
                    && ((InfoPanel) GameController.pendingPanels.lastElement()).action == Integer.MAX_VALUE) {
                // Set before finishLevel so that later ticks return at once.
                finished = true;
                GameSession.finishLevel();
                GameController.showNextPanel();
            }
            return;
        }
        // Constraints are checked only on ticks when the goals are not all met.
        for (int i = 0; i < messages.size(); i++) {
            if (!((LevelGoal) messages.elementAt(i)).isMet()) {
                finished = true;
                LevelScripts.failStage();
                return;
            }
        }
    }
}
