/*
 * Hashtable subclass whose getString, putValue, remove and clear delegate to Hashtable under the
 * table's own lock. getString and putValue take String keys.
 */
package unnamed;

import java.util.Hashtable;

public final class StringTable extends Hashtable {

   public final synchronized Object getString(String key) {
      return super.get(key);
   }

   @Override
   public final synchronized void clear() {
      super.clear();
   }

   @Override
   public final synchronized Object remove(Object key) {
      return super.remove(key);
   }

   public final synchronized Object putValue(String key, Object value) {
      return super.put(key, value);
   }
}
