/*
 * Mutable record tying a unit to a position, a count and text.
 */
package app.game2;

public final class Request {
    public int posX;
    public int count;
    public Unit unit;
    public int posY;
    public String text = "";
}
