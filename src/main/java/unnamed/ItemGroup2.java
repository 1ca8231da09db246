/*
 * Plain record of a named group of entity types together with an integer count.
 */
package unnamed;

public final class ItemGroup2 {
   public String name;
   public EntityType[] items;
   public int count;
}
