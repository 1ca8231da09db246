/*
 * Plain data record for a type: a numeric id, category, values, text and its CooldownIcon
 * instances; CooldownIcon.draw uses id as the sprite index.
 */
package unnamed;

public final class EntityType {
    public int id;
    public byte category;
    public int baseValue;
    public int spawnCount;
    public String label;
    public String[] strings;
    public CooldownIcon[] instances;
}
