/*
 * Plain holder of a duration and x/y byte offsets, used as ScheduledEffect templates.
 */
package app.game2;

public final class TileInfo {
	public int duration;
	public byte yOffset, xOffset;
}
