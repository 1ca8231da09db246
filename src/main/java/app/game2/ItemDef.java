/*
 * Holds one item's level, options, offsets and priority. At construction the title and description
 * are wrapped into line arrays with two different fonts, at a width of 155.
 */
package app.game2;

public final class ItemDef {
	public String[] titleLines;
	public String[] descLines;
	public String[] options;
	public int level;
	public short[] offsets;
	public short priority;

	public ItemDef(short id, byte level, String title, String description, String[] options, short[] offsets, short priority) {
		this.level = level;
		this.titleLines = Fonts.fontCaption.splitText(title, 155);
		this.descLines = Fonts.fontDigits.splitText(description, 155);
		this.options = options;
		this.offsets = offsets;
		this.priority = priority;
	}
}
