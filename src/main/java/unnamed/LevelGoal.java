/*
 * Represents one level objective as a type code, a text id for its label, a target value and an
 * optional sub-index. isMet compares the target with live state read from Unit, Army, ItemData,
 * Progress and GameSession. renderLabel draws the label with the current and target numbers, in a
 * color chosen by isMet, so both switches must agree on each type code. writeTo and the stream
 * constructor carry the fields in one fixed order. An unknown type code renders nothing and is
 * never met.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LevelGoal {

    private int type;
    private int labelId;
    private int value;
    /**
     * Optional second index. For types 16384 and 20480 it picks one of the three Army columns, and
     * null means their sum; for 24576 it is the required target count.
     */
    private Integer subIndex;

    public final void renderLabel(InfoPanel panel) {
        // Color 23 marks a met goal and color 24 an unmet one.
        int color = isMet() ? GameUtil.getColor(23) : GameUtil.getColor(24);
        switch (type) {
            case 0: {
                // The line reads: label, text 65559, a space, current progress capped at the
                // target, text 65562, then the target; e.g. 7 held against a target of 5 is shown
                // as 5.
                panel.addText(new StringBuffer().append(GameUtil.getText(labelId))
                        .append(GameUtil.getText(65559)).append(' ')
                        .append(Math.min(ItemData.amount(ItemData.encode(value)), ItemData.amount(value)))
                        .append(GameUtil.getText(65562)).append(ItemData.amount(value)).toString(),
                        2, 0, 1, color, color);
                break;
            }
            case 4096: {
                panel.addText(new StringBuffer().append(GameUtil.getText(labelId))
                        .append(GameUtil.getText(65559)).append(' ')
                        .append(Math.min(Unit.workers.size(), value))
                        .append(GameUtil.getText(65562)).append(value).toString(),
                        2, 0, 1, color, color);
                break;
            }
            case 8192: {
                panel.addText(new StringBuffer().append(GameUtil.getText(labelId))
                        .append(GameUtil.getText(65559)).append(' ')
                        .append(Math.min(Progress.stage, value))
                        .append(GameUtil.getText(65562)).append(value).toString(),
                        2, 0, 1, color, color);
                break;
            }
            case 12288: {
                panel.addText(new StringBuffer().append(GameUtil.getText(labelId))
                        .append(GameUtil.getText(65559)).append(' ')
                        .append(Math.min(ItemData.percent, value))
                        .append(GameUtil.getText(65562)).append(value).toString(),
                        2, 0, 1, color, color);
                break;
            }
            case 16384: {
                int qty;
                StringBuffer buf = new StringBuffer().append(GameUtil.getText(labelId)).append(GameUtil.getText(65559)).append(' ');
                if (subIndex != null) {
                    // Count types show the real count uncapped and always print 1 as the target,
                    // matching isMet's test of more than zero.
                    qty = Army.unitCounts[value][subIndex.intValue()];
                    buf.append(qty);
                } else {
                    qty = Army.unitCounts[value][0]
                            + Army.unitCounts[value][1]
                            + Army.unitCounts[value][2];
                    buf.append(qty);
                }
                buf.append(GameUtil.getText(65562)).append(1);
                panel.addText(buf.toString(), 2, 0, 1, color, color);
                break;
            }
            case 20480: {
                int qty;
                StringBuffer buf = new StringBuffer().append(GameUtil.getText(labelId)).append(GameUtil.getText(65559)).append(' ');
                if (subIndex != null) {
                    // Same layout as 16384, but reads Army.unitMaxes instead of unitCounts.
                    qty = Army.unitMaxes[value][subIndex.intValue()];
                    buf.append(qty);
                } else {
                    qty = Army.unitMaxes[value][0]
                            + Army.unitMaxes[value][1]
                            + Army.unitMaxes[value][2];
                    buf.append(qty);
                }
                buf.append(GameUtil.getText(65562)).append(1);
                panel.addText(buf.toString(), 2, 0, 1, color, color);
                break;
            }
            case 24576: {
                panel.addText(new StringBuffer().append(GameUtil.getText(labelId))
                        .append(GameUtil.getText(65559)).append(' ')
                        .append(Math.min(Army.unitCounts[value][0] + Army.unitCounts[value][1] + Army.unitCounts[value][2], subIndex.intValue()))
                        .append(GameUtil.getText(65562)).append(subIndex.intValue()).toString(),
                        2, 0, 1, color, color);
                break;
            }
            case 36864: {
                panel.addText(new StringBuffer().append(GameUtil.getText(labelId))
                        .append(GameUtil.getText(65559)).append(' ')
                        .append(Math.min(Progress.bestScore, value))
                        .append(GameUtil.getText(65562)).append(value).toString(),
                        2, 0, 1, color, color);
                break;
            }
            case 40960: {
                panel.addText(new StringBuffer().append(GameUtil.getText(labelId))
                        .append(GameUtil.getText(65559)).append(' ')
                        .append(Math.min(Progress.bestTime, value))
                        .append(GameUtil.getText(65562)).append(value).toString(),
                        2, 0, 1, color, color);
                break;
            }
            case 45056: {
                panel.addText(new StringBuffer().append(GameUtil.getText(labelId))
                        .append(GameUtil.getText(65559)).append(' ')
                        .append(Unit.kind4Units.size())
                        .toString(),
                        2, 0, 1, color, color);
                break;
            }
            case 49152: {
                panel.addText(new StringBuffer().append(GameUtil.getText(labelId))
                        .append(GameUtil.getText(65559)).append(' ')
                        .append(value - GameSession.day)
                        .toString(),
                        2, 0, 1, color, color);
                break;
            }
            case 53248: {
                panel.addText(new StringBuffer().append(GameUtil.getText(labelId))
                        .append(GameUtil.getText(65559)).append(' ')
                        .append(value - GameSession.day)
                        .toString(),
                        2, 0, 1, color, color);
                break;
            }
        }
    }

    public final boolean isMet() {
        switch (type) {
            case 0: {
                // Met when the amount under the encoded item key reaches the amount under value
                // itself.
                if (ItemData.amount(ItemData.encode(value)) >= ItemData.amount(value)) {
                    return true;
                }
                break;
            }
            case 4096: {
                if (Unit.workers.size() >= value) {
                    return true;
                }
                break;
            }
            case 8192: {
                if (Progress.stage >= value) {
                    return true;
                }
                break;
            }
            case 12288: {
                if (ItemData.percent >= value) {
                    return true;
                }
                break;
            }
            case 16384: {
                if (subIndex != null) {
                    // Any nonzero entry meets the goal; without subIndex, the three columns [0],
                    // [1] and [2] are summed.
                    if (Army.unitCounts[value][subIndex.intValue()] > 0) {
                        return true;
                    }
                } else {
                    if (Army.unitCounts[value][0] + Army.unitCounts[value][1] + Army.unitCounts[value][2] > 0) {
                        return true;
                    }
                }
                break;
            }
            case 20480: {
                if (subIndex != null) {
                    if (Army.unitMaxes[value][subIndex.intValue()] > 0) {
                        return true;
                    }
                } else {
                    if (Army.unitMaxes[value][0] + Army.unitMaxes[value][1] + Army.unitMaxes[value][2] > 0) {
                        return true;
                    }
                }
                break;
            }
            case 24576: {
                // The total across the three columns must reach subIndex, e.g. 2+1+0 = 3 meets a
                // target of 3.
                if (Army.unitCounts[value][0] + Army.unitCounts[value][1] + Army.unitCounts[value][2] >= subIndex.intValue()) {
                    return true;
                }
                break;
            }
            case 36864: {
                if (Progress.bestScore >= value) {
                    return true;
                }
                break;
            }
            case 40960: {
                // Strictly below: a bestTime equal to value does not meet the goal, unlike the >=
                // tests used for score and stage.
                if (Progress.bestTime < value) {
                    return true;
                }
                break;
            }
            case 45056: {
                if (Unit.kind4Units.size() == 0) {
                    return true;
                }
                break;
            }
            case 49152: {
                // Day must be past value, e.g. value 5 is met from day 6 on.
                if (GameSession.day > value) {
                    return true;
                }
                break;
            }
            case 53248: {
                // Met only while day is below value, so it fails from day value onward.
                if (GameSession.day < value) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Writes type, labelId, value, a presence flag, and the sub-index only when present. The
     * stream constructor reads the same sequence, so the two must change together.
     */
    public final void writeTo(DataOutputStream output) throws IOException {
        output.writeInt(type);
        output.writeInt(labelId);
        output.writeInt(value);
        output.writeBoolean(subIndex != null);
        if (subIndex != null) {
            output.writeInt(subIndex.intValue());
        }
    }

    public LevelGoal(DataInputStream input) throws IOException {
        type = input.readInt();
        labelId = input.readInt();
        value = input.readInt();
        if (input.readBoolean()) {
            // A false flag leaves subIndex null, restoring the summed form for types 16384 and
            // 20480.
            subIndex = new Integer(input.readInt());
        }
    }

    public LevelGoal(int type, int labelId, int value, Integer idx) {
        this.type = type;
        this.labelId = labelId;
        this.value = value;
        this.subIndex = idx;
    }

    private LevelGoal() {
    }
}
