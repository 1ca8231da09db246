/*
 * Groups an array of FrameRect frames with a separate count and a second, alternative frame array.
 */
package unnamed;

public final class FrameSet {
    public FrameRect[] frames;
    public int count;
    public FrameRect[] altFrames;
}
