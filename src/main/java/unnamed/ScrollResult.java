package unnamed;

/**
 * Result of a {@link TouchScroller#update()} frame: captures which item was
 * tapped (if any), whether an item was tapped, and whether the user is still dragging.
 */
public final class ScrollResult {

    /** Index of the item that was tapped/selected, or -1 if none. */
    public int index;

    /** True if the user tapped (clicked) an item this frame. */
    public boolean tapped;

    /** True if the user is actively dragging (finger down, not yet released). */
    public boolean dragging;

    /**
     * Default constructor. Initializes index to -1 (no selection) and tapped to false.
     */
    public ScrollResult() {
        // -1 matches the scroller's no-selection value, and dragging keeps Java's default of
        // false.
        this.index = -1;
        this.tapped = false;
    }
}
