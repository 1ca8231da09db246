package app.game;

/**
 * RefillTask works through the action returned by Player.getAction(1) on the
 * map that action names.
 */
public final class RefillTask extends AutoPlayer2 {
    private int targetLevel;
    private RectEntry currentAction;
    private static String label;
    private static String doneMessage;

    static {
        initStrings();
    }

    @Override
    public final void runStrategy() {
        if (currentAction == null) {
            if (GameState.isSafeMap(GameState.mapId)) {
                World.selectAction(25, 2, 0);
                StateManager.waitForMillis(2000L);
                if ((currentAction = Player.getAction(1)) == null) {
                    AutoPlayer.exitToParent();
                    return;
                }
                targetLevel = currentAction.width;
                targetSlot = currentAction.height;
                if (GameState.mapId != currentAction.height || GameState.zoneId % 5 != 0) {
                    return;
                }
                currentSlot = GameState.zoneId;
                return;
            }
            onClick(1, -2, -1, -1);
        }
        if (targetSlot >= 0) {
            if (isIgnored(Player.getInstance())) {
                if (Player.lootEnabled) {
                    collectLoot(true);
                }
            } else {
                if (GameState.mapId == targetSlot && GameState.zoneId == currentSlot) {
                    if (currentAction != null && currentAction.left >= currentAction.top) {
                        // Send the bot's completion message to the player
                        AutoPlayer.sendMessage(doneMessage);
                        AutoPlayer.exitToParent();
                        return;
                    }
                    attackTarget(targetLevel, 8);
                    if (Player.getInstance().mp < Player.getInstance().maxMp * Player.mpPotionPercent / 100) {
                        Player.getInstance().usePotion(17);
                    }
                    if (Player.getInstance().hp < Player.getInstance().maxHp * Player.hpPotionPercent / 100) {
                        int now = (int) (System.currentTimeMillis() / 1000L);
                        // Skip the potion while an effect of id 21 still has two or more seconds left.
                        for (int index = 0; index < Player.getInstance().effects.size(); index++) {
                            final EffectSlot slot;
                            if (((slot = (EffectSlot) Player.getInstance().effects.elementAt(index)).type.kind == 21)
                                    && (slot.seconds - (now - slot.posX) >= 2)) {
                                return;
                            }
                        }
                        Player.getInstance().usePotion(16);
                    }
                    return;
                }
                onClick(targetSlot, currentSlot, lastX, lastY);
            }
        } else {
            AutoPlayer.exitToParent();
        }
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
    public void onStart() {
        currentAction = Player.getAction(1);
        super.onStart();
    }

    public final void refreshAction() {
        super.start();
        currentAction = Player.getAction(1);
        if (currentAction != null) {
            targetLevel = currentAction.width;
            targetSlot = currentAction.height;
            if (GameState.mapId == currentAction.height && GameState.zoneId % 5 == 0) {
                currentSlot = GameState.zoneId;
                return;
            }
        }
        currentSlot = 5;
    }

    @Override
    public final String toString() {
        return label;
    }

    private static void initStrings() {
        doneMessage = decodeString(new byte[]{});
        label = decodeString(new byte[]{});
    }
}
