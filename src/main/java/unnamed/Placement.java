/*
 * Grid placement holding layer, column and row as shorts, plus flag and state bytes.
 */
package unnamed;

public final class Placement {
    public short col;
    public short row;
    public short layer;
    public byte flags = 0;
    public byte state;

    /**
     * The arguments are narrowed to short, so values outside its range wrap.
     */
    public Placement(int layer, int col, int row) {
        this.layer = (short)layer;
        this.col = (short)col;
        this.row = (short)row;
    }

}
