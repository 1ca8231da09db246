package app.game2;

/**
 * 标记位置任务。
 * <p>
 * 传送到指定位置（设置菜单中的位置）并保持该位置。
 */
public class MarkPositionTask extends Task {
    private static String label;

    public MarkPositionTask() {
    }

    @Override
    public String toString() {
        return label;
    }

    static {
        initStrings();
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

    private static void initStrings() {
        byte[] encoded = {};
        label = decodeText(encoded);
    }

    /** 将当前设置菜单中的地图和位置保存到任务中。 */
    public void saveState() {
        this.reset();
        this.map = SettingsForm7.borderSize;
        this.stage = SettingsForm7.boardWidth;
        this.savedX = SettingsForm7.maxSpeed;
        this.savedY = SettingsForm7.screenLimit;
    }

    @Override
    protected void tick() {
        if (Task.isPlayerGone(Player.getInstance())) {
            Task.finish(true);
            return;
        }
        if (GameState2.currentMap == this.map && GameState2.currentStage == this.stage) {
            if (Player.getInstance().x == SettingsForm7.maxSpeed && Player.getInstance().y == SettingsForm7.screenLimit) {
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
}
