/*
 * Static registry holding UnitType objects under their boxed short id, filled by register and read
 * by getType and getCost.
 */
package app.game2;

public final class UnitTypes {

    public static ObjectMap types = new ObjectMap();

    public static UnitType getType(short id) {
        return (UnitType) types.get(Short.valueOf(id));
    }

    public static void register(UnitType unitType) {
        types.put(Short.valueOf(unitType.id), unitType);
    }

    public static short getCost(short id) {
        return getType(id).cost;
    }
}
