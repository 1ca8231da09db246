/*
 * Process-wide mutable statics for a pause flag, a start timestamp and a frame counter.
 */
package app.game2;

public final class GlobalState {
	public static boolean paused = false;
	public static long startTime = 0L;
	public static int frameCount = 0;
}
