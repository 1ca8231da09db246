/*
 * Keeps CooldownIcon objects in one shared static map, keyed by each icon's id boxed as a Short.
 */
package unnamed;

public final class EffectCache {
    private static ObjectMap cache = new ObjectMap();

    public static CooldownIcon get(short id) {
        return (CooldownIcon) cache.getValue(Short.valueOf(id));
    }

    public static void put(CooldownIcon effect) {
        cache.putValue(Short.valueOf(effect.id), effect);
    }
}
