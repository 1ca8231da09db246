/*
 * Plain mutable holder for a rectangle's position and size as 16-bit shorts, all set by the
 * constructor.
 */
package app.game2;

/**
 * A small rectangle with short coordinates.
 */
public final class ShortBox {
    public short x;
    public short y;
    public short width;
    public short height;

    public ShortBox(short x, short y, short width, short height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
