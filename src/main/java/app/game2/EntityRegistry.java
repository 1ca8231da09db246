/*
 * Static lookup of Ability objects by short id, shared by every caller; register stores an ability
 * under its id boxed as a Short, and find reads it back with the same boxing.
 */
package app.game2;

public final class EntityRegistry {

    private static ObjectMap cache = new ObjectMap();

    public static Ability find(short key) {

        return (Ability) cache.get(Short.valueOf(key));
    
    }

    public static void register(Ability theAbility) {

        cache.put(Short.valueOf(theAbility.id), theAbility);
    
    }

}
