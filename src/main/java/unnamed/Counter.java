/*
 * Holds a value plus a capacity; the constructor starts current at the capacity and clears dirty.
 */
package unnamed;

public final class Counter {

    public int capacity;

    public boolean dirty;

    public int value;

    public int current;

    public int stepCount = 3;

    public Counter(int initial, int cap) {
        this.value = initial;
        this.capacity = cap;
        this.current = cap;
        this.dirty = false;
    }
}
