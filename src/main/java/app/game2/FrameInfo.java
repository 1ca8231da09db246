/*
 * Holds one frame's column, row index, kind, label, hint and row and column spans as public
 * mutable fields; the constructor takes kind as a byte and widens it to int.
 */
package app.game2;

public final class FrameInfo {
	public int column;
	public int rowIndex;
	public int kind;
	public String label;
	public String hint;
	public int rowSpan;
	public int colSpan;

	public FrameInfo(byte kind, int column, int rowIndex, String label, String hint, int rowSpan, int colSpan) {
		this.column = column;
		this.rowIndex = rowIndex;
		this.kind = kind;
		this.label = label;
		this.hint = hint;
		this.rowSpan = rowSpan;
		this.colSpan = colSpan;
	}
}
