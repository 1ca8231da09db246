/*
 * Holds one Scroller update's selected item (-1 when none), snap flag and drag state.
 */
package app.game2;

public final class ScrollResult {
    public int selectedIndex = -1;
    public boolean snapped;
    public boolean dragging;

    public ScrollResult() {
        snapped = false;
    }
}
