/*
 * Lists the frames of an animation, which AnimatedActor indexes by its current frame number.
 */
package app.game;

public final class AnimationFrames {

    public int frameCount;
    public FrameRect frames[];
}
