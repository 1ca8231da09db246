/*
 * Base class for effects that update and draw themselves. The static lists are shared by all
 * effects, and AnimatedEffect adds itself to effectList and removes itself from it.
 */
package app.game;

public abstract class Effect {

    public Effect() {
    }

    public abstract void draw(ScaledGraphics g);

    public abstract void update();

    public static SyncVector effectList = new SyncVector();
    public static SyncVector pendingEffects = new SyncVector();
    public static SyncVector activeEffects = new SyncVector();
    public static SyncVector finishedEffects = new SyncVector();
}
