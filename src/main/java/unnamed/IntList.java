/*
 * Keeps ints in an array that grows on demand; size counts the used slots, and the slots past it
 * are spare capacity.
 */
package unnamed;

/**
 * A growable list of ints.
 */
public final class IntList {
    public int size;

    private int[] values;
    private int growth;

    public IntList() {
        this(8, 8);
    }

    public IntList(int capacity) {
        this(capacity, 8);
    }

    public IntList(int capacity, int growth) {
        // A capacity or growth below 1 is raised to 1, so the array is never empty and growing
        // always adds room.
        this.values = new int[Math.max(1, capacity)];
        this.growth = Math.max(1, growth);
    }

    public final int get(int index) {
        return values[index];
    }

    public final int first() {
        return get(0);
    }

    public final void add(int value) {
        insert(value, size);
    }

    // The value comes first, then the index
    public final void set(int value, int index) {
        values[index] = value;
    }

    public final void insert(int value, int index) {
        if (index < 0 || index > size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        setSize(size + 1);
        System.arraycopy(values, index, values, index + 1, size - 1 - index);
        values[index] = value;
    }

    public final void remove(int index) {
        System.arraycopy(values, index + 1, values, index, size - 1 - index);
        size--;
    }

    public final void setSize(int newSize) {
        if (newSize > values.length) {
            // Grows by at least growth slots: with the default 8 and 8, the ninth add makes a
            // 16-slot array.
            int[] grown = new int[Math.max(newSize, values.length + growth)];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
        // Zeroes slots reused after clear or remove, so a larger size shows zeros, not old values.
        for (int i = size; i < newSize; i++) {
            values[i] = 0;
        }
        size = newSize;
    }

    public final void clear() {
        size = 0;
    }
}
