package unnamed;

public final class ShortRect {
	public short x, y, width, height;

	public ShortRect(short x, short y, short z, short w) {
		this.x = x;
		this.y = y;
		width = z;
		height = w;
	}
}
