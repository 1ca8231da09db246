/*
 * Holds short x, y and z offsets plus a flags byte and a mode byte; the constructor narrows its
 * int coordinates to short.
 */
package app.game;

public final class Slot {
    public byte flags;
    public short offsetZ;
    public short offsetX;
    public short offsetY;
    public byte mode;

    public Slot(int x, int y, int z) {
        super();
        this.flags = 0;
        this.offsetZ = ((short)z);
        this.offsetX = ((short)x);
        this.offsetY = ((short)y);
    }
}
