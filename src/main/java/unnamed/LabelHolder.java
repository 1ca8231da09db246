/*
 * Holds a single static label, starting empty, readable through getLabel.
 */
package unnamed;

public final class LabelHolder {
    private static String label = "";

    public static String getLabel() {
        return label;
    }
}
