/*
 * Current x/y plus a destination, an x offset and a speed; the default constructor starts at 0,0.
 */
package app.game2;

public final class Position {
	public int x, y, offsetX = 0, speed;
	public int dstX, dstY;
	
	public Position() {
		this.x = 0;
		this.y = 0;
	}
	
	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
}
