/*
 * Plain record of a modifier's name template, id and category.
 */
package app.game2;

public final class ModifierDef {
    public String name;
    public int id;
    public int category;
}
