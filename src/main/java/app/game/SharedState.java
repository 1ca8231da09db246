/*
 * Static process-wide values: a ready flag, a start time and a counter.
 */
package app.game;

public final class SharedState {

	public static boolean ready;

	public static long startTime;

	public static int count;

}
