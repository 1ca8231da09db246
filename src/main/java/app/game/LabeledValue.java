/*
 * Pairs a text string with a one-byte kind code.
 */
package app.game;

public final class LabeledValue {
    public LabeledValue(String text, byte kind) {
        this.text = text;
        this.kind = kind;
    }

    public String text;
    public byte kind;
}
