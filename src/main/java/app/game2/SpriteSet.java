/*
 * Pairs two Stats arrays, primary and secondary frames, with a frame count, and has no behaviour
 * of its own.
 */
package app.game2;

public final class SpriteSet {

    public Stats[] primaryFrames;

    public Stats[] secondaryFrames;

    public int frameCount;

}
