/*
 * Groups an array of Frame objects under a single index number.
 */
package app.game2;

public final class FrameSet {
    public int index;
    public Frame[] frames;
}
