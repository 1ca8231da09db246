/*
 * Holds one animation's parsed frame data for SpriteEffect, with loadTime set when the object is
 * created and accessTime used to space out data requests.
 */
package app.game2;

public final class CachedData {
    public short[] indices;
    public Bounds[] parts;
    public long accessTime = 0L;
    public MapData[] groups;
    public long loadTime = System.currentTimeMillis();

}
