/*
 * Mutable point with optional size, flags and level fields; both constructors set only x and y,
 * leaving the rest at 0.
 */
package unnamed;

public final class Point
{

    public int x;
    public int y;
    public int width;
    public int height;
    public int flags = 0;

    public int level;

    public Point() {
        x = 0;
        y = 0;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
