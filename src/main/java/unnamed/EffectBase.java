/*
 * Base for effects that receive draw and tick calls, with four shared static effect lists created
 * at class load; TimedSprite removes itself from activeEffects when it finishes.
 */
package unnamed;

public abstract class EffectBase
{

    public EffectBase()
    {
    }

    public abstract void draw(ScaledGraphics g);

    public abstract void tick();

    public static SyncVector waitingList;
    public static SyncVector pausedList;
    public static SyncVector foregroundList;
    public static SyncVector activeEffects;

    static 
    {
        activeEffects = new SyncVector();
        waitingList = new SyncVector();
        pausedList = new SyncVector();
        foregroundList = new SyncVector();
    }
}
