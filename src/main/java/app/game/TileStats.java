package app.game;

/**
 * The upgrade figures of an item at its level, read from World's tables by the item's kind:
 * baseValue is the points that make 100%, offset the threshold the player's capacity must reach,
 * level the percent to reach. ItemInfo and ItemPower are this class.
 */
public final class TileStats {
    public int baseValue;
    public int offset;
    public int level;
    public int requiredLevel;
    public int acqItem;
    public int acqChance;
    public int itemPower;

    /**
     * Each branch reads the table for the item's kind at its level, so level must be a valid index
     * into the tables used. An item of none of the three kinds keeps baseValue and offset at 0,
     * and only level is read.
     */
    public TileStats(Task item) {
        int lvl = item.level;
        if (item.isEvenKind()) {
            this.baseValue = World.maxEven[lvl];
            this.offset = World.thresholdEven[lvl];
        } else if (item.isCivilian()) {
            this.baseValue = World.maxOdd[lvl];
            this.offset = World.thresholdOdd[lvl];
        } else if (item.isTypeOne()) {
            this.baseValue = World.maxOne[lvl];
            this.offset = World.thresholdOne[lvl];
        }
        this.level = World.targetPercent[lvl];
        // The other four fields copy those three figures, so they follow whichever branch ran
        // above.
        this.requiredLevel = this.offset;
        this.acqItem = this.baseValue;
        this.acqChance = this.level;
        this.itemPower = this.offset;
    }
}
