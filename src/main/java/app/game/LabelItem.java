/*
 * Plain holder that pairs a label and a name with an index.
 */
package app.game;

public final class LabelItem {
    public String label;
    public int index;
    public String name;

    public LabelItem() {
        super();
    }
}
