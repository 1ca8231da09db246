/*
 * Provides a strategy that prepare anchors at the home slot and the player's current tile. On each
 * runStrategy step it collects loot while ignored. When the stop flag is set and it is away from
 * home, it walks back to the stored tile. Otherwise it attacks any target and gathers nearby mobs.
 * Its loot search always looks at the player's own tile, and in replay mode it advances to the
 * next spot first.
 */
package app.game;

public class ResetState extends AutoPlayer2
{
    private static String text;

    static
    {
        initText();
    }

    @Override
    public final String toString()
    {
        return text;
    }

    private static String decryptString(byte[] input) {
        int len = input.length - 2;
        byte[] key = new byte[] {};
        if (input.length < 2 || key.length == 0) return "";
        byte[] buf = new byte[len];
        for (int idx = 0; idx < len; idx++) {
            buf[idx] = (byte) ((((input[idx] & 0xFF) ^ ((idx * 13) & 0xFF) ^ (key[(idx * 7 + 3) & 0x0F] & 0xFF)) - (key[idx & 0x0F] & 0xFF)) & 0xFF);
        }
        int hash = 0;
        for (int pos = 0; pos < len; pos++) {
            hash = (hash * 31 + (buf[pos] & 0xFF)) & 0xFFFF;
        }
        int expected = ((input[len] & 0xFF) << 8) | (input[len + 1] & 0xFF);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final void prepare()
    {
        super.reset();
        super.targetSlot = GameState.homeSlot;
        super.currentSlot = GameState.defaultIndex;
        // Records the starting tile so that a later stop can return to it through onClick.
        super.lastX = Player.getInstance().tileX;
        super.lastY = Player.getInstance().tileY;
    }

    @Override
    public final void runStrategy()
    {
        if (isIgnored(Player.getInstance()))
        {
            if (Player.stopFlag)
            {
                collectLoot(true); 
            }
            return;
        }
        
        // Navigating back happens only when the stop flag is set and either coordinate of the slot
        // pair differs from home.
        if (Player.stopFlag && (super.targetSlot != GameState.homeSlot || super.currentSlot != GameState.defaultIndex))
        {
            onClick(super.targetSlot, super.currentSlot, super.lastX, super.lastY);
            return;
        }
        
        // A target id of -1 is passed, with the flags built from the player's current cell.
        attackTarget(-1, buildFlags(Player.cellX, Player.cellY, Player.cellZ));
        collectNearbyMobs(-1);
    }

    @Override
    protected final Actor findLootTarget(Player player, int index, int spot, Player ignored, boolean flag)
    {
        // Replay mode also needs at least one item listed for the home slot before it moves; both
        // branches return the loot at the player's tile.
        if (AutoPlayer.replayMode && AutoPlayer.itemLists[GameState.homeSlot].size() > 0)
        {
            moveToNextSpot(spot, flag); 
            Actor ret = AutoPlayer2.findLootAt(player.tileX, player.tileY);
            return ret;
        }
        
        Actor end = AutoPlayer2.findLootAt(player.tileX, player.tileY);
        return end;
    }

    private static void initText()
    {
        text = decryptString(new byte[] {});
    }
}
