/*
 * Holds mutable edge coordinates plus spacing and extent; both constructors zero spacing, and the
 * second also seeds left and top from its arguments.
 */
package app.game;

public final class Bounds {
    public int left;
    public int right;
    public int top;
    public int bottom;
    public int spacing;
    public int extent;

    public Bounds() {
        super();
        this.spacing = 0;
        this.left = 0;
        this.top = 0;
    }

    public Bounds(int left, int top) {
        super();
        this.spacing = 0;
        this.left = left;
        this.top = top;
    }
}
