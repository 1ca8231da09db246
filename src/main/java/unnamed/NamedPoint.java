/*
 * A named point with short coordinates and a visibility flag that starts false.
 */
package unnamed;

public final class NamedPoint {
    public short x;
    public short y;
    public boolean visible = false;
    public String name;

    public NamedPoint(String name, short x, short y) {
        this.x = x;
        this.y = y;
        this.name = name;
    }
}
