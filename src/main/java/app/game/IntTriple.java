/*
 * Holds a mutable three-int array, all zeros when created.
 */
package app.game;

public final class IntTriple {
   public int[] values = new int[3];
}
