/*
 * A sprite frame id plus two signed byte offsets, each within -128 to 127.
 */
package unnamed;

public final class Offset {
    public short frame;
    public byte offsetX;
    public byte offsetY;
}
