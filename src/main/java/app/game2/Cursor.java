/*
 * Holds a pointer's speed, its starting point, its current vertical position, and whether a drag
 * is underway.
 */
package app.game2;

public final class Cursor {
    public int speed;

    public int originX, originY;

    public int currentY;

    public boolean dragging;

    public Cursor(int baseX, int baseY) {
        this.speed = 3;
        originX = baseX;
        originY = baseY;
        currentY = baseY;
        dragging = false;
    }
}
