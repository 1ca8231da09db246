/*
 * A Hashtable whose string-keyed lookup and store, plus remove and clear, run synchronized on the
 * table; lookup and store just delegate to get and put.
 */
package app.game;

import java.util.Hashtable;

public final class SyncTable extends Hashtable {
   public final synchronized Object lookup(String key) {
      return super.get(key);
   }

   public final synchronized Object store(String key, Object value) {
      return super.put(key, value);
   }

   @Override
   public final synchronized Object remove(Object key) {
      return super.remove(key);
   }

   @Override
   public final synchronized void clear() {
      super.clear();
   }
}
