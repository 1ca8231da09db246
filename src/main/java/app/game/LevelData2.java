/*
 * Holds one level's parts as public fields that other code fills in; the constructor only
 * pre-sizes four layer slots and four flag bytes.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class LevelData2 {
   public short mapId;
   public byte kind;
   public byte code;
   public String name;
   public Image[] images;
   public byte[][] rows;
   public byte[] extra;
   public byte[] header;
   public byte[][] layers;
   public byte[] flags;
   public Cell[] cells;
   public LevelData[] levels;
   public byte version;
   public int size;
   public byte state = 0;

   public LevelData2() {
      this.layers = new byte[4][];
      this.flags = new byte[4];
   }
}
