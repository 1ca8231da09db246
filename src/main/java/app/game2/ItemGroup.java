/*
 * Plain holder for a named group of entity-type parts with a count.
 */
package app.game2;

public final class ItemGroup {
    public EntityType[] parts;
    public int count;
    public String name;
}
