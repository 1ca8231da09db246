/*
 * Holds a labelled 16-bit x/y position with a mutable selection flag that starts false.
 */
package app.game;

public final class Anchor {
   public short x;
   public short y;
   public boolean selected = false;
   public String label;

   public Anchor(String label, short x, short y) {
      this.x = x;
      this.y = y;
      this.label = label;
   }
}
