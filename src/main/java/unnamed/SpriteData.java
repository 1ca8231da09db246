/*
 * Parsed sprite description made of regions, frames and frame order, with request and creation
 * timestamps used for retries and pruning.
 */
package unnamed;

public final class SpriteData
{

    public SpriteData()
    {
        requestTime = 0L;
        loadTime = System.currentTimeMillis();
    }

    public short frameIndices[];
    public TileData frames[];
    public Bounds regions[];
    public long requestTime;
    public long loadTime;
}
