/*
 * Wraps a Hashtable; two wrappers are equal when their tables hold the same key-value pairs.
 */
package app.game;

import java.util.Hashtable;

public final class PropertyMap {
   public Hashtable map = new Hashtable();

   public final Object get(Object key) {
      return this.map.get(key);
   }

   public final void put(Object key, Object value) {
      this.map.put(key, value);
   }

   @Override
   public final boolean equals(Object other) {
      return other instanceof PropertyMap && this.map.equals(((PropertyMap) other).map);
   }
}
