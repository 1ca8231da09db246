package app.game2;

/**
 * 附近玩家任务。
 * <p>
 * 停留在设置菜单中的位置，并把附近 50 格范围内符合条件的玩家一起发送出去。
 */
public class NearbyPlayerTask extends Task {
    private static long lastGatherTime;
    private static String label;

    public NearbyPlayerTask() {
    }

    public void saveState() {
        this.reset();
        this.map = SettingsForm7.borderSize;
        this.stage = SettingsForm7.boardHeight;
        this.savedX = SettingsForm7.maxSpeed;
        this.savedY = SettingsForm7.screenLimit;
    }

    @Override
    public String toString() {
        return label;
    }

    static {
        initStrings();
    }

    /**
     * 收集附近 50 格范围内的玩家并发送，每 300 毫秒最多执行一次。
     * <p>
     * 最多收集 ability.iconX 个（没有 ability 时为 1 个）。
     * 排除自己、hp 不大于 0 的、classType 为 14/5/15 的、kind 不为 3 的
     * 以及名字在名单中的玩家。
     */
    private void gatherNearbyPlayers() {
        if (System.currentTimeMillis() - lastGatherTime < 300L) {
            return;
        }
        int maxCount = this.ability != null ? this.ability.iconX : 1;
        SyncVector npcs = new SyncVector();
        Player self = Player.getInstance();
        for (int i = 0; i < World.players.size() && npcs.size() < maxCount; i++) {
            Player p = (Player)World.players.elementAt(i);
            if (p != null
                    && p.playerId != self.playerId
                    && p.hp > 0
                    && p.classType != 14
                    && p.classType != 5
                    && p.classType != 15
                    && p.kind == 3
                    && Math.abs(self.x - p.x) <= 50
                    && Math.abs(self.y - p.y) <= 50
                    && !AutoPlayer.isNameListed(p.name)) {
                // 名字不在该列表中才加入
                boolean isBotOrSchoolName = SavedTextMenu.containsItem(p.name);
                if (!isBotOrSchoolName) {
                    npcs.addElement(p);
                }
            }
        }
        if (npcs.size() > 0) {
            MessageSender.getInstance().sendTwoListsMode(new SyncVector(), npcs, 2);
            lastGatherTime = System.currentTimeMillis();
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

    @Override
    protected void tick() {
        if (Task.isPlayerGone(Player.getInstance())) {
            Task.finish(true);
            return;
        }
        if (GameState2.currentMap == this.map && GameState2.currentStage == this.stage) {
            if (Player.getInstance().x == SettingsForm7.maxSpeed && Player.getInstance().y == SettingsForm7.screenLimit) {
                this.gatherNearbyPlayers();
                AutoPlayer.refreshBotList();
                return;
            }
            if (SettingsForm7.maxSpeed != -1 && SettingsForm7.screenLimit != -1) {
                Player.teleport(SettingsForm7.maxSpeed, SettingsForm7.screenLimit);
            } else {
                SettingsForm7.maxSpeed = Player.getInstance().x;
                SettingsForm7.screenLimit = Player.getInstance().y;
            }
            GameManager.sleepQuietly(500L);
        } else {
            this.navigateTo(this.map, this.stage, -1, -1);
        }
    }

    private static void initStrings() {
        byte[] encoded = {};
        label = decodeText(encoded);
    }
}
