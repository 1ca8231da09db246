/*
 * Keeps BattleContext objects in a static map keyed by their short key, boxed as Short for both
 * lookup and storage.
 */
package app.game;

public final class EntityCache {
   private static PropertyMap cache;

   public static BattleContext getEntity(short key) {
      return (BattleContext)cache.get(Short.valueOf(key));
   }

   static {
      cache = new PropertyMap();
   }

   public static void putEntity(BattleContext entity) {
      cache.put(Short.valueOf(entity.key), entity);
   }
}
