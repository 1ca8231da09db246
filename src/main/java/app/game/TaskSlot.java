/*
 * Holds a Task together with its index, count and value; label starts empty.
 */
package app.game;

public final class TaskSlot {

    public Task task;
    public int index;
    public String label = "";
    public int count;
    public int value;
}
