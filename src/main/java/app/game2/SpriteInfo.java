/*
 * Sprite layout: three tile-set indices, a kind, a key and label rows.
 */
package app.game2;

public final class SpriteInfo {
	public int bodyPartA;
	public int bodyPartB;
	public int bodyPartC;
	public int kind;
	public String spriteKey;
	public String[][] labels;
}
