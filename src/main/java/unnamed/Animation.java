/*
 * Keeps every playing Animation in one static list, so one tickAll call per frame advances them
 * all. play starts a sequence and joins the list, stop leaves it, and tick reads its timing and
 * loop flag from the sequence's first two ints.
 */
package unnamed;

import java.util.Vector;

/**
 * Plays a sequence of frames. A sequence is an int array: ticks per frame,
 * 1 to loop or 0 to play once, then the frames. A finished one-shot shows frame -1.
 */
public final class Animation {
    public static final int[] IDLE = { 12, 1, 0, 1 };
    public static final int[] WALK = { 3, 1, 2, 3, 4, 5 };
    public static final int[] WORK = { 5, 1, 6, 7 };
    public static final int[] HAMMER = { 4, 1, 8, 9 };
    public static final int[] PLANT = { 6, 1, 10, 11 };
    public static final int[] INSIDE = { 10, 1, 0 };
    public static final int[] REST = { 15, 1, 12, 13 };
    public static final int[] COMPLAIN = { 6, 1, 14, 15 };
    public static final int[] SLOT_ACTIVE = { 8, 1, 0, 1, 2 };
    public static final int[] SMOKE = { 4, 0, 0, 1, 2, 3 };

    private static Vector playing = new Vector(32, 16);

    public int frame;

    private int[] sequence;
    private int index;
    private int ticks;

    public Animation() {
    }

    public Animation(Object sequence) {
        play(sequence);
    }

    public final void play(Object sequence) {
        this.sequence = (int[]) sequence;
        index = 0;
        ticks = 0;
        // A null sequence shows frame 0 and stays out of the list.
        if (this.sequence == null) {
            frame = 0;
            stop();
            return;
        }
        frame = this.sequence[2];
        if (!playing.contains(this)) {
            playing.addElement(this);
        }
    }

    public final void stop() {
        playing.removeElement(this);
    }

    public final void finish() {
        stop();
        sequence = null;
    }

    private void tick() {
        // For WALK {3,1,2,3,4,5}, every third tick steps to the next of its four frames, and after
        // frame 5 it wraps to frame 2.
        if (++ticks < sequence[0]) {
            return;
        }
        ticks = 0;
        if (++index >= sequence.length - 2) {
            // A one-shot such as SMOKE shows -1 after 16 ticks (four frames of four ticks each)
            // and leaves the list.
            if (sequence[1] == 0) {
                frame = -1;
                stop();
                return;
            }
            index = 0;
        }
        frame = sequence[2 + index];
    }

    // Advances every playing animation by one tick
    public static void tickAll() {
        for (int i = playing.size() - 1; i >= 0; i--) {
            // A tick may stop its own animation and remove it; going backwards means no other
            // entry is skipped.
            if (i < playing.size()) {
                ((Animation) playing.elementAt(i)).tick();
            }
        }
    }

    public static void reset() {
        playing.removeAllElements();
    }
}
