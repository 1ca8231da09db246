/*
 * Holds a bonus name template plus the code and kind that Bonus formatting branches on.
 */
package app.game;

public final class BonusDef {
    public String name;
    public int code;
    public int kind;
}
