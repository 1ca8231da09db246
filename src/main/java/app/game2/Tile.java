/*
 * Holds a named tile position as short coordinates, plus a selection flag that starts false.
 */
package app.game2;

public final class Tile {
   public short tileX;
   public short tileY;
   public boolean selected = false;
   public String name;

   public Tile(String name, short tileX, short tileY) {
      this.tileX = tileX;
      this.tileY = tileY;
      this.name = name;
   }
}
