/*
 * A bot behaviour that records the player's map, zone and position when reset, then on each tick
 * revives if dead, walks back to the recorded spot when auto-revive is on and the player has left
 * that map or zone, and otherwise attacks and loots. Its label is produced by decodeText once, in
 * the static initializer. chooseTarget may walk a patrol route before it returns the nearest item.
 */
package unnamed;

public class AutoStepAction extends BotBase {
    private static String label;

    static {
        initStrings();
    }

    @Override
    public final String toString() {
        return label;
    }

    /**
     * Undoes a per-byte transform that mixes the byte with an index-derived mask and two entries
     * of k. It then computes a 16-bit rolling checksum (s*31 plus each byte, kept to 16 bits) and
     * compares it with the last two input bytes, read big-endian. A checksum mismatch or a failed
     * UTF-8 decode returns an empty string.
     */
    private static String decodeText(byte[] encoded) {
        int n = encoded.length - 2;
        byte[] keystream = new byte[n];
        byte[] k = {};
        for (int i = 0; i < n; i++) {
            int idx = (i * 13) & 0xFF;
            int x = encoded[i] & 0xFF;
            keystream[i] = (byte) (((x ^ idx ^ (k[(i * 7 + 3) & 0x0F] & 0xFF)) - (k[i & 0x0F] & 0xFF)) & 0xFF);
        }
        int s = 0;
        for (int j = 0; j < n; j++) {
            s = (s * 31 + (keystream[j] & 0xFF)) & 0xFFFF;
        }
        // last two bytes carry a checksum of the decoded text
        int tag = ((encoded[n] & 0xFF) << 8) | (encoded[n + 1] & 0xFF);
        if (tag != s) return "";
        try {
            return new String(keystream, 0, n, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Call this before relying on tick's return logic: the map, zone and coordinates saved here
     * are where tick sends the player back through onCommand.
     */
    public final void resetPosition() {
        super.resetState();
        this.skillIndex = GameState2.currentMap;
        this.targetIndex = GameState2.currentZone;
        this.lastX = Player.getInstance().posX;
        this.lastY = Player.getInstance().posY;
    }

    @Override
    public final void tick() {
        if (isDead(Player.getInstance())) {
            if (Player.autoRevive) {
                this.processWaitState(true);
            }
        } else {
            // The return trip happens only with autoRevive set; without it the bot fights wherever
            // it currently is.
            if (Player.autoRevive && (this.skillIndex != GameState2.currentMap || this.targetIndex != GameState2.currentZone)) {
                this.onCommand(this.skillIndex, this.targetIndex, this.lastX, this.lastY);
            } else {
                chooseAttack(-1, this.isThreatened(Player.threatRange, Player.threatLevel, Player.threatMode));
                collectLoot(-1);
            }
        }
    }

    @Override
    protected final Army chooseTarget(Player player, int option, int routeIndex, Player other, boolean loop) {
        // The patrol route is walked only when the flag is set and the current map's pool is not
        // empty. Both branches end with the same nearest-item lookup from the player's position,
        // so routeIndex and loop affect only the walk.
        if (AutoPlayer.flagB2 && AutoPlayer.bWPool[GameState2.currentMap].size() > 0) {
            walkPatrolRoute(routeIndex, loop);
            return BotBase.findNearestItem(player.posX, player.posY);
        } else {
            return BotBase.findNearestItem(player.posX, player.posY);
        }
    }

    private static void initStrings() {
        label = decodeText(new byte[]{});
    }
}
