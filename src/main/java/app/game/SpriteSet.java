/*
 * A plain holder for a named group of entity-type parts with a size.
 */
package app.game;

public final class SpriteSet {
   public EntityType[] parts;
   public int size;
   public String name;
}
