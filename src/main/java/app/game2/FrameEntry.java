/*
 * One image reference with signed byte x/y offsets, used when sprite parts are drawn.
 */
package app.game2;

public final class FrameEntry {
	public short imageId;
	public byte offsetX;
	public byte offsetY;
}
