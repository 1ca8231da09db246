/*
 * Mutable record of thirteen integer stats with no methods; every field starts at zero until some
 * code assigns it.
 */
package app.game2;

public final class Stats {
    public int healthBase;
    public int healthBonus;
    public int attackBase;
    public int attackBonus;
    public int defenseBase;
    public int speedBase;
    public int rangeBase;
    public int critChance;
    public int costBase;
    public int critDamage;
    public int levelCap;
    public int dodgeChance;
    public int rarityTier;
}
