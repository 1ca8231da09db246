package app.game;

/**
 * Scroll state - snapshot of current scrolling state
 */
public final class ScrollState {

    public ScrollState() {
        snapped = false;
    }

    /**
     * -1 when no cell was picked.
     */
    public int index = -1;
    public boolean snapped;
    public boolean isDragging;
}
