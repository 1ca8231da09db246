/*
 * Describes one cell: a tile id plus signed byte x and y offsets.
 */
package app.game;

public final class SpriteFrame2 {
    public short tileId;
    public byte offsetXByte;
    public byte offsetYByte;

    public SpriteFrame2() {
        super();
    }
}
