/*
 * Keeps up to a fixed number of ints in insertion order, and every public method is synchronized
 * on the instance. Values enter only through add, which silently drops them when the list is full
 * or, unless duplicates are allowed, already present. Lookups, last and toArray read only the
 * first count slots of the array.
 */
package app.codec;

public class BoundedIntList {

    public BoundedIntList(int limit) {
        this(limit, false);
    }

    private static void noOp() {

    }

    /**
     * The limit becomes the fixed array length and cannot grow later; zero or a negative limit is
     * rejected.
     */
    public BoundedIntList(int limit, boolean allowsDuplicates) {
        super();
        if (limit <= 0) {
            throw new IllegalArgumentException("maxCount <= 0");
        }
        this.values = new int[limit];
        this.allowDuplicates = allowsDuplicates;
    }

    public synchronized void clear() {
        // Only the count is reset; old values stay in the array but lie outside every read.
        this.count = 0;
    }

    public synchronized int last() {
        if (this.count > 0) {
            return this.values[this.count - 1];
        } else {
            throw new IllegalStateException("has no location.");
        }
    }

    public synchronized boolean allowsDuplicates() {
        return this.allowDuplicates;
    }

    /**
     * Returns nothing either way, so callers cannot tell a drop from a store. Example, limit 2
     * without duplicates: add 5, add 5, add 7 gives [5, 7], and a following add 9 is ignored.
     */
    public synchronized void add(int value) {
        if (this.count < this.values.length) {
            boolean isExist = false;
            // unless duplicates are allowed, a value already present is not added again
            if (!this.allowDuplicates) {
                for (int i = 0; i < count; i++) {
                    if (this.values[i] == value) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (!isExist) {
                this.values[this.count++] = value;
            }
        }
    }

    public synchronized boolean contains(int value) {
        for (int i = 0; i < this.count; i++) {
            if (this.values[i] == value) {
                return true;
            }
        }
        return false;
    }

    public synchronized int size() {
        return this.count;
    }

    public synchronized int capacity() {
        return this.values.length;
    }

    public synchronized int[] toArray() {
        int[] result = new int[this.count];
        for (int i = 0; i < result.length; i++) {
            result[i] = this.values[i];
        }
        return result;
    }

    private int count = 0;
    private final boolean allowDuplicates;
    private final int[] values;

    /**
     * Both bounds are inclusive and may be equal; e.g. values [3, 9] with range 4..9 returns true
     * because of 9.
     */
    public synchronized boolean containsInRange(int fromInclusive, int toInclusive) {
        if (fromInclusive > toInclusive) {
            throw new IllegalArgumentException("start > end");
        }
        for (int i = 0; i < this.count; i++) {
            int currentValue = this.values[i];
            if (fromInclusive <= currentValue && currentValue <= toInclusive) {
                return true;
            }
        }
        return false;
    }

}
