/*
 * Holds the global score, start time and pause flag as mutable static fields.
 */
package unnamed;

public final class GameFlags {
   public static int score;
   public static long startTime;
   public static boolean paused;
}
