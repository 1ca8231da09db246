/*
 * Wraps a Hashtable for get and put; two instances are equal when their tables hold equal entries.
 */
package app.game2;

import java.util.Hashtable;

public final class ObjectMap {
   public Hashtable map = new Hashtable();

   public final Object get(Object key) {
      return this.map.get(key);
   }

   public final void put(Object key, Object value) {
      this.map.put(key, value);
   }

   @Override
   public final boolean equals(Object obj) {
      return obj instanceof ObjectMap && this.map.equals(((ObjectMap) obj).map);
   }
}
