/*
 * Global lookup of ItemType by id: register stores each type under its id, and getType and
 * getPrice read it back.
 */
package app.game;

public final class ItemTypes {

    public static PropertyMap registry = new PropertyMap();

    public static ItemType getType(short id) {
        return (ItemType) registry.get(Short.valueOf(id));
    }

    public static void register(ItemType type) {
        registry.put(Short.valueOf(type.id), type);
    }

    public static short getPrice(short typeId) {
        // Reads price straight off the lookup result, so the id must be registered first.
        return ItemTypes.getType(typeId).price;
    }
}
