/*
 * Links a frame sequence, a current frame, a model and an owner.
 */
package app.game2;

public final class Sprite {
    public FrameSet sequence;

    public int frame;

    public GroundItem model;

    public Player owner;

    public boolean visible;

    /**
     * Returns the y value of the current frame.
     */
    public final int currentFrameOffset() {
        return sequence.frames[frame].y;
    }
}
