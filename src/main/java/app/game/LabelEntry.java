package app.game;

/**
 * Holds a title, a description and an index.
 */
public final class LabelEntry {

    public String title;
    public String description;
    public int index;
}
