/*
 * Vector subclass that redeclares its add, insert, remove and elementAt operations as final
 * synchronized methods that delegate to Vector. Other methods such as size are inherited. A loop
 * pairing size with elementAt is not atomic, so concurrent removal between the two calls needs
 * external locking.
 */
package unnamed;

import java.util.Vector;

public final class SyncVector extends Vector {

   @Override
   public final synchronized void addElement(Object obj) {
      super.addElement(obj);
   }

   @Override
   public final synchronized void removeElementAt(int index) {
      super.removeElementAt(index);
   }

   @Override
   public final synchronized Object elementAt(int index) {
      return super.elementAt(index);
   }

   @Override
   public final synchronized boolean removeElement(Object obj) {
      return super.removeElement(obj);
   }

   @Override
   public final synchronized void insertElementAt(Object obj, int index) {
      super.insertElementAt(obj, index);
   }

   @Override
   public final synchronized void removeAllElements() {
      super.removeAllElements();
   }
}
