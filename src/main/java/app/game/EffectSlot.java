/*
 * One effect entry whose type is looked up in the shared typeTable, which must be filled before
 * construction.
 */
package app.game;

public final class EffectSlot {

    public EffectSlot(byte typeIndex, int i, int j, short speedValue) {
        type = typeTable[typeIndex];
        posX = i;
        // j is in milliseconds and is truncated to whole seconds, so 2500 becomes 2.
        seconds = j / 1000;
        speed = speedValue;
    }

    public static SpriteInfo[] typeTable;
    public SpriteInfo type;
    public int seconds;
    public short speed;
    public int posX;
}
