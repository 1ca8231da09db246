/*
 * A parsed sprite layout: cells, frames and playback order, plus timestamps used for request
 * retries and cache pruning.
 */
package app.game;

public final class SpriteData {

    public SpriteData() {
        lastUsed = 0L;
        loadedAt = System.currentTimeMillis();
    }

    public Cell[] parts;
    public LevelData frames[];
    public short frameIndices[];
    public long lastUsed;
    public long loadedAt;
}
