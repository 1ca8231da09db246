/*
 * Holds one mutable array of three ints.
 */
package app.game2;

public final class IntTriple {
   public int[] values = new int[3];
}
