/*
 * Groups level arrays: flags, tags, short offsets and lengths, and raw bytes.
 */
package app.game;

public final class LevelData {
    public byte[] flags;
    public byte[] tags;
    public short[] offsets;
    public short[] lengths;
    public byte[] data;
}
