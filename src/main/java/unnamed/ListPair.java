/*
 * Holds two SyncVector references; the constructor replaces the vectors made by the field
 * initializers with the ones passed in.
 */
package unnamed;

public final class ListPair {

   public SyncVector first = new SyncVector();
   public SyncVector second = new SyncVector();

   public ListPair(SyncVector first, SyncVector second) {
      this.first = first;
      this.second = second;
   }
}
