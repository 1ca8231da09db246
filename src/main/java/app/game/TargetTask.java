package app.game;

public final class TargetTask extends AutoPlayer2 {
    private static String labelAggressive;
    private static String labelSweepAggressive;
    private static String labelDefault;
    private boolean aggressive;
    private boolean sweepItems;
    private int targetMode;
    private long lastActionTime;
    private String targetName;

    public TargetTask() {
        this.targetMode = 0;
        this.targetName = null;
        this.lastActionTime = 0L;
    }

    private Player findTarget() {
        if (this.targetMode == 0) {
            return World.chatEntries.size() > 0 ? ((ChatEntry) World.chatEntries.firstElement()).target : null;
        } else if (this.targetName != null && this.targetName.length() != 0) {
            Player player = StateManager.findPlayerByName(this.targetName);
            if (player != null) {
                return player;
            } else {
                for (int i = 0; i < World.chatEntries.size(); i++) {
                    ChatEntry entry;
                    if ((entry = (ChatEntry) World.chatEntries.elementAt(i)) != null &&
                            entry.target != null && entry.target.name != null &&
                            entry.target.name.equals(this.targetName)) {
                        return entry.target;
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    public boolean hasOtherTarget() {
        return this.inGroup && World.chatEntries.size() > 0 && ((ChatEntry) World.chatEntries.firstElement()).ownerId != Player.getInstance().playerId;
    }

    @Override
    public final void runStrategy() {
        if (AutoPlayer2.isIgnored(Player.getInstance())) {
            AutoPlayer2.collectLoot(true);
        } else {
            if (this.targetSlot == GameState.currentMap && (this.disabled || this.currentSlot == GameState.currentZone)) {
                AutoPlayer.refreshRemoteSlots();
                Player self = Player.getInstance();
                int i;
                BattleContext sprite;
                if (this.aggressive && World.chatEntries.size() > 1 && self.location.kind == 6) {
                    for (i = 0; i < self.cooldownSprites.size(); i++) {
                        if ((sprite = (BattleContext) self.cooldownSprites.elementAt(i)) != null && sprite.type.category == 4) {
                            // At most every 3 seconds: walk to an entry's target without hp, use the skill on it, walk back
                            if (System.currentTimeMillis() - this.lastActionTime > 3000L) {
                                for (int j = 0; j < World.chatEntries.size(); j++) {
                                    ChatEntry entry;
                                    if ((entry = (ChatEntry) World.chatEntries.elementAt(j)).ownerId != self.playerId && entry.target != null && entry.target.hp <= 0) {
                                        int oldX = self.posX;
                                        int oldY = self.posY;
                                        Player fallen;
                                        Player.moveTo((fallen = entry.target).posX, fallen.posY);
                                        StateManager.sleepMillis(500L);
                                        if (AutoPlayer2.isIgnored(fallen)) {
                                            this.lastActionTime = System.currentTimeMillis();
                                            ServerRequests.getInstance().sendIntAd(entry.ownerId);
                                            sprite.lastHitTime = System.currentTimeMillis();
                                            sprite.blinking = true;
                                            self.showEffect(World.skillEffects[sprite.type.typeId], 0);
                                            StateManager.sleepMillis(1000L);
                                        }

                                        Player.moveTo(oldX, oldY);
                                        return;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                Player target = this.findTarget();
                boolean hasTarget = this.targetMode == 1 ? target != null : this.hasOtherTarget() && target != null;
                if (this.sweepItems && hasTarget && self.location.kind == 6) {
                    for (i = 0; i < self.cooldownSprites.size(); i++) {
                        if ((sprite = (BattleContext) self.cooldownSprites.elementAt(i)) != null && !sprite.isCoolingDown() && sprite.type.category == 2 && (sprite.type.typeId < 67 || sprite.type.typeId > 72)) {
                            long l = System.currentTimeMillis();
                            for (int n = 0; n < target.cooldownSprites.size(); n++) {
                                target.cooldownSprites.elementAt(n);
                            }

                            int oldX = self.posX;
                            int oldY = self.posY;
                            Player.moveTo(target.posX, target.posY);
                            StateManager.sleepMillis(200L);
                            Player.moveTo(target.posX, target.posY);
                            ServerRequests.getInstance().sendShortM(sprite.type.typeId);
                            ServerRequests.getInstance().sendRequestW();
                            sprite.lastHitTime = System.currentTimeMillis();
                            sprite.blinking = true;
                            self.showEffect(World.skillEffects[sprite.type.typeId], 0);
                            StateManager.sleepMillis(1500L);
                            Player.moveTo(oldX, oldY);
                            break;
                        }
                    }
                }

            } else {
                this.onClick(this.targetSlot, this.currentSlot, -1, -1);
            }
        }
    }

    // Returns "" when the trailing checksum does not match the decoded bytes.
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] key = new byte[]{};
        if (encoded.length < 2 || key.length == 0) return "";
        byte[] decoded = new byte[length];

        int n;
        for (n = 0; n < length; ++n) {
            int value = (encoded[n] & 255 ^ n * 13 & 255 ^ key[n * 7 + 3 & 15] & 255) - (key[n & 15] & 255) & 255;
            decoded[n] = (byte) value;
        }

        n = 0;

        int hash;
        for (int m = 0; m < length; ++m) {
            hash = n * 31 + (decoded[m] & 255) & '\uffff';
            n = hash;
        }

        hash = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
        if (n != hash) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    public final void start(int targetSlot, int currentSlot, boolean sweepItems, boolean aggressive, int mode, String name) {
        super.reset();
        this.targetSlot = targetSlot;
        this.currentSlot = currentSlot;
        this.disabled = GameState.isDisabled(targetSlot);
        this.sweepItems = sweepItems;
        this.aggressive = aggressive;
        this.targetMode = mode == 1 ? 1 : 0;
        this.targetName = this.targetMode == 1 && name != null ? name : null;
        this.inGroup = true;
    }

    @Override
    public final String toString() {
        return this.sweepItems && this.aggressive ? labelSweepAggressive : (this.aggressive ? labelAggressive : labelDefault);
    }

    private static void initStrings() {
        labelSweepAggressive = decodeString(new byte[]{});
        labelAggressive = decodeString(new byte[]{});
        labelDefault = decodeString(new byte[]{});
    }

    public final void start(int targetSlot, int currentSlot, boolean sweepItems, boolean aggressive) {
        start(targetSlot, currentSlot, sweepItems, aggressive, 0, null);
    }

    static {
        initStrings();
    }
}
