/*
 * Plain mutable box of four int edges: left, right, top and bottom.
 */
package app.game2;

public final class Bounds {
   public int left;
   public int right;
   public int top;
   public int bottom;
}
