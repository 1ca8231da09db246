/*
 * Plain data holder; Ability.drawCooldown passes its id to ImageAtlas.drawFrame as the frame to
 * draw.
 */
package app.game2;

public final class EntityType {

    public int id;

    public byte category;

    public String nameKey;

    public int baseValue;

    public String[] labels;

    public int tier;

    public Ability[] abilities;

}
