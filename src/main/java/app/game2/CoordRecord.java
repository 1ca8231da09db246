/*
 * Stores a frame index and an x/y position as shorts; the constructor truncates its int arguments
 * to 16 bits.
 */
package app.game2;

public final class CoordRecord {
	public short posX, posY, frameIndex;
	public byte flag = 0;
	public byte kind;

	public CoordRecord(int x, int y, int f) {
		this.frameIndex = (short) f;
		this.posX = (short) x;
		this.posY = (short) y;
	}
}
