/*
 * Unit definition: a kind code, a label, and the three sprite-set indexes that MapUnit draws as
 * layers.
 */
package unnamed;

public final class UnitType {
    public int kind;
    public String label;
    public int spriteA;
    public int spriteB;
    public int spriteC;
    public String[][] frames;
}
