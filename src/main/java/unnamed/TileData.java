/*
 * Public holder of five arrays; each stays null until some code assigns it.
 */
package unnamed;

public final class TileData {

   public byte[] pixels;
   public short[] lengths;
   public short[] indices;
   public byte[] palette;
   public byte[] flags;

}
