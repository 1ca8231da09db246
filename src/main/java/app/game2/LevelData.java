/*
 * Holds the public fields of one level record, with a four-slot chunks array and a four-byte
 * header allocated up front; it has no behaviour of its own.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class LevelData {
	public short id;
	public byte state = 0;
	public byte level;
	public byte kind;
	public byte flags;
	public MapData[] items;
	public Bounds[] entries;
	public byte[][] chunks = new byte[4][];
	public Image[] images;
	public String name;
	public byte[] header = new byte[4];
	public byte[] data;
	public byte[] rawBytes;
	public byte[][] frames;
	public int count;
}
