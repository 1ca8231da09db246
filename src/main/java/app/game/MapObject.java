/*
 * Stores a map position with small per-object state. Every constructor sets flags and level to 0
 * and targetId to -1.
 */
package app.game;

public final class MapObject {
    /**
     * Every constructor sets this to -1 by default.
     */
    public short targetId;

    public MapObject(int i, int j) {
        flags = 0;
        level = 0;
        targetId = -1;
        x = i;
        y = j;
    }

    public MapObject() {
        flags = 0;
        level = 0;
        targetId = -1;
    }

    public MapObject(int i, int j, int k) {
        flags = 0;
        level = 0;
        targetId = -1;
        x = i;
        y = j;
        // k is cast to byte, so values outside -128..127 wrap around.
        level = (byte)k;
    }

    public int x;
    public int y;
    public byte flags;
    public byte level;
}
