/*
 * Mutable screen position with its starting y kept in baseY, a speed of 3, and an inactive flag.
 */
package app.game;

public final class ScrollMarker {
    public int y;
    public int x;
    public boolean active;
    public int speed;
    public int baseY;

    public ScrollMarker(int x, int y) {
        speed = 3;
        this.x = x;
        this.y = y;
        this.baseY = y;
        active = false;
    }
}
