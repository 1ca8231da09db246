package app.game;

/**
 * AttackTask fights at the spot stored in HitStats while the experience
 * ratio allows it, and falls back to another task otherwise.
 */
public class AttackTask extends AutoPlayer2 {
    private static String stopMessage;
    private static String label;
    private static long lastSweepTime = 0;
    private boolean inDanger = false;

    static {
        initStrings();
    }

    public static AutoPlayer2 fallbackTask;

    public void rememberSpot() {
        super.start();
        currentSlot = HitStats.jumpHeight;
        targetSlot = HitStats.lives;
    }

    private static void initStrings() {
        stopMessage = decodeString(new byte[]{});
        label = decodeString(new byte[]{});
    }

    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] key = {};
        if (data.length < 2 || key.length == 0) return "";
        byte[] out = new byte[len];
        for (int k = 0; k < len; k++) {
            out[k] = (byte) (((data[k] & 0xff) ^ ((k * 13) & 0xff) ^ (key[((k * 7 + 3) & 0xf)] & 0xff)) - (key[(k & 0xf)] & 0xff) & 0xff);
        }
        int h = 0;
        for (int m = 0; m < len; m++) {
            h = (h * 31 + (out[m] & 0xff)) & 0xFFFF;
        }
        if (h != (((data[len] & 0xff) << 8) | (data[len + 1] & 0xff))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }


    @Override
    protected void runStrategy() {
        final long ratio = ((((Player.getInstance().experience > 0L) ? (Player.getInstance().experience) : (Player.getInstance().lostExperience))) * 100L / World.levelExp[Player.getInstance().level]);
        if (!((Player.getInstance().experience > 0L) && (Math.abs(ratio) <= 15L) || (Player.getInstance().experience <= 0L) && (Math.abs(ratio) >= 0L))) {
            ServerRequests.getInstance().sendByteAf(0);
            AutoPlayer.sendMessage(stopMessage);
            if (fallbackTask != null) {
                AutoPlayer.currentScreen = fallbackTask;
                fallbackTask = null;
            } else {
                AutoPlayer.exitToParent();
            }
        } else if (Player.getInstance().threatLevel <= 10 && !inDanger) {
            if (isIgnored(Player.getInstance())) {
                collectLoot(true);
                return;
            }
            if (GameState.mapId == HitStats.lives && GameState.zoneId == HitStats.playerSpeed) {
                if (Player.getInstance().x == HitStats.coinCount && Player.getInstance().y == HitStats.maxScore) {
                    if (System.currentTimeMillis() - lastSweepTime >= 300) {
                        Player target;
                        final SyncVector w = new SyncVector();
                        for (int index = 0; index < World.units.size(); ++index) {
                            if ((target = (Player) World.units.elementAt(index)).hp > 0
                                    && Math.abs(Player.getInstance().x - target.x) <= 50
                                    && Math.abs(Player.getInstance().y - target.y) <= 50
                                    && w.size() <= activeSkill.spriteWidth) {
                                w.addElement(target);
                                if (target.hp > 0
                                    && Math.abs(Player.getInstance().x - target.x) <= 50
                                    && Math.abs(Player.getInstance().y - target.y) <= 50) {
                                    ServerRequests.getInstance().sendItemsAndUnits(new SyncVector(), w, 2);
                                    lastSweepTime = System.currentTimeMillis();
                                }
                            }
                        }
                    }
                    StateManager.sleepMillis(100L);
                } else {
                    ServerRequests.getInstance().sendByteAf(3);
                    if (HitStats.coinCount == -1 || HitStats.maxScore == -1) {
                        HitStats.coinCount = Player.getInstance().x;
                        HitStats.maxScore = Player.getInstance().y;
                    } else {
                        Player.moveTo(HitStats.coinCount, HitStats.maxScore);
                    }

                    StateManager.sleepMillis(500L);
                }
            } else {
                onClick(HitStats.lives, HitStats.playerSpeed, -1, -1);
            }
        } else {
            inDanger = (Player.getInstance().threatLevel > 6);
            if (isIgnored(Player.getInstance())) {
                collectLoot(true);
                return;
            }

            if (GameState.mapId == HitStats.lives && GameState.zoneId == HitStats.jumpHeight) {
                if (Player.getInstance().x == HitStats.coinCount && Player.getInstance().y == HitStats.maxScore) {
                    AutoPlayer.refreshRemoteSlots();
                } else {
                    ServerRequests.getInstance().sendByteAf(3);
                    if (HitStats.coinCount == -1 || HitStats.maxScore == -1) {
                        HitStats.coinCount = Player.getInstance().x;
                        HitStats.maxScore = Player.getInstance().y;
                    } else {
                        Player.moveTo(HitStats.coinCount, HitStats.maxScore);
                    }
                    StateManager.sleepMillis(500L);
                }
            } else {
                onClick(HitStats.lives, HitStats.jumpHeight, -1, -1);
            }
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
