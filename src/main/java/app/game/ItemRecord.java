/*
 * Holds one item's kind, mode, labels and values, with its name and text wrapped into line arrays
 * 155 wide by two bitmap fonts.
 */
package app.game;

public final class ItemRecord {

	public int kind;

	public String[] names;

	public String[] texts;

	public String[] labels;

	public short[] values;

	public short mode;

	public ItemRecord(short id, byte k, String name, String text, String[] lbl, short[] val, short m) {
		this.kind = k;
		this.names = BitmapFont.hugeFont.wrapLines(name, 155);
		this.texts = BitmapFont.boldFont.wrapLines(text, 155);
		this.labels = lbl;
		this.values = val;
		this.mode = m;
	}

}
