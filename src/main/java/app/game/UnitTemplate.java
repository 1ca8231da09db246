/*
 * Shared description of a kind of unit: its display name, a type code, three World.cellGroups
 * indexes used to draw it, and a table of labels.
 */
package app.game;

public final class UnitTemplate {
    public String displayName;
    public int type;
    public int variant;
    public int level;
    public int group;
    public String[][] labels;

    public UnitTemplate() {
        super();
    }
}
