/*
 * Grid cell reference holding a column, row and layer. The two-argument constructor leaves layer
 * at 0.
 */
package unnamed;

public final class TileRef {
    public int column;
    public int row;
    public int layer;

    public TileRef(int col, int row, int layer, int direction) {
        this.column = col;
        this.row = row;
        this.layer = layer;
    }

    public TileRef(int col, int row) {
        this.column = col;
        this.row = row;
    }
}
