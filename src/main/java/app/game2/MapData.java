/*
 * Public arrays with no methods; callers set and read them directly.
 */
package app.game2;

public final class MapData {
   public byte[] tiles;
   public short[] indexes;
   public byte[] extraBytes;
   public short[] weights;
   public byte[] tileTypes;

}
