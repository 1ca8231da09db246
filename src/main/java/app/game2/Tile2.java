/*
 * Holds a map cell's position, level, state and type. Every constructor starts state at 0 and type
 * at -1.
 */
package app.game2;

public final class Tile2 {
	public int y;
	public byte state;
	public byte level;
	public short type;
	public int x;

	public Tile2(int x, int y) {
		this.state = 0;
		this.type = -1;
		this.x = x;
		this.y = y;
	}

	public Tile2(int x, int y, int level) {
		this.state = 0;
		this.type = -1;
		this.x = x;
		this.y = y;
		this.level = (byte) level;
	}

	/**
	 * Leaves x, y and level at zero.
	 */
	public Tile2() {
		this.state = 0;
		this.type = -1;
	}
}
