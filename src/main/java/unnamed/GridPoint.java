/*
 * Grid coordinate with an optional state byte; every constructor starts index at -1 and flags at
 * 0.
 */
package unnamed;

public final class GridPoint
{

    public GridPoint(int x, int y)
    {
        index = -1;
        flags = 0;
        this.x = x;
        this.y = y;
    }

    public GridPoint(int x, int y, int stateByte)
    {
        index = -1;
        flags = 0;
        this.x = x;
        this.y = y;
        // The cast keeps only the low 8 bits of stateByte.
        state = (byte)stateByte;
    }

    public GridPoint()
    {
        index = -1;
        flags = 0;
    }

    public short index;
    public byte flags;
    public byte state;
    public int x;
    public int y;
}
