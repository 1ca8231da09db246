package app.game;

/** Heal setting: hp percent at or below which the bot heals (0 = off). */
public final class HealConfig {
    /**
     * Static, so one threshold is shared by every reader; nothing here range-checks it.
     */
    public static int hpThreshold;
}
