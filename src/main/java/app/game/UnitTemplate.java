package app.game;

public final class UnitTemplate {
    public String iconKey;
    public int type;
    public int variant;
    public int level;
    public int group;
    public String[][] labels;

    public UnitTemplate() {
        super();
    }
}
