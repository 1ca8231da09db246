/*
 * Holds an animation and its current frame index, and reports the current frame's duration from
 * that frame's vertex y value.
 */
package unnamed;

public final class Actor
{

    public Actor()
    {
    }

    public final int getFrameDuration()
    {
        return animation.points[frameIndex].y;
    }

    public PolygonData animation;
    public Player world;
    public int frameIndex;
    public boolean visible;
    public Army state;
}
