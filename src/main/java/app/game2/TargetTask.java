package app.game2;

public final class TargetTask extends Task {
    private String targetName;
    private boolean attackMode;
    private boolean autoUse;
    private long lastActionTime;
    private int mode;
    private static String idleText;
    private static String autoAttackText;
    private static String attackText;

    public TargetTask() {
        this.targetName = null;
        this.mode = 0;
        this.lastActionTime = 0L;
    }

    private Player findTarget() {
        if (this.mode == 0) {
            if (World.partyMembers.size() > 0) {
                LabelEntity label = (LabelEntity)World.partyMembers.firstElement();
                return label.target;
            }
            return null;
        } else {
            if (this.targetName != null && this.targetName.length() != 0) {
                Player player = GameManager.findByName(this.targetName);
                if (player != null) {
                    return player;
                }
                for (int i = 0; i < World.partyMembers.size(); i++) {
                    LabelEntity label = (LabelEntity)World.partyMembers.elementAt(i);
                    if (label != null && label.target != null
                            && label.target.name != null
                            && label.target.name.equals(this.targetName)) {
                        return label.target;
                    }
                }
            }
            return null;
        }
    }

    public boolean hasPendingTarget() {
        if (active && World.partyMembers.size() > 0) {
            LabelEntity label = (LabelEntity)World.partyMembers.firstElement();
            return label.ownerId != Player.getInstance().playerId;
        }
        return false;
    }

    static {
        initStrings();
    }

    @Override
    public final void tick() {
        if (Task.isPlayerGone(Player.getInstance())) {
            Task.finish(true);
            return;
        } else if (this.map == GameState2.currentMap && (mapReady || this.stage == GameState2.currentStage)) {
            AutoPlayer.refreshBotList();
            Player player = Player.getInstance();
            if (attackMode && World.partyMembers.size() > 1 && player.battleState.phase == 6) {
                for (int i = 0; i < player.abilities.size(); i++) {
                    Ability ability = (Ability)player.abilities.elementAt(i);
                    if (ability != null && ability.type.category == 4) {
                        if (System.currentTimeMillis() - lastActionTime > 3000L) {
                            for (int j = 0; j < World.partyMembers.size(); j++) {
                                LabelEntity partyMember = (LabelEntity)World.partyMembers.elementAt(j);
                                if (partyMember.ownerId != player.playerId
                                        && partyMember.target != null
                                        && partyMember.target.hp <= 0) {
                                    int savedX = player.x;
                                    int savedY = player.y;
                                    Player target = partyMember.target;
                                    Player.teleport(target.x, target.y);
                                    GameManager.sleepQuietly(500L);
                                    if (Task.isPlayerGone(target)) {
                                        lastActionTime = System.currentTimeMillis();
                                        MessageSender.getInstance().sendIntCodeQ(partyMember.ownerId);
                                        ability.lastUsedTime = System.currentTimeMillis();
                                        ability.flashing = true;
                                        player.useItem(World.itemRegistry[ability.type.code], 0);
                                        GameManager.sleepQuietly(1000L);
                                    }
                                    Player.teleport(savedX, savedY);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            Player targetPlayer = findTarget();
            boolean hasTarget = false;
            if (mode == 1) {
                hasTarget = (targetPlayer != null);
            } else {
                hasTarget = (hasPendingTarget() && targetPlayer != null);
            }
            if (autoUse && hasTarget && player.battleState.phase == 6) {
                for (int i = 0; i < player.abilities.size(); i++) {
                    Ability ability = (Ability)player.abilities.elementAt(i);
                    if (ability != null && !ability.isCoolingDown()) {
                        if (ability.type.category == 2) {
                            if (ability.type.code >= 67 && ability.type.code <= 72) {
                                continue;
                            }
                            long currentTime = System.currentTimeMillis();
                            for (int k = 0; k < targetPlayer.abilities.size(); k++) {
                                targetPlayer.abilities.elementAt(k);
                            }
                        } else {
                            continue;
                        }
                        int savedX = player.x;
                        int savedY = player.y;
                        Player.teleport(targetPlayer.x, targetPlayer.y);
                        GameManager.sleepQuietly(200L);
                        Player.teleport(targetPlayer.x, targetPlayer.y);
                        MessageSender.getInstance().sendShortCodeC(ability.type.code);
                        MessageSender.getInstance().sendStateFlag();
                        ability.lastUsedTime = System.currentTimeMillis();
                        ability.flashing = true;
                        player.useItem(World.itemRegistry[ability.type.code], 0);
                        GameManager.sleepQuietly(1500L);
                        Player.teleport(savedX, savedY);
                        return;
                    }
                }
            }
        } else {
            navigateTo(this.map, this.stage, -1, -1);
        }
    }

    private static String decodeText(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int k1 = (int) encoded[i] & 0xFF;
            int k2 = (i * 13) & 0xFF;
            int k3 = (int) key[(i * 7 + 3) & 0xF] & 0xFF;
            int k4 = (int) key[i & 0xF] & 0xFF;
            decoded[i] = (byte)((k1 ^ k2 ^ k3) - k4 & 0xFF);
        }

        int expected = ((int) encoded[len] & 0xFF) << 8;
        expected |= (int) encoded[len + 1] & 0xFF;

        int check = 0;
        for (int i = 0; i < len; i++) {
            int b = (int) decoded[i] & 0xFF;
            check = (check * 31 + b) & 0xFFFF;
        }

        if (check != expected) {
            return "";
        }

        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    public final void start(int map, int stage, boolean useSkill, boolean autoAttack) {
        this.start(map, stage, useSkill, autoAttack, 0, null);
    }

    public final void start(int map, int stage, boolean useSkill, boolean autoAttack, int mode, String name) {
        super.reset();
        this.map = map;
        this.stage = stage;
        this.mapReady = GameState2.isMapLoaded(map);
        this.autoUse = useSkill;
        this.attackMode = autoAttack;
        this.mode = (mode == 1) ? 1 : 0;
        this.targetName = (this.mode == 1 && name != null) ? name : null;
        this.active = true;
    }

    @Override
    public final String toString() {
        if (autoUse && attackMode) {
            return autoAttackText;
        } else if (attackMode) {
            return attackText;
        } else {
            return idleText;
        }
    }

    private static void initStrings() {
        byte[] enc0 = {};
        byte[] enc1 = {};
        byte[] enc2 = {};

        autoAttackText = decodeText(enc0);
        attackText = decodeText(enc1);
        idleText = decodeText(enc2);
    }
}
