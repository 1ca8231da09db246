/*
 * Holds one animated sprite's current frame index and visibility, and reports how long that frame
 * lasts.
 */
package app.game;

public final class AnimatedActor {

    public AnimatedActor() {
    }

    public final int getFrameDuration() {
        // Reads the duration of the frame selected by frame, so frame must be a valid index into
        // animation.frames.
        return animation.frames[frame].duration;
    }

    public Actor renderer;
    public Player game;
    public AnimationFrames animation;
    public int frame;
    public boolean visible;
}
