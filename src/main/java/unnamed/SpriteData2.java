/*
 * Holds the data for one sprite: frames, per-frame bytes, tile data, animations, palette, images
 * and a few byte attributes. The instance initializer sets mode to 0, creates four empty tile-data
 * slots and a four-byte header, and leaves the other arrays null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteData2 {

    public int count;
    public TileData frames[];
    public byte frameData[][];
    public short flags;
    public String label;
    public byte tileData[][];
    public byte headerBytes[];
    public byte dataBytes[];
    public Bounds animations[];
    public byte level;
    public byte mode;
    public byte kind;
    public byte extra;
    public byte palette[];
    public Image images[];

    {
        mode = 0;
        tileData = new byte[4][];
        headerBytes = new byte[4];
    }
}
