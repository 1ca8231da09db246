/*
 * Describes one item type by id, category, group, tier and size. The constructor builds label from
 * the name with the id in parentheses, so 'Axe' with id 7 gives 'Axe (7)'.
 */
package app.game;

public final class ItemType {

    public ItemType(short id, byte category, byte group, String name, String text, byte tier, short type, short size, boolean summon) {
        this.id = id;
        this.category = category;
        this.group = group;
        this.label = name + " (" + this.id + ")";
        this.code = text;
        this.tier = tier;
        this.price = type;
        this.size = size;
        this.isHidden = summon;
    }
    public short id;
    public byte category;
    public byte group;
    public String label;
    public String code;
    public byte tier;
    public short price;
    public short size;
    public boolean isHidden;

    /**
     * Both category ranges are inclusive: 0 to 15 here and 23 to 25 below.
     */
    public final boolean isBasicCategory() {
        return category >= 0 && category <= 15;
    }

    public final boolean isAdvancedCategory() {
        return category >= 23 && category <= 25;
    }
}
