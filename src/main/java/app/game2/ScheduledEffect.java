/*
 * Pairs a TileInfo picked from the shared templates table with a position, delay and kind.
 */
package app.game2;

public final class ScheduledEffect {
	public TileInfo template;
	public int delay, x;
	public short kind;

	public static TileInfo[] templates;

	public ScheduledEffect(byte key, int posX, int timer, short type) {
		this.template = templates[key];
		this.x = posX;
		// Delay is kept in whole seconds, truncated: a timer of 2500 gives 1... 2500 / 1000 = 2.
		this.delay = timer / 1000;
		this.kind = type;
	}
}
