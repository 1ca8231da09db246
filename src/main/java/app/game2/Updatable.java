/*
 * Base for objects that update and draw each tick. Four shared SyncVector lists are declared here;
 * SpriteEffect adds itself to active and removes itself from it.
 */
package app.game2;

public abstract class Updatable {
    public static SyncVector updates = new SyncVector();

    public static SyncVector removals = new SyncVector();

    public static SyncVector additions = new SyncVector();

    public static SyncVector active = new SyncVector();

    public abstract void update();


    public abstract void render(ScaledGraphics g);
}
