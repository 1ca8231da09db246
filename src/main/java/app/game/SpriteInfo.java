package app.game;

/**
 * A type entry with speed, layer and kind values, referenced through EffectSlot.typeTable.
 */
public final class SpriteInfo {

    public SpriteInfo() {
    }

    public int speed;
    public byte layer;
    public byte kind;
}
