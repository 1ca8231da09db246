/*
 * Plain holder of a text, a key and a count, with no behaviour.
 */
package app.game2;

public final class LabeledValue {
	public String text;
	public String key;
	public int count;
}
