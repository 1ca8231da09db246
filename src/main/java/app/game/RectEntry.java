/*
 * Mutable holder for one typed rectangle's position, size, title and subtitle; the constructor
 * stores each argument unchanged.
 */
package app.game;

public final class RectEntry {

	public int left;

	public int top;

	public int type;

	public String title;

	public String subtitle;

	public int width;

	public int height;

	public RectEntry(byte type, int left, int top, String title, String subtitle, int width, int height) {
		this.left = left;
		this.top = top;
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.width = width;
		this.height = height;
	}
}
