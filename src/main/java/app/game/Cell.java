/*
 * Plain mutable record of four public int fields with no behavior.
 */
package app.game;

public final class Cell
{
	public int x;
	public int y;
	public int kind;
	public int dx;

	public Cell()
	{
	}
}
