/*
 * Describes one unit type. The constructor builds displayName by appending the id in parentheses,
 * so name "Tower" with id 12 becomes "Tower (12)". Two predicates group types by category range.
 */
package app.game2;

public final class UnitType {

    public short cost;
    public short upkeep;
    public boolean unlocked;
    public byte category;
    public short id;
    public byte armor;
    public String description;
    public String displayName;
    public byte buildLevel;

    public UnitType(short id, byte category, byte armor, String name, String description, byte buildLevel, short cost, short upkeep, boolean unlocked) {
        this.id = id;
        this.category = category;
        this.armor = armor;
        this.displayName = name + " (" + this.id + ")";
        this.description = description;
        this.buildLevel = buildLevel;
        this.cost = cost;
        this.upkeep = upkeep;
        this.unlocked = unlocked;
    }

    public final boolean isBasicGroup() {
        // Categories 0 to 15, matching Unit.isSimple; categories 23 to 25 form the special group
        // below.
        return this.category >= 0 && this.category <= 15;
    }

    public final boolean isSpecialGroup() {
        return this.category >= 23 && this.category <= 25;
    }
}
