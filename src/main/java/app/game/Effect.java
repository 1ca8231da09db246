package app.game;

public abstract class Effect {

    public Effect() {
    }

    public abstract void draw(ScaledGraphics g);

    public abstract void update();

    public static ItemList effectList = new ItemList();
    public static ItemList pendingEffects = new ItemList();
    public static ItemList activeEffects = new ItemList();
    public static ItemList finishedEffects = new ItemList();
}
